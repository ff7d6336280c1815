package com.dralelor.studio.wizard.cartridge.tasks;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * This class represents a performer task to set the java project settings so as
 * to minimize the code compile issues
 */
public class ConfigureJavaProjectSettings extends AbstractCartridgeWizardTask
{
	/* the compliance level used for cartridge projects */
	public final String CARTRIDGE_COMPILER_COMPLIANCE = "1.6";

	/**
	 * Constructor
	 * 
	 * @param isImport
	 *            indicates if the task is running for cartridge import.
	 */

	public ConfigureJavaProjectSettings(boolean isImport)
	{
		super("Configure Java Project Settings", isImport);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask#execute
	 * (java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */

	public void execute(String cartridgeName, IProgressMonitor pm) throws CoreException,
			OperationCanceledException
	{
		IProject cartridgeProject = getCartridgeProject(cartridgeName);
		// Closed or non-Java projects are left as they are without raising an error.
		if (!cartridgeProject.isAccessible() || !cartridgeProject.hasNature(JavaCore.NATURE_ID))
			return;

		IJavaProject javaProject = JavaCore.create(cartridgeProject);
		// false returns only project-specific options, so writing them back does not copy
		// workspace defaults into the project.
		Map projectOptions = javaProject.getOptions(false);

		String defaultJavaCompliance = javaProject.getOption(
				JavaCore.COMPILER_COMPLIANCE, true);
		
		/* if the effective compliance already matches we are not doing anything */
		if(defaultJavaCompliance != null)
		{
			// When the effective compliance of the project is already 1.6 nothing is
			// written.
			if(defaultJavaCompliance.equals(CARTRIDGE_COMPILER_COMPLIANCE))
				return;
		}
		
		String javaCompliance = (String) projectOptions.get(JavaCore.COMPILER_COMPLIANCE);
		
		if(javaCompliance != null)
		{
			// A project already set to 1.6 is left alone.
			if(javaCompliance.equals(CARTRIDGE_COMPILER_COMPLIANCE))
				return;
		}	
		
		// update the compile compliance level
		projectOptions.put(JavaCore.COMPILER_COMPLIANCE, CARTRIDGE_COMPILER_COMPLIANCE);
		// Source and target are set to the same level as compliance so the three settings stay
		// consistent.
		projectOptions.put(JavaCore.COMPILER_SOURCE, CARTRIDGE_COMPILER_COMPLIANCE);
		projectOptions.put(JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, CARTRIDGE_COMPILER_COMPLIANCE);
		// Stores project options only; workspace defaults are unchanged.
		javaProject.setOptions(projectOptions);
	}

}
