package com.dralelor.studio.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The Cartridge Explorer and the list and dictionary views open under their ids in a workspace
 * holding a cartridge.
 */
@Tag("ui")
public class StudioViewsTest {

	@Test
	public void viewsOpen() throws Exception {
		CartridgeProjectCreationWizardTest.cartridgeProject();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		Class<?>[] views = { CartridgeView.class, PipelineView.class, PipeletView.class, TemplateView.class, ScriptView.class,
				ControllerView.class, DictionaryView.class };
		String[] ids = { "cartridgeView", "pipelineView", "pipeletView", "templateView", "scriptView", "controllerView", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"dictionaryView" }; //$NON-NLS-1$
		for (int i = 0; i < ids.length; i++) {
			IViewPart view = page.showView("com.dralelor.studio.ui.views." + ids[i]); //$NON-NLS-1$
			assertEquals(views[i], view.getClass());
		}
	}
}
