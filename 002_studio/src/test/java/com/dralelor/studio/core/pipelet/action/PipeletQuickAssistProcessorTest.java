package com.dralelor.studio.core.pipelet.action;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.java.DictionaryAccessCreationContext;
import com.dralelor.studio.wizard.pipelet.PipeletCreationWizardTest;

import java.util.ArrayList;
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
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * In the Java editor on a pipelet made by the New Pipelet wizard, inside execute(): quick assist
 * (Ctrl+1) offers the registered pipelet processor's proposal for the dictionary input the
 * descriptor declares, and the registered Access Pipeline Dictionary action inserts its read.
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
	public void quickAssistOffersDictionaryAccess() throws Exception {
		IEditorPart[] editor = new IEditorPart[1];
		ISourceViewer viewer = openAtExecute(editor);
		// Ctrl+1 there, then the proposals its popup lists
		((ITextOperationTarget)viewer).doOperation(ISourceViewer.QUICK_ASSIST);
		ICompletionProposal[] proposals = ((ISourceViewerExtension3)viewer).getQuickAssistAssistant().getQuickAssistProcessor()
				.computeQuickAssistProposals(new TextInvocationContext(viewer, viewer.getSelectedRange().x, 0));
		List<String> offered = new ArrayList<String>();
		for (ICompletionProposal proposal : proposals) {
			if (proposal instanceof PipeletAssistCompletionProposal)
				offered.add(proposal.getDisplayString());
		}
		editor[0].getSite().getPage().closeEditor(editor[0], false);
		assertTrue(offered.size() == 1 && offered.get(0).contains("Basket"), offered.toString()); //$NON-NLS-1$
	}

	@Test
	public void accessActionInsertsDictionaryRead() throws Exception {
		AccessPipelineDictionaryAction delegate = null;
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.editorActions")) { //$NON-NLS-1$
			for (IConfigurationElement action : contribution.getChildren("action")) { //$NON-NLS-1$
				if ("com.dralelor.studio.core.accessPipelineDictionaryAction".equals(action.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
					delegate = (AccessPipelineDictionaryAction)action.createExecutableExtension("class"); //$NON-NLS-1$
			}
		}
		IEditorPart[] editor = new IEditorPart[1];
		ISourceViewer viewer = openAtExecute(editor);
		IAction action = new Action() {
			// the editor menu entry
		};
		delegate.setActiveEditor(action, editor[0]);
		assertTrue(action.isEnabled());
		CartridgePipeletProperty basket = (CartridgePipeletProperty)delegate.getPipelet().getDictionaryProperties()[0];
		// the popup's choice, with creation of the access statement turned on
		DictionaryAccessCreationContext.getAccessCreationContext(basket).setDoNotCreate(false);
		delegate.handlePropertySelected(basket, false);
		String source = viewer.getDocument().get();
		editor[0].getSite().getPage().closeEditor(editor[0], false);
		assertTrue(source.contains("dict.get(") && source.contains("Basket"), source); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
