/*
 * Creates a Java-based cartridge project through the parent wizard's flow, using a longer task
 * list that also configures Java settings and the classpath.
 */
package com.dralelor.studio.wizard.cartridge;

import com.dralelor.studio.wizard.cartridge.tasks.ConfigureCartridgeProjectClasspathTask;
import com.dralelor.studio.wizard.cartridge.tasks.ConfigureJavaProjectSettings;
import com.dralelor.studio.wizard.cartridge.tasks.CreateCartridgeProjectTask;
import com.dralelor.studio.wizard.cartridge.tasks.CreateCartridgePropertiesTask;
import com.dralelor.studio.wizard.cartridge.tasks.CreateCartridgeStructureTask;
import com.dralelor.studio.wizard.cartridge.tasks.CreateTernProjectFileTask;
import com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask;

import org.eclipse.ui.INewWizard;

public class JCartridgeProjectCreationWizard extends
		CartridgeProjectCreationWizard implements INewWizard {

	public static final String NEW_PROJECT_WIZARD_ID = "com.dralelor.studio.beehiveJavaProjectCreationWizard";
	
	@Override
	protected ICartridgeWizardTask[] getTasks() {
		// Tasks run in this order. The Java settings and classpath steps come after properties
		// creation, and updateForLinkTask may append the link task last.
		ICartridgeWizardTask[] tasks = new ICartridgeWizardTask[] {
				new CreateCartridgeProjectTask(false, true), // java based
				new CreateCartridgeStructureTask(),
				new CreateCartridgePropertiesTask(),
				new ConfigureJavaProjectSettings(false),
				new ConfigureCartridgeProjectClasspathTask(false),
				new CreateTernProjectFileTask() };
		return updateForLinkTask(tasks);
	}
}
