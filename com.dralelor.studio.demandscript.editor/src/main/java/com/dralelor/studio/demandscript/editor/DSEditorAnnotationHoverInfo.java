/*
 * Builds the vertical-ruler hover text for one line: a one-based line label followed by the text
 * of each annotation that starts on that line. It prefers the viewer's visual annotation model
 * when the viewer offers one, and returns null when the line does not exist.
 */
package com.dralelor.studio.demandscript.editor;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension2;

public class DSEditorAnnotationHoverInfo implements IAnnotationHover {

	/**
	 * Builds the hover text for the given line: the line number followed by the
	 * texts of all annotations starting on that line.
	 */
	@Override
	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {

		IDocument document = sourceViewer.getDocument();
		IAnnotationModel model = sourceViewer.getAnnotationModel();

		String result = " line " + (lineNumber + 1) + " ";

		if (sourceViewer instanceof ISourceViewerExtension2) {
			model = ((ISourceViewerExtension2) sourceViewer).getVisualAnnotationModel();
		}

		try {
			IRegion line = document.getLineInformation(lineNumber);
			int lineStart = line.getOffset();
			int lineEnd = line.getOffset() + line.getLength();

			Iterator iter = model.getAnnotationIterator();

			// Dump the annotations for the given line
			while (iter.hasNext()) {
				Annotation el = (Annotation) iter.next();
				Position pos = model.getPosition(el);
				if (pos == null)
					continue;

				int pstart = pos.getOffset();

				// Only the start offset is tested, so an annotation starting on an earlier line is
				// not listed; lineEnd is inclusive.
				if (pstart >= lineStart && pstart <= lineEnd) {
					String text = el.getText();
					// Annotations with null or empty text add nothing.
					if (text != null && text.length() > 0) {
						result += "\n   " + text + " ";
					}
				}

			}

		} catch (BadLocationException e) {
			// Null tells the ruler to show no hover.
			return null;
		}

		return result;

	}

}
