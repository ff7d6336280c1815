package com.dralelor.studio.wizard.cartridge.tasks;

import com.dralelor.studio.common.IPropertyProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/*****************************************************************
 * Defines a requirements to the task that can be run from the New Cartridge wizard
 *****************************************************************/
public interface ICartridgeWizardTask
{
	/**
	 * The method implements the task logic
	 * 
	 * @param cartridgeName The name of cartridge that is created inside the wizard
	 * @param monitor the progress monitor
	 * @throws CoreException if error occured while running task
	 * @throws OperationCanceledException if execution was cancelled by user 
	 */
	public void execute(String cartridgeName, IProgressMonitor monitor) throws CoreException, OperationCanceledException;
	
	/**
	 * Returns the name of the task
	 * 
	 * @return task name
	 */
	public String getTaskName();
	
	
	/**
	 * Returns the property provider implementation associated with this task
	 * 
	 * @return property provider that can be null
	 */
	public IPropertyProvider getPropertyProvider();
	
	
	/**
	 * Sets the property provider who can return the property value basing on it's name 
	 * 
	 * @param provider the property provider implementation
	 */
	public void setPropertyProvider(IPropertyProvider provider);
}
