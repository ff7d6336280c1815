/*
 * Maps the dynamic variable IS_HOME to the path held in the environment variable of the same name,
 * raising an error status when that variable is unset.
 */
package com.dralelor.studio.cartridges.variables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

public class DynamicVariableResolver implements IDynamicVariableResolver
{
	/**
	 * The one constant names both the dynamic variable that is matched and the environment
	 * variable that is read.
	 */
	private final static String DW_HOME = "IS_HOME";
	
	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException
	{
		// Only IS_HOME resolves; the argument is ignored.
		if(DW_HOME.equals(variable.getName()))
		{
			final String homePath = System.getenv(DW_HOME);
			if(homePath == null)
			{
				// The resolver's class name serves as the status plug-in id.
				throw new CoreException(new Status(IStatus.ERROR, DynamicVariableResolver.class.getName(), "Environment variable " + DW_HOME + " is not set."));
			}
			// toOSString gives the path with the platform's separators.
			return new Path(homePath).toOSString();
		}
		
		// Other variable names give null rather than an error.
		return null;
	}

}
