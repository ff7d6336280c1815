package com.dralelor.studio.demandscript.editor;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TypedRegion;

/**
 * The whole document is treated as one partition of type DS_EDITOR_DEFAULT. The offset arguments
 * to getContentType and getPartition are ignored.
 */
public class DSEditorPartitioner implements IDocumentPartitioner
{
	// the one and only content type
	public static final String DS_EDITOR_DEFAULT = new String ("__ds_default");	

	public static final String [] LEGAL_TYPES = {
		DS_EDITOR_DEFAULT
	};

	/**
	 * the single and only region the partitioner knows about -- the whole document
	 */
	private ITypedRegion singleRegion;
	
	/**
	 * current document extend
	 */
	private int offset;
	private int length;

	/**
	 * Creates a new document partitioner.
	 */
	DSEditorPartitioner () {

		// create single region
		updatePartition (0,0);
	}

	//
	// IDocumentPartitioner
	//

	@Override
	public void connect (IDocument document) {
		// the single region starts out as the whole connected document
		updatePartition (0, document.getLength());
	}

	@Override
	public void disconnect () {
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		
	}

	@Override
	public boolean documentChanged(DocumentEvent event) {
		
		final int newLength = event.getDocument().getLength();
		// Only a length change rebuilds the region. Returning false reports that the partitioning
		// did not change.
		if (newLength != length) {
			updatePartition (0, newLength);
		}
		return false;
	}

	@Override
	public String[] getLegalContentTypes() {
		return LEGAL_TYPES;
	}

	@Override
	public String getContentType(int offset) {
		return DS_EDITOR_DEFAULT;
	}

	@Override
	public ITypedRegion[] computePartitioning(int offset, int length) {
		// The requested range lies inside the single partition; the whole-document region that
		// getPartition returns is left as it is.
		return new ITypedRegion[] {new TypedRegion (offset, length, DS_EDITOR_DEFAULT)};
	}

	@Override
	public ITypedRegion getPartition(int offset) {
		return singleRegion;
	}

	private void updatePartition (int offset, int length) {
		// store extend
		this.offset = offset;
		this.length = length;
		// update single region
		singleRegion = new TypedRegion (offset, length, DS_EDITOR_DEFAULT);
	}
}
