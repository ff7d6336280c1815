/*
 * Describes a pipeline start parameter and, when a start node is known, offers content assist with
 * the dictionary keys that the nodes reachable from that start node read. Each key is proposed
 * once, matched case-insensitively on its prefix against the text before the caret.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryAccessSet;
import com.dralelor.studio.core.dictionary.DictionaryAccessSetManager;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class PipelineStartParameterPropertyDescriptor extends BeehivePropertyDescriptor
{
    /**
     * A null start node turns content assist off, and no proposals are built.
     */
    private final CartridgePipelineStartNode startNode;

    public PipelineStartParameterPropertyDescriptor(Object startParameter, String propertyName, String displayName,
            String helpNotes, String[] filterExtensions, boolean editable, String groupLabel,
            CartridgePipelineStartNode startNode)
    {
        super(startParameter, propertyName, displayName, helpNotes, filterExtensions, editable, groupLabel);
        this.startNode = startNode;
    }

    @Override
    protected boolean supportsContentAssistance()
    {
        if (startNode != null) { return true; }
        return false;
    }

    @Override
    protected ICompletionProposal[] getCompletionProposals(IContentAssistSubjectControl contentAssistSubjectControl,
            int offset) throws CoreException, BadLocationException
    {
        List<ICompletionProposal> proposals = new ArrayList<>();

        if (startNode != null)
        {
            // keys that already got a proposal
            Set<String> processedKeys = new HashSet<>();

            // get the dictionary access set
            DictionaryAccessSet accessSet = DictionaryAccessSetManager.getInstance().getAccessSet(
                    (BeehiveElement[]) startNode.getReachableNodes().toArray(new BeehiveElement[0]),
                    new NullProgressMonitor());
            if (accessSet != null)
            {
                String filterStr = contentAssistSubjectControl.getDocument().get(0, offset);
                // add completion proposals for all read accesses of the reachable nodes
                DictionaryAccess[] accesses = accessSet.getReadAccesses();
                for (int i = 0; i < accesses.length; i++)
                {
                    // A key counts as processed even when it fails the filter; because the filter
                    // is the same for every access, later duplicates would fail too.
                    if (!processedKeys.contains(accesses[i].getKey()))
                    {
                        processedKeys.add(accesses[i].getKey());
                        // An empty prefix lists every key. Matching ignores case, so "cust"
                        // matches "CustomerID".
                        if (filterStr.length() == 0
                                || accesses[i].getKey().toUpperCase().startsWith(filterStr.toUpperCase()))
                        {
                            // Each proposal replaces the whole field from offset 0 with the key.
                            proposals.add(new ModelBasedCompletionProposal(accesses[i], 0,
                                    getCompletionProposalLabelProvider(), accesses[i].getKey(), contentAssistSubjectControl.getDocument().getLength()));
                        }
                    }
                }
            }
        }

        return proposals.toArray(new ICompletionProposal[proposals.size()]);
    }
}
