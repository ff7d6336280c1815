package com.dralelor.studio.debug.launching;

import com.dralelor.studio.debug.model.BeehiveDebugModel;
import com.dralelor.studio.debug.model.script.ScriptDebugTarget;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * The launch delegate that manages launching and launch configuration for Script debugging.
 *
 */
public class RemoteScriptDebuggerLaunchConfigurationDelegate extends RemoteMultiSiteLaunchConfigurationDelegate
{
	/**
	 * Instantiates the class and adds itself as a Debug Event listener to the DebugPlugin.
	 */
	public RemoteScriptDebuggerLaunchConfigurationDelegate()
	{
		// Each instance registers itself, so TERMINATE events from any ScriptDebugTarget reach
		// handleDebugEvents and free that target's slot in the launches map.
		DebugPlugin.getDefault().addDebugEventListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.debug.launching.RemoteMultiSiteLaunchConfigurationDelegate#createDebugTarget(
	 * org.eclipse.debug.core.ILaunch, com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance,
	 * org.eclipse.debug.core.ILaunchConfiguration, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IDebugTarget createDebugTarget(ILaunch launch, IRemoteBeehiveServerInstance serverInstance,
				ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException
	{
		try
		{
			// IProgressMonitor.UNKNOWN shows indeterminate progress because target
			// creation has no measurable steps.
			monitor.beginTask("Creating Script Debugger", IProgressMonitor.UNKNOWN);
			return BeehiveDebugModel.createScriptDebugTarget(launch, serverInstance, this.getSiteID(configuration));
		}
		finally
		{
			// Runs in finally so the monitor is closed even when creating the target throws.
			monitor.done();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.debug.launching.RemoteMultiSiteLaunchConfigurationDelegate#preLaunchCheck(
	 * org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
				throws CoreException
	{
		boolean shouldContinueLaunch = super.preLaunchCheck(configuration, mode, monitor);
		if (!shouldContinueLaunch)
		{
			return shouldContinueLaunch;
		}

		// check if there is a debugging session running on this server instance.
		// allow only one debugging session per server instance.
		final String key = getLaunchKey(configuration);
		// At most one launch per key is kept. No entry means no session is running for this key,
		// so the launch goes ahead.
		ILaunch launch = launches.get(key);
		if (launch == null)
		{
			return true;
		}

		// A terminated launch still in the map is stale. Dropping it lets this launch proceed and
		// register under the same key.
		shouldContinueLaunch = launch.isTerminated();
		if (shouldContinueLaunch)
		{
			launches.remove(key);
		}
		else
		{
			// remove any orphaned instance of launch configuration
			removeOrphanedLaunch(configuration);
			// The dialog is posted to the UI thread without waiting, so this check returns false
			// at once while the message shows later.
			Display.getDefault().asyncExec(new Runnable()
			{

				@Override
				public void run()
				{
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Script Debugger",
								"You already have a running Script debugging session connected to '" + key + "'. "
											+ "You are allowed one running Script debugging session for each Digital Server. ");
				}
			});
		}

		return shouldContinueLaunch;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.core.IDebugEventSetListener#handleDebugEvents(org.eclipse.debug.core.DebugEvent[])
	 */
	public void handleDebugEvents(DebugEvent[] events)
	{
		for (int i = 0; i < events.length; i++)
		{
			if (events[i].getSource() instanceof ScriptDebugTarget)
			{
				// Only termination frees the key. All other events from script targets are ignored
				// here.
				if (DebugEvent.TERMINATE == events[i].getKind())
				{
					// a debugging session for this launch configuration has terminated.
					// remove from map to allow for other debugging sessions.
					try
					{
						ScriptDebugTarget target = (ScriptDebugTarget) events[i].getSource();
						ILaunchConfiguration launchConfig = target.getLaunch().getLaunchConfiguration();
						// If building the key throws, the entry stays, but preLaunchCheck still
						// removes it later because the launch reports isTerminated.
						String key = getLaunchKey(launchConfig);
						this.launches.remove(key);
					}
					catch (CoreException e)
					{
						// not logging this exception. ignore.
					}
				}
			}
		}
	}
}
