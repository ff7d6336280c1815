/*
 * Builds the HTML tooltip text for hovers in a DemandScript editor and supplies the control that
 * renders it. getHoverRegion picks the span being hovered. getHoverInfo first collects the
 * messages of annotations that cover that offset. Only when none of them has text does it fall
 * back to resolving the identifier token there through the editor. The syntax checker is taken
 * from the editor once, at construction, and reused for every hover.
 */
package com.dralelor.studio.demandscript.editor;

import com.dralelor.studio.demandscript.editor.util.DSSyntaxChecker;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.metadata.IClassType;
import com.dralelor.studio.metadata.IField;
import com.dralelor.studio.metadata.IMethod;
import com.dralelor.studio.metadata.INamedObject;

import java.util.Iterator;

import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension2;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class DSEditorTextHover implements ITextHover, ITextHoverExtension {

	private DemandScriptEditor editor;
	private DSSyntaxChecker syntaxChecker;
	private IInformationControlCreator informationControlCreator;
	
	
	public DSEditorTextHover(DemandScriptEditor editor) {
		this.editor = editor;
		syntaxChecker = editor.getSyntaxChecker();
		
		// One creator is built here and returned by every getHoverControlCreator call; the
		// HTMLTextPresenter lets the control render the <b> and <br> markup that getHoverInfo
		// produces.
		informationControlCreator = new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent, (String) null, new HTMLTextPresenter(true));
			}
		};
	}
	
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		// annotation message hovering
		int offset = hoverRegion.getOffset();
		if (textViewer instanceof ISourceViewer) {
			ISourceViewer sourceViewer = (ISourceViewer) textViewer;
			IAnnotationModel model = sourceViewer.getAnnotationModel();
			// When the viewer supports it, the visual annotation model replaces the plain model
			// fetched above.
			if (sourceViewer instanceof ISourceViewerExtension2) {
				model = ((ISourceViewerExtension2) sourceViewer).getVisualAnnotationModel();
			}
			
			boolean foundErrorAnnotation = false;
			Iterator annotIter = model.getAnnotationIterator();
			StringBuffer hoverInfoBuf = new StringBuffer();
			hoverInfoBuf.append("<html>");
			
			while (annotIter.hasNext()) {
				Annotation annot = (Annotation) annotIter.next();
				// Annotations whose type contains "quickdiff" are left out of the tooltip, so only
				// the remaining annotations contribute messages.
				if (annot.getType().contains("quickdiff")) {
					continue;
				}
				Position position = model.getPosition(annot);
				if (position == null) {
					continue;
				}
				int posStart = position.getOffset();
				int posEnd = posStart + position.getLength();
				
				// Annotation ranges are half-open: an annotation at offset 10 with length 4 covers
				// offsets 10 to 13, so a hover at 14 does not show it.
				if (offset >= posStart && offset < posEnd) {
					String annotText = annot.getText();
					if (annotText != null && annotText.length() > 0) {
						// The first message is appended as is and each later one is preceded by
						// <br>, so messages stack one per line; annotations with null or empty
						// text add nothing.
						if (!foundErrorAnnotation) {
							foundErrorAnnotation = true;
						} else {
							hoverInfoBuf.append("<br>");
						}
						hoverInfoBuf.append("<b>" + annotText + "</b>");
					}
				}
			}
			
			// If no annotation contributed text, this buffer is dropped and the token lookup below
			// decides the result.
			if (foundErrorAnnotation) {
				hoverInfoBuf.append("</html>");
				return hoverInfoBuf.toString();
			}
		}
		
		// regular hover info message
		SourceToken token = syntaxChecker.getTokenAtPosition(offset + 1);
		if (token == null) {
			return null;
		}
		
		// only tokens of this kind are resolved as dotted names
		if (token.getToken().kind == DemandScriptParserConstants.IDENTIFIER_NAME) {
			INamedObject[] namedObject = editor.resolveDottedName(token);
			// A null result gives no hover, while an empty array gives just "<html></html>".
			if (namedObject != null) {
				StringBuffer hoverInfo = new StringBuffer();
				hoverInfo.append("<html>");
				for (int i = 0, n = namedObject.length; i < n; i++) {
					INamedObject obj = namedObject[i];
					String desc = obj.getDescription();
					if (i > 0) {
						hoverInfo.append("<br>");
					}
					hoverInfo.append("<b>");
					hoverInfo.append(obj.getDisplayName());
					hoverInfo.append("</b>");
					// Each entry shows its display name in bold, a deprecation note for methods,
					// fields and class types that report one, and its description on the next line
					// when it is not null.
					if (obj instanceof IMethod && ((IMethod) obj).isDeprecated()) {
						hoverInfo.append(" - (Deprecated)");
					} else if (obj instanceof IField && ((IField) obj).isDeprecated()) {
						hoverInfo.append(" - (Deprecated)");
					} else if (obj instanceof IClassType && ((IClassType) obj).isDeprecated()) {
						hoverInfo.append(" - (Deprecated)");
					}
					if (desc != null) {
						hoverInfo.append("<br>").append(desc);
					}
				}
				hoverInfo.append("</html>");
				return hoverInfo.toString();
			}
		}

		return null;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// A hover inside the current selection uses the whole selection; with x=10 and y=5,
		// offsets 10 to 14 give Region(10, 5), while offset 15 lies outside and gives the empty
		// Region(15, 0).
		Point selection = textViewer.getSelectedRange();
		if (selection.x <= offset && offset < selection.x + selection.y)
			return new Region(selection.x, selection.y);
		
		return new Region(offset, 0);
	}
	
	public IInformationControlCreator getHoverControlCreator() {
		return informationControlCreator;
	}

}
