package com.dralelor.studio.debug.model.script;

import com.dralelor.studio.debug.breakpoints.BeehiveBreakpoint;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger;
import com.dralelor.studio.debug.model.BeehiveDebugElement;
import com.dralelor.studio.debug.model.BeehiveExpression;
import com.dralelor.studio.debug.model.BeehiveVariableValue;
import com.dralelor.studio.debug.model.IBeehiveDebugTarget;
import com.dralelor.studio.debug.model.IBeehiveStackFrame;
import com.dralelor.studio.debug.model.IBeehiveThread;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.IExpressionListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * This class implements a standard thread and allows for
 * threads to be controlled/killed/etc. within the debug plugin.
 *
 */

@SuppressWarnings("rawtypes")
public class ScriptThread extends BeehiveDebugElement implements IThread, IDebugEventSetListener, IExpressionListener, IBeehiveThread {

	/**
	 * Change states for getVariableValueChangeState. This class only ever returns
	 * VARIABLE_UNCHANGED.
	 */
	public final static int VARIABLE_UNCHANGED = 0;
	public final static int VARIABLE_CHANGED = 1;
	public final static int VARIABLE_ADDED = 2;
	public final static int VARIABLE_CREATED = 3;

	private static final ScriptStackFrame[] EMPTY_STACK_FRAMES_ARRAY = new ScriptStackFrame[]{};

	private ScriptStackFrame						stackFrames[];
	private boolean									isStepping		= false;
	private int										threadId		= 0;
	private boolean									isSuspended		= false;
	private boolean									isTerminated	= false;
	private BeehiveBreakpoint						breakpoint;

	/**
	 * Constructor
	 *
	 * @param threadId
	 */
	public ScriptThread(IBeehiveDebugTarget target, int threadId) {
		super(target);
		this.threadId = threadId;
		// Listens to all debug events and expressions. Both listeners are removed by
		// handleDebugEvents when the target terminates.
		DebugPlugin.getDefault().addDebugEventListener(this);
		DebugPlugin.getDefault().getExpressionManager().addExpressionListener(this);
	}

	/**
	 * Store off the active breakpoint
	 *
	 * @param breakpoint
	 */
	public void setBeehiveBreakpoint(BeehiveBreakpoint breakpoint) {
		this.breakpoint = breakpoint;
	}

	/**
	 * retrieve the active breakpoint
	 *
	 */
	public BeehiveBreakpoint getBeehiveBreakpoint() {
		return breakpoint;
	}

	/**
	 * retrieve the thread id
	 *
	 */
	@Override
	public int getThreadId() {
		return threadId;
	}

	/**
	 * Return an array containing the threads
	 * breakpoints
	 *
	 */
	@Override
	public IBreakpoint[] getBreakpoints() {
		// Taken from the debug target, not from the breakpoint stored on this thread.
		return getBeehiveDebugTarget().getSuspendCausingBreakpoints();
	}

	/**
	 * Return the thread name
	 *
	 */
	@Override
	public String getName() throws DebugException {
		StringBuffer buffer = new StringBuffer("Script Thread");
		// For example, thread 7 while suspended gives "Script Thread [ 7 ] (suspended)".
		buffer.append(" [ " + threadId + " ]");
		if (isSuspended()) {
			buffer.append(" (suspended)");
		} else {
			buffer.append(" (running)");
		}
		return buffer.toString();
	}

	/**
	 * For script, this is not relevant
	 *
	 */
	@Override
	public int getPriority() throws DebugException {
		return -1;
	}

	/**
	 * Retrieve the stack frames
	 *
	 */
	@Override
	public IStackFrame[] getStackFrames() throws DebugException {
		// Frames are visible only while suspended. A running thread reports none, even when frames
		// are stored.
		if (isSuspended())
			return (stackFrames != null ? stackFrames : EMPTY_STACK_FRAMES_ARRAY);
		else
			return EMPTY_STACK_FRAMES_ARRAY;
	}

	/**
	 * Returns the top stack frame
	 *
	 */
	@Override
	public IStackFrame getTopStackFrame() throws DebugException {
		IStackFrame[] stackFrames = getStackFrames();
		return (stackFrames.length != 0 ? stackFrames[0] : null);
	}

	/**
	 * Returns whether the thread has stack frames
	 *
	 */
	@Override
	public boolean hasStackFrames() throws DebugException {
		// Unlike getStackFrames, this ignores the suspension state.
		if (stackFrames != null && stackFrames.length > 0)
			return true;

		return false;
	}

	@Override
	public boolean canResume() {
		return isSuspended();
	}

	@Override
	public boolean canSuspend() {
		return !isSuspended();
	}

	@Override
	public boolean isSuspended() {
		return isSuspended;
	}

	public void setSuspended(boolean isSuspended) {
		this.isSuspended = isSuspended;
	}

	public void setTerminated(boolean isTerminated) {
		this.isTerminated = isTerminated;
	}

	/**
	 * Resume the thread
	 *
	 */
	@Override
	public void resume() throws DebugException {
		// A failure of the remote call is reported to the caller, and the resume event fires
		// only when the call succeeds.
		isStepping = false;
		try {
			((IRemoteBeehiveServerDebugger.IScriptDebugger)getBeehiveDebugTarget().getDebugger()).resumeScript(threadId);
		}
		catch (Throwable e) {
			throw new DebugException(new Status(IStatus.ERROR, DebugPlugin.getUniqueIdentifier(), DebugException.TARGET_REQUEST_FAILED, "Failed to resume script", e));
		}
		fireResumeEvent(DebugEvent.CLIENT_REQUEST);
	}

	/**
	 * Suspend the thread
	 *
	 */
	@Override
	public void suspend() throws DebugException {
		((IRemoteBeehiveServerDebugger.IScriptDebugger)getBeehiveDebugTarget().getDebugger()).suspendScript(threadId);
	}

	@Override
	public boolean canStepInto() {
		return isSuspended();
	}

	@Override
	public boolean canStepOver() {
		return isSuspended();
	}

	@Override
	public boolean canStepReturn() {
		return isSuspended();
	}

	@Override
	public boolean isStepping() {
		return isStepping;
	}

	/**
	 * step into this thread
	 *
	 */
	@Override
	public void stepInto() throws DebugException {
		// isStepping is set first, so the event kind is always STEP_INTO. If the remote call
		// throws, no event is fired.
		isStepping = true;
		((IRemoteBeehiveServerDebugger.IScriptDebugger)getBeehiveDebugTarget().getDebugger()).stepInto(threadId);
		fireResumeEvent(isStepping ? DebugEvent.STEP_INTO : DebugEvent.UNSPECIFIED);
	}

	/**
	 * Step over this thread
	 *
	 */
	@Override
	public void stepOver() throws DebugException {
		// As in stepInto, the event kind is always STEP_OVER.
		isStepping = true;
		((IRemoteBeehiveServerDebugger.IScriptDebugger)getBeehiveDebugTarget().getDebugger()).stepOver(threadId);
		fireResumeEvent(isStepping ? DebugEvent.STEP_OVER : DebugEvent.UNSPECIFIED);
	}

	/**
	 * Step return this thread
	 *
	 */
	@Override
	public void stepReturn() throws DebugException {
		// As in stepInto, the remote step is stepOut and the event kind is always STEP_RETURN.
		isStepping = true;
		((IRemoteBeehiveServerDebugger.IScriptDebugger)getBeehiveDebugTarget().getDebugger()).stepOut(threadId);
		fireResumeEvent(isStepping ? DebugEvent.STEP_RETURN : DebugEvent.UNSPECIFIED);
	}

	@Override
	public boolean canTerminate() {
		// Termination is offered only while suspended.
		return isSuspended();
	}

	@Override
	public boolean isTerminated() {
		return isTerminated;
	}

	/**
	 * Terminate the thread
	 *
	 */
	@Override
	public void terminate() throws DebugException {
		try {
			// Terminating marks the thread and resumes the script remotely. Frames are cleared and
			// the terminate event fires even if that call fails.
			isTerminated = true;
			((IRemoteBeehiveServerDebugger.IScriptDebugger)getBeehiveDebugTarget().getDebugger()).resumeScript(getThreadId());
		}
		catch (Throwable e) {
		}
		finally {
			clearStackFrames();
			fireTerminateEvent();
		}
	}

	/**
	 * Make sure that we remove ourselves from the expression manager
	 * and the debug event listeners once the target terminates
	 *
	 */
	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		for (int i = 0; i < events.length; i++) {
			// Only termination of this thread's own target removes the listeners. All other events
			// are ignored.
			if (events[i].getSource() == getBeehiveDebugTarget() && DebugEvent.TERMINATE == events[i].getKind()) {
				DebugPlugin.getDefault().getExpressionManager().removeExpressionListener(this);
				DebugPlugin.getDefault().removeDebugEventListener(this);
			}
		}
	}

	/**
	 * Listen for expression events and refresh them
	 *
	 */
	@Override
	public void expressionAdded(IExpression expression) {
		refreshExpression(expression);
	}

	@Override
	public void expressionChanged(IExpression expression) {
		refreshExpression(expression);
	}

	@Override
	public void expressionRemoved(IExpression expression) {
		// do nothing, don't need to refresh
	}

	/**
	 * clear out the stack frames
	 *
	 */
	public void clearStackFrames() {
		// Each frame is disposed, and a failure in one does not stop the rest. The array ends up
		// empty rather than null. A change event fires only if frames were stored.
		if (stackFrames != null) {
			for (int i = 0; i < stackFrames.length; ++i) {
				try {
					stackFrames[i].dispose();
				}
				catch (Throwable e) {}
			}
			stackFrames = EMPTY_STACK_FRAMES_ARRAY;
			fireChangeEvent(DebugEvent.UNSPECIFIED);
		}
	}

	/**
	 * Replace the existing stack frames with the debugger's current stack
	 * trace.  Frames matching an existing frame reuse that frame, with its
	 * line number, stack level and variables updated; other frames create
	 * their variables.
	 *
	 */
	protected synchronized void updateStackFrames() {
		ScriptStackFrame[] stackTrace;

		// With no earlier frames, the trace is used as fetched, and every frame fetches its
		// variables.
		if (stackFrames == null || stackFrames.length == 0) {
			stackFrames = (ScriptStackFrame[]) getBeehiveDebugTarget().getDebugger().getStackTrace(this);
			// A null trace leaves stackFrames null and fires no change event.
			if (stackFrames == null)
				return;

			for (int i = 0; i < stackFrames.length; ++i) {
				if (stackFrames[i] != null)
					stackFrames[i].createVariables();
			}
		}
		else {
			stackTrace = (ScriptStackFrame[]) getBeehiveDebugTarget().getDebugger().getStackTrace(this);
			if (stackTrace == null || stackTrace.length == 0) {
				// An empty trace drops the old frames without disposing them.
				stackFrames = EMPTY_STACK_FRAMES_ARRAY;

			}
			else {
				// Each new frame is matched against every old frame. On a match the old object is
				// kept, so its variables can be flagged as changed or not. If several old frames
				// match, the last one wins.
				for (int j = 0; j < stackTrace.length; ++j) {
					boolean newlyCreated = false;
					ScriptStackFrame possibleStackFrame = stackTrace[j];

					for (int k = 0; k < stackFrames.length; ++k) {
						if (stackFrames[k].equals(possibleStackFrame)) {
							// The two stackframes match, so keep the existing one and update it.
							newlyCreated = true;
							stackTrace[j] = stackFrames[k];											// use the older
							// The position j in the new trace becomes the stack level, with 0
							// being the top.
							stackTrace[j].updateStackFrame(possibleStackFrame.getScriptLineNumber(), j);		// update the stack level and line number
							stackTrace[j].updateVariables();										// compute what has changed
						}
					}

					// Only unmatched frames fetch fresh variables, with all of them marked
					// changed.
					if (!newlyCreated && stackTrace[j] != null)
						stackTrace[j].createVariables();
				}
				// Old frames absent from the new trace are dropped without dispose.
				stackFrames = stackTrace;
			}
		}
		fireChangeEvent(DebugEvent.UNSPECIFIED);
	}

	/**
	 * Retrieve the change state for a variable value.  For script variables
	 * this is always unchanged.
	 *
	 */
	@Override
	public int getVariableValueChangeState(BeehiveVariableValue beehiveVariableValue) throws DebugException {
		return VARIABLE_UNCHANGED;
	}

	/**
	 * Refresh an expression
	 *
	 * @param expression
	 */
	protected void refreshExpression(IExpression expression) {
		// Other expression types are ignored. While running the top frame is null, and that is
		// what the expression is bound to.
		if (expression instanceof BeehiveExpression) {
			try {
				((BeehiveExpression) expression).setStackFrame((IBeehiveStackFrame) getTopStackFrame());
				((BeehiveExpression) expression).evaluate();
			}
			catch (DebugException de) {
				DebugCore.getLogger().log(de);
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class c) {
		// ILaunch is answered here. All other adapters go to the superclass.
		if (ILaunch.class.equals(c)) {
			return getLaunch();
		}
		return super.getAdapter(c);
	}

}
