package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;
import com.dralelor.studio.core.pipeline.node.IPipelineNode;
import com.dralelor.studio.core.script.ScriptUtil;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.view.dialog.ScriptFileDialog;
import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.PipelineEditorEditPartFactory;
import com.dralelor.studio.vpm.editor.edit.commands.CreateScriptFileCommand;
import com.dralelor.studio.vpm.editor.edit.commands.OpenScriptFileCommand;
import com.dralelor.studio.vpm.editor.edit.commands.SetScriptSourcePropertyCommand;
import com.dralelor.studio.vpm.editor.edit.directedit.DirectEditHelper;
import com.dralelor.studio.vpm.editor.edit.figures.IEditorLayers;
import com.dralelor.studio.vpm.editor.edit.figures.IPipelineConnectionAnchorFigure;
import com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeConnectionAnchor;
import com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer;
import com.dralelor.studio.vpm.editor.edit.figures.IResizableNodeFigure;
import com.dralelor.studio.vpm.editor.edit.figures.PipelineNodeConnectionAnchor;
import com.dralelor.studio.vpm.editor.edit.figures.TextLayer;
import com.dralelor.studio.vpm.editor.edit.policies.PipelineNodeComponentEditPolicy;
import com.dralelor.studio.vpm.editor.edit.policies.PipelineNodeGraphicalNodeEditPolicy;
import com.dralelor.studio.vpm.editor.edit.policies.PropertySourceDirectEditPolicy;
import com.dralelor.studio.vpm.editor.edit.tools.ConnectionDragCreationTool2;
import com.dralelor.studio.vpm.editor.edit.tools.DragEditPartsTracker2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.gef.tools.ConnectionDragCreationTool;
import org.eclipse.gef.tools.ConnectionEndpointTracker;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * PipelineNodeEditPart abstract base class which uses the PipelineNodeFigure for
 * a visual representation of a PipelineNode which can be added to a
 * PipelineDocument in the PipelineEditor.
 */

public abstract class PipelineNodeEditPart extends
		AbstractBeehiveElementEditPart implements IPipelineNode {

	/**
	 * One shared tool instance serves every node part. It creates CartridgePipelineTransition
	 * models through the template factory and is returned whenever a drag starts on a source
	 * anchor that does not trigger a reconnection.
	 */
	protected final static ConnectionDragCreationTool SOURCE_TRANSITION_CREATION_TOOL = new ConnectionDragCreationTool2(
			new PipelineEditorEditPartFactory.CreateTemplateFactory(CartridgePipelineTransition.class));

	/**
	 * Stays null until getInfo first runs; after that the same instance is reused.
	 */
	private DescribableInfo nodeInfo = null;

    private static final String KEY_INVALID_SCRIPT_FILE_MSG = "script.file.invalid.msg";

    /**
	 * Constructor for PipelineNodeEditPart.
	 * 
	 * @param pipelineNode
	 *            the PipelineNode element represented by this part.
	 */
	public PipelineNodeEditPart(CartridgePipelineNode pipelineNode) {
		super(pipelineNode);
	}

	/**
	 * Create and install our edit policies.
	 * 
	 */
	protected void createEditPolicies() {
		// Installing under a role key replaces any policy that an earlier call put under the same
		// key.
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,
				new PipelineNodeGraphicalNodeEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE,
				new PipelineNodeComponentEditPolicy());
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE,
				new PropertySourceDirectEditPolicy());
	}

	/**
	 * Find a connection anchor figure starting from the given figure
	 * 
	 * @param figure
	 *            the starting point for the search.
	 * @return the first IPipelineConnectionAnchorFigure found while walking up
	 *         the parent chain, or <code>null</code> if none was found.
	 */
	protected IPipelineConnectionAnchorFigure findConnectionAnchorFigure(
			IFigure figure) {
		// The walk stops at this part's own figure, so only figures nested inside the node count
		// as anchors. Reaching the node figure itself, or running out of parents, yields null.
		while (figure != null && (getFigure() != figure)) {
			if (figure instanceof IPipelineConnectionAnchorFigure) {
				return (IPipelineConnectionAnchorFigure) figure;
			}
			figure = figure.getParent();
		}
		return null;
	}

	/**
	 * Used for direct editing. By returning the info layer figure of the
	 * pipeline editor as content pane, the child DescribableInfoPart appears
	 * while direct editing.
	 * 
	 * @see #getInfo()
	 * @see #getModelChildren()
	 */
	public IFigure getContentPane() {
		return getPipelineEditPart().getLayer(IEditorLayers.INFO_LAYER);
	}

	/**
	 * Return a specific drag tracker for the given figure, e.g. for reconnecting
	 * or creating transitions at a connection anchor, or <code>null</code> if
	 * none applies. The caller falls back to a default drag tracker.
	 */
	protected DragTracker getCustomDragTracker(IFigure fig) {
		// A read-only element never gets a reconnect or create tracker. The caller then falls back
		// to DragEditPartsTracker2.
		if (getBeehiveElement().isReadOnly()) {
			return null;
		}

		IPipelineConnectionAnchorFigure anchor = findConnectionAnchorFigure(fig);
		if (anchor != null) {
			ConnectionAnchorDescription connInfo = anchor.getPipelineNodeConnectionAnchor().getConnectionDescription();

			if (connInfo.isSource()) {
				String anchorID = connInfo.getName();

				// Unless a subclass allows several outgoing transitions, a source anchor holds at
				// most one. Dragging from an occupied anchor moves the existing transition's
				// source instead of adding a second one.
				if (supportsMultiSourceTransition() == false) {
					CartridgePipelineTransition trans = getPipelineNode()
							.getOutTransition(anchorID);
					if (trans != null) {
						Map registry = getViewer()
								.getEditPartRegistry();
						TransitionEditPart transitionEP = (TransitionEditPart) registry.get(trans);
						// If the transition has no edit part in the viewer, for example because
						// getModelSourceConnections filtered it out, execution falls through and a
						// new transition is created.
						if (transitionEP != null) {
							ConnectionEndpointTracker connectionEndpointTracker = new ConnectionEndpointTracker(
									transitionEP);
							connectionEndpointTracker
									.setCommandName("Reconnection source");
							connectionEndpointTracker
									.setDefaultCursor(Cursors.CROSS);
							return connectionEndpointTracker;
						}
					}
				}

				// Reached when the node allows several sources, when the anchor has no transition,
				// or when that transition has no edit part.
				return SOURCE_TRANSITION_CREATION_TOOL;

			} else if (connInfo.isTarget()) {
				// A target anchor never starts a new transition. It only offers to reconnect an
				// incoming transition that already has an edit part; otherwise null is returned.
				String anchorID = connInfo.getName();
				CartridgePipelineTransition trans = getPipelineNode().getInTransition(anchorID);

				if (trans != null) {
					Map registry = getViewer().getEditPartRegistry();
					TransitionEditPart transitionEP = (TransitionEditPart) registry.get(trans);
					if (transitionEP != null) {
						ConnectionEndpointTracker connectionEndpointTracker = new ConnectionEndpointTracker(
								transitionEP);
						connectionEndpointTracker
								.setCommandName("Reconnection target");
						connectionEndpointTracker
								.setDefaultCursor(Cursors.CROSS);
						return connectionEndpointTracker;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Determine a drag tracker based on the EditPart/IFigure selected. If a
	 * specific part / figure is selected a custom drag tracker may be returned.
	 * The semantic interpretation depends on the concrete type of selection.
	 * 
	 * @see #getCustomDragTracker(IFigure)
	 */
	public DragTracker getDragTracker(Request request) {
		if (request instanceof SelectionRequest) {
			SelectionRequest selRequest = (SelectionRequest) request;

			DragTracker tracker = null;
			IFigure fig = getFigure();
			IFigure figure;
			// The request location is absolute. It is copied so the request's point is not
			// changed, then made relative to this figure before the hit test.
			Point where = selRequest.getLocation().getCopy();
			fig.translateToRelative(where);
			figure = fig.findFigureAt(where);
			if (figure != null) {
				tracker = getCustomDragTracker(figure);
				if (tracker != null)
					return tracker;
			}
		}

		// Used for non-selection requests and for clicks that hit no anchor with a custom tracker.
		return new DragEditPartsTracker2(this);
	}

	/**
	 * Return the NodeInfo for the node. It is created lazily on the first call
	 * and cached afterwards.
	 * 
	 * @return the NodeInfo of this node.
	 */
	protected DescribableInfo getInfo() {
		if (nodeInfo == null) {
			// The content provider is captured once here. A provider set on the pipeline edit part
			// later is not seen by this info object.
			nodeInfo = new PipelineNodeInfo(getPipelineNode(), getPipelineEditPart().getContentProvider());
		}
		return nodeInfo;
	}

	/**
	 * Get the location for this Part from the PipelineNode element.
	 * 
	 * @return a Point populated with the location data for this node part. If
	 *         the model does not contain location information the origin point
	 *         is returned.
	 */
	protected Point getLocation() {
		// A new Point is (0,0), so a node without a stored location is placed at the origin.
		Point location = new Point();
		DPoint pos = getPipelineNode().getLocation();
		if (pos != null) {
			location.setLocation(pos.getX(), pos.getY());
		}
		return location;
	}

	/**
	 * Get the list of model children associated with this part
	 */
	protected List getModelChildren() {
		// create a new list on every call
		List children = new ArrayList(2);

		// The list is rebuilt on every call but holds the same cached info instance, so the
		// existing child part is kept. The info comes first and the problem model second.
		DescribableInfo pnInfo = getInfo();
		if (pnInfo != null) {
			children.add(getInfo());
		}
		BeehiveElementProblemModel model = getElementProblemModel();
		if (model != null) {
			children.add(model);
		}

		return children;
	}

	/**
	 * Returns a List containing the model objects for transitions starting at
	 * this node.
	 */
	protected List getModelSourceConnections() {
		// An invalid node shows no transitions in either direction. The shared immutable empty
		// list is returned.
		if (isValid() == false) {
			return Collections.EMPTY_LIST;
		}

		BeehiveElement[] outTransitions = getPipelineNode().getOutTransitions();
		if (outTransitions.length == 0) {
			return Collections.EMPTY_LIST;
		} else {
			ArrayList outTransList = new ArrayList(outTransitions.length);
			for (int i = 0; i < outTransitions.length; i++) {
				CartridgePipelineTransition pt = (CartridgePipelineTransition) outTransitions[i];
				// Transitions that fail isValidConnection stay in the model but get no connection
				// edit part.
				if (pt.isValidConnection()) {
					outTransList.add(pt);
				}
			}
			return outTransList;
		}
	}

	/**
	 * Returns a List containing the model objects for transitions ending at
	 * this node.
	 */
	protected List getModelTargetConnections() {
		if (isValid() == false) {
			return Collections.EMPTY_LIST;
		}

		BeehiveElement[] inTransitions = getPipelineNode().getInTransitions();
		if (inTransitions.length == 0) {
			return Collections.EMPTY_LIST;
		} else {
			ArrayList inTransList = new ArrayList(inTransitions.length);
			for (int i = 0; i < inTransitions.length; i++) {
				CartridgePipelineTransition pt = (CartridgePipelineTransition) inTransitions[i];
				if (pt.isValidConnection()) {
					inTransList.add(pt);
				}
			}
			return inTransList;
		}
	}

	/**
	 * Get the node figure container managed by this PipelineNodeEditPart
	 * 
	 * @return the IPipelineNodeFigureContainer instance.
	 */
	public IPipelineNodeFigureContainer getNodeFigureContainer() {
		// Relies on the figure created by the subclass implementing IPipelineNodeFigureContainer;
		// any other figure fails with ClassCastException.
		return (IPipelineNodeFigureContainer) getFigure();
	}

	/**
	 * @return the root editpart container for this PipelineEditor
	 */
	public PipelineEditorRootEditPart getPipelineEditorRootEditorPart() {
		return (PipelineEditorRootEditPart) getRoot();
	}

	/**
	 * @return the pipeline node contained in this editpart.
	 */
	public CartridgePipelineNode getPipelineNode() {
		return (CartridgePipelineNode) getModel();
	}

	/**
	 * Get the size for this node part as defined in the PipelineNode model.
	 * 
	 * @return a Dimension populated with size data for this part. If the model
	 *         does not contain size information the size with <code>(1,1)</code>
	 *         is returned.
	 */
	protected Dimension getSize() {
		// Example: a stored size of (120,40) gives a 120x40 Dimension. A missing size gives 1x1.
		// The size is only used for resizable figures in refreshVisuals.
		Dimension size = new Dimension();
		DPoint s = getPipelineNode().getSize();
		if (s != null) {
			size.width = s.getX();
			size.height = s.getY();
		} else {
			size.width = 1;
			size.height = 1;
		}

		return size;
	}

	/**
	 * Return the connection anchor information for the specified connection
	 * editpart. The connection endpoint locations are derived from the anchor
	 * information contained in the provided connection part.
	 * 
	 * @param connection
	 *            the ConnectionEditPart a connection anchor is asked for.
	 * @return the ConnectionAnchor for the specified ConnectionEditPart.
	 */
	public ConnectionAnchor getSourceConnectionAnchor(
			ConnectionEditPart connection) {
		// Only transition parts carry anchor names, so any other connection type is rejected at
		// once.
		if (!(connection instanceof TransitionEditPart)) {
			throw new IllegalArgumentException(
					"ConnectionEditPart must be of type TransitionEditPart!");
		}

		// Returns null for an invalid node. It also returns null when no anchor matches the stored
		// name; the debug trace reports both outcomes.
		if (isValid() == false) {
			return null;
		}

		ConnectionAnchor connectionAnchor = null;
		TransitionEditPart transPart = (TransitionEditPart) connection;

		String sourceAnchorName = transPart.getTransition().getSourceAnchorName();
		IPipelineNodeConnectionAnchor anchor = getNodeFigureContainer().getConnectionAnchor(sourceAnchorName);
		connectionAnchor = anchor;

		if (VPMPlugin.DEBUG_EDIT_PART_CONNECTION_CREATION) {
			if (connectionAnchor == null) {
				VPMPlugin.trace(this.toString(),
						"no source connection anchor found for "
								+ transPart.getTransition().getTransitionID()
								+ " \"" + sourceAnchorName + "\"" + " in figure "
								+ getNodeFigureContainer());
			} else {
				VPMPlugin.trace(this.toString(),
						"found source connection anchor: " + connectionAnchor
								+ " for transition: " + transPart + " at: "
								+ sourceAnchorName);
			}
		}

		return connectionAnchor;
	}

	/**
	 * Return the connection anchor information for the specified request.
	 * 
	 * @param request
	 *            the request a connection anchor is asked for.
	 * @return the ConnectionAnchor for the specified request.
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		// Assumes the request is a DropRequest; any other request type throws ClassCastException.
		// The location is copied before it goes to the figure container.
		DropRequest dropRequest = (DropRequest) request;

		Point dropPoint = new Point(dropRequest.getLocation());
		return getNodeFigureContainer().getSourceConnectionAnchorAt(dropPoint);
	}

	/**
	 * Return the connection anchor information for the specified connection
	 * editpart. The connection endpoint locations are derived from the anchor
	 * information contained in the provided connection part.
	 * 
	 * @param connection
	 *            the ConnectionEditPart a connection anchor is asked for.
	 * @return the ConnectionAnchor for the specified ConnectionEditPart.
	 */
	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart connection) {
		if (!(connection instanceof TransitionEditPart)) {
			throw new IllegalArgumentException(
					"ConnectionEditPart must be of type TransitionEditPart!");
		}
		if (isValid() == false) {
			return null;
		}

		ConnectionAnchor connectionAnchor = null;
		TransitionEditPart transPart = (TransitionEditPart) connection;

		String targetAnchorName = transPart.getTransition().getTargetAnchorName();
		IPipelineNodeConnectionAnchor anchor = getNodeFigureContainer().getConnectionAnchor(targetAnchorName);
		connectionAnchor = anchor;

		if (VPMPlugin.DEBUG_EDIT_PART_CONNECTION_CREATION) {
			if (connectionAnchor == null) {
				VPMPlugin.trace(this.toString(),
						"no target connection anchor found for "
								+ transPart.getTransition().getTransitionID()
								+ " \"" + targetAnchorName + "\"" + " in figure "
								+ getNodeFigureContainer());
			} else {
				VPMPlugin.trace(this.toString(),
						"found target connection anchor: " + connectionAnchor
								+ " for transition: " + transPart + " at: "
								+ targetAnchorName);
			}
		}

		return connectionAnchor;
	}

	/**
	 * Return the connection anchor information for the specified request.
	 * 
	 * @param request
	 *            the request a connection anchor is asked for.
	 * @return the ConnectionAnchor for the specified request.
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		DropRequest dropRequest = (DropRequest) request;

		Point dropPoint = new Point(dropRequest.getLocation());
		return getNodeFigureContainer().getTargetConnectionAnchorAt(dropPoint);
	}

	/**
	 * Invoked when a "direct edit" request is targeted to this part. Editing
	 * only starts if the text layer is present.
	 */
	protected void performDirectEdit() {
		// Direct edit starts only when the pipeline edit part has a text layer.
		if (((TextLayer) getPipelineEditPart().getLayer(IEditorLayers.TEXT_LAYER)) != null) {
			DirectEditHelper.performDirectEdit(this);
		}
	}

	/**
	 * Perform open of the given pipeline node element in an appropriate editor.
	 * 
	 * @return true if successfully opened, false otherwise.
	 */
	protected boolean performOpen() {
		CartridgePipelineNode pnode = getPipelineNode();

		// The main search context is passed on only if it contains this node's cartridge;
		// otherwise null is passed.
		BeehiveElementSearchContext altContext = BeehiveElementSearchEngine.getInstance().getMainSearchContext();
		if ( altContext != null && !altContext.contains(pnode.getCartridge())) {
			altContext = null;
		}

        boolean opened = true;
        
        // check if we should create the script file
        if (ScriptUtil.isScriptNode( pnode ) ) {
            IFile scriptFile = null;
            try {
                scriptFile = ScriptUtil.getScriptFile(pnode);
            } catch (CoreException e) {
                // A lookup failure is logged and treated the same as a missing file.
                BeehivePlugin.log("Could not locate Scripts folder");
            }
            if (scriptFile == null || !scriptFile.exists()) {
                opened = false;
                createScriptFile(pnode);
            }
        }
        
        if ( opened )
        {
        	opened = EditorUtility.openReferencedInEditor(pnode, altContext);
        }
        
        return opened;
	}

    private void createScriptFile( final CartridgePipelineNode pnode ) {
        // The cast below relies on isScriptNode accepting only CartridgePipelinePipeletNode
        // instances.
        if (ScriptUtil.isScriptNode(pnode)) {
            CartridgePipelinePipeletNode sNode = (CartridgePipelinePipeletNode) pnode;
            final String initialNameValue = ScriptUtil.getScriptFileName(sNode);
            String windowTitle = null;
            // A title is built only when the node already names a script file; otherwise the
            // dialog gets null.
            if (initialNameValue != null) {
                windowTitle = VPMPlugin.getMessage(
                        KEY_INVALID_SCRIPT_FILE_MSG, new Object []
                                { initialNameValue });
            }
            ScriptFileDialog dialog = new ScriptFileDialog(VPMPlugin.getActiveWorkbenchShell(),
                    sNode.getCartridge(), windowTitle);
            if (dialog.open() == IDialogConstants.OK_ID) {
                final CompoundCommand cmd;
                IFile scriptFile = dialog.getScriptFile();
                IFolder scriptsFolder = dialog.getScriptsFolder();
                String scriptName = dialog.getCurrentScriptName();
                Cartridge selectedCartridge = dialog.getCartridge();
                String scriptSourceName = null;
                // A script in the node's own cartridge keeps its plain name. A script from another
                // cartridge gets a name encoded with that cartridge's identifying name.
                if (sNode.getCartridge() == selectedCartridge) {
                    scriptSourceName = scriptName;
                } else {
                    scriptSourceName = ScriptUtil.getEncodedName(
                            selectedCartridge.getIdentifyingName(), scriptName);
                }

                final CompoundCommand compoundCommand;
                // An existing file is only linked and opened. A new file is created first, so that
                // OpenScriptFileCommand finds it.
                if (scriptFile.exists()) {
                    compoundCommand = new CompoundCommand();
                    compoundCommand.add(new SetScriptSourcePropertyCommand( sNode, scriptSourceName ));
                    compoundCommand
                            .add(new OpenScriptFileCommand(scriptFile));
                } else {
                    compoundCommand = new CompoundCommand();
                    compoundCommand.add(new CreateScriptFileCommand(sNode,
                            scriptsFolder, scriptName));
                    compoundCommand.add(new SetScriptSourcePropertyCommand( sNode, scriptSourceName ));
                    compoundCommand
                    .add(new OpenScriptFileCommand(scriptFile));
                }

                cmd = compoundCommand;
                try
                {
                    // The command stack makes the steps one undoable unit. The workspace runnable
                    // batches the resource changes they cause.
                    ResourcesPlugin.getWorkspace().run( new IWorkspaceRunnable()
                    {
                        public void run( IProgressMonitor progress )
                        {
                            getViewer()
                            .getEditDomain().getCommandStack()
                            .execute( cmd );
                        }
                    }, null );
                } catch (CoreException e)
                {
                    VPMPlugin.log(e);
                }
            }
        }
    }

	/**
	 * Perform the requested operation on this node part.
	 * 
	 * @see #performOpen()
	 * @see #performDirectEdit()
	 */
	public void performRequest(Request request) {
		// The two checks are independent, and super still receives every request, including open
		// and direct edit.
		if (request.getType() == RequestConstants.REQ_OPEN) {
			performOpen();
		}

		if (request.getType() == RequestConstants.REQ_DIRECT_EDIT) {
			performDirectEdit();
		}

		super.performRequest(request);
	}

	protected void refreshVisuals() {
		super.refreshVisuals();

		// Invalidated before the layout constraint changes, so that the layout is recomputed.
		getFigure().invalidate();

		// map the model orientation onto the figure orientation
		getNodeFigureContainer()
				.setOrientation( (getPipelineNode().getOrientation() == CartridgePipelineNode.ORIENTATION_HORIZONTAL) ? 0 : 1);

		// update figure location and size
		if (getPipelineEditPart() != null && (isValid()) && getPipelineNode().getNodeDisplay() != null) {
			// A constraint is set only when the pipeline part exists, the node is valid and it has
			// node display data; otherwise the figure keeps its old bounds. Resizable figures get
			// location and stored size; others get only a location.
			if (getFigure() instanceof IResizableNodeFigure) {
				// can be resized, take size into account
				getPipelineEditPart().setLayoutConstraint(this, getFigure(), new Rectangle(getLocation(), getSize()));
			} else {
				getPipelineEditPart().setLayoutConstraint(this, getFigure(), getLocation());
			}
		}
		getFigure().repaint();

		// Runs on every refresh. Putting the same figure again only replaces its map entry.
		registerVisuals();

		// refresh child editparts
		List children = getChildren();
		// Children are refreshed here so the info and problem parts follow changes to the node.
		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			EditPart part = (EditPart) iterator.next();
			part.refresh();
		}
	}

	/**
	 * Puts the node figure and its connection anchor figures into the viewer's visualPartMap
	 */
	protected void registerVisuals() {
		if (getViewer() == null) {
			return;
		}

		// With an inner node figure, that figure and every anchor figure map to this part, so hits
		// on anchors resolve here. Otherwise the whole figure is mapped.
		IFigure figure = getNodeFigureContainer().getPipelineNodeFigure();
		if (figure != null) {
			getViewer().getVisualPartMap().put(figure, this);
			List list = new ArrayList(getNodeFigureContainer().getSourceConnectionAnchors());
			list.addAll(getNodeFigureContainer().getTargetConnectionAnchors());
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				IPipelineNodeConnectionAnchor element = (IPipelineNodeConnectionAnchor) iter.next();
				getViewer().getVisualPartMap().put(element.getPipelineConnectionAnchorFigure(), this);
			}
		} else {
			getViewer().getVisualPartMap().put(getFigure(), this);
		}
	}

	/**
	 * Subclasses return true to let one source anchor hold several outgoing transitions.
	 */
	protected boolean supportsMultiSourceTransition() {
		return false;
	}

	/**
	 * Just undo the changes done in registerVisuals
	 */
	protected void unregisterVisuals() {
		// Removes exactly the keys that registerVisuals puts.
		IFigure figure = getNodeFigureContainer().getPipelineNodeFigure();
		if (figure != null) {
			getViewer().getVisualPartMap().remove(figure);
			List list = new ArrayList(getNodeFigureContainer().getSourceConnectionAnchors());
			list.addAll(getNodeFigureContainer().getTargetConnectionAnchors());
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				PipelineNodeConnectionAnchor element = (PipelineNodeConnectionAnchor) iter.next();
				getViewer().getVisualPartMap().remove(element.getPipelineConnectionAnchorFigure());
			}
		} else {
			getViewer().getVisualPartMap().remove(getFigure());
		}
	}
}
