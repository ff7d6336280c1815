package com.dralelor.studio.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.view.action.IMenuFillMenu;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;
import com.dralelor.studio.wizard.pipeline.PipelineCreationWizardTest;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The Cartridge Explorer, opened under its id, lists the workspace's cartridge below its root
 * element, through the adapters registered for that root; expanded, it shows the cartridge's
 * pipeline under Pipelines and its category. The context menu of the pipeline holds the submenus
 * (New, References …) that their actions fill, not those actions themselves as entries.
 */
@Tag("ui")
public class CartridgeViewTest {

	private static void collect(TreeItem[] items, List<Object> shown) {
		for (TreeItem item : items) {
			shown.add(item.getData());
			collect(item.getItems(), shown);
		}
	}

	@Test
	public void listsCartridges() throws Exception {
		Cartridge cartridge = CartridgeManager.getInstance().getCartridge(CartridgeProjectCreationWizardTest.cartridgeProject());
		CartridgePipeline pipeline = PipelineCreationWizardTest.pipeline();
		CartridgeView view = (CartridgeView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(CartridgeView.CARTRIDGE_VIEW_ID);

		List<Object> shown = new ArrayList<Object>();
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		for (int round = 0; !shown.contains(pipeline) && System.currentTimeMillis() < end; round++) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
			// expand now and then; each expansion restarts the deferred loads still pending
			if (shown.contains(cartridge) && round % 50 == 0)
				view.getTreeViewer().expandToLevel(4);
			shown.clear();
			collect(view.getTreeViewer().getTree().getItems(), shown);
		}
		assertTrue(shown.contains(cartridge), shown.toString());
		assertTrue(shown.contains(pipeline), shown.toString());

		view.getTreeViewer().setSelection(new StructuredSelection(pipeline));
		MenuManager menu = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		view.fillContextMenu(menu, view.getTreeViewer());
		for (IContributionItem item : menu.getItems()) {
			if (item instanceof ActionContributionItem)
				assertFalse(((ActionContributionItem)item).getAction() instanceof IMenuFillMenu, ((ActionContributionItem)item).getAction().getText());
		}
	}
}
