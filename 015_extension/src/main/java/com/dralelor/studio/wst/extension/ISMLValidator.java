package com.dralelor.studio.wst.extension;

import java.util.Locale;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ISourceValidator;
import org.eclipse.wst.validation.internal.core.Message;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

public class ISMLValidator implements ISourceValidator, IValidator
{
  /**
   * Holds the document between connect and disconnect or cleanup, and is null otherwise.
   */
  IDocument fDocument = null;

  public ISMLValidator()
  {
    super();
  }

  public void cleanup(IReporter reporter)
  {
    fDocument = null;
  }

  public void validate(IValidationContext helper, IReporter reporter)
    throws ValidationException
  {
  }

  public void connect(IDocument document)
  {
    fDocument = document;
  }

  public void disconnect(IDocument document)
  {
    fDocument = null;
  }

  public void validate(IRegion dirtyRegion, IValidationContext helper,
    IReporter reporter)
  {
  }
  /**
   * Builds the message with no bundle name or id. The text is therefore stored directly, and every
   * getText variant returns it whatever locale or class loader is passed.
   */
  protected class LocalizedMessage extends Message
  {
	public LocalizedMessage(int sev, String messageText)
	  {
	    this(sev, messageText, (Object)null);
	  }
	  public LocalizedMessage(int sev, String messageText, IResource targetObject)
	  {
	    // The cast to Object selects the three-argument constructor instead of calling this
	    // overload again.
	    this(sev, messageText, (Object)targetObject);
	  }
	  public LocalizedMessage(int sev, String messageText, Object targetObject)
	  {
	    super(null, sev, null);
	    setLocalizedMessage(messageText);
	    setTargetObject(targetObject);
	  }
	  public void setLocalizedMessage(String message)
	  {
	    _message = message;
	  }
	  public String getLocalizedMessage()
	  {
	    return _message;
	  }
	  public String getText()
	  {
	    return getLocalizedMessage();
	  }
	  public String getText(ClassLoader cl) {
	    return getLocalizedMessage();
	  }
	  public String getText(Locale locale) {
	    return getLocalizedMessage();
	  }
	  public String getText(Locale locale, ClassLoader cl) {
	    return getLocalizedMessage();
	  }

	  private String _message = null;
	}
 }
