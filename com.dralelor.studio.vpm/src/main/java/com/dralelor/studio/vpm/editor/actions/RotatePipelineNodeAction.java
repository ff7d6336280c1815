/*
 * Changes the orientation of the selected pipeline nodes. A GroupRequest whose type is this
 * action's ID is sent to each selected part, and the returned commands run as one CompoundCommand.
 * The action is enabled only when every selected object is a PipelineNodeEditPart.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.vpm.VPMImages;
import com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class RotatePipelineNodeAction extends SelectionAction
{
    public static final String ID_ROTATE_PIPELINE_NODE = "com.dralelor.studio.vpm.command.node.rotate";

    private GroupRequest request;

    public RotatePipelineNodeAction(IWorkbenchPart part)
    {
        super(part);
        // The request is built once; createCommand refreshes its edit parts on every run.
        request = new GroupRequest(ID_ROTATE_PIPELINE_NODE);
    }

    protected boolean calculateEnabled()
    {
        if (getSelectedObjects().isEmpty()) return false;
        Iterator i = getSelectedObjects().iterator();
        while (i.hasNext())
        {
            Object o = i.next();
            // A single selected object that is not a node disables the action, unlike the bend
            // point action, which only needs one match.
            if (!(o instanceof PipelineNodeEditPart)) return false;
        }
        return true;
    }

    private Command createCommand()
    {
        CompoundCommand compound = new CompoundCommand();
        compound.setDebugLabel("Change Orientation of Pipeline Node");
        request.setEditParts(getSelectedObjects());

        List editparts = getSelectedObjects();
        for (Iterator iter = editparts.iterator(); iter.hasNext();)
        {
            EditPart element = (EditPart) iter.next();
            // Each node edit part supplies its own rotate command for the shared request.
            compound.add(element.getCommand(request));
        }
        return compound;
    }

    public void run()
    {
        execute(createCommand());
    }

    protected void init()
    {
        super.init();
        setText("Change Orientation");
        setDescription("Changes the Orientation of Pipeline Nodes.");
        setToolTipText("Changes the Orientation of Pipeline Nodes.");
        setId(ID_ROTATE_PIPELINE_NODE);
        // The ID and definition ID equal the retarget action's ID, which lets the contributor's
        // toolbar lookup and the retarget mechanism reach this action.
        setActionDefinitionId(ID_ROTATE_PIPELINE_NODE);
        setEnabled(false);
        setImageDescriptor(VPMImages.DESC_ACTION_ROTATE);

    }
}
