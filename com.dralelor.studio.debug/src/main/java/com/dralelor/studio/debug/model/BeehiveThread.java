/*
 * Models the single pipeline-engine thread of a remote debug target for the Eclipse debug
 * framework. Suspension state and the resume and step commands are delegated to the target's
 * debugger, which is cast to a pipeline debugger for those calls. Frames are fetched by
 * createStackFrames, which also builds their variables, and are dropped on resume or terminate;
 * change events keep the views in step. Per-variable change states are tracked across suspends by
 * object path. Beehive watch expressions are re-evaluated against the top frame when they are
 * added or changed. Listeners are registered on creation and removed when the target terminates.
 */
package com.dralelor.studio.debug.model;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionContinueNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger;

import java.util.HashMap;
import java.util.Map;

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

public class BeehiveThread extends BeehiveDebugElement implements IThread, IDebugEventSetListener, IExpressionListener, IBeehiveThread
{
	/**
	 * Results of getVariableValueChangeState. BeehiveVariable reports a changed value only for
	 * CHANGED and ADDED, not for UNCHANGED or CREATED.
	 */
	public static final int VARIABLE_UNCHANGED = 0;
	public static final int VARIABLE_CHANGED = 1;
	public static final int VARIABLE_ADDED = 2;

	public static final int VARIABLE_CREATED = 3;

	/**
	 * Last value string seen for each object path. It is kept across suspends, so a value is
	 * compared with the one from an earlier suspend.
	 */
	private final Map<String, String> variableStringValuesByObjectPath = new HashMap<String, String>();

	/**
	 * Per-suspend cache of computed states. Repeated queries in one suspend therefore return the
	 * same state, even after the stored value string has been updated.
	 */
	private final Map<String, Integer> variableStatesByObjectPath = new HashMap<String, Integer>();

	/**
	 * Target suspend count at which the state cache was last cleared.
	 */
	private int lastSuspenseState = 0;

	private static final IStackFrame[] EMPTY_STACK_FRAMES_ARRAY = new IStackFrame[ 0 ];

	/**
	 * Null before createStackFrames and after clearStackFrames; index 0 is the top frame.
	 */
	private BeehiveStackFrame[] stackFrames;

	/**
	 * Set by a step command only when the step counts as a real step; cleared by resume, by the
	 * next step command and by createStackFrames.
	 */
	private boolean isStepping = false;

	/**
	 * Fires the creation event before registering for debug and expression events;
	 * handleDebugEvents removes both listeners when the target terminates.
	 */
	public BeehiveThread(IBeehiveDebugTarget beehiveDebugTarget)
	{
		super( beehiveDebugTarget );

		fireCreationEvent();

		DebugPlugin.getDefault().addDebugEventListener( this );

		DebugPlugin.getDefault().getExpressionManager().addExpressionListener( this );
	}

	public int getThreadId()
	{
		return -1;
	}

	/**
	 * Frames are exposed only while the debugger reports suspended; otherwise the result is empty,
	 * even if frames are still held.
	 */
	public IStackFrame[] getStackFrames() throws DebugException
	{
		if( isSuspended() )
		{
			return stackFrames != null ? stackFrames : EMPTY_STACK_FRAMES_ARRAY;
		}

		return EMPTY_STACK_FRAMES_ARRAY;
	}

	/**
	 * Unlike getStackFrames, this ignores the suspend state and reports whatever frames are held.
	 */
	public boolean hasStackFrames() throws DebugException
	{
		if( stackFrames != null && stackFrames.length > 0 )
		{
			return true;
		}

		return false;
	}

	public int getPriority() throws DebugException
	{
		return -1;
	}

	public IStackFrame getTopStackFrame() throws DebugException
	{
		IStackFrame[] stackFrames = getStackFrames();

		return ( stackFrames.length != 0 ? stackFrames[ 0 ] : null );
	}

	public String getName() throws DebugException
	{
		String name = "Pipeline Execution Engine";

		if( isSuspended() )
		{
			name += " (suspended)";
		}

		return name;
	}

	public IBreakpoint[] getBreakpoints()
	{
		return getBeehiveDebugTarget().getSuspendCausingBreakpoints();
	}

	public boolean canResume()
	{
		return isSuspended();
	}

	public boolean canSuspend()
	{
		return false;
	}

	/**
	 * Without a debugger the thread counts as not suspended, which also disables resume, step and
	 * terminate.
	 */
	public boolean isSuspended()
	{
		if( getBeehiveDebugTarget().getDebugger() == null )
			return false;
		else
			return getBeehiveDebugTarget().getDebugger().isSuspended();
	}

	/**
	 * The frames are cleared after the remote resume; that fires a change event, which is followed
	 * by the resume event.
	 */
	public void resume() throws DebugException
	{
		isStepping = false;
		( (IRemoteBeehiveServerDebugger.IPipelineDebugger) getBeehiveDebugTarget().getDebugger() ).resumePipeline();

		clearStackFrames();

		fireResumeEvent( DebugEvent.CLIENT_REQUEST );
	}

	public void suspend() throws DebugException
	{
	}

	public boolean canStepInto()
	{
		return isSuspended();
	}

	public boolean canStepOver()
	{
		return isSuspended();
	}

	public boolean canStepReturn()
	{
		return isSuspended();
	}

	public boolean isStepping()
	{
		return isStepping;
	}

	/**
	 * Counts as a step only when the top frame's element is an ordinary node, or an interaction or
	 * end node below an outer frame. For example, on an end node in a one-frame stack the pipeline
	 * simply runs on, and the resume event is UNSPECIFIED. With no top frame, or no element on it,
	 * the event is UNSPECIFIED as well.
	 */
	public void stepInto() throws DebugException
	{
		isStepping = false;
		BeehiveStackFrame frame = (BeehiveStackFrame) this.getTopStackFrame();
		if( frame != null )
		{
			BeehiveElement element = frame.getBeehiveElement();
			if( element != null )
			{
				// interaction and end nodes only count as a step when there is an outer frame
				if((element instanceof CartridgePipelineInteractionContinueNode) || (element instanceof CartridgePipelineInteractionNode)
						|| (element instanceof CartridgePipelineEndNode))
				{
					// stackFrames is non-null here, because the top frame was taken from it.
					if( stackFrames.length != 1 )
					{
						isStepping = true;
					}
				}
				else
				{
					isStepping = true;
				}
			}
		}

		( (IRemoteBeehiveServerDebugger.IPipelineDebugger) getBeehiveDebugTarget().getDebugger() ).stepInto();

		fireResumeEvent( isStepping ? DebugEvent.STEP_INTO : DebugEvent.UNSPECIFIED );
	}

	/**
	 * Uses the same step rules as stepInto, but sends a step-over and reports STEP_OVER.
	 */
	public void stepOver() throws DebugException
	{
		isStepping = false;
		BeehiveStackFrame frame = (BeehiveStackFrame) this.getTopStackFrame();
		if( frame != null )
		{
			BeehiveElement element = frame.getBeehiveElement();
			if( element != null )
			{
				// interaction and end nodes only count as a step when there is an outer frame
				if((element instanceof CartridgePipelineInteractionContinueNode) || (element instanceof CartridgePipelineInteractionNode)
						|| (element instanceof CartridgePipelineEndNode))
				{
					if( stackFrames.length != 1 )
					{
						isStepping = true;
					}
				}
				else
				{
					isStepping = true;
				}
			}
		}

		( (IRemoteBeehiveServerDebugger.IPipelineDebugger) getBeehiveDebugTarget().getDebugger() ).stepOver();

		fireResumeEvent( isStepping ? DebugEvent.STEP_OVER : DebugEvent.UNSPECIFIED );
	}

	/**
	 * A return step counts only when an outer frame exists to return to; with a single frame the
	 * remote step-out still runs, but the event kind is UNSPECIFIED.
	 */
	public void stepReturn() throws DebugException
	{
		isStepping = false;
		if( stackFrames.length > 1 )
		{
			isStepping = true;
		}

		( (IRemoteBeehiveServerDebugger.IPipelineDebugger) getBeehiveDebugTarget().getDebugger() ).stepOut();

		fireResumeEvent( isStepping ? DebugEvent.STEP_RETURN : DebugEvent.UNSPECIFIED );
	}

	/**
	 * Termination is offered only while suspended.
	 */
	public boolean canTerminate()
	{
		return isSuspended();
	}

	public boolean isTerminated()
	{
		// the one pipeline engine thread ends with its target
		return getDebugTarget().isTerminated();
	}

	/**
	 * Stops the remote service before dropping the frames and firing the terminate event.
	 */
	public void terminate() throws DebugException
	{
		getBeehiveDebugTarget().getDebugger().terminateService();

		clearStackFrames();

		fireTerminateEvent();
	}

	/**
	 * Fires an event only when frames were held, so repeated clears stay quiet.
	 */
	protected void clearStackFrames()
	{
		if( stackFrames != null )
		{
			stackFrames = null;

			fireChangeEvent( DebugEvent.UNSPECIFIED );
		}
	}

	/**
	 * The debugger result is cast to BeehiveStackFrame[]; null becomes an empty array. Each frame
	 * builds its variables before the change event, so refreshed views see them.
	 */
	protected synchronized void createStackFrames()
	{
		isStepping = false;

		stackFrames = (BeehiveStackFrame[]) getBeehiveDebugTarget().getDebugger().getStackTrace( this );

		if( stackFrames == null )
		{
			stackFrames = new BeehiveStackFrame[ 0 ];
		}

		for( int i = 0; i < stackFrames.length; i++ )
		{
			stackFrames[ i ].createVariables();
		}

		fireChangeEvent( DebugEvent.UNSPECIFIED );
	}

	/**
	 * Worked example: at suspend count 3, a path last stored as "1" and now "2" gives CHANGED and
	 * stores "2". A path never stored gives CREATED while the count is 2 or less, and ADDED from 3
	 * onward.
	 */
	public int getVariableValueChangeState( BeehiveVariableValue variableValue ) throws DebugException
	{
		String objectPath = variableValue.getOwner().getObjectPath();

		// Any change of the target's suspend count starts a new suspend, so the cached states are
		// discarded and every variable is compared afresh.
		if( lastSuspenseState != getBeehiveDebugTarget().getSuspendCount() )
		{
			lastSuspenseState = getBeehiveDebugTarget().getSuspendCount();
			variableStatesByObjectPath.clear();
		}

		if( variableStatesByObjectPath.containsKey( objectPath ) )
		{
			return variableStatesByObjectPath.get( objectPath ).intValue();
		}

		int result = VARIABLE_UNCHANGED;

		String valueString = variableValue.getValueString();

		if( variableStringValuesByObjectPath.containsKey( objectPath ) )
		{
			String previousValue = variableStringValuesByObjectPath.get( objectPath );

			if( previousValue.equals( valueString ) )
			{
				result = VARIABLE_UNCHANGED;
			}
			else
			{
				variableStringValuesByObjectPath.put( objectPath, valueString );

				result = VARIABLE_CHANGED;
			}
		}
		else
		{
			variableStringValuesByObjectPath.put( objectPath, valueString );

			// A path first seen once the target has suspended three or more times is treated as
			// newly appeared.
			if( 2 < getBeehiveDebugTarget().getSuspendCount() )
			{
				// variable appeared in a later suspend
				result = VARIABLE_ADDED;
			}
			else
			{
				// variable seen during the first suspends
				result = VARIABLE_CREATED;
			}
		}

		// The state is cached so further calls in this suspend return it without comparing again.
		variableStatesByObjectPath.put( objectPath, new Integer( result ) );

		return result;
	}

	/**
	 * Other event kinds, and events from other sources, are ignored.
	 */
	public void handleDebugEvents( DebugEvent[] events )
	{
		for( int i = 0; i < events.length; i++ )
		{
			// only interested in terminate events coming from the debug target
			if( events[ i ].getSource() == getBeehiveDebugTarget() )
			{
				switch( events[ i ].getKind() )
				{
					case DebugEvent.TERMINATE:

						DebugPlugin.getDefault().getExpressionManager().removeExpressionListener( this );

						DebugPlugin.getDefault().removeDebugEventListener( this );
				}
			}
		}
	}

	/**
	 * Only BeehiveExpression instances are evaluated. The top frame is null when the thread is not
	 * suspended, and failures are logged rather than thrown.
	 */
	protected void refreshExpression( IExpression expression )
	{
		if( expression instanceof BeehiveExpression )
		{
			try
			{
				( (BeehiveExpression) expression ).setStackFrame( (BeehiveStackFrame) this.getTopStackFrame() );
				( (BeehiveExpression) expression ).evaluate();
			}
			catch( DebugException e )
			{
				DebugCore.getLogger().log( e );
			}
		}
	}

	public void expressionAdded( IExpression expression )
	{
		refreshExpression( expression );
	}

	public void expressionChanged( IExpression expression )
	{
		refreshExpression( expression );
	}

	public void expressionRemoved( IExpression expression )
	{
		// NOOP
	}

	/**
	 * Answers ILaunch requests with this element's launch before deferring to the default
	 * adapters.
	 */
	public Object getAdapter( Class adapter )
	{
		if( ILaunch.class.equals( adapter ) )
		{
			return getLaunch();
		}

		// delegate up to the DebugElement for the default adapters
		return super.getAdapter( adapter );
	}

}
