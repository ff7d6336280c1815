package com.dralelor.studio.wizard.cartridge.tasks;

import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.wizard.cartridge.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/******************************************************************************************************
 * 
 * This class enables the check support option if the temporary value is set to true by the {@link DisableCheckSupportTask} class.
 * After enabling the option the temporary option value is reset.
 * 
 ******************************************************************************************************/
public class EnableCheckSupportTask extends AbstractCartridgeWizardTask
{
	public EnableCheckSupportTask(boolean isEnabled)
	{
		super(Messages.getMessageHandler().getString("EnableCheckSupportTask.task.name"), isEnabled);
	}

	public void execute(String cartridgeName, IProgressMonitor monitor) throws CoreException, OperationCanceledException
	{
		// Without the marker from DisableCheckSupportTask nothing changes, so an option the user
		// turned off stays off. Resetting the marker keeps a second run from switching the option
		// on again.
		boolean checkSupportTempOffOption = BeehiveOptions.getBoolean("com.dralelor.studio.options.checkSupport.tempOff");

		if (checkSupportTempOffOption)
		{
			// reset the temp off option
			BeehiveOptions.setToDefault("com.dralelor.studio.options.checkSupport.tempOff");
			// turn on the check support option
			BeehiveOptions.setValue("com.dralelor.studio.options.checkSupport", true);
		}
	}
}
