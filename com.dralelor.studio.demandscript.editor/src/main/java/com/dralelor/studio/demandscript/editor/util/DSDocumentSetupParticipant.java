/*
 * Gives each document set up through it a fast partitioner driven by the DemandScript partition
 * scanner, under the partitioning named DSEditorPartitioner.DS_EDITOR_DEFAULT.
 */
package com.dralelor.studio.demandscript.editor.util;

import com.dralelor.studio.demandscript.editor.DSEditorPartitioner;
import com.dralelor.studio.demandscript.editor.DemandScriptEditorPlugin;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;

public class DSDocumentSetupParticipant implements IDocumentSetupParticipant {

	public void setup(IDocument document) {
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;

            // The scanner comes from the plugin, which creates it once and hands the same instance
            // to every document; documents without IDocumentExtension3 get no partitioner.
            IDocumentPartitioner partitioner =
                new FastPartitioner(
                    DemandScriptEditorPlugin.getDefault().getDocPartitionScanner(), 
                    DSDocPartitionScanner.DS_PARTITION_TYPES);
    
            extension3.setDocumentPartitioner(DSEditorPartitioner.DS_EDITOR_DEFAULT, partitioner);
            partitioner.connect(document);
		}		
	}
}
