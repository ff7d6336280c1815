/*
 * Exposes the protected setters of Eclipse's Status and adds shorthands that set severity and
 * message together in one call.
 */
package com.dralelor.studio.core.common;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Status with the fixed plugin id "com.dralelor.studio.core" and public setters, so it can be
 * changed after construction.
 */
public class BeehiveStatus extends Status
{
  /**
   * Severity 0 is IStatus.OK, so a new instance is an OK status with code 0 and an empty message.
   */
  public BeehiveStatus()
  {
    this( 0, 0, "" ); //$NON-NLS-1$
  }

  public BeehiveStatus( int severity, int code, String message )
  {
    super( severity, "com.dralelor.studio.core", code, message, null ); //$NON-NLS-1$
  }

  public BeehiveStatus( int severity, int code, String message, Throwable t )
  {
    super( severity, "com.dralelor.studio.core", code, message, t ); //$NON-NLS-1$
  }

  public void setSeverity( int severity )
  {
    super.setSeverity( severity );
  }

  public void setException( Throwable t )
  {
    super.setException( t );
  }

  public void setMessage( String message )
  {
    super.setMessage( message );
  }

  public void setCode( int code )
  {
    super.setCode( code );
  }

  /**
   * Only severity and message change; the code and any exception stay as they were.
   */
  public void setError( String message )
  {
    setSeverity( IStatus.ERROR );
    setMessage( message );
  }

  public void setWarning( String message )
  {
    setSeverity( IStatus.WARNING );
    setMessage( message );
  }

  /**
   * Resets the severity to OK and empties the message, but keeps the code and any exception.
   */
  public void setOK()
  {
    setSeverity( IStatus.OK );
    setMessage( "" ); //$NON-NLS-1$
  }
}
