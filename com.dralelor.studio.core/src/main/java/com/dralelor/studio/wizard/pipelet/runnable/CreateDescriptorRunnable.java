/*
 * Saves the pipelet as a progress task and turns both a false save result and a CoreException into
 * an InvocationTargetException, which is how IRunnableWithProgress reports failures to its caller.
 */
package com.dralelor.studio.wizard.pipelet.runnable;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Saves the descriptor of a pipelet.
 * 
 */
public class CreateDescriptorRunnable extends PipeletPrepareRunnable {

	
	/**
	 * Creates a new CreateDescriptorRunnable
	 * 
	 * @param pipelet the pipelet whose descriptor will be saved
	 */
	public CreateDescriptorRunnable(CartridgePipelet pipelet) {
		super(pipelet);
	}
	
	/**
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		
		try {						
			monitor.beginTask(Messages.getString("CreateDescriptorRunnable.Save_Descriptor_Monitor"), 1000); //$NON-NLS-1$
			
			try {
			    // A false result means the save did not happen; the error message gets the
			    // pipelet's identifying name appended.
			    if (!getPipelet().save()) {
			        throw new InvocationTargetException(new BeehiveCoreException(Messages.getString("CreateDescriptorRunnable.Save_Descriptor_Error")+getPipelet().getIdentifyingName(), null)); //$NON-NLS-1$
				}
			} catch (CoreException e) {
				throw new InvocationTargetException(e);
			} 
				
		} finally {
			// Runs on success and on either failure, so the monitor is always closed.
			monitor.done();
		}
	}
}
