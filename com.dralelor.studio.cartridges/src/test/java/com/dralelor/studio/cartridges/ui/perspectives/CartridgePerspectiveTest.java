/*
 * Checks the registered Cartridge perspective against the running workbench. It opens the
 * perspective in the active window and confirms that the page reports its id. It then confirms
 * that each laid-out view the registry knows appears among the page's view references. A second
 * test opens the Quick Info view by id and checks which class implements it.
 */
package com.dralelor.studio.cartridges.ui.perspectives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewRegistry;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The "Cartridge" perspective, as registered, opens in the workbench window and shows the views it lays
 * out that are registered; the Quick Info view opens in it.
 */
@Tag("ui")
public class CartridgePerspectiveTest {

	private static final String PERSPECTIVE = "com.dralelor.studio.cartridges.ui.perspectives.CartridgePerspective"; //$NON-NLS-1$

	@Test
	public void opensWithItsViews() throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// A missing registration fails here as a plain assertion, before showPerspective is asked
		// for the id.
		assertNotNull(workbench.getPerspectiveRegistry().findPerspectiveWithId(PERSPECTIVE));
		IWorkbenchPage page = workbench.showPerspective(PERSPECTIVE, workbench.getActiveWorkbenchWindow());
		assertEquals(PERSPECTIVE, page.getPerspective().getId());
		IViewRegistry views = workbench.getViewRegistry();
		List<String> laidOut = Arrays.asList("com.dralelor.studio.ui.views.cartridgeView", //$NON-NLS-1$
				"com.dralelor.studio.ui.views.pipelineView", "com.dralelor.studio.ui.views.pipeletView", //$NON-NLS-1$ //$NON-NLS-2$
				"com.dralelor.studio.ui.views.templateView", "com.dralelor.studio.ui.views.scriptView", //$NON-NLS-1$ //$NON-NLS-2$
				"com.dralelor.studio.ui.views.controllerView", IPageLayout.ID_PROP_SHEET, IPageLayout.ID_PROBLEM_VIEW, //$NON-NLS-1$
				IPageLayout.ID_OUTLINE);
		List<String> shown = Arrays.stream(page.getViewReferences()).map(IViewReference::getId).toList();
		for (String id : laidOut) {
			// Ids the view registry does not know are skipped, so an absent view bundle does not
			// fail the test; with the controller view unregistered, only the other eight ids are
			// checked.
			if (views.find(id) != null) {
				assertTrue(shown.contains(id), id + " is laid out and registered, so it is shown"); //$NON-NLS-1$
			}
		}
	}

	@Test
	public void quickInfoViewOpens() throws Exception {
		// Uses whatever page is already active; this test does not open the Cartridge perspective
		// itself.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Comparing the returned part's class name means a different view registered under that id
		// would fail the test.
		assertEquals("com.dralelor.studio.common.ui.views.quickinfo.QuickInfoView", //$NON-NLS-1$
				page.showView("com.dralelor.studio.common.ui.views.quickinfo").getClass().getName()); //$NON-NLS-1$
	}
}
