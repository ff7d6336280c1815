package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.vpm.VPMImages;
import com.dralelor.studio.vpm.editor.edit.PipelineEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.TransitionEditPart;

import java.util.Iterator;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action which lays out transitions.
 */
public class LayoutTransitionAction extends SelectionAction {
	/**
	 * The action ID (value <code>com.dralelor.studio.vpm.command.transition.layout</code>).
	 */
	public static final String ID_LAYOUT_TRANSITION = "com.dralelor.studio.vpm.command.transition.layout";
	
    /** a simple Request for the layout which get passed to the EditParts */
    private GroupRequest request = new GroupRequest(ID_LAYOUT_TRANSITION);

    /**
     * Create a new LayoutTransitionAction with the given selection parts
     * @param part
     */
    public LayoutTransitionAction(IWorkbenchPart part)
    {
        super(part);
    }

	/**
	 * Enables this action only if the selection has transitions to lay out.
	 */
	protected boolean calculateEnabled() {
		// Counts the transitions that would be laid out. This count only picks the label and
		// whether the action is enabled. A selected pipeline contributes all its transitions, and
		// a node contributes its in plus out transitions. A selected transition sets the count to
		// 1. For example, a node with 2 incoming and 1 outgoing transition gives 3, which shows
		// "Layout Transitions".
		if (getSelectedObjects().isEmpty())
			return false;

		int i = 0;
		for (Iterator e = getSelectedObjects().iterator(); e.hasNext();) {
			Object o = e.next();
			// if a PipelieEditPart is selected calculate all Transitions of all
			// Nodes in the Pipeline
			if (o instanceof PipelineEditPart) {
				// A selected pipeline already covers everything, so its count replaces any sum and
				// ends the scan.
				i = ((PipelineEditPart) o).getPipeline().getTransitions().length;
				break;
			} 
			
			// if pipeline nodes are selected calculate all Nodes and 
			// calculate the all transitions in and out all nodes
			if(o instanceof PipelineNodeEditPart) {
				i += ((PipelineNodeEditPart) o).getPipelineNode().getInTransitions().length + 
					 ((PipelineNodeEditPart) o).getPipelineNode().getOutTransitions().length;
				// Scanning stops at the first node that has transitions, so later selected items
				// are not counted.
				if (i > 0) {
					// break out when one PipelineNode is found with transitions
					break;
				}
				
			} else if(o instanceof TransitionEditPart)
				i = 1;
		}
		if (i > 0) {
			// The singular label is used only when the count is exactly one.
			if (1 == i)
				setText("Layout Transition");
			else
				setText("Layout Transitions");
			return true;
		}

		return false;
	}

    /**
     * Creates the LayoutTransitionCommand
     * @return the command
     */
    private Command createCommand(){        
        CompoundCommand result = new CompoundCommand();
        result.setDebugLabel("Layout Transition(s)");
        // Every edit part receives the whole selection in the request, so it can see what else is
        // being laid out.
        request.setEditParts(getSelectedObjects());
        
        for (Iterator iter = getSelectedObjects().iterator(); iter.hasNext();) {
			EditPart element = (EditPart) iter.next();
			// Edit parts that do not handle the layout request return null, and CompoundCommand
			// ignores null commands.
			result.add(element.getCommand(request));
		}
        
		return result;
    }

    public void run() {
		execute(createCommand());
	}

    /**
     * Initializes the Action
     */
    protected void init()
    {
        super.init();
        setText("Layout Transition");
        setDescription("Lays out Transitions.");
        setToolTipText("Lays out Transitions.");
        setId(ID_LAYOUT_TRANSITION);
        setActionDefinitionId(ID_LAYOUT_TRANSITION);
        setEnabled(false);
        setImageDescriptor(VPMImages.DESC_ACTION_LAYOUT_TRANSITION);
    }
}
