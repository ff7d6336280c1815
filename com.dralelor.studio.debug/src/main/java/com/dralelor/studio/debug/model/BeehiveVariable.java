/*
 * Represents a named, typed variable in the debug views: either a top-level variable of a stack
 * frame or a child inside another variable's value. Its object path chains ancestor names with ':'
 * and keys the thread's change tracking across suspends. Values are read-only: modification is
 * never supported, and setValue(String) ignores its input.
 */
package com.dralelor.studio.debug.model;

import com.dralelor.studio.core.pipeline.node.IObjectPath;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class BeehiveVariable extends BeehiveDebugElement implements IVariable, IObjectPath
{
	private BeehiveVariableValue value;

	private String variableName;

	private String variableType;

	// if the variable has a stack frame then it's the 'real' variable, not part of a value structure.
	private IBeehiveStackFrame stackFrame;

	/**
	 * Set only for child variables; each public constructor sets exactly one of stackFrame and
	 * parent.
	 */
	private BeehiveVariableValue parent;

	public BeehiveVariable(IBeehiveStackFrame beehiveStackFrame, String name, String referenceTypeName)
	{
		this( beehiveStackFrame.getBeehiveDebugTarget(), name, referenceTypeName );

		this.stackFrame = beehiveStackFrame;
	}

	public BeehiveVariable(BeehiveVariableValue parent, String name, String referenceTypeName)
	{
		this( parent.getBeehiveDebugTarget(), name, referenceTypeName );

		this.parent = parent;
	}

	private BeehiveVariable(IBeehiveDebugTarget beehiveDebugTarget, String name, String referenceTypeName)
	{
		super( beehiveDebugTarget );

		this.variableName = name;
		this.variableType = referenceTypeName;
	}

	public IValue getValue() throws DebugException
	{
		return value;
	}

	public String getName() throws DebugException
	{
		return variableName;
	}

	public String getReferenceTypeName() throws DebugException
	{
		return variableType;
	}

	/**
	 * Asks the frame's thread for the value's change state; CHANGED and ADDED both count as
	 * changed.
	 */
	public boolean hasValueChanged() throws DebugException
	{
		IBeehiveStackFrame stackFrame = getBeehiveStackFrame();

		if( stackFrame != null )
		{
			IBeehiveThread beehiveThread = stackFrame.getBeehiveThread();
			int changeState = beehiveThread.getVariableValueChangeState( value );

			if( changeState == BeehiveThread.VARIABLE_CHANGED || changeState == BeehiveThread.VARIABLE_ADDED )
			{
				return true;
			}
		}

		return false;
	}

	public void setValue( String expression ) throws DebugException
	{
		// not supported
	}

	/**
	 * Values that are not BeehiveVariableValue are ignored.
	 */
	public void setValue( IValue value ) throws DebugException
	{
		if( value instanceof BeehiveVariableValue )
		{
			setBeehiveVariableValue( (BeehiveVariableValue) value );
		}
	}

	public void setBeehiveVariableValue( BeehiveVariableValue value )
	{
		if( this.value != value )
		{
			this.value = value;
		}
	}

	public boolean supportsValueModification()
	{
		return false;
	}

	public boolean verifyValue( String expression ) throws DebugException
	{
		return false;
	}

	public boolean verifyValue( IValue value ) throws DebugException
	{
		return false;
	}

	public BeehiveVariableValue getBeehiveVariableValue()
	{
		return value;
	}

	/**
	 * A child variable climbs through its parent value's owner until it reaches a variable that
	 * belongs to a frame.
	 */
	public IBeehiveStackFrame getBeehiveStackFrame()
	{
		return stackFrame != null ? stackFrame : this.getParent().getOwner().getBeehiveStackFrame();
	}

	/**
	 * For example, variable "b" inside the value of "a" gets "a:b", and "c" below it gets "a:b:c".
	 */
	public String getObjectPath()
	{
		if( getParent() == null )
		{
			return variableName;
		}
		String parentPath = getParent().getOwner().getObjectPath();

		return parentPath + ":" + variableName;
	}

	public BeehiveVariableValue getParent()
	{
		return parent;
	}

}
