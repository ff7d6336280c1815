/*
 * Runs the cartridge element search page outside the search dialog. A pipeline and a pipelet are
 * created first through the wizard tests' helpers, and the page's controls are built in a child
 * shell. The scope is chosen by its button text, a regular expression is typed in and
 * performAction starts the search. The test then pumps the display until the search result view's
 * viewer has input and checks the labels it shows. The container is a dynamic proxy that answers
 * getSelection and getRunnableContext and returns null for every other method.
 */
package com.dralelor.studio.core.search;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.wizard.pipelet.PipeletCreationWizardTest;
import com.dralelor.studio.wizard.pipeline.PipelineCreationWizardTest;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.SearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The Cartridge Element Search page, with a regular expression typed in and the "All Cartridges"
 * scope chosen, searches as the search dialog's Search button makes it: the search result view
 * lists the matching pipeline and pipelet of the workspace's cartridges.
 */
@Tag("ui")
public class CartridgeElementsSearchPageTest {

	@Test
	public void pageQueryFindsElementsOfAllCartridges() throws Exception {
		// The two alternatives of the expression typed below are meant to match these two
		// elements, H2Pipe.* for the pipeline and Check.* for CheckStock.
		PipelineCreationWizardTest.pipeline();
		PipeletCreationWizardTest.pipelet("com.h10.pipelet", "CheckStock"); //$NON-NLS-1$ //$NON-NLS-2$

		CartridgeElementsSearchPage page = new CartridgeElementsSearchPage();
		// the search dialog as the page sees it: nothing selected in the workbench
		page.setContainer((ISearchPageContainer)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISearchPageContainer.class },
				(proxy, method, args) -> "getSelection".equals(method.getName()) ? StructuredSelection.EMPTY //$NON-NLS-1$
						: "getRunnableContext".equals(method.getName()) ? PlatformUI.getWorkbench().getProgressService() : null)); //$NON-NLS-1$
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			page.createControl(shell);
			Button allCartridges = find(shell, "All Cartridges"); //$NON-NLS-1$
			assertNotNull(allCartridges);
			allCartridges.setSelection(true);
			// Calling setSelection from code fires no SWT event, so the Selection event is sent by
			// hand to reach the page's listener for the scope buttons.
			allCartridges.notifyListeners(SWT.Selection, new Event());
			page.searchExpressionCombo.setText("H2Pipe.*|Check.*"); //$NON-NLS-1$
			assertTrue(page.performAction());

			SearchResultView view = (SearchResultView)SearchUI.getSearchResultView();
			// The loop dispatches pending UI events and sleeps 20 ms when none are queued. It
			// stops once the viewer has input or after 20 seconds.
			long end = System.currentTimeMillis() + 20000;
			while (view.viewer.getInput() == null && System.currentTimeMillis() < end) {
				if (!shell.getDisplay().readAndDispatch())
					Thread.sleep(20);
			}
			Set<String> found = new HashSet<String>();
			for (Object entry : (Object[])view.viewer.getInput())
				found.add(view.getLabelProvider().getText(entry));
			assertTrue(found.stream().anyMatch(label -> label.contains("H2Pipeline")) //$NON-NLS-1$
					&& found.stream().anyMatch(label -> label.contains("CheckStock")), found.toString()); //$NON-NLS-1$
		}
		finally {
			// The shell is disposed even when an assertion fails, so no page controls stay behind
			// for later tests.
			shell.dispose();
		}
	}

	/**
	 * Searches the control tree depth first and returns the first Button whose text equals the
	 * given text exactly, or null if none does.
	 */
	private static Button find(Composite composite, String text) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Button && text.equals(((Button)child).getText()))
				return (Button)child;
			if (child instanceof Composite) {
				Button found = find((Composite)child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
