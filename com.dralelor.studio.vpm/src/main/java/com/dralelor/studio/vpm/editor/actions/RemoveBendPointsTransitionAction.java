/*
 * Removes the bend points of selected transitions. A GroupRequest whose type is this action's ID
 * is sent to every selected edit part, and the commands that come back run together as one
 * CompoundCommand. The action is enabled when at least one selected object is a TransitionEditPart
 * that still has bend points.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.vpm.VPMImages;
import com.dralelor.studio.vpm.editor.edit.TransitionEditPart;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class RemoveBendPointsTransitionAction extends SelectionAction
{
    public static final String ID_REMOVE_BEND_POINTS_TRANSITION = "com.dralelor.studio.vpm.command.transition.removebendpoints";

    private GroupRequest request;

    public RemoveBendPointsTransitionAction(IWorkbenchPart part)
    {
        super(part);
        // The request is made once and reused; createCommand resets its edit parts before each
        // use.
        request = new GroupRequest(ID_REMOVE_BEND_POINTS_TRANSITION);
    }

    protected boolean calculateEnabled()
    {
        if (getSelectedObjects().isEmpty()) return false;
        Iterator i = getSelectedObjects().iterator();
        while (i.hasNext())
        {
            Object o = i.next();
            // One transition with bend points is enough to enable the action; other selected
            // objects do not disable it.
            if ((o instanceof TransitionEditPart) && !((TransitionEditPart) o).getTransition().getTransitionBendPoints().isEmpty()) return true;
        }
        return false;
    }

    private Command createCommand()
    {
        CompoundCommand compound = new CompoundCommand();
        compound.setDebugLabel("Remove Bend Points");
        request.setEditParts(getSelectedObjects());

        List editparts = getSelectedObjects();
        for (Iterator iter = editparts.iterator(); iter.hasNext();)
        {
            EditPart element = (EditPart) iter.next();
            // Every selected part is asked for a command. GEF's CompoundCommand skips null, so
            // parts that do not handle this request add nothing.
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
        setText("Remove Bend Points");
        setDescription("Removes Bend Points of the Transition.");
        setToolTipText("Removes Bend Points of the Transition.");
        setId(ID_REMOVE_BEND_POINTS_TRANSITION);
        setActionDefinitionId(ID_REMOVE_BEND_POINTS_TRANSITION);
        // Starts disabled until a selection has been evaluated.
        setEnabled(false);
        setImageDescriptor(VPMImages.DESC_ACTION_REMOVE_BEND_POINTS_TRANSITION);
    }
}
