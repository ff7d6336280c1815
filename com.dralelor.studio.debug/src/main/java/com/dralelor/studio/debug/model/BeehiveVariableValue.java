/*
 * Holds a variable's value type and display string, along with child variables that can be fetched
 * lazily from the owning variable's stack frame. Its object path is that of the owning variable.
 */
package com.dralelor.studio.debug.model;

import com.dralelor.studio.core.pipeline.node.IObjectPath;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class BeehiveVariableValue extends BeehiveDebugElement implements IValue, IObjectPath
{
	private static final IVariable[] EMPTY_VARIABLES_ARRAY = new IVariable[ 0 ];

	private String referenceTypeName;

	private String toStringValue;

	private IVariable[] variables;

	private BeehiveVariable owner;

	/**
	 * When true, the next getVariables call fetches the children from the stack frame and clears
	 * the flag, so the fetch happens once.
	 */
	private boolean needToEvaluateForChildren = false;

	private boolean isLoop = false;

	public BeehiveVariableValue(BeehiveVariable parent, String referenceTypeName, String toStringValue)
	{
		super( parent.getBeehiveDebugTarget() );

		this.referenceTypeName = referenceTypeName;
		this.toStringValue = toStringValue;

		this.owner = parent;
	}

	public String getReferenceTypeName() throws DebugException
	{
		return referenceTypeName;
	}

	public String getValueString() throws DebugException
	{
		return toStringValue;
	}

	public boolean isAllocated() throws DebugException
	{
		return true;
	}

	public IVariable[] getVariables() throws DebugException
	{
		if( needToEvaluateForChildren )
		{
			evaluateChildren();
		}

		return variables != null ? variables : EMPTY_VARIABLES_ARRAY;
	}

	private void evaluateChildren()
	{
		this.variables = getOwner().getBeehiveStackFrame().getChildren( this );
		this.needToEvaluateForChildren = false;
	}

	/**
	 * A pending fetch counts as having children, so views can offer expansion without fetching
	 * first.
	 */
	public boolean hasVariables() throws DebugException
	{
		if(( variables != null && variables.length > 0 ) || needToEvaluateForChildren )
		{
			return true;
		}
		return false;
	}

	public void setNeedToEvaluateForChildren( boolean needToEvaluateForChildren )
	{
		this.needToEvaluateForChildren = needToEvaluateForChildren;
	}

	public boolean isLoop()
	{
		return isLoop;
	}

	public void setLoop( boolean isLoop )
	{
		this.isLoop = isLoop;
	}

	public BeehiveVariable getOwner()
	{
		return owner;
	}

	/**
	 * Shares the owner's path, so change-state lookups for a value key on its variable.
	 */
	public String getObjectPath()
	{
		return getOwner().getObjectPath();
	}
}
