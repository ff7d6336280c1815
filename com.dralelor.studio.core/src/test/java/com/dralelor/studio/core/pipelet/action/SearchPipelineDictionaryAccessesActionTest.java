package com.dralelor.studio.core.pipelet.action;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.search.SearchResultView;
import com.dralelor.studio.view.BaseElementView;
import com.dralelor.studio.view.PipeletView;
import com.dralelor.studio.wizard.pipelet.PipeletCreationWizardTest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.search.ui.SearchUI;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Pipelets view > a pipelet > Search Pipeline Dictionary Accesses, run while no search result view
 * is open: the Cartridge Element Search view comes up and lists the pipelet's Java file.
 */
@Tag("ui")
public class SearchPipelineDictionaryAccessesActionTest {

	@Test
	public void searchShowsResultsOnFirstRun() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart open = page.findView("org.eclipse.search.SearchResultView"); //$NON-NLS-1$
		if (open != null)
			page.hideView(open);
		CartridgePipelet pipelet = PipeletCreationWizardTest.pipelet("com.h21.pipelet", "CalcTotal"); //$NON-NLS-1$ //$NON-NLS-2$
		IFile java = (IFile)pipelet.getJavaProject().findType("com.h21.pipelet.CalcTotal").getResource(); //$NON-NLS-1$
		String source = "package com.h21.pipelet;\n" //$NON-NLS-1$
				+ "import com.dralelor.beehive.core.capi.pipeline.Pipelet;\n" //$NON-NLS-1$
				+ "import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;\n" //$NON-NLS-1$
				+ "public class CalcTotal extends Pipelet {\n" //$NON-NLS-1$
				+ "\tpublic int execute(PipelineDictionary dict) {\n" //$NON-NLS-1$
				+ "\t\tdict.put(\"Total\", dict.get(\"Basket\"));\n" //$NON-NLS-1$
				+ "\t\treturn PIPELET_NEXT;\n" //$NON-NLS-1$
				+ "\t}\n" //$NON-NLS-1$
				+ "}\n"; //$NON-NLS-1$
		java.setContents(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)), true, false, null);
		// the Java editor the wizard opened takes the new contents: its working copy is what the search reads
		Display display = Display.getCurrent();
		while (display.readAndDispatch()) {
		}

		// the pipelet selected in the Pipelets view, showing all cartridges and read afresh
		PipeletView view = (PipeletView)page.showView(PipeletView.PIPELET_VIEW_ID);
		view.setScopeType(BaseElementView.SCOPE_TYPE_ALL_CARTRIDGES);
		view.getViewer().refresh();
		long end = System.currentTimeMillis() + 20000;
		while (view.getViewer().getSelection().isEmpty() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
			view.getViewer().setSelection(new StructuredSelection(pipelet), true);
		}
		assertFalse(view.getViewer().getSelection().isEmpty());

		SearchPipelineDictionaryAccessesAction delegate = null;
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus")) { //$NON-NLS-1$
			for (IConfigurationElement action : contribution.getChildren("action")) { //$NON-NLS-1$
				if ("com.dralelor.studio.core.searchDictionaryAccesses".equals(action.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
					delegate = (SearchPipelineDictionaryAccessesAction)action.createExecutableExtension("class"); //$NON-NLS-1$
			}
		}
		assertNotNull(delegate);
		Action action = new Action() {};
		delegate.setActivePart(action, view);
		delegate.selectionChanged(action, view.getViewer().getSelection());
		delegate.run(action);

		SearchResultView results = (SearchResultView)SearchUI.getSearchResultView();
		assertNotNull(results);
		end = System.currentTimeMillis() + 20000;
		while (results.getContentDescription().isEmpty() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.sleep(20);
		}
		// the accesses of the one Java file, in one row
		assertEquals("Dictionary Access Found.", results.getContentDescription()); //$NON-NLS-1$
	}
}
