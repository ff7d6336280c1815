package com.dralelor.studio.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.dictionary.DictionaryAccessList;
import com.dralelor.studio.core.dictionary.DictionaryWriteAccess;
import com.dralelor.studio.core.dictionary.ObjectPathVariable;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;
import com.dralelor.studio.wizard.cartridge.CartridgeProjectCreationWizardTest;
import com.dralelor.studio.wizard.pipelet.PipeletCreationWizardTest;
import com.dralelor.studio.wizard.pipeline.PipelineCreationWizard;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The Dictionary view, linked to the selection, lists in its tree the dictionary keys a selected
 * pipelet writes. An interaction node with the XML processor still reads its two DOM documents once
 * the Properties view has listed its properties.
 */
@Tag("ui")
public class DictionaryViewTest {

	@Test
	public void showsDictionaryAccessesOfSelectedPipelet() throws Exception {
		CartridgePipelet pipelet = PipeletCreationWizardTest.pipelet("com.h10.pipelet", "ReadBasket"); //$NON-NLS-1$ //$NON-NLS-2$
		pipelet.createProperty("dictionary-in", true).setPropertyKey("Basket"); //$NON-NLS-1$ //$NON-NLS-2$
		pipelet.createProperty("dictionary-out", true).setPropertyKey("BasketTotal"); //$NON-NLS-1$ //$NON-NLS-2$

		DictionaryView view = (DictionaryView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(DictionaryView.DICTIONARY_VIEW_ID);
		view.setLinkingEnabled(true);
		view.handleGlobalSelection(new StructuredSelection(pipelet));

		Set<String> shown = new HashSet<String>();
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!shown.contains("BasketTotal") && System.currentTimeMillis() < end) { //$NON-NLS-1$
			if (!display.readAndDispatch())
				Thread.sleep(20);
			// the tree's rows, as the view shows them
			for (TreeItem item : view.getTreeViewer().getTree().getItems()) {
				if (item.getData() instanceof ObjectPathVariable)
					shown.add(((ObjectPathVariable)item.getData()).getObjectPath());
			}
		}
		// the read of Basket is there too, hidden by the view's default filter "Hide Read Accesses"
		assertTrue(shown.contains("BasketTotal"), shown.toString()); //$NON-NLS-1$
	}

	@Test
	public void branchesWritingTheSameKeyMergeIntoOneAccess() {
		// two branches of a pipeline both put Basket; where they join, the key is listed once
		DictionaryAccessList joined = new DictionaryAccessList();
		joined.add(new DictionaryWriteAccess(null, "Basket", null, "java.lang.String", false)); //$NON-NLS-1$ //$NON-NLS-2$
		DictionaryAccessList branch = new DictionaryAccessList();
		branch.add(new DictionaryWriteAccess(null, "Basket", null, "java.lang.String", false)); //$NON-NLS-1$ //$NON-NLS-2$
		joined.add(branch, 1);
		assertEquals(1, joined.getAccesses().length, joined.toString());
	}

	@Test
	public void xmlInteractionNodeReadsItsDomsAfterItsPropertiesAreListed() throws Exception {
		IProject project = CartridgeProjectCreationWizardTest.cartridgeProject();
		CartridgeProjectCreationWizardTest.runWizard(new PipelineCreationWizard(), new StructuredSelection(project), "H19Xml"); //$NON-NLS-1$
		CartridgePipeline pipeline = (CartridgePipeline)CartridgePipelineRegistry.getCartridgePipelineRegistry(
				CartridgeManager.getInstance().getCartridge(project)).getDescribableBaseElementByBaseName("H19Xml"); //$NON-NLS-1$
		CartridgePipelineInteractionNode node = (CartridgePipelineInteractionNode)pipeline.createNode(CartridgePipelineInteractionNode.class);
		// the XML processor chosen, which removes the template
		node.getDInteractionNode().setInteractionProcessor("XMLInteractionProcessor"); //$NON-NLS-1$
		node.getDInteractionNode().setTemplate(null);
		// as the Properties view lists them
		AdapterTool.getPropertySourceAdapter(node).getPropertyDescriptors();
		assertEquals(2, node.getDictionaryAccesses("in").length); //$NON-NLS-1$
	}
}
