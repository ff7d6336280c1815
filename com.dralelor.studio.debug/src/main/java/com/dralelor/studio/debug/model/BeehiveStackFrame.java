package com.dralelor.studio.debug.model;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * Stack frame of the pipeline thread: one pipeline of the call stack, identified by the pipeline
 * name and the node it is halted at. The node id may also name a called pipeline, as "Call (X)",
 * see BeehiveSourceLocator. The node the pipeline goes on to next is not kept. Stepping, resuming and termination are delegated to the thread.
 */
public class BeehiveStackFrame extends BeehiveDebugElement implements IStackFrame, IBeehiveStackFrame
{
	private static final IRegisterGroup[] EMPTY_REGISTER_GROUP = new IRegisterGroup[ 0 ];

	private BeehiveElement beehiveElement;

	private final IBeehiveThread thread;

	private final String pipelineName;

	private final String nodeId;

	private BeehiveVariable[] variables;

	public BeehiveStackFrame(IBeehiveThread thread, String pipelineName, String nodeId, String nextNodeId)
	{
		super( thread.getBeehiveDebugTarget() );

		this.thread = thread;
		this.pipelineName = pipelineName;
		this.nodeId = nodeId;

		fireCreationEvent();
	}

	public String getPipelineName()
	{
		return pipelineName;
	}

	public String getNodeId()
	{
		return nodeId;
	}

	public BeehiveElement getBeehiveElement()
	{
		return beehiveElement;
	}

	/**
	 * Set by the source locator once the frame's node or pipeline is found in the workspace.
	 */
	public void setBeehiveElement( BeehiveElement beehiveElement )
	{
		this.beehiveElement = beehiveElement;
	}

	public IBeehiveThread getBeehiveThread()
	{
		return thread;
	}

	public IThread getThread()
	{
		return (IThread) thread;
	}

	/**
	 * For example "Cart-Show" halted at node "n3" gives "Cart-Show:n3".
	 */
	public String getName() throws DebugException
	{
		return pipelineName + ":" + nodeId;
	}

	public int getLineNumber() throws DebugException
	{
		return -1;
	}

	public int getCharStart() throws DebugException
	{
		return -1;
	}

	public int getCharEnd() throws DebugException
	{
		return -1;
	}

	public IRegisterGroup[] getRegisterGroups() throws DebugException
	{
		return EMPTY_REGISTER_GROUP;
	}

	public boolean hasRegisterGroups() throws DebugException
	{
		return false;
	}

	/**
	 * Empty until createVariables has fetched them from the debugger.
	 */
	public IVariable[] getVariables() throws DebugException
	{
		return ( variables != null ? variables : new IVariable[] {} );
	}

	public boolean hasVariables() throws DebugException
	{
		return isSuspended();
	}

	/**
	 * Fetches the top-level variables (the pipeline dictionary) of this frame from the debugger.
	 */
	public void createVariables()
	{
		variables = getBeehiveDebugTarget().getDebugger().getVariables( this );

		if( variables != null )
		{
			for( int i = 0; i < variables.length; i++ )
			{
				variables[ i ].fireCreationEvent();
			}
		}
		fireChangeEvent( DebugEvent.UNSPECIFIED );
	}

	public BeehiveVariable[] getChildren( BeehiveVariableValue beehiveVariableValue )
	{
		return getBeehiveDebugTarget().getDebugger().getVariables( beehiveVariableValue );
	}

	public void evaluateExpression( BeehiveExpression beehiveExpression )
	{
		// The pipeline debugger evaluates in the halted pipeline, so the frame only binds the
		// expression.
		beehiveExpression.setStackFrame( this );
		( (IRemoteBeehiveServerDebugger.IPipelineDebugger) getBeehiveDebugTarget().getDebugger() ).evaluateExpression( beehiveExpression );
	}

	public boolean canStepInto()
	{
		return getThread().canStepInto();
	}

	public boolean canStepOver()
	{
		return getThread().canStepOver();
	}

	public boolean canStepReturn()
	{
		return getThread().canStepReturn();
	}

	public boolean isStepping()
	{
		return getThread().isStepping();
	}

	public void stepInto() throws DebugException
	{
		getThread().stepInto();
	}

	public void stepOver() throws DebugException
	{
		getThread().stepOver();
	}

	public void stepReturn() throws DebugException
	{
		getThread().stepReturn();
	}

	public boolean canResume()
	{
		return getThread().canResume();
	}

	public boolean canSuspend()
	{
		return false;
	}

	public boolean isSuspended()
	{
		return getThread().isSuspended();
	}

	public void resume() throws DebugException
	{
		getThread().resume();
	}

	public void suspend() throws DebugException
	{
		getThread().suspend();
	}

	public boolean canTerminate()
	{
		return getThread().canTerminate();
	}

	public boolean isTerminated()
	{
		return getThread().isTerminated();
	}

	public void terminate() throws DebugException
	{
		getThread().terminate();
	}
}
