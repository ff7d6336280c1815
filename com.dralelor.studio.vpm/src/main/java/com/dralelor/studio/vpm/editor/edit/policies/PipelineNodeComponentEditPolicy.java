/*
 * Component edit policy for pipeline nodes that adds two custom request types, keyed by string,
 * next to the standard delete handling. A rotate request yields a rotate command on the host's
 * node passed through TransitionLayoutHelper, and a transition-layout request yields one layout
 * command per incoming and outgoing transition of that node; other requests go to
 * ComponentEditPolicy. understandsRequest, getCommand and getTargetEditPart have to agree on these
 * type strings for the requests to be routed here.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.commands.DeletePipelineNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.LayoutTransitionCommand;
import com.dralelor.studio.vpm.editor.edit.commands.RotatePipelineNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.TransitionLayoutHelper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class PipelineNodeComponentEditPolicy extends ComponentEditPolicy {

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.ComponentEditPolicy#createDeleteCommand(org.eclipse.gef.requests.GroupRequest)
	 */
	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		return new DeletePipelineNodeCommand(getPipelineNode());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.editpolicies.ComponentEditPolicy#getCommand(org.eclipse
	 * .gef.Request)
	 */
	public Command getCommand(Request request) {
		if ("com.dralelor.studio.vpm.command.node.rotate".equals(request.getType())) {
			return getRotateCommand(request);
		} else if ("com.dralelor.studio.vpm.command.transition.layout".equals(request.getType())) {
			return getLayoutTransitionsCommand(request);
		} else { 
			return super.getCommand(request);
		}
	}

	protected Command getRotateCommand(Request request) {
		return TransitionLayoutHelper.addTransitionLayoutCommand(
			new RotatePipelineNodeCommand(getPipelineNode()), getPipelineNode());
	}
	
	protected Command getLayoutTransitionsCommand(Request request) {
		
		// Incoming transitions are copied into a modifiable list so the outgoing ones can be
		// appended; duplicates are not removed, so a transition found in both lists gets two
		// layout commands.
		List transitions = BeehiveElement.toModificableList(getPipelineNode().getInTransitions());
		transitions.addAll(BeehiveElement.toList(getPipelineNode().getOutTransitions()));
		
		if (!transitions.isEmpty()) {
			// The label is plural only for more than one transition, e.g. "Layout Transitions" for
			// 3 and "Layout Transition" for 1.
			String label = "Layout Transition" + (1 < transitions.size() ? "s" : "");
			CompoundCommand compoundCommand = new CompoundCommand(label);
			for (Iterator iter = transitions.iterator(); iter.hasNext();) {
				CartridgePipelineTransition transition = (CartridgePipelineTransition) iter.next();
				compoundCommand.add(new LayoutTransitionCommand(transition));
			}
			
			return compoundCommand;
		} else {
			// A node without transitions gets null instead of an empty compound command.
			return null;
		} 
	}

	protected CartridgePipelineNode getPipelineNode() {
		// The host must be a PipelineNodeEditPart or the cast fails.
		return ((PipelineNodeEditPart) getHost()).getPipelineNode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.editpolicies.ComponentEditPolicy#understandsRequest(org
	 * .eclipse.gef.Request)
	 */
	public boolean understandsRequest(Request request) {
		if ("com.dralelor.studio.vpm.command.node.rotate".equals(request.getType())) {
			return true;
		} else if ("com.dralelor.studio.vpm.command.transition.layout".equals(request.getType())) {
			return true;
		} else {
			return super.understandsRequest(request);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.editpolicies.ComponentEditPolicy#getTargetEditPart(org
	 * .eclipse.gef.Request)
	 */
	public EditPart getTargetEditPart(Request request) {
		// Only rotate requests are bound to the host here; the transition-layout type is resolved
		// by the superclass.
		if ("com.dralelor.studio.vpm.command.node.rotate".equals(request.getType())) {
			return getHost();
		} else {
			return super.getTargetEditPart(request);
		}
	}
}
