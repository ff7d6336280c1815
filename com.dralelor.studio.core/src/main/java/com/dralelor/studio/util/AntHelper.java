package com.dralelor.studio.util;

import com.dralelor.studio.BeehivePlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Runs an Ant build file through an Ant launch configuration (the Ant plug-ins of the platform do
 * the work) with the given arguments and user properties.
 */
public class AntHelper
{
	private static final String ANT_LAUNCH_CONFIGURATION_TYPE = "org.eclipse.ant.AntLaunchConfigurationType"; //$NON-NLS-1$
	private static final String ATTR_LOCATION = "org.eclipse.ui.externaltools.ATTR_LOCATION"; //$NON-NLS-1$
	private static final String ATTR_TOOL_ARGUMENTS = "org.eclipse.ui.externaltools.ATTR_TOOL_ARGUMENTS"; //$NON-NLS-1$
	private static final String ATTR_ANT_PROPERTIES = "org.eclipse.ui.externaltools.ATTR_ANT_PROPERTIES"; //$NON-NLS-1$
	private static final String ATTR_SET_INPUTHANDLER = "org.eclipse.ant.uiSET_INPUTHANDLER"; //$NON-NLS-1$
	private static final String ATTR_CLASSPATH_PROVIDER = "org.eclipse.jdt.launching.CLASSPATH_PROVIDER"; //$NON-NLS-1$

	private final File buildFile;
	private String toolArguments;
	private Properties userProperties;

	public AntHelper(File buildFile)
	{
		this.buildFile = buildFile;
	}

	public void setToolArguments(String toolArguments)
	{
		this.toolArguments = toolArguments;
	}

	public void setUserProperties(Properties userProperties)
	{
		this.userProperties = userProperties;
	}

	/**
	 * Launches the build file and waits until the build ends or the monitor is cancelled; returns
	 * the launch (still running only after a cancel).
	 */
	public ILaunch execute(IProgressMonitor monitor) throws CoreException
	{
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType(ANT_LAUNCH_CONFIGURATION_TYPE);
		if (type == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, BeehivePlugin.PLUGIN_ID, "Ant is not available: no launch configuration type " + ANT_LAUNCH_CONFIGURATION_TYPE)); //$NON-NLS-1$
		}
		ILaunchConfigurationWorkingCopy config = type.newInstance(null, manager.generateLaunchConfigurationName(buildFile.getName()));
		config.setAttribute(ATTR_LOCATION, buildFile.getAbsolutePath());
		// the builds ask for no input; the default input handler is the Ant UI's, which is not installed
		config.setAttribute(ATTR_SET_INPUTHANDLER, false);
		// a configuration without a classpath provider is migrated by the Ant launcher, which saves it
		config.setAttribute(ATTR_CLASSPATH_PROVIDER, "org.eclipse.ant.ui.AntClasspathProvider"); //$NON-NLS-1$
		if (toolArguments != null)
		{
			config.setAttribute(ATTR_TOOL_ARGUMENTS, toolArguments);
		}
		if (userProperties != null)
		{
			Map<String, String> properties = new HashMap<String, String>();
			for (String name : userProperties.stringPropertyNames())
			{
				properties.put(name, userProperties.getProperty(name));
			}
			config.setAttribute(ATTR_ANT_PROPERTIES, properties);
		}
		ILaunch launch = config.launch(ILaunchManager.RUN_MODE, monitor);
		try
		{
			while (!launch.isTerminated() && (monitor == null || !monitor.isCanceled()))
			{
				Thread.sleep(100);
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return launch;
	}
}
