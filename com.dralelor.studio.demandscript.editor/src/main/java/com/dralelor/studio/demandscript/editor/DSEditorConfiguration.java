/*
 * Wires the DemandScript viewer: partitioning, syntax coloring per content type, hovers,
 * double-click, content assist and auto-edit. Default content is colored by the plugin-wide code
 * scanner, while the comment partitions get one token carrying the multi-line comment attribute.
 * Content assist can be switched off with a system property read once at class load. Each hover
 * and strategy request builds a new object, except the double-click strategy, which is created
 * lazily and shared across content types.
 */
package com.dralelor.studio.demandscript.editor;

import com.dralelor.studio.demandscript.editor.util.DSAutoIndentStrategy;

import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public class DSEditorConfiguration extends TextSourceViewerConfiguration {

	public static final String CONTENT_ASSIST_DISABLED_PROPERTY = "demandscript.editor.contentAssistDisabled"; //$NON-NLS-1$
	/**
	 * Read once when the class loads, so setting the property later has no effect; only the exact
	 * string "true" disables assist.
	 */
	private static final boolean CONTENT_ASSIST_DISABLED = "true".equals(System.getProperty(CONTENT_ASSIST_DISABLED_PROPERTY)); //$NON-NLS-1$

	private DSEditorDoubleClickStrategy doubleClickStrategy;
	private DemandScriptEditor dsEditor;

	public DSEditorConfiguration(DemandScriptEditor dsEditor) {
		super();

		this.dsEditor = dsEditor;
	}

	/**
	 * Get the document partitioning used for this configuration
	 */
	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		return DemandScriptEditorPlugin.DS_EDITOR_DEFAULT;
	}

	/**
	 * Get the content types for the sourceViewer
	 */
	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// getPresentationReconciler registers a damager and repairer for each of these three
		// types.
		String[] types = { IDocument.DEFAULT_CONTENT_TYPE,
							"__ds_javadoc", //$NON-NLS-1$
							"__ds_multiline_comment" }; //$NON-NLS-1$
		return types;
	}

	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		// Created on first request and reused for every content type.
		if (doubleClickStrategy == null) {
			doubleClickStrategy = new DSEditorDoubleClickStrategy();
		}
		return doubleClickStrategy;
	}

	/**
	 * Builds the presentation reconciler from the scanners held by the DemandScriptEditorPlugin.
	 */
	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

		// this scanner is the primary scanner for the DS language
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(DemandScriptEditorPlugin.getDefault().getCodeScanner());
		// One DefaultDamagerRepairer serves as both damager and repairer.
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		// scanner for documentation comments
		dr = new DefaultDamagerRepairer(DemandScriptEditorPlugin.getDefault().getDocPartitionScanner());
		reconciler.setDamager(dr, "__ds_javadoc"); //$NON-NLS-1$
		reconciler.setRepairer(dr, "__ds_javadoc"); //$NON-NLS-1$

		// Fetched once per reconciler; a later preference reload builds new attributes in the
		// scanner, but this reconciler keeps this one.
		TextAttribute attr = DemandScriptEditorPlugin.getDefault().getCodeScanner()
			.getTextAttribute(DSCodeScanner.MULTI_LINE_COMMENT);
		// Each damaged region of the partition comes back as a single token with the comment
		// attribute.
		dr = new DefaultDamagerRepairer(new SingleTokenScanner(attr));
		reconciler.setDamager(dr, "__ds_multiline_comment"); //$NON-NLS-1$
		reconciler.setRepairer(dr, "__ds_multiline_comment"); //$NON-NLS-1$

		dr = new DefaultDamagerRepairer(new SingleTokenScanner(attr));
		// The reconciler keeps one damager and repairer per content type and this call comes last,
		// so javadoc partitions are drawn as one comment-colored token.
		reconciler.setDamager(dr, "__ds_javadoc"); //$NON-NLS-1$
		reconciler.setRepairer(dr, "__ds_javadoc"); //$NON-NLS-1$

		return reconciler;
	}

	/**
	 * Has no rules, so every read returns the default token; with a null attribute that token
	 * stays the scanner's default, leaving the text unstyled.
	 */
	static class SingleTokenScanner extends BufferedRuleBasedScanner {
		public SingleTokenScanner(TextAttribute attribute) {
			if (attribute != null)
				setDefaultReturnToken(new Token(attribute));
		}
	}

	@Override
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new DSEditorAnnotationHoverInfo();
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return new DSEditorTextHover(dsEditor);
	}

	/**
	 * Returns the content assistant, or <code>null</code> if it is disabled via the
	 * system property {@link #CONTENT_ASSIST_DISABLED_PROPERTY}.
	 */
	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {

		// Returning null tells the viewer there is no content assistant.
		if (CONTENT_ASSIST_DISABLED)
			return null;

		ContentAssistant assistant = new ContentAssistant();
		assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

		DSEditorCompletionProcessor processor = new DSEditorCompletionProcessor(dsEditor);

		// Only the default content type gets a completion processor
		assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);

		// A lone proposal is not inserted automatically; auto activation opens the popup after 500
		// ms.
		assistant.enableAutoInsert(false);
		assistant.enableAutoActivation(true);
		assistant.setAutoActivationDelay(500);
		assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		// The popup color comes from the shared color provider, not created here.
		assistant.setContextInformationPopupBackground(DemandScriptEditorPlugin.getDefault().getColorProvider()
			.getColor(new RGB(150, 150, 0)));
		return assistant;
	}

	/*
	 * The automatic editing strategy used when editing DS source code. Takes care
	 * of automatically indenting new lines added to the document.
	 * 
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAutoEditStrategies()
	 */
	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {

		IAutoEditStrategy strategy = null;

		if (IDocument.DEFAULT_CONTENT_TYPE.equals(contentType)) {
			// Default content gets DSAutoIndentStrategy; comment partitions get the platform
			// strategy that copies the previous line's indentation.
			strategy = new DSAutoIndentStrategy();
		} else {
			strategy = new DefaultIndentLineAutoEditStrategy();
		}

		// Exactly one strategy applies per content type.
		return new IAutoEditStrategy[] { strategy };

	}
}
