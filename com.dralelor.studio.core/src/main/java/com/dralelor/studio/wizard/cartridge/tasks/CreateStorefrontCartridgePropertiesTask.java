/*
 * Writes wizard properties into the descriptors of three storefront cartridges, whose names are
 * read from the property provider under coreID, controllersID and pipelinesID. execute gives each
 * cartridge 500 of its 1500 ticks and calls createProperties in that order. Each call copies only
 * the cartridgeDirectory and associateToServer values, marks the descriptor as wizard-created and
 * saves it. An exception in one cartridge stops the cartridges after it.
 */
package com.dralelor.studio.wizard.cartridge.tasks;

import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.common.IPropertyProvider;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.wizard.cartridge.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Creates the properties file and saves it.
 */
public class CreateStorefrontCartridgePropertiesTask extends AbstractCartridgeWizardTask
{

	public CreateStorefrontCartridgePropertiesTask()
	{
		super("Create Storefront Cartridge Properties", false);
	}

	/**
	 * Executes the task to create and save the properties of the core, controllers and
	 * pipelines cartridges.
	 * 
	 * @see com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask#execute(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void execute(String cartridgeName, IProgressMonitor pm) throws CoreException,
	        OperationCanceledException
	{
		try
		{
			pm.beginTask("Creating...", 1500);
			// The provider must be set through setPropertyProvider before execute, because it is
			// used here directly.
			IPropertyProvider propertyProvider = getPropertyProvider();
			// Core is saved first, then controllers, then pipelines, so an exception leaves the
			// earlier cartridges already saved.
			createProperties(propertyProvider.getProperty("coreID"), new SubProgressMonitor(pm, 500));
			createProperties(propertyProvider.getProperty("controllersID"), new SubProgressMonitor(pm, 500));
			createProperties(propertyProvider.getProperty("pipelinesID"), new SubProgressMonitor(pm, 500));
		}
		finally
		{
			// Closes the outer monitor even if a createProperties call throws.
			pm.done();
		}
	}

	/**
	 * The same provider serves all three cartridges, so each one gets identical cartridgeDirectory
	 * and associateToServer values.
	 */
	private void createProperties(String cartridgeName, IProgressMonitor pm) throws CoreException,
	        OperationCanceledException
	{
		// Each cartridge reports 400 of its 500 units through a submonitor.
		pm.beginTask("Creating...", 500);
		// The descriptor is looked up by the ID read from the provider, not by the cartridgeName
		// passed to execute.
		CartridgeDescriptor cartridgeDescriptor = CartridgeManager.getInstance()
		        .getCartridgeDescriptor(cartridgeName);

		if (getPropertyProvider() == null)
			throw new BeehiveCoreException(Messages.getMessageHandler().format(
			        "No properties available for cartridge {0}", cartridgeName));

		// Every key except the two checked below is ignored, so the IDs and other wizard values
		// are not stored in these descriptors.
		String[] propertyKeys = getPropertyProvider().getPropertyKeys();

		for (int i = 0; i < propertyKeys.length; i++)
		{
			String key = propertyKeys[i];

			// -- only cartridgeDirectory and associateToServer are copied
			if (key.equals("cartridgeDirectory")
			        || key.equals("associateToServer"))
				cartridgeDescriptor.setProperty(key, getPropertyProvider().getProperty(key));
		}

		// exported project file indicator
		cartridgeDescriptor.setProperty("wizard.created", "true");

		// save the created cartridge properties
		cartridgeDescriptor.saveProperties(new SubProgressMonitor(pm, 400,
		        SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
	}
}
