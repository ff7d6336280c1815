package com.dralelor.studio.wizard.cartridge.tasks;

import com.dralelor.studio.cartridge.CartridgeCreator;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.wizard.cartridge.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Creates the default folder structure of the cartridge.
 * 
 */
public class CreateCartridgeStructureTask extends AbstractCartridgeWizardTask
{
	/**
	 * Stays null until setPackageName is called and is passed on unchanged to the folder creator.
	 */
	private String packageName;
	/**
	 * Constructor
	 */
	public CreateCartridgeStructureTask()
    {
	    super(Messages.getMessageHandler().getString("CreateCartridgeStructureTask.task.name"), false);
    }

	/**
	 * Executes the task to create the default cartridge folders.
	 * 
	 * @see com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask#execute(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void execute(String cartridgeName, IProgressMonitor pm) throws CoreException,
	        OperationCanceledException
	{
		try
		{
			// The monitor is handed over whole; done() below still runs if folder creation throws.
			CartridgeCreator.createCartridgeDefaultFolders(CartridgeManager.getInstance()
			        .getCartridgeDescriptor(cartridgeName), packageName, pm);
		}
		finally
		{
			pm.done();
		}
	}
	
	/**
	 * Sets the package name.
	 * @param packageName
	 */

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

}
