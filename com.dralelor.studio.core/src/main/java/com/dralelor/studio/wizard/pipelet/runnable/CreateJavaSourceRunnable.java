/*
 * Generates the Java source for the pipelet's class through the cartridge registry's pipelet
 * tools, using the pipelet's "superClassName" property as the superclass. It then finds the new
 * type in the Java project, adds an execute method, formats the whole compilation unit and saves
 * it. Java model and core failures are wrapped in InvocationTargetException.
 */
package com.dralelor.studio.wizard.pipelet.runnable;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;
import com.dralelor.studio.util.JavaTools;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Creates a new pipelet implementation java source file
 * 
 */
public class CreateJavaSourceRunnable extends PipeletPrepareRunnable {

	/**
	 * Creates a new CreateJavaSourceRunnable
	 * 
	 * @param pipelet the pipelet for which the java source will be created
	 */
	public CreateJavaSourceRunnable(CartridgePipelet pipelet) {
		super(pipelet);
	}
	
	/**
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		CartridgePipeletRegistry registry = CartridgePipeletRegistry.getCartridgePipeletRegistry(getPipelet().getCartridge());
		try {
			monitor.beginTask(Messages.getString("CreateJavaSourceRunnable.Create_Pipelet_Java_Source_Code"), 4); //$NON-NLS-1$

			try {
							
				registry.getPipeletJavaTools().createPipeletJavaSource(getPipelet(), (String)getPipelet().getProperty("superClassName")); //$NON-NLS-1$
				// The type is looked up by class name only after the source was created, so it
				// refers to the freshly written unit.
				IType type = getPipelet().getJavaProject().findType(getPipelet().getClassName());
				registry.getPipeletJavaTools().createPipeletExecuteMethod(type, 0);
				monitor.worked(1);
				// Reads the unit's buffer, formats the full text and writes it back before saving,
				// so the saved file holds the formatted source.
				type.getCompilationUnit().getBuffer().setContents(JavaTools.formatJavaSource(type.getCompilationUnit().getBuffer().getContents(), 0, null));
				// Saving with force true writes the buffer even if the file changed meanwhile; the
				// sub-monitor uses one unit of the task.
				type.getCompilationUnit().save(new SubProgressMonitor(monitor, 1), true);
			} catch (JavaModelException e) {
				throw new InvocationTargetException(e);
			} catch (BeehiveCoreException e) {
				throw new InvocationTargetException(e);
			}

		} finally {
			monitor.done();
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Yields e.g. "createJavaSourceRunnable: <pipelet> (<Object.toString of this runnable>)".
		return new StringBuilder().append("createJavaSourceRunnable: ").append(getPipelet()).append(" (").append(super.toString()).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
