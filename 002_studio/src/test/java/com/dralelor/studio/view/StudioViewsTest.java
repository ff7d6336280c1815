package com.dralelor.studio.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;
import com.dralelor.studio.wizard.pipelet.PipeletCreationWizardTest;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The Cartridge Explorer and the list and dictionary views open under their ids in a workspace
 * holding a cartridge; the Pipelets view, open while the wizard makes two pipelets, lists them at once.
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

	@Test
	public void listsWizardMadePipelets() throws Exception {
		PipeletCreationWizardTest.javaCartridgeProject();
		PipeletView view = (PipeletView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(PipeletView.PIPELET_VIEW_ID);
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while ((display.readAndDispatch() || !Job.getJobManager().isIdle()) && System.currentTimeMillis() < end) {
			Thread.sleep(20); // the view's first fill
		}
		CartridgePipelet[] pipelets = { PipeletCreationWizardTest.pipelet("com.h10.pipelet", "RoundTotal"), //$NON-NLS-1$ //$NON-NLS-2$
				PipeletCreationWizardTest.pipelet("com.h10.pipelet", "TaxTotal") }; //$NON-NLS-1$ //$NON-NLS-2$
		List<Object> shown = new ArrayList<Object>();
		end = System.currentTimeMillis() + 10000;
		while ((!shown.contains(pipelets[0]) || !shown.contains(pipelets[1])) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
			shown.clear();
			for (TableItem item : view.getTableViewer().getTable().getItems())
				shown.add(item.getData());
		}
		assertTrue(shown.contains(pipelets[0]) && shown.contains(pipelets[1]), shown.toString());
	}
}
