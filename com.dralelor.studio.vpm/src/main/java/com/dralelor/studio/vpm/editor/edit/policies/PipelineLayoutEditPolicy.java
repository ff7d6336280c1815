package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJumpNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNodePropertySourceAdapter;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.PipelineRefOwnerNode;
import com.dralelor.studio.core.pipeline.node.TransitionBendPoint;
import com.dralelor.studio.core.script.DWScript;
import com.dralelor.studio.core.script.ScriptUtil;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;
import com.dralelor.studio.util.PipeletLookupUtils;
import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.PipelineEditorEditPartFactory;
import com.dralelor.studio.vpm.editor.edit.PipelineEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.TextNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.commands.AbstractPipelineNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.CreatePipelineNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.CreateScriptFileCommand;
import com.dralelor.studio.vpm.editor.edit.commands.ICommandInitializer;
import com.dralelor.studio.vpm.editor.edit.commands.INodeInitializer;
import com.dralelor.studio.vpm.editor.edit.commands.ITransitionLayoutCommand;
import com.dralelor.studio.vpm.editor.edit.commands.LayoutTransitionCommand;
import com.dralelor.studio.vpm.editor.edit.commands.MoveTransitionBendPointCommand;
import com.dralelor.studio.vpm.editor.edit.commands.PastePipelineNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.PipelineEditorCommand;
import com.dralelor.studio.vpm.editor.edit.commands.ResizeTextNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.SetPipelineNodeLocationCommand;
import com.dralelor.studio.vpm.editor.edit.commands.TransitionLayoutHelper;
import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.IResizableNodeFigure;
import com.dralelor.studio.vpm.editor.edit.figures.TransitionFigure;
import com.dralelor.studio.vpm.editor.edit.requests.BeehiveElementDropRequest;
import com.dralelor.studio.vpm.editor.edit.requests.CreateBeehiveElementRequest;
import com.dralelor.studio.vpm.editor.edit.requests.FileDropRequest;
import com.dralelor.studio.vpm.editor.edit.requests.InitializingCreateRequest;
import com.dralelor.studio.vpm.editor.edit.requests.MarkerDropRequest;
import com.dralelor.studio.vpm.editor.edit.requests.MovePipelineNodeRequest;
import com.dralelor.studio.vpm.editor.edit.requests.NativeDropRequest;
import com.dralelor.studio.vpm.editor.edit.requests.ResourceDropRequest;
import com.dralelor.studio.vpm.editor.edit.requests.TextDropRequest;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gef.requests.LocationRequest;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Edit policy to control the behavior for a pipeline editor.
 */
public class PipelineLayoutEditPolicy extends GridLayoutEditPolicy {
	
	/**
	 * The transition figure currently highlighted as the drop target, or null when no transition
	 * is highlighted.
	 */
	private TransitionFigure transitionLayoutFeedback = null;

	/**
	 * Overridden in order to detect native drop requests that occur
	 * over the host's figure.
	 */
	@Override
	public EditPart getTargetEditPart(Request request) {

		// Native drops are always targeted at the pipeline itself rather than at a child under the
		// cursor.
		if (request instanceof NativeDropRequest)
			return getHost();
		
		return super.getTargetEditPart(request);
	}

	/**
	 * Returns the command to create a node at the requested location.
	 */
	@Override
	protected Command getCreateCommand(CreateRequest request) {

		// The location is null when the constraint cannot be converted to a model point, and then
		// no command is created.
		DPoint location = getLocation(getConstraintFor(request));
		if (location != null)
		{
			if (request instanceof CreateBeehiveElementRequest)
			{
				CreateBeehiveElementRequest beRequest = (CreateBeehiveElementRequest) request;
				CartridgePipelineNode[] nodes = beRequest.getPipelineNodes(); 
				// Without pipeline nodes the request carries one element to create. With them, the
				// nodes are pasted at the location.
				if (nodes == null)
				{
					return getCreateCommand(beRequest.getBeehiveElement(), location, null);	
				}
				else
				{
					return new PastePipelineNodeCommand(getPipelineEditPart().getPipeline(), nodes, location);
				}
			}
			else if (request.getNewObject() instanceof BeehiveElement)
			{
				BeehiveElement element = (BeehiveElement) request.getNewObject();
				// A plain element is re-sent as a CreateBeehiveElementRequest through the viewer's
				// contents edit part, so it takes the element-specific creation path.
				CreateBeehiveElementRequest beRequest = new CreateBeehiveElementRequest();
				beRequest.setBeehiveElement(element);
				beRequest.setLocation(request.getLocation());
				beRequest.setFactory(new PipelineEditorEditPartFactory.CreateTemplateFactory(element.getClass()));
				return ((PipelineEditPart) getHost()).getPipelineViewer().getContents().getCommand(beRequest);
	        }
			else if (request.getNewObjectType() != null)
			{
				INodeInitializer initializer = null;
				if (request instanceof InitializingCreateRequest)
					initializer = ((InitializingCreateRequest) request).getInitializer();
				
				return new CreatePipelineNodeCommand((Class) request.getNewObjectType(), 
						((PipelineEditPart) getHost()).getPipeline(), location, initializer);
			}
		}
		return null;
	}
	
	/**
	 * Handler for native drop request, translates a native drop request into a create command.
	 */
	protected Command getCreateCommand(NativeDropRequest request) {
		
		// The native drop location is wrapped in a CreateRequest so the normal constraint
		// calculation can be reused.
		CreateRequest createRequest = new CreateRequest();
		createRequest.setLocation(request.getDropLocation());
		DPoint location = getLocation(getConstraintFor(createRequest));
		try
		{
			String description = null;
			BeehiveElement beElement = null;
			IFile file = null;
			
			if (request instanceof FileDropRequest)
			{
				String[] files = ((FileDropRequest) request).getFileNames();
				if (files != null && files.length > 0)
				{
					// Only the first dropped file is used. Its path is always used as the
					// description, whatever the workspace lookup finds.
					IFile[] ifiles = BeehivePlugin.getWorkspace().getRoot().findFilesForLocation(new Path(files[0]));
					if (ifiles.length > 0)
					{
						file = ifiles[0];
						description = files[0];
					}
					else
					{
						description = files[0];
					}
				}
			}
			else if (request instanceof MarkerDropRequest)
			{
				IMarker[] markers = ((MarkerDropRequest) request).getMarkers();
				if (markers != null && markers.length > 0)
				{
					beElement = BeehiveMarkerManager.getBeehiveElement(markers[0]);
					// Reading the marker message can throw CoreException. That exception is logged
					// below and the drop produces no command.
					description = (String) markers[0].getAttribute(IMarker.MESSAGE);
				}
			}
			else if (request instanceof TextDropRequest)
			{
				description = ((TextDropRequest) request).getText();
			}
			else if (request instanceof ResourceDropRequest)
			{
				IResource[] resources = ((ResourceDropRequest) request).getResources();
				if (resources != null && resources.length > 0)
				{
					if (resources[0] instanceof IFile)
						file = (IFile) resources[0];
					else
						description = resources[0].getName();
				}
			}
			else if (request instanceof BeehiveElementDropRequest)
			{
				BeehiveElement[] elements = ((BeehiveElementDropRequest) request).getBeehiveElements();
				if (elements != null && elements.length > 0)
				{
					beElement = elements[0];
					description = AdapterTool.getLabel(beElement);
				}
			}
			
			// A dropped workspace file is adapted to an element only if no element was found
			// directly.
			if (beElement == null && file != null)
				beElement = file.getAdapter(BeehiveElement.class);
			
			// An element command takes precedence. If the element yields no command, the drop
			// falls back to a text node carrying the description.
			if (beElement != null)
			{
				Command cmd = getCreateCommand(beElement, location, null);
				if (cmd != null)
					return cmd;
			}
			if (description != null)
				return getCreateCommand(description, location, null);
		}
		catch (CoreException ex)
		{
			VPMPlugin.log(ex);
		}
		return null;
	}

	/**
	 * Special handler for create request of a pipeline node from text.
	 */
	protected Command getCreateCommand(String description, DPoint location, ICommandInitializer customizer) {
		
		if (description != null) {
			CreatePipelineNodeCommand cmd = new CreatePipelineNodeCommand(CartridgePipelineTextNode.class, 
					((PipelineEditPart) getHost()).getPipeline(), location, new DescriptionSettingInitializer(description));
			cmd.setCommandInitializer(customizer);
			return cmd;
		}
		return null;
	}
	
	/**
	 * Special handler for create request of a pipeline element from a BeehiveElement
	 * object.
	 */
	protected Command getCreateCommand(BeehiveElement element, DPoint location, ICommandInitializer customizer) {
		
		PipelineEditorCommand cmd = null;
		CompoundCommand compoundCommand = null;
		// A template file element is replaced by its parent before the type checks below.
		if (element instanceof CartridgeTemplateFileElement)
			element = element.getParent();
		if (element instanceof DWScript)
		{
			// A dropped script becomes a node of the pipelet looked up under these names, with its
			// script file preset through the initializer.
			CartridgePipelet pipelet = PipeletLookupUtils.getInstance().findCartridgePipelet("bc_api", "Script");
			cmd = new CreatePipelineNodeCommand(CartridgePipelinePipeletNode.class, 
					((PipelineEditPart) getHost()).getPipeline(), location, new PipeletNodeInitializer(pipelet, (DWScript) element));
			((CreatePipelineNodeCommand) cmd).setAvoidDirectEdit(true);
		}
		else if (element instanceof CartridgePipelet)
		{
			cmd = new CreatePipelineNodeCommand(CartridgePipelinePipeletNode.class, 
					((PipelineEditPart) getHost()).getPipeline(), location, new PipeletNodeInitializer((CartridgePipelet) element));
			((CreatePipelineNodeCommand) cmd).setAvoidDirectEdit(true);
			
			// Script pipelets also get a script file command, which is built from the node
			// command. The node command is added to the compound first, so it runs before the
			// script file command.
			if (ScriptUtil.isScriptPipelet((CartridgePipelet) element))
			{
				CreateScriptFileCommand scriptCmd = new CreateScriptFileCommand((CreatePipelineNodeCommand) cmd);
				compoundCommand = new CompoundCommand();
				compoundCommand.add(cmd);
				compoundCommand.add(scriptCmd);
			}
		}
		else if (element instanceof CartridgePipelineStartNode)
		{
			CartridgePipelineStartNode startNode = (CartridgePipelineStartNode)element;
			// A start node that reaches no end nodes is referenced by a Jump node. Otherwise a
			// Call node is used.
			Class clazz = (startNode.getReachableEndNodes().isEmpty() ? CartridgePipelineJumpNode.class : CartridgePipelineCallNode.class);
			
			// A start node from the same pipeline resource is created as a new start node with no
			// initializer, overriding the Jump/Call choice above.
			if (startNode.getPipeline().getBaseResource().equals(((PipelineEditPart) getHost()).getPipeline().getBaseResource()))
			{
				clazz = CartridgePipelineStartNode.class;
				cmd = new CreatePipelineNodeCommand(clazz, 
						((PipelineEditPart) getHost()).getPipeline(), location, null);
			}
			else
			{
				cmd = new CreatePipelineNodeCommand(clazz, 
						((PipelineEditPart) getHost()).getPipeline(), location, new PipelineRefOwnerNodeInitializer(startNode));
			}
			((CreatePipelineNodeCommand) cmd).setAvoidDirectEdit(true);
		}
		else if (element instanceof CartridgePipeline)
		{
			CartridgePipeline pipeline = (CartridgePipeline) element;
			BeehiveElement[] starts = pipeline.getTypedNodes(CartridgePipelineStartNode.class);
			// A pipeline without start nodes yields no command of its own.
			if (starts.length > 0)
			{
				Class clazz = CartridgePipelineJumpNode.class;
				// A Call node is used as soon as any start node reaches an end node. Otherwise a
				// Jump node is used.
				for (int i = 0; i < starts.length; i++)
					if (!((CartridgePipelineStartNode) starts[i]).getReachableEndNodes().isEmpty())
					{
						clazz = CartridgePipelineCallNode.class;
						break;
					}
				// With exactly one start node, the node references that start node and direct edit
				// is suppressed. With several, it references the pipeline by name and direct edit
				// is left on.
				if (1 == starts.length)
				{
					cmd = new CreatePipelineNodeCommand(clazz, 
							((PipelineEditPart) getHost()).getPipeline(), location, 
							new PipelineRefOwnerNodeInitializer((CartridgePipelineStartNode) starts[0]));
					((CreatePipelineNodeCommand) cmd).setAvoidDirectEdit(true);
				}
				else
				{
					cmd = new CreatePipelineNodeCommand(clazz, 
						((PipelineEditPart) getHost()).getPipeline(), location, new PipelineRefOwnerNodeInitializer(pipeline));
				}
			}
		}
		else if (element instanceof CartridgeTemplate)
		{
			cmd = new CreatePipelineNodeCommand(CartridgePipelineInteractionNode.class, 
					((PipelineEditPart) getHost()).getPipeline(), location, new InteractionNodeInitializer((CartridgeTemplate) element));
			((CreatePipelineNodeCommand) cmd).setAvoidDirectEdit(true);
		}
		
		// fall back option for a pipeline node, do a paste
		if (cmd == null && element instanceof CartridgePipelineNode)
		{
			cmd = new PastePipelineNodeCommand(((PipelineEditPart) getHost()).getPipeline(),
					new CartridgePipelineNode[]{(CartridgePipelineNode) element}, location);
		}
		
		// The customizer goes on the node command even when the compound is returned, because the
		// node command sits inside the compound.
		if (cmd != null)
			cmd.setCommandInitializer(customizer);
		if (compoundCommand != null)
			return compoundCommand;
	
		return cmd;
	}
	
	/**
	 * Returns the pipeline edit part specific to the host.
	 * 
	 * @return the pipeline edit part
	 */
	protected PipelineEditPart getPipelineEditPart() {
		return (PipelineEditPart) getHost();
	}
	
	/**
	 * No dependant delete command is provided.
	 */
	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}
	
	/**
	 * Adding a child to the pipeline is not supported, so no command is returned.
	 */
	protected Command createAddCommand(EditPart child, Object constraint) {
		
		return null;
	}
	
	/**
	 * Returns the command that actually handles the re-positioning/re-sizing of a node within the layout
	 * of an EditPart (in this case the <code>PipelineEditPart</code>).
	 */
	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		
		return createChangeConstraintCommand(child, constraint, false);
	}
	
	/**
	 * An extension to the <code>createChangeConstraintCommand</code> method that allows
	 * the suppression of automatic layout of transitions. Unless suppressed, the command
	 * is extended by a transition layout command for all in and out transitions if
	 * the corresponding preference is set.
	 * 
	 * @param child The child edit part that will be moved or resized
	 * @param constraint The constraint for the move command, either <code>DPoint</code>
	 * 	or <code>DNodeDisplay</code> objects
	 * @param suppressTransitionLayout If <code>true</code> disables the automatic layout of transitions
	 * 	after the move/resize operation. 
	 * @return The command that will perform the move/resize operation
	 */
	protected Command createChangeConstraintCommand(EditPart child, Object constraint, boolean suppressTransitionLayout) {
		
		PipelineNodeEditPart pipelineNodePart = ensurePipelineNodeEditPart(child);
		if (pipelineNodePart != null)
		{
			Command setNode = null;
			
			if (pipelineNodePart instanceof TextNodeEditPart)
			{
				// Text nodes take the full display constraint (position and size) and never get
				// transition layout.
				setNode = new ResizeTextNodeCommand(((TextNodeEditPart) pipelineNodePart).getTextNode(), (DNodeDisplay)constraint);
			}
			else
			{
				DPoint location = getLocation(constraint);
				setNode =  new SetPipelineNodeLocationCommand(pipelineNodePart.getPipelineNode(), location);
				// Automatic transition layout is added only when the caller does not suppress it
				// and the preference is on.
				if (!suppressTransitionLayout && VPMPreferences.getPreferenceStore().getBoolean("com.dralelor.studio.vpm.preferences.autolayout.transitions"))
					setNode = TransitionLayoutHelper.addTransitionLayoutCommand(setNode, pipelineNodePart.getPipelineNode());
			}
			
			return setNode;
		}

		return null;
	}
	
	/**
	 * Creates and returns a new edit-policy that handles resizing of the node corresponding to the
	 * specified child-edit-part.
	 */
	@Override
    protected EditPolicy createChildEditPolicy(EditPart child) {
        
        // The child's figure decides whether its nodes can be resized.
        return ((GraphicalEditPart)child).getFigure() instanceof IResizableNodeFigure 
        			? new GridResizableEditPolicy() 
        			: new PipelineNodeNonResizableEditPolicy();
    }
	
	/**
	 * Hook overridden to display connection's feed back.
	 */
	@Override
	protected void showLayoutTargetFeedback(Request request) {

		super.showLayoutTargetFeedback(request);
		TransitionFigure figure = getTransitionFigure(request);
		// The highlight changes only when the hovered transition changes. The old highlight is
		// erased before the new figure is stored.
		if (figure != transitionLayoutFeedback) {
			eraseTransitionDropFeedback(transitionLayoutFeedback);
			transitionLayoutFeedback = figure;
			showTransitionDropFeedback(transitionLayoutFeedback);
		}
	}
	
	/**
	 * Overriding underlying <code>showTargetFeedback</code> method to display layout target feedback.
	 * No feedback is shown for read only pipelines; native drop requests only get the
	 * layout target feedback.
	 */
	@Override
	public void showTargetFeedback(Request request) {
		
		// Read-only pipelines show no drop feedback at all.
		if (getHostAsPipelineEditPart().getPipeline().isReadOnly()) {
			return;
		} else {
			// Native drops get only the layout feedback, not the inherited target feedback.
			if (request instanceof NativeDropRequest)
				showLayoutTargetFeedback(request);
			else {
				showLayoutTargetFeedback(request);
				super.showTargetFeedback(request);
			}
		}
	}
	
	/**
	 * Helper method to remove visual layout feed back indicating the original layout transition.
	 * 
	 * @param figure The figure that shall loose the visual representation.
	 */
	private void eraseTransitionDropFeedback(TransitionFigure figure) {
		
		if (figure != null)
			figure.setForegroundColor(null);
	}
	
	/**
	 * Helper method to show visual layout feedback marking the selected transition as the location
	 * of future layout.
	 * 
	 * @param figure The figure that shall display the layout feedback.
	 */
	private void showTransitionDropFeedback(TransitionFigure figure) {
		
		if (figure != null)
			figure.setForegroundColor(FigureColors.getColor(FigureColors.RED_DARK));
	}
	
	/**
	 * Overridden to erase layout transition feedback.
	 */
	@Override
	protected void eraseLayoutTargetFeedback(Request request) {

		super.eraseLayoutTargetFeedback(request);
		// The field is cleared so the next hover starts from an empty highlight.
		if (transitionLayoutFeedback != null) {
			eraseTransitionDropFeedback(transitionLayoutFeedback);
			transitionLayoutFeedback = null;
		}
	}
	
	/**
	 * Overridden to erase target feedback for pipeline layout.
	 */
	@Override
	public void eraseTargetFeedback(Request request) {
		
		super.eraseTargetFeedback(request);
		// Both the inherited feedback and the transition highlight are erased.
		eraseLayoutTargetFeedback(request);
	}
	
	/**
	 * Helper to get the host assigned to this edit policy but as PipelineEditPart.
	 * 
	 * @return The PipelineEditPart assigned as host to this edit policy.
	 */
	protected PipelineEditPart getHostAsPipelineEditPart() {
		
		return (PipelineEditPart) getHost();
	}
	
	/**
	 * For a pipeline node command, check whether or not to set the existing transition on the
	 * command. We don't want to attempt to layout if the node is being
	 * placed between two nodes with an existing transition (default IN and
	 * OUT connectors)
	 */
	private void setExistingTransition(AbstractPipelineNodeCommand command, Request request) {
		
		TransitionFigure figure = getTransitionFigure(request);
		if (figure != null)
		{
			// Set existing transition under most conditions: 
			// - Generally, set existing transition on newly created node
			// - For existing nodes with default connectors, set existing
			// transition if both default connectors free
			boolean setExistingTransition = false;
			// A node that is not yet in the model always takes over the transition it was dropped
			// on. An existing node takes it over only when it has both a default IN and a default
			// OUT connector and both are still free.
			if (command.getPipelineNode() == null || !command.getPipelineNode().exists())
				setExistingTransition = true;
			else if (command.getPipelineNode().getDefaultInConnectorName() != null
					&& command.getPipelineNode().getDefaultOutConnectorName() != null
					&& command.getPipelineNode().getInTransition(command.getPipelineNode().getDefaultInConnectorName()) == null
					&& command.getPipelineNode().getOutTransition(command.getPipelineNode().getDefaultOutConnectorName()) == null) 
				setExistingTransition = true;

			if (setExistingTransition)
				command.setExistingTransition(figure.getTransition());
		}
		 
	}
	
	/**
	 * Special handler so that a existing connection will be split when a new
	 * node/control is dropped directly onto the connection figure.
	 */
	@Override
	public Command getCommand(Request request) {
		
		Command cmd = null;
		// This request type must match the one accepted in understandsRequest, or the command is
		// never requested.
		if ("com.dralelor.studio.vpm.command.transition.layout".equals(request.getType())) {
			cmd = getLayoutTransitionTransitionsCommand(request);
		} else {
			if (request instanceof NativeDropRequest)
				cmd = getCreateCommand((NativeDropRequest) request);
			else
				cmd = super.getCommand(request);
		}
		
		// Only top-level commands and the direct children of a compound are given the hovered
		// transition. Deeper nesting is not searched.
		if (cmd instanceof AbstractPipelineNodeCommand) {
			setExistingTransition((AbstractPipelineNodeCommand) cmd, request);
		} else if (cmd instanceof CompoundCommand) {
			List allCommands = ((CompoundCommand) cmd).getCommands();
			if (allCommands != null) {
				for (int i = 0; i < allCommands.size(); i++) {
					Command subCommand = (Command) allCommands.get(i);
					if (subCommand instanceof AbstractPipelineNodeCommand) {
						setExistingTransition((AbstractPipelineNodeCommand) subCommand, request);
					}
				}
			}
		}
		
		return cmd;
	}
	
	/**
	 * Returns a command that layouts all transitions within the host's pipeline.
	 * 
	 * @param request The request that allows execution of the command.
	 * @return The newly created command or <code>null</code> if there were
	 * 	no transitions within the pipeline.
	 */
	protected Command getLayoutTransitionTransitionsCommand(Request request) {
	
		CartridgePipeline pipeline = getPipelineEditPart().getPipeline();
		BeehiveElement[] transitions = pipeline.getTransitions();
		if (transitions.length > 0) {
			// The label is singular for exactly one transition and plural otherwise.
			String msg = (1 < transitions.length ? "Layout Transitions" : "Layout Transition");
		    CompoundCommand cmd = new CompoundCommand(msg);
		    for (int i = 0; i < transitions.length; i++) {
		    	CartridgePipelineTransition transition;
		        transition = (CartridgePipelineTransition) transitions[i];
		        cmd.add(new LayoutTransitionCommand(transition));
		    }
		    return cmd;
		}
		return null;
	}
	
	
	@Override
	public boolean understandsRequest(Request request) {
		
		// Must stay in step with the request types handled in getCommand.
		if ("com.dralelor.studio.vpm.command.transition.layout".equals(request.getType()))
			return true;
		if (request instanceof NativeDropRequest)
			return true;
		return super.understandsRequest(request);
	}
	
	/**
	 * Helper class that translates a constraint into a location object that can be used
	 * to i.e. layout a node (at the center) or for resizing (the top left corner).
	 * 
	 * @param constraint May be a <code>DObject</code> or an SWT-based object. If
	 * 	it is a <code>DPoint</code> or <code>DNodeDisplay</code> the corresponding location
	 * 	will be returned, if it's a provided by SWT or Draw2d a <code>DPoint</code>
	 * 	will be created and returned. If the constraint was not convertible
	 * 	<code>null</code> will be returned, so callers must deal with that.
	 * @return The newly created <code>DPoint</code> object or the converted coordinate.
	 */
	private DPoint getLocation(Object constraint) {
		
		// Edit domain objects are converted first. Model objects are used as they are.
		if (!(constraint instanceof DObject))
			constraint = translateToModelConstraint(constraint);
		
		if (constraint instanceof DPoint)
			return (DPoint) constraint;
		else if (constraint instanceof DNodeDisplay)
			return ((DNodeDisplay) constraint).getCenter();
		
		return null;
	}
	
	/**
	 * Given an Object or Rectangel of edit domain coordinates this method translates it into the model
	 * coordinate-space so that it may be set as the constraint on a CartridgePipelineNode.
	 * <p>
	 * If the object provided is a Point, a DPoint will be returned.<br>
	 * If the object provided is a Rectangle, a DNodeDisplay will be returned.<br>
	 * In any other case, null is returned.
	 * </p>
	 * 
	 * @param constraint the constraint to translate
	 * @return the translated constraint
	 */
    protected Object translateToModelConstraint(Object constraint) {
    
        if (constraint instanceof Point) {
            
            DPoint point = new DPoint();
            Point drawPoint = (Point)constraint;
            
            point.setX(drawPoint.x);
            point.setY(drawPoint.y);
            
            return point;
            
        } else if (constraint instanceof Rectangle) {
            
            Rectangle rect = (Rectangle)constraint;
            
            DNodeDisplay display = new DNodeDisplay();
            display.setCenter(new DPoint());
            
            // The center receives the rectangle's x and y unchanged.
            display.getCenter().setX(rect.x);
            display.getCenter().setY(rect.y);
            
            display.setSize(new DPoint());
            // A negative width or height is stored as 1, so -5 becomes 1. Zero is kept as zero.
            display.getSize().setX(rect.width >= 0 ? rect.width : 1);
            display.getSize().setY(rect.height >= 0 ? rect.height : 1);
            
            return display;
        
        } else {
            
            return null;
        }
    }
    
	/**
     * Returns the specified <code>Request</code> transition figure.
     *
     * @param request the Request
     * @return the TransitionFigure or <code>null</code> if not found
     */
    private TransitionFigure getTransitionFigure(Request request) {
    	
		Point loc = null;
		// NativeDropRequest carries its own drop location and is checked separately from GEF's
		// request types.
		if (request instanceof DropRequest)
			loc = ((DropRequest)request).getLocation();
		else if (request instanceof NativeDropRequest)
			loc = ((NativeDropRequest)request).getDropLocation();
		else if (request instanceof LocationRequest)
			loc = ((LocationRequest)request).getLocation();
		if (loc != null) {
			// The location is copied because translateToRelative modifies the point in place and
			// must not change the request.
			loc = loc.getCopy();
			IFigure connectionFigureLayer = getHostAsPipelineEditPart().getLayer("Connection Layer");
			connectionFigureLayer.translateToRelative(loc);
			IFigure target = connectionFigureLayer.findFigureAt(loc);
			
			if (target instanceof TransitionFigure) {
				return (TransitionFigure) target;
			}
		}
		
		return null;
    }

    /**
     * Helper method that ensures that an edit part is the PipelineNodeEditPart.
     */
    private PipelineNodeEditPart ensurePipelineNodeEditPart(Object obj) {
    	
    	if (obj instanceof PipelineNodeEditPart) {
    		PipelineNodeEditPart pipelineNodePart = (PipelineNodeEditPart) obj;
			// Invalid edit parts are treated like non-node parts and give null.
			if (pipelineNodePart.isValid())
				return pipelineNodePart;
    	}
		
		return null;
    }
    
    /**
     * Creates a chain of commands to handle a node move/resize, trying to layout out transitions
     */
	@Override
    protected Command getResizeChildrenCommand(ChangeBoundsRequest request) {
        
		CompoundCommand resize = new CompoundCommand();
        
        List children = request.getEditParts();
        List movedObjects = request instanceof MovePipelineNodeRequest
        						? ((MovePipelineNodeRequest) request).getOtherEditParts() 
        						: Collections.EMPTY_LIST;
        List movedTransitions = new ArrayList();
        // The other moving edit parts are null when there are none, which disables the sibling
        // handling below.
        List sibblingNodes = (movedObjects.size() > 0 ? getNodes(movedObjects) : null);
        Object constraint;
        Command command;
        for (int i = 0; i < children.size(); i++) {
            
            PipelineNodeEditPart child = ensurePipelineNodeEditPart(children.get(i));
            if (child != null)
            {
                constraint = getConstraintFor(request, child);
                constraint = translateToModelConstraint(constraint);
            
                // Node-to-node transition layout is suppressed when more than one other edit part
                // is moving, because the bend-point moves added below keep the transitions between
                // moved nodes in shape.
                command = createChangeConstraintCommand(child, constraint, 
            			sibblingNodes != null && 1 < sibblingNodes.size());

                // A null command is ignored when added to a GEF compound.
                resize.add(command);
                
                // Bend points are shifted only for moves with a point constraint and other moving
                // nodes.
                if (command != null && sibblingNodes != null && constraint instanceof DPoint)
                {
                	// we need add all transitions between the "sibbling" nodes also to the command
                	if (command instanceof SetPipelineNodeLocationCommand) {
                		((SetPipelineNodeLocationCommand) command).setOtherMovedNodes(sibblingNodes);
                	}
                	
                	DPoint location = child.getPipelineNode().getLocation();
                	// The delta is the new position minus the node's current model position. For
                	// example, a constraint of (150,80) on a node at (100,60) gives a delta of
                	// (50,20), which is applied to every bend point.
                	int diffX = ((DPoint) constraint).getX() - location.getX();
                	int diffY = ((DPoint) constraint).getY() - location.getY();
                	
                	// Cleared so the transition loop starts with no leftover command.
                	command = null;
                	
                	CartridgePipelineNode node = child.getPipelineNode();
                	BeehiveElement[] iTrans = node.getInTransitions();
                	for (int j = 0; j < iTrans.length; j++)
                	{
                		CartridgePipelineTransition trans = (CartridgePipelineTransition) iTrans[j];
                		// only move IN transitions with source in the sibbling nodes
                		if (sibblingNodes.contains(trans.getFromNode()))
                		{
                			movedTransitions.add(trans);
                			command = createMoveTransitionCommand(trans, diffX, diffY);
                			resize.add(command);
                		}
                	}
                	
                	BeehiveElement[] oTrans = node.getOutTransitions();
                	for (int j = 0; j < oTrans.length; j++)
                	{
                		CartridgePipelineTransition trans = (CartridgePipelineTransition) oTrans[j];
                		// only move OUT transitions with target in the sibbling nodes
                		if (sibblingNodes.contains(trans.getToNode()))
                		{
                			movedTransitions.add(trans);
                		}
                	}
                }
            }
            
        }
        
        // Unwrapping returns a single command on its own and GEF's unexecutable command for an
        // empty compound, so this method can return a command that cannot execute.
        Command unwrappedCommand = resize.unwrap();
        // Transitions that already move with their nodes are excluded from any automatic
        // transition layout that the compound contains.
        if (!movedTransitions.isEmpty())
        	setDoNotLayoutTransitions(unwrappedCommand, movedTransitions);
        
        return unwrappedCommand;
    }
    
    /**
     * Creates a command that implements the "clone" of the nodes within the
     * pipeline/diagram.
     */
	@Override
	protected Command getCloneCommand(ChangeBoundsRequest request) {

        IFigure feedback = getLayoutContainer();
        Point location = request.getLocation().getCopy();

        // A copy of the request's location is translated into layout coordinates, so the request
        // keeps its mouse location when the command is asked for again during the drag.
        feedback.translateToRelative(location);
        feedback.translateFromParent(location);
        location.translate(getLayoutOrigin().getNegated());
	
		List parts = request.getEditParts();
		// Edit parts that are not valid node parts are left out of the paste.
		CartridgePipelineNode[] nodes = (CartridgePipelineNode[]) (getNodes(parts).toArray(new CartridgePipelineNode[]{})); 
		
		// resizing is ignored
		return new PastePipelineNodeCommand(getPipelineEditPart().getPipeline(), nodes, 
    			getLocation(getConstraintFor(location)));
	}
	
	/**
	 * Returns a new <code>java.util.List</code> of all PipelineNode objects
	 * corresponding to the edit parts contained in the provided list.
	 * 
	 * @param editParts A list of <code>PipelineNodeEditPart</code> objects
	 * 	or any object that may be cast to a <code>PipelineNodeEditPart</code>
	 * @return The newly created list, possibly empty but never <code>null</code>
	 */
	private List getNodes(List editParts) {
		
		ArrayList nodes = new ArrayList(editParts.size());
		Iterator iter = editParts.iterator();
		PipelineNodeEditPart pipelineNodePart;
		while (iter.hasNext())
		{
			pipelineNodePart = ensurePipelineNodeEditPart(iter.next());
			if (pipelineNodePart != null)
				nodes.add(pipelineNodePart.getPipelineNode());
		}
		
		return nodes;
	}
	
	/**
	 * Finds and configures all <code>ITransitionLayoutCommand</code>s that the
	 * the provided command (which may be a simple or a complex one) contains to
	 * ignore the specified transitions.
	 * 
	 * @param command The command that should be searched for
	 * @param ignoredTransitions The transitions that will be ignored during execution of the
	 * 	command and thus are not laied out after command execution even if the preferences tell to do so.
	 */
	private void setDoNotLayoutTransitions(Command command, List ignoredTransitions) {
		
		if (command instanceof CompoundCommand) {
			Iterator iter = ((CompoundCommand) command).getCommands().iterator();
			while (iter.hasNext())
				setDoNotLayoutTransitions((Command) iter.next(), ignoredTransitions);
		} else if (command instanceof ITransitionLayoutCommand) {
			((ITransitionLayoutCommand) command).setDoNotLayoutTransitions(ignoredTransitions);
		}
	}

	/**
	 * Creates a command that moves the specified transition bend points by the specified
	 * delta.
	 * 
	 * @param transition The transition that needs to be moved
	 * @param deltaX The x value of the vectors defining the horizontal movement
	 * @param deltaY The y value of the vectors defining the vertical movement
	 * @return The newly created command that will handle the move operation
	 */
	protected Command createMoveTransitionCommand(CartridgePipelineTransition transition, int deltaX, int deltaY) {
		
		// A zero delta or a transition without bend points gives null, so no bend-point command is
		// added.
		if (deltaX != 0 || deltaY != 0) {
			List transitionBendPoints = transition.getTransitionBendPoints();
			if (transitionBendPoints.isEmpty()) {
				return null;
			}
			
			CompoundCommand cmpCommand = new CompoundCommand("Move Transition");
			TransitionBendPoint bendPoint;
			DPoint location, newLocation;
			for (int i = 0; i < transitionBendPoints.size(); i++) {
				bendPoint = (TransitionBendPoint) transitionBendPoints.get(i);
				location = bendPoint.getLocation();
				newLocation = new DPoint();
				newLocation.setX(location.getX() + deltaX);
				newLocation.setY(location.getY() + deltaY);
				MoveTransitionBendPointCommand moveCmd = new MoveTransitionBendPointCommand(transition);
				moveCmd.setLocation(newLocation);
				moveCmd.setDirection(bendPoint.getDirection());
				// The index ties each move to the bend point at the same position in the list.
				moveCmd.setIndex(i);
				
				cmpCommand.add(moveCmd);
			}
			
			return cmpCommand.unwrap();
		}
		
		return null;
	}
	
	/**
	 * Custom <code>INodeInitializer</code> implementation to set the description on
	 * a CartridgePipelineTextNode during node init.
	 */
	class DescriptionSettingInitializer implements INodeInitializer {
		
		private final String description;

		public DescriptionSettingInitializer(String description) {
			this.description = description;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void init(CartridgePipelineNode node) {
			
			if (description != null) {
				// The text is stored under the "Description" key, and only when it is not null.
				node.setLocalizedString(description, "Description");
			}
		}
	}
	
	/**
	 * Node initializer that sets the associated template file on interaction nodes.
	 */
	class InteractionNodeInitializer implements INodeInitializer {
		
		private final CartridgeTemplate template;

		public InteractionNodeInitializer(CartridgeTemplate template) {
			this.template = template;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void init(CartridgePipelineNode node) {
			
			if (template != null) {
				((CartridgePipelineInteractionNode) node).setTemplateName(template.getPath());
			}
		}
	}
	
	/**
	 * Custom initializer for pipelets.
	 */
	class PipeletNodeInitializer implements INodeInitializer {
		
		private final CartridgePipelet pipelet;
		private final DWScript script;

		public PipeletNodeInitializer(CartridgePipelet pipelet) {
			this.pipelet = pipelet;
			this.script = null;
		}
		
		public PipeletNodeInitializer(CartridgePipelet pipelet, DWScript script) {
			this.pipelet = pipelet;
			this.script = script;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void init(CartridgePipelineNode node) {
			
			try {
				((CartridgePipelinePipeletNode) node).setPipelet(pipelet);
				if (script != null) {
					setScriptSourceValue((CartridgePipelinePipeletNode)node);
				}
			}
			catch (BeehiveCoreException ex) {
				// On failure the error is only printed. The node keeps whatever pipelet and script
				// state was set before the exception.
				ex.printStackTrace();
			}
		}

		/**
		 * Sets the source value on the pipelet node, expected this is a script pipelet.
		 * 
		 * @param node The node whose source should be set to the host's <code>DWScript</code>
		 */
		private void setScriptSourceValue(CartridgePipelinePipeletNode node) throws BeehiveCoreException {
			
			try 
			{
				// The script file is set only when the node's property source is the pipelet
				// property adapter. Otherwise nothing is set and no error is raised.
				Object propertySource = node.getAdapter(IPropertySource.class);
				if (propertySource instanceof CartridgePipelinePipeletNodePropertySourceAdapter)
				{
					String scriptName = getScriptName(node);
					((CartridgePipelinePipeletNodePropertySourceAdapter) propertySource)
						.setPropertyValueForConfigProperty("_config_ScriptFile", scriptName);
				}
			}
			catch (Exception ex)
			{
				// Any failure is rethrown as a BeehiveCoreException so the caller has a single
				// exception type to handle.
				throw new BeehiveCoreException(ex);
			}
		}
		
		private String getScriptName(CartridgePipelinePipeletNode node) throws CoreException
		{
			String scriptPath = script.getRelativePath();
			Cartridge DWScriptCart = script.getCartridge();
			Cartridge PipeletNodeCart = node.getCartridge();
			
			// scripts from another cartridge are prefixed with their cartridge name
			if (!DWScriptCart.getIdentifyingName().equals(PipeletNodeCart.getIdentifyingName()))
				scriptPath = DWScriptCart.getIdentifyingName() + ":" + scriptPath;
			
			return scriptPath;
		}
	}
	
	/**
	 * Custom node initializer to set the "owner reference" (pipeline reference) of created
	 * Jump and Call nodes.
	 * The according methods are present on the PipelineRefOwnerNode interface.
	 */
	class PipelineRefOwnerNodeInitializer implements INodeInitializer
	{
		private final CartridgePipeline pipeline;
		private final CartridgePipelineStartNode startNode;
		
		public PipelineRefOwnerNodeInitializer(CartridgePipeline pipeline) {
			this.startNode = null;
			this.pipeline = pipeline;
		}
		
		public PipelineRefOwnerNodeInitializer(CartridgePipelineStartNode startNode) {
			this.startNode = startNode;
			this.pipeline = null;
		}
		
		/**
		 * @see com.dralelor.studio.vpm.editor.edit.commands.INodeInitializer#init(CartridgePipelineNode)
		 */
		public void init(CartridgePipelineNode node)
		{
			String pipelineRef = null;
			
			// A start node takes precedence over a pipeline. A pipeline reference is its name
			// followed by "-", so a pipeline named "Checkout" gives "Checkout-".
			if (startNode != null)
				pipelineRef = startNode.toPipelineRef();
			else if (pipeline != null)
				pipelineRef = pipeline.getPipelineName() + "-";
			
			if (pipelineRef != null)
				((PipelineRefOwnerNode) node).setPipelineRef(pipelineRef);
		}
	}
}
