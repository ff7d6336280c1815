package com.dralelor.studio.wizard.cartridge.tasks;

import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.wizard.cartridge.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Creates the properties file and saves it.
 */
public class CreateCartridgePropertiesTask extends AbstractCartridgeWizardTask
{
	public CreateCartridgePropertiesTask()
	{
		super("Create Cartridge Properties", false);
	}

	/**
	 * Executes the task to create and save the cartridge properties.
	 * 
	 * @see com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask#execute(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void execute(String cartridgeName, IProgressMonitor pm) throws CoreException,
			OperationCanceledException
	{
		CartridgeDescriptor cartridgeDescriptor = CartridgeManager.getInstance()
				.getCartridgeDescriptor(cartridgeName);
		try
		{
			pm.beginTask("Creating...", 500);

			// Fails before any property is written.
			if (getPropertyProvider() == null)
				throw new BeehiveCoreException(Messages.getMessageHandler().format(
						"No properties available for cartridge {0}", cartridgeName));

			String[] propertyKeys = getPropertyProvider().getPropertyKeys();

			String richId = null;

			for (String k : propertyKeys)
			{
				if (k.equals("richID"))
					richId = getPropertyProvider().getProperty(k);
			}

			// The rich ID replaces the id property only when it equals the cartridge name: richID
			// app_x for cartridge app_x sets id to app_x, otherwise the wizard's id is kept.
			boolean overrideID = (richId != null && richId.equals(cartridgeName));

			for (int i = 0; i < propertyKeys.length; i++)
			{
				String key = propertyKeys[i];

				// -- skip cartridgeDirectory, associateToServer, rich id and
				// includeRichUI as they are used at the wizard level
				if (key.equals("cartridgeDirectory")
						|| key.equals("associateToServer")
						|| key.equals("richID")
						|| key.equals("includeRichUI"))
					continue;
				if (key.equals("id"))
				{
					if (overrideID)
						cartridgeDescriptor.setProperty(key, richId);
					else
						cartridgeDescriptor.setProperty(key, getPropertyProvider().getProperty(
								key));
				}
				else
					cartridgeDescriptor.setProperty(key, getPropertyProvider().getProperty(key));
			}

			// exported project file indicator
			cartridgeDescriptor.setProperty("wizard.created", "true");

			// save the created cartridge properties
			cartridgeDescriptor.saveProperties(new SubProgressMonitor(pm, 400,
					SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

			// Runs only after a successful save; errors inside are swallowed, so file removal
			// never fails the task.
			removeSiteGenesisPropFiles(cartridgeDescriptor, cartridgeName);
		}
		finally
		{
			pm.done();
		}
	}// close create project file

	/**
	 * Side process to remove the local SiteGenesis properties, which are not
	 * needed for cartridges.
	 * 
	 * @param desc
	 * @param cartName
	 */
	private void removeSiteGenesisPropFiles(CartridgeDescriptor desc, String cartName)
	{
		// the files are retrieved from the project of the given cartridge
		try
		{
			// Missing files are skipped by the exists() checks below.
			IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(cartName);

			// only delete the core properties if the descriptor points to them
			if (desc.getPropertiesFilePath().toString().toLowerCase().equals(
					"cartridge/sitegenesis_storefront_core.properties"))
			{
				// The core file is removed only when the descriptor's properties path matches,
				// compared ignoring case.
				IFile scProp = proj.getFile("cartridge/sitegenesis_storefront_core.properties");
				if (scProp.exists())
				{
					// true forces the delete even when the file is out of sync with the file
					// system.
					scProp.delete(true, new NullProgressMonitor());
				}
			}

			// The rich UI file is removed whenever it exists, regardless of the descriptor's path.
			IFile scRichUIProp = proj.getFile("cartridge/sitegenesis_storefront_richUI.properties");
			if (scRichUIProp.exists())
			{
				scRichUIProp.delete(true, new NullProgressMonitor());
			}
		}
		catch (Throwable t)
		{
		}
	}

}// close class
