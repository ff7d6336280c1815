/*
 * Writes the access code for each pipelet property into the pipelet's Java source. Depending on
 * the pipelet's creation options, it first removes the dictionary-in and init access sections. It
 * adds an execute method only when none exists and at least one dictionary property wants an
 * access created. It then creates the accesses one property at a time, checking for cancellation
 * and reporting one unit of work each. The compilation unit is disposed at the end whatever
 * happens.
 */
package com.dralelor.studio.wizard.pipelet.runnable;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;
import com.dralelor.studio.core.pipelet.java.CartridgePipeletJavaTools;
import com.dralelor.studio.core.pipelet.java.DictionaryAccessCreationContext;
import com.dralelor.studio.core.pipelet.java.PipeletDictionaryAccessCreationOptions;
import com.dralelor.studio.util.BeehiveCompilationUnit;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Creates the accesses of the pipelet properties in the pipelet java source.
 */
public class CreatePropertyAccesses extends PipeletPrepareRunnable {

	/**
	 * Creates a new CreatePropertyAccesses
	 * 
	 * @param pipelet the pipelet whose property accesses will be created
	 */
	public CreatePropertyAccesses(CartridgePipelet pipelet) {
		super(pipelet);
	}
	
	/**
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		final CartridgePipeletRegistry registry = CartridgePipeletRegistry.getCartridgePipeletRegistry(getPipelet().getCartridge());
		BeehiveElement[] properties = getPipelet().getPipeletProperties();
		// Total work is the number of properties, matching the one unit reported per property in
		// the loop below.
		monitor.beginTask(Messages.getString("CreatePropertyAccesses.Create_Pipelet_Properties_In_Source"), properties.length); //$NON-NLS-1$
		try {
			BeehiveCompilationUnit cu = null;
			try {
					
				CartridgePipeletJavaTools javaTools = registry.getPipeletJavaTools();

				// remove all Dictionary property accesses in our execute method
				if (PipeletDictionaryAccessCreationOptions.getOptions(getPipelet()).isRemoveJavaDictionaryAccessed()) {
					javaTools.removeDictionaryInAccessSection(getPipelet());
				}
				// remove all init accesses in our execute method
				if (PipeletDictionaryAccessCreationOptions.getOptions(getPipelet()).isRemoveJavaInitAccesses()) {
					javaTools.removeInitAccessSection(getPipelet());
				}
				cu = getPipelet().getCompilationUnit();
				IType primaryType = cu.ensurePrimaryType();
				boolean createExecuteMethod = false;
				// look for the execute method in our source
				IMethod executeMethod = primaryType.getMethod("execute", CartridgePipeletJavaTools.METHOD_PARAMETER_SIGNATURE_EXECUTE); //$NON-NLS-1$
				// we do not want to create an execute method unless we have dictionary accesses to create
				if (executeMethod == null || !executeMethod.exists()) {
					// With three dictionary properties where only the second is not marked
					// doNotCreate, the loop stops at the second and an execute method is created.
					// If all are marked, none is.
					BeehiveElement[] dProperties = getPipelet().getDictionaryProperties();
					for (int i = 0; i < dProperties.length; i++) {
						if (!DictionaryAccessCreationContext.getAccessCreationContext((CartridgePipeletProperty)dProperties[i]).doNotCreate()) {
							createExecuteMethod = true;
							break;
						}
					}
				}
				if (createExecuteMethod) {
					javaTools.createPipeletExecuteMethod(primaryType, 0);
				}
				// Cancelling before any access is written leaves only the removals and the
				// optional execute method applied.
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				// The property array is read again after the source changes above, and the loop
				// uses this fresh array.
				properties = getPipelet().getPipeletProperties();
				for (int i = 0; i < properties.length; i++) {
					javaTools.createPipeletPropertyAccess((CartridgePipeletProperty)properties[i]);
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}
					monitor.worked(1);
					// A unit not created from a working copy is committed after each property, so
					// accesses written before a cancel or failure are already committed.
					if(!cu.wasCreatedFromWorkinCopy())
						cu.commit();
				}
			} catch (JavaModelException e) {
				throw new InvocationTargetException(e);
			} catch (BeehiveCoreException e) {
				throw new InvocationTargetException(e);
			} finally{
				// cu is still null if a removal step failed, so there is nothing to dispose.
				if(cu != null)
					cu.dispose();
			}
			
		} finally {
			monitor.done();
		}
	}
}
