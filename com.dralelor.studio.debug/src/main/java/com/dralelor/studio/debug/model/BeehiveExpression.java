package com.dralelor.studio.debug.model;

import com.dralelor.studio.core.pipeline.node.IObjectPath;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IValue;

/**
 * An expression (an object path such as "Basket:Product") evaluated by the remote debugger in the
 * context of a stack frame. The debugger stores the resulting value, or the exception of a failed
 * evaluation, on the expression.
 */
public class BeehiveExpression extends BeehiveDebugElement implements IExpression, IObjectPath
{
	private String expressionText;

	private IBeehiveStackFrame stackFrame;

	private BeehiveVariableValue value;

	private Exception exception;

	public BeehiveExpression(String expressionText)
	{
		// The debug target is taken from the stack frame the expression is evaluated in.
		super( null );

		this.expressionText = expressionText;
	}

	public String getExpressionText()
	{
		return expressionText;
	}

	public String getObjectPath()
	{
		return expressionText;
	}

	/**
	 * Changes the expression text and evaluates the expression again.
	 */
	public void setObjectPath( String objectPath )
	{
		this.expressionText = objectPath;

		evaluate();
	}

	/**
	 * Null while the expression has not been evaluated, or when the last evaluation gave no value.
	 */
	public IValue getValue()
	{
		return value;
	}

	public void setBeehiveVariableValue( BeehiveVariableValue value )
	{
		this.value = value;
	}

	public Exception getException()
	{
		return exception;
	}

	public void setException( Exception exception )
	{
		this.exception = exception;
	}

	public IBeehiveStackFrame getStackFrame()
	{
		return stackFrame;
	}

	/**
	 * A null frame (the thread is running) leaves the expression without a debug target.
	 */
	public void setStackFrame( IBeehiveStackFrame stackFrame )
	{
		this.stackFrame = stackFrame;

		setDebugTarget( stackFrame != null ? stackFrame.getBeehiveDebugTarget() : null );
	}

	/**
	 * Evaluates the expression in its stack frame. Without a frame the previous result is dropped.
	 * The views are told of the new value by a change event.
	 */
	public void evaluate()
	{
		value = null;
		exception = null;

		if( stackFrame != null )
		{
			stackFrame.evaluateExpression( this );
		}

		fireChangeEvent( DebugEvent.CONTENT );
	}

	public void dispose()
	{
		stackFrame = null;
		value = null;
	}
}
