package com.dralelor.studio.wizard.cartridge.tasks;

import com.dralelor.studio.common.IPropertyProvider;
import com.dralelor.studio.wizard.cartridge.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * This class represents an abstract cartridge wizard task.
 */
public abstract class AbstractCartridgeWizardTask implements ICartridgeWizardTask, ICartridgeImportWizardTask
{
	/**
	 * Name of the cartridge wizard task
	 */
	private final String taskName;

	/**
	 * Flag for import.
	 */
	private final boolean isImport;

	/**
	 * Flag to import cartridges into master project as binary reference. Used
	 * only in case of import.
	 */

	private boolean importCartridgesAsBinaryCartridge;

	/**
	 * Properties provider for the task to access the properties provided in the
	 * cartridge wizard. The properties can be used to create the cartridge.
	 */
	private IPropertyProvider propertyProvider;

	/**
	 * Returns the cartridge project for the given cartridge.
	 * 
	 * @param cartridgeName
	 *            Name of the cartridge.
	 * @return the project containing the cartridge.
	 */

	protected IProject getCartridgeProject(String cartridgeName)
	{
		// Returns a workspace handle whether or not the project exists, so callers check exists()
		// or isAccessible() before using it.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(cartridgeName);
	}

	/**
	 * Constructor.
	 * 
	 * @param taskName
	 *            Task name to display
	 * @param isImport
	 *            - flag to check if the cartridge import is enabled or not. If
	 *            this flag is not set, task does not support cartridge import.
	 *            Then {
	 *            {@link ICartridgeWizardTask#execute(String, org.eclipse.core.runtime.IProgressMonitor) }
	 *            api with come into action.
	 */

	public AbstractCartridgeWizardTask(String taskName, boolean isImport)
	{
		// A null task name is stored as is; getTaskName() substitutes the localized unknown-task
		// text each time it is read.
		this.taskName = taskName;
		this.isImport = isImport;
	}

	/**
	 * @see com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask#getTaskName()
	 */
	public String getTaskName()
	{
		return (this.taskName != null) ? this.taskName
		        : Messages.getMessageHandler()
		                .getString("AbstractCartridgeWizardTask.taskName.unkown");
	}

	/**
	 * Returns whether the task is running for cartridge import.
	 */

	public boolean isImport()
	{
		return isImport;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.wizard.cartridge.tasks.ICartridgeImportWizardTask
	 * #setImportAsBinaryCartridge(boolean)
	 */

	public void setImportAsBinaryCartridge(boolean importCartridgesAsBinaryCartridge)
	{
		// Only read when isImport is true. It defaults to false, so the classpath task adds a
		// source folder unless an import sets this.
		this.importCartridgesAsBinaryCartridge = importCartridgesAsBinaryCartridge;
	}

	/**
	 * Returns whether cartridges are imported as binary cartridges.
	 */

	public boolean importCartridgesAsBinaryCartridge()
	{
		return this.importCartridgesAsBinaryCartridge;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask#
	 * getPropertyProvider()
	 */

	public IPropertyProvider getPropertyProvider()
	{
		return propertyProvider;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask#
	 * setPropertyProvider(com.dralelor.studio.common.IPropertyProvider)
	 */

	public void setPropertyProvider(IPropertyProvider propertyProvider)
	{
		// Must be set before execute on tasks that read wizard properties; several of them call
		// getPropertyProvider() without checking for null.
		this.propertyProvider = propertyProvider;
	}
}
