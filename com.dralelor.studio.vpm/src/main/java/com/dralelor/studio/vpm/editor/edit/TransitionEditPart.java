/*
 * Connection edit part for a pipeline transition. It installs the policies for endpoints,
 * reconnection, deletion, direct edit and, except under a Manhattan router, bendpoints. Each
 * refresh turns the transition's stored bend points into absolute draw2d bendpoints through the
 * pipeline's grid layout. It gives the transition out as its BeehiveElement and through adapters,
 * and finds its PipelineEditPart in the viewer's registry. Direct edit opens an editor at the
 * middle of the first line segment, and the problem model is built on demand from the pipeline
 * part's problem reporter.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IMetaData;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.TransitionBendPoint;
import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.edit.directedit.DirectEditHelper;
import com.dralelor.studio.vpm.editor.edit.figures.IEditorLayers;
import com.dralelor.studio.vpm.editor.edit.figures.TextLayer;
import com.dralelor.studio.vpm.editor.edit.figures.TransitionFigure;
import com.dralelor.studio.vpm.editor.edit.layout.GridLayout;
import com.dralelor.studio.vpm.editor.edit.policies.PropertySourceDirectEditPolicy;
import com.dralelor.studio.vpm.editor.edit.policies.TransitionConnectionBendPointEditPolicy;
import com.dralelor.studio.vpm.editor.edit.policies.TransitionConnectionEditPolicy;
import com.dralelor.studio.vpm.editor.edit.policies.TransitionConnectionEndpointEditPolicy;
import com.dralelor.studio.vpm.editor.edit.policies.TransitionGraphicalNodeEditPolicy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class TransitionEditPart extends AbstractConnectionEditPart implements IBeehiveElementEditPart {
	private BeehiveElementProblemModel elementProblemModel;

	public TransitionEditPart(CartridgePipelineTransition transition) {
        setModel(transition);
    }

    public CartridgePipelineTransition getTransition() {
        return (CartridgePipelineTransition) getModel();
    }
    
    /**
     * @see org.eclipse.gef.editparts.AbstractConnectionEditPart#getConnectionFigure()
     */
    protected TransitionFigure getTransitionFigure() {
        return (TransitionFigure) getFigure();
    }

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new TransitionConnectionEndpointEditPolicy());
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new TransitionGraphicalNodeEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_ROLE, new TransitionConnectionEditPolicy());
		// Install the properties source-edit policy
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new PropertySourceDirectEditPolicy());
        installBendpointEditPolicy();
	}

	protected void installBendpointEditPolicy() {
		// We add a bendpoint edit-policy only if we have a non-ManhattanConnectionRouter, otherwise we don't add any!
		if (getConnectionFigure().getConnectionRouter() instanceof ManhattanConnectionRouter) {
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, null);
		} else {
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new TransitionConnectionBendPointEditPolicy());
		}
	}

	protected IFigure createFigure() {
		return new TransitionFigure(this);
	}

	protected void refreshVisuals() {
		super.refreshVisuals();
		// The debug tooltip shows the transition ID and both anchors.
		if(VPMPlugin.DEBUG_EDIT_PART_CONNECTION_CREATION) {
			StringBuffer sbtooltip = new StringBuffer(getTransition().getTransitionID());
			sbtooltip.append(": ");
			sbtooltip.append(getSourceConnectionAnchor());
			sbtooltip.append(" --> ");
			sbtooltip.append(getTargetConnectionAnchor());
			getTransitionFigure().setToolTipText(sbtooltip.toString());
		}
		// Bend points are only applied while the part has a parent and the transition still exists
		// in the model.
		if (getParent() != null && isValid()) {
			List bendpoints = getTransition().getTransitionBendPoints();
			List wbdpnts = new ArrayList();
            GridLayout layout = getPipelineEditPart().getGridFigure().getGridLayout();
            Point rootOrigin = layout.getOrigin(layout.getGridFigure());
			for (int i = 0; i < bendpoints.size(); i++) {
				TransitionBendPoint bendpoint = (TransitionBendPoint) bendpoints.get(i);
				DPoint absolutePoint = bendpoint.getLocation();
                // Point.SINGLETON is shared scratch space: it is refilled for each bend point and
                // read by getConstraintFor before the next iteration overwrites it.
                Point.SINGLETON.x = absolutePoint.getX();
                Point.SINGLETON.y = absolutePoint.getY();
                // The stored location and its direction are turned into a grid point, which is
                // then shifted by the grid figure's origin. For example, a point of (40,80) with
                // origin (10,20) gives the absolute bendpoint (50,100).
                Point logical = layout.getConstraintFor(Point.SINGLETON, bendpoint.getDirection());
				wbdpnts.add(
						new AbsoluteBendpoint(logical.getTranslated(rootOrigin)));
			}
			getConnectionFigure().setRoutingConstraint(wbdpnts);
		}
	}

	public String toString() {
		// Gives "TransitionEditPart[id]", or "TransitionEditPart[null]" when there is no model
		// yet.
		String typ = "TransitionEditPart";
		String id = "null";
		if (getTransition() != null) {
			id = getTransition().getDescribable().getId();
		}
		return typ + "[" + id+ "]";
	}

	protected CartridgePipeline getPipeline() {
		return (CartridgePipeline) getTransition().getParent();
	}

	public boolean isValid() {
		return getBeehiveElement().exists();
	}
    
	/**
	 * BeehiveElement, IWorkbenchAdapter and IMetaData are answered here; any other type goes to
	 * the GEF default.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == BeehiveElement.class) {
			return getTransition();
		} else if (adapter == IWorkbenchAdapter.class) {
        	return PipelineEditorEditPartWorkbenchAdapter.SINGLETON;
        } else if (adapter == IMetaData.class) {
			return AdapterTool.getMetaData(getTransition());
        } else {
        	return super.getAdapter(adapter);
        }
	}

	/**
	 * @see com.dralelor.studio.vpm.editor.edit.IBeehiveElementEditPart#getBeehiveElement()
	 */
	public BeehiveElement getBeehiveElement() {
		return getTransition();
	}

	/**
	 * @see com.dralelor.studio.vpm.editor.edit.IBeehiveElementEditPart#getPipelineEditPart()
	 */
	public PipelineEditPart getPipelineEditPart() {
		// The pipeline part is found by looking up the transition's pipeline model in the viewer's
		// edit part registry.
		return (PipelineEditPart) ((GraphicalViewer) getViewer()).getEditPartRegistry().get(getTransition().getPipeline());
	}
	
    /**
     * Handle custom direct edit requests
     */
    public void performRequest(Request req) {
        // A direct-edit request opens the editor and is then still passed to the inherited
        // handling.
        if (req.getType() == RequestConstants.REQ_DIRECT_EDIT) {
            performDirectEdit();
        }
        super.performRequest(req);
    }


    protected void performDirectEdit() {

    	
    	TextLayer textLayer = (TextLayer) getPipelineEditPart().getLayer(IEditorLayers.TEXT_LAYER);
    	// Without a text layer, no editor is opened.
    	if(textLayer!= null) {

    		TransitionFigure figure = (TransitionFigure) getFigure();
    		Rectangle reqRect;
    		// Determine the "middle" position
    		Point loc = Point.SINGLETON;
    		// Only the first two points of the polyline are used, so with bendpoints the editor
    		// sits at the middle of the first segment. For example, a start of (10,20) and an end
    		// of (110,60) give (60,40), with integer division rounding toward zero.
    		Point start = figure.getPoints().getPoint(0);
    		Point end = figure.getPoints().getPoint(1);
    		loc.x = (end.x-start.x)/2+start.x;
    		loc.y = (end.y-start.y)/2+start.y;
    		// Get the font height and determine the layered position
    		reqRect = new Rectangle(loc.x, loc.y, 150, 5+getTransitionFigure().getFont().getFontData()[0].getHeight());
			DirectEditHelper.performDirectEdit(this, reqRect);
    	}
    }
    /* (non-Javadoc)
     * @see org.eclipse.gef.editparts.AbstractConnectionEditPart#setSource(org.eclipse.gef.EditPart)
     */
    public void setSource(EditPart newSource) {
    	// Only a move between two different parts refreshes the previous source; a first attach or
    	// a detach (null) refreshes nothing.
    	if(newSource!=null && getSource()!=null && newSource!=getSource()) {
    		getSource().refresh();
    	}
        super.setSource(newSource);
    }
    
    /**
     * @see org.eclipse.gef.editparts.AbstractConnectionEditPart#setTarget(org.eclipse.gef.EditPart)
     */
    public void setTarget(EditPart newTarget) {
    	// Same rule as setSource: the old target is refreshed only when the connection moves to a
    	// different, non-null part.
    	if(newTarget!=null && getTarget()!=null && newTarget!=getTarget()) {
    		getTarget().refresh();
    	}

        super.setTarget(newTarget);
    }

	public BeehiveElementProblemModel getElementProblemModel() {
		// Built once on first call with the pipeline part's current reporter, then reused.
		if (elementProblemModel == null) {
			elementProblemModel = new BeehiveElementProblemModel(getBeehiveElement(), getPipelineEditPart().getPipelineProblemReporter());
		}
		return elementProblemModel;
	}
}
