/*
 * Extends the pipeline browse dialog with a third list holding the start nodes of the pipeline
 * picked in the lower list. Choosing a pipeline, through either a lower-list selection event or a
 * dialog selection change, refills that list from the pipeline's start-node children and
 * preselects one. The dialog result is the single selected start node, or an empty list when none
 * is selected. The start-node viewer is created in createDialogArea, so updates and result
 * computation depend on the dialog area having been built.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.ui.viewsupport.SimpleListContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class PipelineStartNodeBrowseDialog extends PipelineBrowseDialog {

    /**
     * Optional filter applied to the start-node viewer; null means every start node is listed.
     */
    private final ViewerFilter startNodesFilter;
    /**
     * Set in createStartNodeList and read by updateStartNodeList and computeResult.
     */
    private TableViewer startNodesViewer;

    /**
     * Prompts for the start node of a pipeline from a list of upperElements.
     * 
     * @param parentShell
     * @param upperElements
     */
    public PipelineStartNodeBrowseDialog(Shell parentShell, Collection<BeehiveElement> upperElements)
            throws Exception {
        this(parentShell, upperElements, null);
    }

    /**
     * Prompts to select a start node of a pipeline from a list of upperElements and filters the
     * listed start nodes.
     * 
     * @param parentShell
     * @param upperElements
     * @param startNodesFilter
     */
    public PipelineStartNodeBrowseDialog(Shell parentShell, Collection<BeehiveElement> upperElements,
            ViewerFilter startNodesFilter) throws Exception {
        super(parentShell, upperElements);

        this.startNodesFilter = startNodesFilter;
    }

    @Override
    public Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        // Built after the inherited panes, so the start-node list lies beneath them in the same
        // composite.
        createStartNodeList(dialogArea);

        return dialogArea;
    }

    protected Table createStartNodeList(Composite dialogArea) {
        createLabel(dialogArea, "Start Nodes");

        final Table startNodesList = new Table(dialogArea, SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER);
        GridData data = new GridData();
        // Hints of 50 characters by 5 lines give the list its starting size, and both grab flags
        // let it grow with the dialog.
        data.widthHint = convertWidthInCharsToPixels(50);
        data.heightHint = convertHeightInCharsToPixels(5);
        data.grabExcessVerticalSpace = true;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        startNodesList.setLayoutData(data);
        startNodesList.setFont(dialogArea.getFont());

        startNodesViewer = new TableViewer(startNodesList);
        startNodesViewer.setLabelProvider(new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY));
        startNodesViewer.setContentProvider(new SimpleListContentProvider());
        // A plain ViewerSorter orders the entries by their label text.
        startNodesViewer.setSorter(new ViewerSorter() {});
        if (startNodesFilter != null) {
            startNodesViewer.addFilter(startNodesFilter);
        }

        // make double-click trigger the default selection
        startNodesList.addListener(SWT.MouseDoubleClick, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // Double-clicking a start node acts like the dialog's default selection.
                handleDefaultSelected();
            }
        });

        return startNodesList;
    }

    /**
     * Adds an additional listener to the lower list.
     */
    protected Table createLowerList(Composite dialogArea) {
        Table lowerList = super.createLowerList(dialogArea);

        // Refreshes the start nodes on each selection in the lower list, on top of the inherited
        // handling.
        lowerList.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                updateStartNodeList();
            }
        });

        return lowerList;
    }

    @Override
    protected void handleSelectionChanged() {
        super.handleSelectionChanged();
        // Keeps the start-node list in step with the pipeline after the inherited selection
        // handling has run.
        updateStartNodeList();
    }

    protected void updateStartNodeList() {
        Object lowerSelectedElement = getLowerSelectedElement();
        // With no pipeline selected, the list keeps its previous content.
        if (lowerSelectedElement != null) {
            // The lower list is expected to hold only CartridgePipeline elements here; anything
            // else fails the cast.
            CartridgePipeline cartridgePipeline = (CartridgePipeline) lowerSelectedElement;
            BeehiveElement[] children = cartridgePipeline
                    .getTypedAndCompatibleChildren(CartridgePipelineStartNode.class);
            startNodesViewer.setInput(children);
            // The input is set before this check, so a pipeline without start nodes still clears
            // the old entries from the list.
            if (children.length == 0) {
                // no start nodes to select
                return;
            }

            // A start node named "Start" is preferred. Otherwise the first child in the returned
            // array is selected: for children [B, A] with no "Start" node, B is selected even
            // though the sorter shows A first.
            CartridgePipelineStartNode startNode = cartridgePipeline.getStartNode("Start");

            StructuredSelection startNodeSelection;
            if (startNode != null) {
                startNodeSelection = new StructuredSelection(startNode);
            }
            else {
                startNodeSelection = new StructuredSelection(children[0]);
            }
            startNodesViewer.setSelection(startNodeSelection);
        }
    }

    @Override
    protected void computeResult() {
        IStructuredSelection startNodeSelection = (IStructuredSelection) startNodesViewer
                .getSelection();
        List<Object> result = new ArrayList<Object>();

        // Only the first selected start node is taken.
        if (!startNodeSelection.isEmpty()) {
            result.add(startNodeSelection.getFirstElement());

            setResult(result);
        }

        setResult(result);
    }

}
