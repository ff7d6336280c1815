/*
 * Binds each JDT classpath variable that is asked for to a path taken from the environment
 * variable of the same name, if that variable is set.
 */
package com.dralelor.studio.cartridges.variables;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class ClasspathVariableResolver extends ClasspathVariableInitializer
{
	
	public void initialize(String varName)
	{
	  String value = System.getenv(varName);
	  // Without the environment variable the classpath variable stays unbound.
	  if (value == null)
	    return;
	  Path path = new Path(value);

	  try {
	    // Passing null as the progress monitor means no progress is reported.
	    JavaCore.setClasspathVariable(varName, path, null);
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
	}

}
