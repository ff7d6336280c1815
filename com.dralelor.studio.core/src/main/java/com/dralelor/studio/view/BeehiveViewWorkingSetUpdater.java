package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.ResourceWorkingSetFilter;

/**
 * Implementation of a working set updater.
 * 
 */
public class BeehiveViewWorkingSetUpdater implements IPropertyChangeListener
	{
	
	protected BeehiveView beehiveView;
	protected ResourceWorkingSetFilter filter = new BeehiveViewWorkingSetFilter();
		
	public BeehiveViewWorkingSetUpdater(BeehiveView beehiveView)
		{
		this.beehiveView = beehiveView;
		// The filter is added to the viewer here, so the view's viewer must already exist when the
		// updater is built.
		beehiveView.getViewer().addFilter(filter);
		}

	/**
	 * Updates to the new working set.
	 * 
	 * -Store the current working set name in the dialogSettings
	 * -Set the new working set in the filter and refresh the viewer
	 * 
	 * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event)
		{
		//save the working set
		IDialogSettings dialogSettings = beehiveView.getDialogSettings();
		if (dialogSettings != null)
			{
			IWorkingSet workingSet= (IWorkingSet)event.getNewValue();
			// A cleared working set is stored as an empty string, which getInitialWorkingSet
			// treats as "none".
			if (workingSet != null)
				dialogSettings.put("activeWorkingSet",workingSet.getName());
			else
				dialogSettings.put("activeWorkingSet","");			
			}
		// The filter is updated and the viewer refreshed even when no dialog settings exist.
		filter.setWorkingSet((IWorkingSet)event.getNewValue());
		beehiveView.getViewer().refresh();
		}

	/**
	 * Returns the working set that was active in the previous session.
	 * 
	 * @return IWorkingSet that was active in the previous session
	 */
	public IWorkingSet getInitialWorkingSet()
		{
		IDialogSettings dialogSettings = beehiveView.getDialogSettings();
		if (dialogSettings != null)
			{
			String workingSetName = dialogSettings.get("activeWorkingSet");
			// If the stored name is empty, absent, or names a working set that no longer exists,
			// the result is null.
			if (workingSetName != null && workingSetName.length()> 0)
				{					
				IWorkingSetManager workingSetManager = BeehivePlugin.getInstance().getWorkbench().getWorkingSetManager();
				IWorkingSet workingSet= workingSetManager.getWorkingSet(workingSetName);
				if (workingSet != null)
					return workingSet;
				}
			}		
		return null;
		}

}
