/*
 * Runs progress-aware work through one shared manager that first wraps it in Operation layers
 * chosen by status bits, then dispatches it. A wrapped runnable goes to the top pushed runnable
 * context, to the workbench progress service, or is called directly with a null monitor. The
 * operationStatus bitmask is the shared state: each Operation sets its bit while it runs and
 * clears it afterwards, and run(runnable, status) skips any wrapper whose bit is already set, so
 * nested calls do not open a second bracket of the same kind. Cancellation surfaces as
 * InterruptedException, and as OPERATION_CANCELED for workspace runnables.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.EmptyStackException;
import java.util.Stack;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public final class BeehiveOperationManager implements IRunnableContext
{
  /**
   * Status bits are distinct powers of two so callers combine them with |; for example
   * STATUS_BEEHIVE_OPERATION | STATUS_FORK | STATUS_CANCELABLE is 1 + 32 + 64 = 97.
   */
  public static final int STATUS_BEEHIVE_OPERATION = 1;

  public static final int STATUS_WORKSPACE_OPERATION = 2;

  public static final int STATUS_AVOID_CHECK_EVENTS = 16;

  public static final int STATUS_FORK = 32;

  public static final int STATUS_CANCELABLE = 64;

  /**
   * While this bit is set in operationStatus, run(fork, cancelable, progress) calls the runnable
   * directly with NULL_MONITOR, ahead of any pushed context or the progress service.
   */
  public static final int STATUS_SIMPLE_CONTEXT = 128;

  public static final int STATUS_BEEHIVE_QUIET_OPERATION = 256;

  static BeehiveOperationManager instance = null;

  /**
   * Bits of the operations and modes active right now; Operation.run and useSimpleRunnableContext
   * are the only writers.
   */
  int operationStatus = 0;

  public static final OperationCanceledException OPERATION_CANCELED = new OperationCanceledException( "The operation was canceled." );

  static final IProgressMonitor NULL_MONITOR = new NullProgressMonitor();

  /**
   * Contexts pushed by setRunnableContext; only the top one is used, so the most recently pushed
   * context wins.
   */
  Stack runnableContexts = new Stack();

  /**
   * Set while the workbench progress service is running a forked operation, so a nested forked
   * request runs directly on the current thread instead of entering the service again.
   */
  boolean isRunningInProgressService = false;

  private BeehiveOperationManager()
  {
    if ( BeehivePlugin.DEBUG_STARTUP )
    {
      BeehivePlugin.trace( "startBeehiveOperationManager constructed." );
    }
  }

  /**
   * Creates the single instance lazily on the first call and returns the same object afterwards.
   */
  public static final BeehiveOperationManager getInstance()
  {
    if ( instance == null )
    {
      instance = new BeehiveOperationManager();
    }
    return instance;
  }

  @Override
  public void run( boolean fork, boolean cancelable, IRunnableWithProgress progress ) throws InterruptedException,
    InvocationTargetException
  {
    try
    {
      if ( BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_OPERATION_MANAGER )
      {
        BeehivePlugin.beginTrace( "operation", "Operation started (" + fork + ", " + cancelable + ") ---- " + progress );
      }

      // Simple mode is checked first, so it overrides both the context stack and the fork flag.
      if ( ( operationStatus & STATUS_SIMPLE_CONTEXT ) != 0 )
      {
        progress.run( NULL_MONITOR );
      }
      else
      {
        if ( !runnableContexts.isEmpty() )
        {
          ( (IRunnableContext)runnableContexts.peek() ).run( fork, cancelable, new SafeRunnable( progress ) );
        }
        else
        {
          // The progress service is used only for forked work when no service run is already in
          // progress; the flag is reset in finally even if the service throws.
          if ( fork && !isRunningInProgressService )
          {
            try
            {
              isRunningInProgressService = true;
              PlatformUI.getWorkbench().getProgressService().run( fork, cancelable, progress );
            }
            finally
            {
              isRunningInProgressService = false;
            }
          }
          else
          {
            // Unforked or nested work runs on the calling thread, and NULL_MONITOR discards its
            // progress reports.
            progress.run( NULL_MONITOR );
          }
        }
      }
      if ( BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_OPERATION_MANAGER )
      {
        BeehivePlugin.endTrace( "operation", "Operation finished" );
      }
    }
    catch ( OperationCanceledException e )
    {
      // Converts the unchecked cancel exception into the checked cancellation signal that
      // IRunnableContext declares.
      throw new InterruptedException();
    }
  }

  /**
   * Pushes the given context only for the length of this call; the finally pop keeps the stack
   * balanced when the run throws.
   */
  public void run( IRunnableWithProgress runnable, int status, IRunnableContext context ) throws InterruptedException,
    InvocationTargetException
  {
    if ( context != null )
    {
      try
      {
        setRunnableContext( context );
        run( runnable, status );
      }
      finally
      {
        setRunnableContext( null );
      }
    }
    else
    {
      run( runnable, status );
    }
  }

  /**
   * Each wrapper wraps the previous one, so the last applied is outermost and starts first. For
   * example, status STATUS_BEEHIVE_OPERATION | STATUS_WORKSPACE_OPERATION runs
   * Workspace(Beehive(runnable)).
   */
  public void run( IRunnableWithProgress runnable, int status ) throws InterruptedException, InvocationTargetException
  {
    // Records whether an enclosing call already switched simple mode on; an inner call that also
    // asks for it then finds wasSimpleContext true.
    boolean wasSimpleContext = !isOperationNotRunning( STATUS_SIMPLE_CONTEXT );
    try
    {
      if ( ( status & STATUS_SIMPLE_CONTEXT ) != 0 )
      {
        useSimpleRunnableContext( true );
      }

      if ( ( status & STATUS_BEEHIVE_OPERATION ) != 0 )
      {
        // The bit is set when the wrapper executes, not when it is built, so this check skips
        // wrapping only for calls made from inside an already running Beehive operation.
        if ( isOperationNotRunning( STATUS_BEEHIVE_OPERATION ) )
        {
          runnable = new BeehiveOperationRunnable( runnable );
        }
      }
      if ( ( status & STATUS_BEEHIVE_QUIET_OPERATION ) != 0 )
      {
        if ( isOperationNotRunning( STATUS_BEEHIVE_QUIET_OPERATION ) )
        {
          runnable = new QuietBeehiveOperationRunnable( runnable );
        }
      }
      if ( ( status & STATUS_WORKSPACE_OPERATION ) != 0 )
      {
        // Workspace wrapping is also skipped while the workspace tree is locked, and the runnable
        // then runs without a workspace modify operation.
        if ( isOperationNotRunning( STATUS_WORKSPACE_OPERATION ) && !BeehivePlugin.getWorkspace().isTreeLocked() )
        {
          runnable = new WorkspaceOperationRunnable( runnable );
        }
      }
      if ( ( status & STATUS_AVOID_CHECK_EVENTS ) != 0 )
      {
        if ( isOperationNotRunning( STATUS_AVOID_CHECK_EVENTS ) )
        {
          runnable = new NoCheckEventsOperation( runnable );
        }
      }

      // Fork and cancelable come from the status bits; status 97 gives a forked, cancelable run of
      // a Beehive-wrapped runnable.
      run( ( status & STATUS_FORK ) != 0, ( status & STATUS_CANCELABLE ) != 0, runnable );
    }
    finally
    {
      // Cleared on every exit, including exceptions, unless an outer call had already set it.
      if ( ( status & STATUS_SIMPLE_CONTEXT ) != 0 && !wasSimpleContext )
      {
        useSimpleRunnableContext( false );
      }
    }
  }

  /**
   * A plain switch with no nesting count: passing false clears the bit no matter how many callers
   * set it.
   */
  public void useSimpleRunnableContext( boolean isSimpleRunnableContext )
  {
    if ( isSimpleRunnableContext )
    {
      operationStatus |= STATUS_SIMPLE_CONTEXT;
    }
    else
    {
      operationStatus &= ~STATUS_SIMPLE_CONTEXT;
    }
  }

  /**
   * A non-null context is pushed and null pops the top one; popping an empty stack is ignored, so
   * an extra null call has no effect.
   */
  public void setRunnableContext( IRunnableContext runnableContext )
  {
    if ( runnableContext != null )
    {
      runnableContexts.push( runnableContext );
    }
    else
    {
      try
      {
        runnableContexts.pop();
      }
      catch ( EmptyStackException e )
      {
      }
    }
  }

  /**
   * With several bits in status, this returns true only when all of them are clear in
   * operationStatus.
   */
  protected boolean isOperationNotRunning( int status )
  {
    if ( ( operationStatus & status ) == 0 )
      return true;
    return false;
  }

  /**
   * Adapts the workspace runnable and turns the results back into workspace-style exceptions: an
   * interruption becomes the shared OPERATION_CANCELED, a CoreException cause is rethrown as is,
   * and any other cause is wrapped in a BeehiveCoreException.
   */
  public void run( IWorkspaceRunnable runnable, boolean fork ) throws CoreException, OperationCanceledException
  {
    try
    {
      run( false, fork, new WorkspaceRunnable( runnable ) );
    }
    catch ( InterruptedException e )
    {
      throw OPERATION_CANCELED;
    }
    catch ( InvocationTargetException e )
    {
      if ( e.getCause() != null && e.getCause() instanceof CoreException )
        throw (CoreException)e.getCause();
      else
        throw new BeehiveCoreException( "unknown exception: " + e.getMessage(), e );
    }
  }

  /**
   * Gives the wrapped runnable a SafeMonitor in place of the context's monitor.
   */
  final class SafeRunnable implements IRunnableWithProgress
  {
    private final IRunnableWithProgress runnable;

    SafeRunnable( IRunnableWithProgress runnable )
    {
      this.runnable = runnable;
    }

    @Override
    public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
    {
      runnable.run( new SafeMonitor( monitor ) );
    }
  }

  /**
   * Forwards every call to the base monitor and drops any Throwable it raises; isCanceled answers
   * false after a failure, so the work keeps running.
   */
  final class SafeMonitor implements IProgressMonitor
  {
    private final IProgressMonitor baseMonitor;

    SafeMonitor( IProgressMonitor baseMonitor )
    {
      // A null monitor is replaced by NULL_MONITOR, so every forwarding method has a target.
      this.baseMonitor = ( baseMonitor != null ) ? baseMonitor : NULL_MONITOR;
    }

    @Override
    public void beginTask( String name, int totalWork )
    {
      try
      {
        baseMonitor.beginTask( name, totalWork );
      }
      catch ( Throwable t )
      {
      }
    }

    @Override
    public void done()
    {
      try
      {
        baseMonitor.done();
      }
      catch ( Throwable t )
      {
      }
    }

    @Override
    public void internalWorked( double work )
    {
      try
      {
        baseMonitor.internalWorked( work );
      }
      catch ( Throwable t )
      {
      }
    }

    @Override
    public boolean isCanceled()
    {
      try
      {
        return baseMonitor.isCanceled();
      }
      catch ( Throwable t )
      {
        return false;
      }
    }

    @Override
    public void setCanceled( boolean value )
    {
      try
      {
        baseMonitor.setCanceled( value );
      }
      catch ( Throwable t )
      {
      }
    }

    @Override
    public void setTaskName( String name )
    {
      try
      {
        baseMonitor.setTaskName( name );
      }
      catch ( Throwable t )
      {
      }
    }

    @Override
    public void subTask( String name )
    {
      try
      {
        baseMonitor.subTask( name );
      }
      catch ( Throwable t )
      {
      }
    }

    @Override
    public void worked( int work )
    {
      try
      {
        baseMonitor.worked( work );
      }
      catch ( Throwable t )
      {
      }
    }
  }

  /**
   * Template for the wrappers: run sets the subclass's bit, calls operationStarting, runs the
   * inner runnable, and in finally calls operationFinished and clears the bit.
   */
  abstract class Operation implements IRunnableWithProgress
  {
    IRunnableWithProgress runnable;

    Operation( IRunnableWithProgress runnable )
    {
      this.runnable = runnable;
    }

    void operationStarting()
    {
    }

    abstract int getOperationStatus();

    @Override
    public final void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
    {
      try
      {
        operationStatus |= getOperationStatus();
        operationStarting();
        runnable.run( monitor );
      }
      finally
      {
        operationFinished();
        // Clearing with &= ~ removes the bit outright rather than counting; this is why
        // run(runnable, status) does not nest two wrappers of one kind.
        operationStatus &= ~getOperationStatus();
      }
    }

    void operationFinished()
    {
    }

    @Override
    public String toString()
    {
      // Keeps the text after the last '$', so the class name
      // BeehiveOperationManager$NoCheckEventsOperation gives "[NoCheckEventsOperation:" followed
      // by the inner runnable; this is the text the start trace prints.
      String clsnam =
        ( this.getClass().getName() ).substring( 1 + ( this.getClass().getName() ).lastIndexOf( "$" ) );
      return "[" + clsnam + ":" + runnable + "]";
    }
  }

  final class WorkspaceOperationRunnable extends Operation
  {
    IRunnableWithProgress wrappedRunnable;

    WorkspaceOperationRunnable( final IRunnableWithProgress runnable )
    {
      // The inner runnable runs inside a WorkspaceModifyOperation, so its resource changes run as
      // one workspace operation.
      super( new WorkspaceModifyOperation()
        {
          @Override
          protected void execute( IProgressMonitor monitor ) throws CoreException, InvocationTargetException,
            InterruptedException
          {
            runnable.run( monitor );
          }
        } );
    }

    @Override
    int getOperationStatus()
    {
      return STATUS_WORKSPACE_OPERATION;
    }
  }

  /**
   * Adapts an IWorkspaceRunnable to IRunnableWithProgress; a null runnable makes run return at
   * once.
   */
  final class WorkspaceRunnable implements IRunnableWithProgress
  {
    IWorkspaceRunnable workspaceRunnable;

    WorkspaceRunnable( IWorkspaceRunnable workspaceRunnable )
    {
      this.workspaceRunnable = workspaceRunnable;
    }

    @Override
    public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
    {
      if ( workspaceRunnable == null )
        return;
      try
      {
        ResourcesPlugin.getWorkspace().run( workspaceRunnable, monitor );
      }
      catch ( CoreException e )
      {
        // The CoreException travels as the cause so that run(IWorkspaceRunnable, boolean) can
        // unwrap it.
        throw new InvocationTargetException( e );
      }
      catch ( OperationCanceledException e )
      {
        throw new InterruptedException();
      }
    }
  }

  final class BeehiveOperationRunnable extends Operation
  {
    /**
     * Brackets the inner runnable with start and finish of an element change; the finish call also
     * runs when the runnable throws.
     */
    BeehiveOperationRunnable( IRunnableWithProgress runnable )
    {
      super( runnable );
    }

    @Override
    void operationStarting()
    {
      BeehiveElementManager.getInstance().startBeehiveElementChange();
    }

    @Override
    void operationFinished()
    {
      BeehiveElementManager.getInstance().finishBeehiveElementChange();
    }

    @Override
    int getOperationStatus()
    {
      return STATUS_BEEHIVE_OPERATION;
    }
  }

  final class QuietBeehiveOperationRunnable extends Operation
  {
    QuietBeehiveOperationRunnable( IRunnableWithProgress runnable )
    {
      super( runnable );
    }

    /**
     * Change notification is switched off while the inner runnable runs and set back to true when
     * it ends, whatever it was before.
     */
    void operationStarting()
    {
      BeehiveElementManager.getInstance().setNotifyingChangeEvents( false );
    }

    void operationFinished()
    {
      BeehiveElementManager.getInstance().setNotifyingChangeEvents( true );
    }

    int getOperationStatus()
    {
      return STATUS_BEEHIVE_QUIET_OPERATION;
    }
  }

  final class NoCheckEventsOperation extends Operation
  {
    NoCheckEventsOperation( IRunnableWithProgress runnable )
    {
      super( runnable );
    }

    @Override
    void operationStarting()
    {
      // The check queue ignores check events while the inner runnable runs and stops ignoring them
      // when it ends.
      BeehiveElementCheckQueue.getQueue().setIsIgnoringCheckEvents( true );
    }

    @Override
    void operationFinished()
    {
      BeehiveElementCheckQueue.getQueue().setIsIgnoringCheckEvents( false );
    }

    @Override
    int getOperationStatus()
    {
      return STATUS_AVOID_CHECK_EVENTS;
    }
  }
}
