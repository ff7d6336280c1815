package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.java.DictionaryAccessCreationContext;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.wizard.pipelet.runnable.CreateDescriptorRunnable;
import com.dralelor.studio.wizard.pipelet.runnable.CreatePropertyAccesses;
import com.dralelor.studio.wizard.pipelet.runnable.PipeletPrepareRunnable;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

public class EditPipeletPropertiesWizard extends Wizard implements IPipeletWizard
{
	/** ID for Pipelet Properties Edit Wizard */
	public static final String NEW_PIPELET_WIZARD_ID = "com.dralelor.studio.beehivePipeletPropertiesEditWizard";
	
	/** the pipelet for which the properties can be edited */
	private CartridgePipelet pipelet = null;
	/** the pipelet property pages */
	private List /* PipeletPropertiesPage */pipeletPages = new ArrayList();
	
	/**
	 * Constructor. Note that the source pipelet will only be used for 
	 * retrieving property values.
	 * 
	 * @param pipelet The pipelet to edit properties for
	 * @throws CoreException if an error occurs during retrieval
	 * 					     of pipelet property values or information
	 */
	public EditPipeletPropertiesWizard(CartridgePipelet pipelet) throws CoreException
	{
		// Edits go to a working copy. The pipelet passed in is only read for its property values.
		this.pipelet = (CartridgePipelet) pipelet.createWorkingCopy();
		 
		BeehiveElement[] properties = pipelet.getPipeletProperties();
		// Marks the context of every existing property so that no dictionary access is created for
		// it. The contexts are released again in performFinish or performCancel.
		for(int n = 0; n < properties.length; n++)
		{
			DictionaryAccessCreationContext context = DictionaryAccessCreationContext.getAccessCreationContext((CartridgePipeletProperty)properties[n]);
			context.setDoNotCreate(true);
		}
	
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.getString("EditPipeletPropertiesWizard.Title"));
		setDefaultPageImageDescriptor(BeehivePlugin.getImageDescriptor("new_pipelet1.gif"));
	}

	/**
	 * Adds pages.
	 */
	public void addPages() 
	{
		pipeletPages.add(new PipeletPropertiesPropertyPage("properties"));

		for (Iterator it = pipeletPages.iterator(); it.hasNext();) 
		{
			addPage((PipeletPropertiesPage) it.next());
		}
	}

	/**
	 * Handles finish.
	 */
	public boolean performFinish()
	{
		boolean result = true;
		
		try
		{
			for (Iterator it = pipeletPages.iterator(); it.hasNext();) 
			{
				PipeletPropertiesPage page = (PipeletPropertiesPage)it.next();
				// Pages copy their fields into the working copy before the runnable writes the
				// descriptor and the accesses.
				page.synchronizeProperties();
			}
	
			try
			{
				// Runs cancellable in the UI thread, where the page hears the pipelet's change
				// events. A cancel, seen as InterruptedException, still returns true, so the
				// wizard closes.
				getContainer().run(false, true, getRunnable());
			}
			catch (InvocationTargetException e)
			{
				ExceptionHandler.handle(e, getContainer(), Messages.getString("EditPipeletPropertiesWizard.Error_Editing_Pipelet"),
								Messages.getString("EditPipeletPropertiesWizard.Could_Not_Update")); //$NON-NLS-1$
				result = false;			
			}
			catch (InterruptedException e)
			{
			}
		}
		finally
		{
			// Sits in finally so the contexts are released even when a page or the run fails.
			DictionaryAccessCreationContext.dispose(getPipelet());
		}
		    
		return result;
	}
	
	/**
	 * Handles cancel.
	 */
	public boolean performCancel() 
	{
		DictionaryAccessCreationContext.dispose(getPipelet());
		try {
			// Reloads the pipelet field to drop unsaved edits. A load failure is only logged, and
			// the wizard still closes.
			pipelet.load();
		} 
		catch (BeehiveCoreException e) {
			BeehivePlugin.log(e);
		}
		return true;
	}


	/**
	 * Return the pipelet for which the properties are edited.
	 * 
	 * @return the pipelet for which the properties are edited
	 */
	public CartridgePipelet getPipelet()
	{
		return this.pipelet;
	}

	
	/**
	 * Return a runnable to do the creation of a pipelet, pipelet descriptor, etc.
	 * 
	 * @return the runnable
	 */
	public IRunnableWithProgress getRunnable() 
	{
		return new IRunnableWithProgress() 
		{
			public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException 
			{
				if(monitor == null)
				{
					monitor = new NullProgressMonitor();
				}

				// Steps run in array order, the descriptor before the property accesses, and each
				// one gets one monitor unit.
				PipeletPrepareRunnable steps[] =
				{
					new CreateDescriptorRunnable(getPipelet()),
					new CreatePropertyAccesses(getPipelet()),
				};
				
				try
				{
					monitor.beginTask(Messages.getString("EditPipeletPropertiesWizard.Edit_Pipelet_Monitor"), steps.length);
					
					for(int n = 0; n < steps.length; n++)
					{
						steps[n].run(new SubProgressMonitor(monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
					}
				}
				finally
				{
					monitor.done();
				}
			}
		};
	}
}
