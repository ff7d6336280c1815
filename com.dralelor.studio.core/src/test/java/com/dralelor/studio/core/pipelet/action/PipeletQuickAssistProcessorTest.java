package com.dralelor.studio.core.pipelet.action;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.wizard.pipelet.PipeletCreationWizardTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension3;
import org.eclipse.jface.text.source.TextInvocationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * In the Java editor on a pipelet made by the New Pipelet wizard, inside execute(): quick assist
 * (Ctrl+1) offers the registered pipelet processor's proposal for the dictionary input the
 * descriptor declares and choosing it inserts its read; the popup of the registered Access Pipeline
 * Dictionary action stays open and choosing the input there inserts its read too.
 */
@Tag("ui")
public class PipeletQuickAssistProcessorTest {

	private static final String CLASS_NAME = "com.h12.pipelet.ReadBasket"; //$NON-NLS-1$

	/** The pipelet with a dictionary input "Basket", added as the New Pipelet Property action does. */
	private static CartridgePipelet pipelet() throws Exception {
		CartridgePipelet pipelet = PipeletCreationWizardTest.pipelet("com.h12.pipelet", "ReadBasket"); //$NON-NLS-1$ //$NON-NLS-2$
		if (pipelet.getDictionaryProperties().length == 0) {
			CartridgePipelet workingCopy = (CartridgePipelet)pipelet.createWorkingCopy();
			workingCopy.createProperty("dictionary-in", false).setPropertyKey("Basket"); //$NON-NLS-1$ //$NON-NLS-2$
			workingCopy.save();
		}
		return pipelet;
	}

	/** Opens the pipelet's Java source and puts the caret at the start of execute()'s body. */
	private static ISourceViewer openAtExecute(IEditorPart[] editor) throws Exception {
		editor[0] = JavaUI.openInEditor(pipelet().getJavaProject().findType(CLASS_NAME));
		ISourceViewer viewer = (ISourceViewer)editor[0].getAdapter(ITextOperationTarget.class);
		String source = viewer.getDocument().get();
		viewer.setSelectedRange(source.indexOf('{', source.indexOf("execute(")) + 1, 0); //$NON-NLS-1$
		return viewer;
	}

	@Test
	public void quickAssistInsertsDictionaryAccess() throws Exception {
		IEditorPart[] editor = new IEditorPart[1];
		ISourceViewer viewer = openAtExecute(editor);
		int reads = reads(viewer);
		// Ctrl+1 there, then the proposals its popup lists
		((ITextOperationTarget)viewer).doOperation(ISourceViewer.QUICK_ASSIST);
		ICompletionProposal[] proposals = ((ISourceViewerExtension3)viewer).getQuickAssistAssistant().getQuickAssistProcessor()
				.computeQuickAssistProposals(new TextInvocationContext(viewer, viewer.getSelectedRange().x, 0));
		List<ICompletionProposal> offered = new ArrayList<ICompletionProposal>();
		for (ICompletionProposal proposal : proposals) {
			if (proposal instanceof PipeletAssistCompletionProposal)
				offered.add(proposal);
		}
		assertTrue(offered.size() == 1 && offered.get(0).getDisplayString().contains("Basket"), offered.toString()); //$NON-NLS-1$
		// choosing it in the popup
		offered.get(0).apply(viewer.getDocument());
		int after = reads(viewer);
		String source = viewer.getDocument().get();
		editor[0].getSite().getPage().closeEditor(editor[0], false);
		assertTrue(after == reads + 1, source);
	}

	@Test
	public void accessPopupInsertsDictionaryRead() throws Exception {
		AccessPipelineDictionaryAction delegate = null;
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.editorActions")) { //$NON-NLS-1$
			for (IConfigurationElement action : contribution.getChildren("action")) { //$NON-NLS-1$
				if ("com.dralelor.studio.core.accessPipelineDictionaryAction".equals(action.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
					delegate = (AccessPipelineDictionaryAction)action.createExecutableExtension("class"); //$NON-NLS-1$
			}
		}
		IEditorPart[] editor = new IEditorPart[1];
		ISourceViewer viewer = openAtExecute(editor);
		int reads = reads(viewer);
		IAction action = new Action() {
			// the editor menu entry
		};
		delegate.setActiveEditor(action, editor[0]);
		assertTrue(action.isEnabled());
		Shell[] before = editor[0].getSite().getShell().getShells();
		delegate.run(action);
		// the popup is the new child shell of the workbench window; it must outlive the focus events
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.sleep(10);
		}
		Shell popup = null;
		for (Shell shell : editor[0].getSite().getShell().getShells()) {
			if (!Arrays.asList(before).contains(shell) && shell.isVisible())
				popup = shell;
		}
		assertNotNull(popup);
		Table table = table(popup);
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getText().contains("Basket")) //$NON-NLS-1$
				table.setSelection(i);
		}
		// Enter on the property
		table.notifyListeners(SWT.DefaultSelection, new Event());
		int after = reads(viewer);
		String source = viewer.getDocument().get();
		editor[0].getSite().getPage().closeEditor(editor[0], false);
		assertTrue(after == reads + 1, source);
	}

	private static int reads(ISourceViewer viewer) {
		return viewer.getDocument().get().split("dict\\.get\\(", -1).length - 1; //$NON-NLS-1$
	}

	private static Table table(Composite composite) {
		for (Control child : composite.getChildren()) {
			Table table = child instanceof Table ? (Table)child : child instanceof Composite ? table((Composite)child) : null;
			if (table != null)
				return table;
		}
		return null;
	}
}
