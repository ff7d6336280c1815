/*
 * Resets the size of the selected text nodes. A GroupRequest of type "reset_text_node_size" goes
 * to each selected edit part, and the returned commands run as one CompoundCommand. The action is
 * enabled only when the selection is non-empty and every selected EditPart understands that
 * request.
 */
package com.dralelor.studio.vpm.editor.actions;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Resets size of text nodes selected.
 */
public class ResetTextNodeSizeAction extends SelectionAction
{
    public static final String RESET_TEXT_NODE_SIZE = "reset_text_node_size";

    private GroupRequest resetTextNodeSizeRequest = new GroupRequest(RESET_TEXT_NODE_SIZE);

    public ResetTextNodeSizeAction(IWorkbenchPart part)
    {
        super(part);
    }

    protected boolean calculateEnabled()
    {
        if (getSelectedObjects().isEmpty()) return false;
        for (int i = 0; i < getSelectedObjects().size(); i++)
        {
            // Selected objects that are not EditParts are passed over here and do not disable the
            // action.
            if (getSelectedObjects().get(i) instanceof EditPart
                    && !((EditPart) getSelectedObjects().get(i)).understandsRequest(resetTextNodeSizeRequest)) return false;
        }
        return true;
    }

    private Command createCommand()
    {
        CompoundCommand compound = new CompoundCommand();
        compound.setDebugLabel("Reset size of a Text Node");
        // The same request object is reused on each run, so its edit parts are reset to the
        // current selection first.
        resetTextNodeSizeRequest.setEditParts(getSelectedObjects());

        List editparts = getSelectedObjects();
        for (Iterator iter = editparts.iterator(); iter.hasNext();)
        {
            EditPart element = (EditPart) iter.next();
            // Null commands from parts that give none are ignored by CompoundCommand.add.
            compound.add(element.getCommand(resetTextNodeSizeRequest));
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
        setText("Reset Size");
        setDescription("Resets the size of text nodes.");
        setToolTipText("Resets the size of text nodes.");
        // The ID is the same string as the request type; no action definition ID or image is set
        // here.
        setId(RESET_TEXT_NODE_SIZE);
        setEnabled(false);

    }
}
