package com.dralelor.studio.wizard.cartridge.tasks;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This class represents an abstract cartridge wizard task group. It internally holds a task group so that
 * same can be added in the factory of the tasks, to create the task and the group of tasks as well
 */
public abstract class AbstractCartridgeWizardTaskGroup extends AbstractCartridgeWizardTask
{
	/**
	 * Constructor
	 * @param taskName
	 * @param isImport
	 */

	public AbstractCartridgeWizardTaskGroup(String taskName, boolean isImport)
    {
	    super(taskName, isImport);
    }

	/**
	 * This method needs to be overriden in the derived classes to return the group of tasks
	 * @return
	 */
	protected abstract ICartridgeWizardTask[] getTasks();

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask#execute(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public final void execute(String cartridgeName,IProgressMonitor pm) throws CoreException, OperationCanceledException
	{
		try
		{
			ICartridgeWizardTask cartridgeTasks[] = getTasks();
			// Each child task gets 1000 units, so the total is 1000 times the task count, e.g.
			// three tasks give 3000.
			pm.beginTask(getTaskName(), 1000*(cartridgeTasks.length));
			for (int i=0; i<cartridgeTasks.length; i++)
			{
				// Tasks run in array order and the first exception stops the rest, leaving earlier
				// tasks' results in place. Child labels are suppressed so the group name stays
				// visible.
				cartridgeTasks[i].execute(cartridgeName, new SubProgressMonitor(pm,1000,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			}
		}
		finally
		{
		 // Runs on success, failure and cancel alike.
		 pm.done();
		}
	}
}
