package com.dralelor.studio.demandscript.editor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * DSEditorDocumentProvider
 */
public class DSEditorDocumentProvider extends FileDocumentProvider {

	/**
	 * Creates a new document for a given input element and connects a
	 * {@link DSEditorPartitioner} to it.
	 * 
	 * @param element
	 *            the element for which to create the new document
	 * @return the element's document. Returns <code>null</code> if no document can
	 *         be created or if the element is unknown to this document provider
	 * @throws CoreException
	 *             in case the creation of the document failed
	 */
	@Override
	protected IDocument createDocument(Object element) throws CoreException {

		// The superclass may return null, which is passed through unchanged.
		IDocument document = super.createDocument(element);

		if (document != null) {
			// Each new document gets its own partitioner. It is connected before being installed,
			// so the content types used by DSEditorConfiguration exist from the first display.
			IDocumentPartitioner partitioner = new DSEditorPartitioner();
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}

}
