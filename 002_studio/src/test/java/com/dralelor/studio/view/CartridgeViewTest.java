package com.dralelor.studio.view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The Cartridge Explorer, opened under its id, lists the workspace's cartridge below its root
 * element, through the adapters registered for that root.
 */
@Tag("ui")
public class CartridgeViewTest {

	@Test
	public void listsCartridges() throws Exception {
		Cartridge cartridge = CartridgeManager.getInstance().getCartridge(CartridgeProjectCreationWizardTest.cartridgeProject());
		CartridgeView view = (CartridgeView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(CartridgeView.CARTRIDGE_VIEW_ID);

		List<Object> shown = new ArrayList<Object>();
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!shown.contains(cartridge) && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
			shown.clear();
			for (TreeItem item : view.getTreeViewer().getTree().getItems())
				shown.add(item.getData());
		}
		assertTrue(shown.contains(cartridge), shown.toString());
	}
}
