/*
 * Edits a reference to a pipeline start node, held as text of the form "pipeline-startnode", in a
 * property sheet. The label comes from the reference owner's pipeline ref, and the cell editor
 * pairs a text field with a browse dialog that returns the chosen node in that same text form.
 * Content assist completes either the pipeline part or the start node part, depending on whether a
 * '-' comes before the caret. The browse dialog gets its pipeline list from getPipelines, which
 * collects pipelines from every registry in the search context that getSearchContextElements
 * derives from baseElement's cartridge.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.core.pipeline.IPipelineElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.IPipelineRefOwner;
import com.dralelor.studio.ui.celleditor.TextDialogCellEditor;
import com.dralelor.studio.view.dialog.PipelineStartNodeBrowseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class PipelineStartNodePropertyDescriptor extends BeehivePropertyDescriptor
{
    // base element for calculating search context
    private final BeehiveElement  baseElement;

    /**
     * Optional dialog title and message; while null, the browse dialog keeps its own defaults.
     */
    protected String              listDialogTitle   = null;
    protected String              listDialogMessage = null;

    /**
     * baseElement may be null, and getPipelines then returns an empty array;
     * getSearchContextElements and the content assist branch without a '-' both dereference it.
     */
    public PipelineStartNodePropertyDescriptor(Object id, String displayName, String message, String tooltip,
            String[] filterExtensions, boolean editable, BeehiveElement baseElement, String listDialogTitle,
            String listDialogMessage)
    {
        super(id, displayName, message, tooltip, filterExtensions, editable);
        this.baseElement = baseElement;
        this.listDialogTitle = listDialogTitle;
        this.listDialogMessage = listDialogMessage;
    }

    @Override
    protected ImageDescriptor getImageDescriptor()
    {
        // Every row of this kind shows the icon registered for the CartridgePipeline element type,
        // whatever the value.
        return (ElementManager.getInstance().getElement(CartridgePipeline.class)).getIcon();
    }

    @Override
    protected String getLabelText(Object value)
    {
        // A wrapped value is shown as its owner's raw pipeline ref, with null shown as an empty
        // string; any other value falls back to the base label.
        if (value instanceof PipelineStartNodePropertyDescriptorValue)
        {
            String strValue = ((PipelineStartNodePropertyDescriptorValue) value).getRefOwner().getPipelineRef();
            return strValue != null ? strValue : "";
        }

        return super.getLabelText(value);
    }

    @Override
    protected CellEditor doCreatePropertyEditor(final Composite parent)
    {
        return new TextDialogCellEditor(parent, getEditorStyle())
        {
            @Override
            protected Object openDialogBox()
            {
                // Holds the start node picked in the dialog; it stays null if the dialog is
                // cancelled, returns nothing or throws.
                Object present = null;
                BeehiveElement[] availablePipelines = getPipelines();
                Object[] selectedPipelines = null;
                try
                {
                    PipelineStartNodeBrowseDialog dialog = new PipelineStartNodeBrowseDialog(parent.getShell(),
                            Arrays.asList(availablePipelines));
                    // Preselection and filtering only happen when the editor currently holds a
                    // wrapped ref owner.
                    if (getValueObject() instanceof PipelineStartNodePropertyDescriptorValue)
                    {
                        List<Object> initialSelections = new ArrayList<>(0);
                        IPipelineRefOwner owner = ((PipelineStartNodePropertyDescriptorValue) getValueObject())
                                .getRefOwner();
                        // With a ref set, the referenced start node is preselected if it resolves,
                        // and the dialog is filtered to the pipeline part of the ref; with no ref,
                        // the owner's own pipeline is preselected instead.
                        if (owner.getPipelineRef() != null && owner.getPipelineRef().length() > 0)
                        {
                            CartridgePipelineStartNode startNode = owner.getReferencedStartNode();
                            if (startNode != null)
                            {
                                initialSelections.add(startNode);
                            }

                            String ref = owner.getPipelineRef();
                            // The ref is cut at its first dash, so "Checkout-Start" filters by
                            // "Checkout" and "A-B-C" by "A"; the check is > 0, so a ref that
                            // starts with '-' is used unchanged.
                            if (ref.indexOf("-") > 0)
                            {
                                ref = ref.substring(0, ref.indexOf("-"));
                            }

                            dialog.setFilter(ref);
                        }
                        else
                        {
                            initialSelections.add(owner.getPipeline());
                        }

                        dialog.setInitialElementSelections(initialSelections);
                    }

                    if (listDialogTitle != null)
                    {
                        dialog.setTitle(listDialogTitle);
                    }
                    if (listDialogMessage != null)
                    {
                        dialog.setMessage(listDialogMessage);
                    }

                    // Only the first selected element is used, even if the dialog returns several.
                    if (dialog.open() == Window.OK)
                    {
                        selectedPipelines = dialog.getResult();
                        if (selectedPipelines.length > 0)
                        {
                            // The cast expects start nodes; if the dialog returns anything else,
                            // the ClassCastException is caught below and the editor returns null.
                            present = (CartridgePipelineStartNode) selectedPipelines[0];
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure is logged and the editor returns null, so the current value is
                    // left as it is.
                    BeehivePlugin.log(e);
                }
                CartridgePipelineStartNode element = (CartridgePipelineStartNode) present;
                if (element != null)
                {
                    // The new value is the pipeline's identifying name, a dash and the start node
                    // name: pipeline "Checkout" with node "Start" gives "Checkout-Start".
                    return new StringBuilder(String.valueOf(element.getCartridgePipeline().getIdentifyingName()))
                            .append("-").append(element.getStartNodeName()).toString();
                }

                return null;
            }

            @Override
            protected void focusLost()
            {
                // Focus moving into the content assist popup does not end editing; only a real
                // focus loss reaches the base handling.
                if (!contentAssistHasFocus())
                    super.focusLost();
            }

            @Override
            protected String getValueLabel(Object value)
            {
                // Uses the same rule as getLabelText, so the text field and the sheet label show
                // the same ref.
                if (value instanceof PipelineStartNodePropertyDescriptorValue)
                {
                    String strValue = ((PipelineStartNodePropertyDescriptorValue) value).getRefOwner().getPipelineRef();
                    return strValue != null ? strValue : "";
                }

                return super.getValueLabel(value);
            }
        };
    }

    @Override
    protected boolean supportsContentAssistance()
    {
        return true;
    }

    @Override
    public char[] getCompletionAutoActivationChars()
    {
        // Typing '-' opens content assist right after the pipeline name, at the point where start
        // node proposals apply.
        return new char[]
        {
            '-'
        };
    }

    @Override
    protected ICompletionProposal[] getCompletionProposals(IContentAssistSubjectControl contentAssistSubjectControl,
            int offset) throws CoreException, BadLocationException
    {
        String filterStr;
        List<ICompletionProposal> proposals = new ArrayList<>();
        // The filter is the text before the caret, not the whole field.
        filterStr = contentAssistSubjectControl.getDocument().get(0, offset);
        int p = filterStr.indexOf('-');
        // if start of the start node name is already entered
        if (p > 0)
        {
            String pipelineName = filterStr.substring(0, p);
            int pipelineNameLength = pipelineName.length();
            // Measured from the full document rather than the caret, so everything after the dash
            // is replaced, including text beyond the caret.
            int replacementLength = contentAssistSubjectControl.getDocument().get().length() - p - 1;
            filterStr = filterStr.substring(p + 1);
            BeehiveElement[] searchContextElements = getSearchContextElements();
            // Search context elements are tried in order; the first registry that knows the
            // pipeline name supplies the proposals and ends the loop.
            for (int n = 0; n < searchContextElements.length; n++)
            {
                CartridgePipelineRegistry registry = CartridgePipelineRegistry
                        .getCartridgePipelineRegistry(searchContextElements[n]);
                if (registry != null)
                {
                    CartridgePipeline cartridgePipeline = registry.getPipeline(pipelineName);
                    if (cartridgePipeline != null)
                    {
                        BeehiveElement[] nodes = cartridgePipeline.getTypedNodes(CartridgePipelineStartNode.class);
                        for (int i = 0; i < nodes.length; i++)
                        {
                            // Start node names are matched by a case-sensitive prefix.
                            if (((CartridgePipelineStartNode) nodes[i]).getStartNodeName().startsWith(filterStr))
                            {
                                proposals
                                        .add(new ModelBasedCompletionProposal(
                                                nodes[i],
                                                (pipelineNameLength + 1),
                                                getCompletionProposalLabelProvider(),
                                                ((CartridgePipelineStartNode) nodes[i]).getStartNodeName(),
                                                replacementLength));
                            }
                        }

                        // pipeline found - don't check other cartridges
                        break;
                    }
                }
            }
        }
        else
        {
            // if no cartridge-delimiter yet - show start nodes in same pipeline
            CartridgePipeline cartridgePipeline = (CartridgePipeline) baseElement.getParent(CartridgePipeline.class);
            // This branch also covers a dash at index 0. Without an enclosing pipeline for
            // baseElement, only pipeline-name proposals are offered.
            if (cartridgePipeline != null)
            {
                BeehiveElement[] startNodes = cartridgePipeline
                        .getTypedAndCompatibleChildren(CartridgePipelineStartNode.class);
                for (int i = 0; i < startNodes.length; i++)
                {
                    if (((CartridgePipelineStartNode) startNodes[i]).getStartNodeName().startsWith(filterStr))
                    {
                        // Each local start node proposal replaces the whole field from offset 0
                        // with "pipeline-startnode" and carries relevance 60, while pipeline-name
                        // proposals keep the default relevance.
                        proposals.add(new ModelBasedCompletionProposal(startNodes[i], 0,
                                getCompletionProposalLabelProvider(),
                                contentAssistSubjectControl.getDocument().getLength())
                        {
                            @Override
                            protected String getReplacementString()
                            {
                                CartridgePipelineStartNode pipelineNode = (CartridgePipelineStartNode) getModel();
                                // Built from getPipelineName, whereas the dialog result uses
                                // getIdentifyingName.
                                return new StringBuilder(String.valueOf(pipelineNode.getPipeline().getPipelineName()))
                                        .append("-").append(pipelineNode.getStartNodeName()).toString();
                            }

                            @Override
                            protected int getRelevance()
                            {
                                return 60;
                            }
                        });
                    }
                }
            }

            // get all valid pipelines
            BeehiveElement[] pipelines = getPipelines();

            // check if cartridge-delimiter already exist
            p = contentAssistSubjectControl.getDocument().get().indexOf("-");
            // p becomes the replacement length: up to the first dash in the whole field, or the
            // full length if there is none. For "Chk-Start" with the caret at 2, a pipeline
            // proposal replaces "Chk" and keeps "-Start".
            if (-1 == p)
            {
                p = contentAssistSubjectControl.getDocument().get().length();
            }

            // add proposal for pipeline names
            for (int i = 0; i < pipelines.length; i++)
            {
                CartridgePipeline pipeline = (CartridgePipeline) pipelines[i];
                // Pipelines are matched on their identifying name, but getPipelineName is what
                // gets inserted.
                if (pipeline.getIdentifyingName().startsWith(filterStr))
                {
                    proposals.add(new ModelBasedCompletionProposal(pipeline, 0, getCompletionProposalLabelProvider(), p)
                    {
                        @Override
                        protected String getReplacementString()
                        {
                            return ((CartridgePipeline) getModel()).getPipelineName();
                        }
                    });
                }
            }
        }

        return proposals.toArray(new ICompletionProposal[0]);
    }

    /**
     * Appends the pipelines of each registry in search context order, with no de-duplication; it
     * returns an empty array when baseElement is null or no registry is found.
     */
    protected BeehiveElement[] getPipelines()
    {
        BeehiveElement[] queriedPipelines = new BeehiveElement[0];
        if (baseElement != null)
        {
            BeehiveElement[] searchContextElements = getSearchContextElements();
            CartridgePipelineRegistry registry = null;
            for (int i = 0; i < searchContextElements.length; i++)
            {
                registry = CartridgePipelineRegistry.getCartridgePipelineRegistry(searchContextElements[i]);
                // For a base element inside a pipeline, the registry is resolved through that
                // pipeline's own registry, replacing the static lookup above.
                if (baseElement instanceof IPipelineElement)
                {
                    registry = ((IPipelineElement) baseElement).getPipeline()
                            .getCartridgePipelineRegistry().doGetCartridgePipelineRegistry(searchContextElements[i]);
                }
                if (registry == null)
                {
                    continue;
                }
                BeehiveElement[] pipelines = registry.getPipelines();
                if (pipelines.length > 0)
                {
                    // The first non-empty array is kept as is, and each later one is copied
                    // together with the result so far into a new, longer array.
                    if (queriedPipelines.length > 0)
                    {
                        BeehiveElement[] combinedPipelines = new BeehiveElement[queriedPipelines.length
                                + pipelines.length];
                        System.arraycopy(queriedPipelines, 0, combinedPipelines, 0, queriedPipelines.length);
                        System.arraycopy(pipelines, 0, combinedPipelines, queriedPipelines.length, pipelines.length);
                        queriedPipelines = combinedPipelines;
                    }
                    else
                    {
                        queriedPipelines = pipelines;
                    }
                }
            }

            return queriedPipelines;
        }

        return queriedPipelines;
    }

    protected BeehiveElement[] getSearchContextElements()
    {
        // Builds a fresh search context from baseElement's cartridge on every call; baseElement
        // must be non-null.
        return BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(baseElement.getCartridge())
                .getContextElements();
    }
}
