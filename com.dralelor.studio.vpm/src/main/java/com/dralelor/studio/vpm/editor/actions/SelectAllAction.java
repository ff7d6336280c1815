/*
 * Selects every child element of the open pipeline in its graphical viewer, bound to Ctrl+A and
 * the workbench select-all id. A static retarget action with the same id and accelerator is shared
 * by all instances.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.vpm.editor.PipelineEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

public class SelectAllAction extends WorkbenchPartAction
{
    public static RetargetAction selectAllActionRetargetAction = new SelectAllActionRetargetAction();

    public SelectAllAction(PipelineEditor pipelineEditor)
    {
        super(pipelineEditor);
    }

    /*
     * @see IAction#run()
     */
    public void run()
    {
        // Unlike the Select submenu, this walks getChildrenElements, and elements without an edit
        // part are left out.
        PipelineEditor parent = (PipelineEditor)getWorkbenchPart();

        List nodes = new ArrayList();
        BeehiveElement[] childrenElements = parent.getPipeline().getChildrenElements();

        for (int i = 0; i < childrenElements.length; i++)
        {
            EditPart part = (EditPart)parent.getGraphicalViewer().getEditPartRegistry().get(childrenElements[i]);
            if (part != null)
            {
                nodes.add(part);
            }
        }

        // When nothing maps to an edit part, the current selection is kept rather than cleared.
        if (!nodes.isEmpty())
        {
            parent.getGraphicalViewer().setSelection(new StructuredSelection(nodes));
        }
    }

    /*
     * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#init()
     */
    protected void init()
    {
        super.init();
        setText("Select All"); //$NON-NLS-1$
        setDescription("Selects all nodes."); //$NON-NLS-1$
        setToolTipText("Selects all nodes."); //$NON-NLS-1$
        setAccelerator(SWT.CONTROL | 'A');
        setId(ActionFactory.SELECT_ALL.getId());
    }

    /*
     * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
     */
    protected boolean calculateEnabled()
    {
        // Always enabled, even for an empty pipeline, where run changes nothing.
        return true;
    }
}
