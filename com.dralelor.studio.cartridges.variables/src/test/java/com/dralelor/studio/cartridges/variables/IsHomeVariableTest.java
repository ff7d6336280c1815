package com.dralelor.studio.cartridges.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jdt.core.JavaCore;
import org.junit.jupiter.api.Test;

/**
 * IS_HOME, set in the environment (tests/run sets it), reaches launch configurations as the string
 * variable ${IS_HOME} and Java build paths as the classpath variable IS_HOME, both through the
 * resolvers registered in this bundle's plugin.xml.
 */
public class IsHomeVariableTest {

	private static final String IS_HOME = System.getenv("IS_HOME"); //$NON-NLS-1$

	@Test
	public void stringVariableResolvesToEnvironment() throws Exception {
		assertNotNull(IS_HOME, "tests/run sets IS_HOME"); //$NON-NLS-1$
		String value = VariablesPlugin.getDefault().getStringVariableManager()
				.performStringSubstitution("${IS_HOME}/cartridges"); //$NON-NLS-1$
		assertEquals(new Path(IS_HOME).toOSString() + "/cartridges", value); //$NON-NLS-1$
	}

	@Test
	public void classpathVariableIsBoundToEnvironment() {
		IPath path = JavaCore.getClasspathVariable("IS_HOME"); //$NON-NLS-1$
		assertNotNull(path, "IS_HOME is initialized by ClasspathVariableResolver"); //$NON-NLS-1$
		assertEquals(new Path(IS_HOME), path);
	}

	@Test
	public void classpathVariableStaysUnboundWithoutEnvironment() {
		// the Classpath Variables preference page initializes the variable whether it is set or not
		new ClasspathVariableResolver().initialize("IS_HOME_UNSET"); //$NON-NLS-1$
		assertNull(JavaCore.getClasspathVariable("IS_HOME_UNSET")); //$NON-NLS-1$
	}
}
