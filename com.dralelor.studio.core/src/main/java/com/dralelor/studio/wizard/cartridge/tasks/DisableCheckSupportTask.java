/*
 * If checkSupport is on, this task sets tempOff to true and then switches checkSupport off. If
 * checkSupport is already off, nothing changes and tempOff stays unset, so EnableCheckSupportTask,
 * which restores the option only when tempOff is true, leaves it off.
 */
package com.dralelor.studio.wizard.cartridge.tasks;

import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.wizard.cartridge.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/******************************************************************************************************
 * 
 * The task disables the com.dralelor.studio.options.checkSupport option if it is on and marks this in the
 * com.dralelor.studio.options.checkSupport.tempOff option.
 * 
 ******************************************************************************************************/
public class DisableCheckSupportTask extends AbstractCartridgeWizardTask
{
	public DisableCheckSupportTask(boolean isEnabled)
	{
		super(Messages.getMessageHandler().getString("DisableCheckSupportTask.task.name"), isEnabled);
	}

	public void execute(String cartridgeName, IProgressMonitor monitor) throws CoreException, OperationCanceledException
	{
		// cartridgeName and monitor are not used; the task only toggles the two options.
		boolean checkSupportOption = BeehiveOptions.getBoolean("com.dralelor.studio.options.checkSupport");

		if (checkSupportOption)
		{
			// tempOff is recorded before checkSupport is cleared, so the flag is set whenever the
			// option has been turned off here.
			BeehiveOptions.setValue("com.dralelor.studio.options.checkSupport.tempOff", true);
			BeehiveOptions.setValue("com.dralelor.studio.options.checkSupport", false);
		}
	}
}
