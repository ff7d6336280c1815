/*
 * Evaluates watch expressions by wrapping the text in a BeehiveExpression, letting a Beehive stack
 * frame evaluate it, and handing the listener a result that reads its value, errors and text from
 * that expression.
 */
package com.dralelor.studio.debug.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;

public class BeehiveWatchExpressionDelegate implements IWatchExpressionDelegate
{

	public void evaluateExpression( String expression, IDebugElement context, final IWatchExpressionListener listener )
	{
		if( context instanceof IBeehiveStackFrame )
		{
			// The listener is notified as soon as the frame's evaluateExpression returns; the
			// result reads the expression object on each call rather than copying it.
			final BeehiveExpression beehiveExpression = new BeehiveExpression( expression );

			( (IBeehiveStackFrame) context ).evaluateExpression( beehiveExpression );

			listener.watchEvaluationFinished( new IWatchExpressionResult()
			{
				public IValue getValue()
				{
					return beehiveExpression.getValue();
				}

				public boolean hasErrors()
				{
					// Any exception counts as an error, but getException below returns only
					// DebugExceptions, so another exception type reports errors with a null
					// exception.
					if( beehiveExpression.getException() != null )
					{
						return true;
					}

					return false;
				}

				public String[] getErrorMessages()
				{
					if( beehiveExpression.getException() != null )
					{
						String msg = beehiveExpression.getException().getLocalizedMessage();

						return new String[] { msg };
					}

					return new String[ 0 ];
				}

				public String getExpressionText()
				{
					return beehiveExpression.getExpressionText();
				}

				public DebugException getException()
				{
					Exception exception = beehiveExpression.getException();

					if( exception instanceof DebugException )
					{
						return (DebugException) exception;
					}

					return null;
				}
			} );
		}
		else
		{
			// Contexts that are not Beehive stack frames receive a null result.
			listener.watchEvaluationFinished( null );
		}
	}
}
