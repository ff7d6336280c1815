/*
 * Draws a pipeline node as a central node figure with its connection anchor figures around it,
 * plus name labels on shared text layers, a tooltip and an optional highlight frame. Child figures
 * are built lazily by checkChildrenFigures, which anchor lookups, getPipelineNodeFigure and
 * validate all call. It creates the node figure from the subclass and rebuilds anchor figures when
 * the node hands out different in/out description arrays. While the figure is invalid it also
 * refreshes anchor names, the node label and the tooltip. validate then centres the node figure
 * and places each anchor figure beside it by its oriented direction. Every lookup reads the
 * `connections` map, keyed by anchor name; layers come from the parent, and getLabelFigure expects
 * that parent to supply a text layer.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;
import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.handles.HandleBounds;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Abstract class for a figure that represents a graph element with attached
 * connection anchors.
 */
public abstract class PipelineNodeFigureContainer extends Figure implements
        IPipelineNodeFigureContainer, IEditorLayers, HandleBounds {
    /** the parent edit part */
    private PipelineNodeEditPart editPart = null;
    /** the pipeline node figure to render the underlying pipeline node */
    private IPipelineNodeFigure nodeFigure = null;
    /** the map of connection anchors */
    private Map connections = null;
    /** the current figure orientation */
    private int orientation = 1;

    /** cached description array of in connection anchor */
    private ConnectionAnchorDescription[] inConnectionDescriptions = null;
    /** cached description array of out connection anchor */
    private ConnectionAnchorDescription[] outConnectionDescriptions = null;

    /**
     * Set as the maximum size (500 wide, 600 high) of each tooltip figure that setToolTipText
     * creates.
     */
    private static Dimension TOOLTIP_MAX_SIZE = new Dimension(500, 600);

    /**
     * Holds the latest tooltip figure; each non-empty setToolTipText call replaces it with a new
     * instance.
     */
    private ToolTipFigure toolTipLabel = null;

    /**
     * Read by paintFigure to decide whether to draw the highlight bars; setHighlight changes it
     * and repaints.
     */
    boolean highlight;
    /**
     * Fill color for the highlight bars; when null, paintFigure keeps whatever background color
     * the graphics object already has.
     */
    Color highlightColor;

    /**
     * Constructor
     * 
     * @param editPart the edit part that creates this figure
     * @exception IllegalArgumentException null passed
     */
    public PipelineNodeFigureContainer(PipelineNodeEditPart editPart) {
        super();
        // The edit part is required because the node model, validity checks and adapters are all
        // read through it, so a null fails here rather than on first use.
        if (editPart == null) {
            throw new IllegalArgumentException(
                    "PipelineNodeEditPart must not be null!");
        }
        this.editPart = editPart;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getEditPart()
     */
    public EditPart getEditPart() {
        return this.editPart;
    }
    
    /**
     * Creates a pipeline node figure that fits this container.
     * 
     * @return the pipeline node figure
     */
    public abstract IPipelineNodeFigure createPipelineNodeFigure();
  
    
    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getPipelineNode()
     */
    public CartridgePipelineNode getPipelineNode() {
        // Asks the edit part on every call, so the result follows whatever node the edit part
        // currently holds.
        return editPart.getPipelineNode();
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getPipelineNodeFigure()
     */
    public IPipelineNodeFigure getPipelineNodeFigure() {
        // The node figure only exists once checkChildrenFigures has run with a valid edit part, so
        // this can still return null while the edit part is invalid.
        if (nodeFigure == null) {
            checkChildrenFigures();
        }
        return nodeFigure;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getConnectionAnchor(java.lang.String)
     */
    public IPipelineNodeConnectionAnchor getConnectionAnchor(String anchorName) {
        // An unknown name triggers one rebuild attempt, so anchors added to the model since the
        // last check are picked up; a name still missing after that yields null.
        if (connections == null || !connections.containsKey(anchorName)) {
            checkChildrenFigures();
        }
        if (connections == null || !connections.containsKey(anchorName)) {
            return null;
        }
        else {
            return (IPipelineNodeConnectionAnchor)connections.get(anchorName);
        }
    }
    
    /**
     * Returns the name of the specified connection anchor.
     * 
     * @param connectionAnchor the connection anchor
     * @return the name, or null (if not found)
     */
    protected String getConnectionAnchorName(ConnectionAnchor connectionAnchor) {
        // Only a missing map triggers a rebuild here, unlike getConnectionAnchor, which also
        // rebuilds on an unknown name.
        if (connections == null) {
            checkChildrenFigures();
        }
        // containsValue gives a quick miss before the entry scan; the scan compares by identity,
        // so only the exact anchor instance stored in the map matches.
        if ((connections != null) && connections.containsValue(connectionAnchor)) {
            for (Iterator iterator = connections.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry)iterator.next();
                if (entry.getValue() == connectionAnchor) {
                    return (String)entry.getKey();
                }
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getSourceConnectionAnchorName(org.eclipse.draw2d.ConnectionAnchor)
     */
    public String getSourceConnectionAnchorName(ConnectionAnchor connectionAnchor, boolean useAlternativeRouting) {
        // Only anchors of the pipeline anchor type are checked for the source role; any other
        // ConnectionAnchor goes straight to the name lookup, which returns null for anything not
        // in the map.
        if (connectionAnchor instanceof IPipelineNodeConnectionAnchor) {
            if (!((IPipelineNodeConnectionAnchor)connectionAnchor).getConnectionDescription().isSource()) {
                throw new IllegalArgumentException("ConnectionAnchor is not a valid source connection anchor!");
            }
        }
        
        return this.getConnectionAnchorName(connectionAnchor);
    }    
    
    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getTargetConnectionAnchorName(org.eclipse.draw2d.ConnectionAnchor)
     */
    public String getTargetConnectionAnchorName(ConnectionAnchor connectionAnchor) {
        // Same check as for sources, but requiring the target role.
        if (connectionAnchor instanceof IPipelineNodeConnectionAnchor) {
            if (!((IPipelineNodeConnectionAnchor)connectionAnchor).getConnectionDescription().isTarget()) {
                throw new IllegalArgumentException("ConnectionAnchor is not a valid target connection anchor!");
            }
        }
        return this.getConnectionAnchorName(connectionAnchor);
    }    

    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getSourceConnectionAnchorAt(org.eclipse.draw2d.geometry.Point)
     */
    public IPipelineNodeConnectionAnchor getSourceConnectionAnchorAt(Point p) {
        // The array is compared by identity: when the node returns the shared default "next"
        // array, the point is ignored and any location resolves to the "next" anchor.
        if (ConnectionAnchorDescription.DEFAULT_NEXT_ARRAY == this.getOutConnectionAnchors()) {
            // we know the default anchors already
            return this.getConnectionAnchor("next");
        }
        // Otherwise the point is hit-tested; if the anchor hit is not a source, the result is null
        // and no other anchor is tried.
        IPipelineNodeConnectionAnchor connectionAnchor = this.getConnectionAnchorAt(p);
        if ((connectionAnchor != null) && connectionAnchor.getConnectionDescription().isSource()) {
            return connectionAnchor;
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getTargetConnectionAnchorAt(org.eclipse.draw2d.geometry.Point)
     */
    public IPipelineNodeConnectionAnchor getTargetConnectionAnchorAt(Point p) {
        // Identity check against the shared default "in" array; when it matches, any point
        // resolves to the "in" anchor.
        if (ConnectionAnchorDescription.DEFAULT_IN_ARRAY == this.getInConnectionAnchors()) {
            // we know the default anchors already
            return this.getConnectionAnchor("in");
        }
        // If the anchor hit is not a target, the result is null rather than a search for another
        // anchor.
        IPipelineNodeConnectionAnchor connectionAnchor = this.getConnectionAnchorAt(p);
        if ((connectionAnchor != null) && connectionAnchor.getConnectionDescription().isTarget()) {
            return connectionAnchor;
        }
        return null;
    }
       
    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getSourceConnectionAnchors()
     */
    public List getSourceConnectionAnchors() {
        return this.getConnectionsOfType(ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE);
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getTargetConnectionAnchors()
     */
    public List getTargetConnectionAnchors() {
        return this.getConnectionsOfType(ConnectionAnchorDescription.CONNECTION_TYPE_TARGET);
    }
    
    /**
     * Returns the connections of the specified type.
     * 
     * @return a list of connection anchors
     */
    private List getConnectionsOfType(int type) {
        if (connections == null) {
            checkChildrenFigures();
        }
        if (connections != null) {
            List result = new ArrayList(2);
            for (Iterator iterator = connections.values().iterator(); iterator.hasNext();) {
                IPipelineNodeConnectionAnchor connectionAnchor = (IPipelineNodeConnectionAnchor)iterator.next();
                ConnectionAnchorDescription description = connectionAnchor.getConnectionDescription();
                // The type acts as a bit mask: an anchor matches when its flag contains every bit
                // of the requested type, so an anchor whose flag holds the bits of both types
                // appears in both lists.
                if (type == (description.getTypeFlag() & type)) {
                    result.add(connectionAnchor);
                }
            }
            return result;
        }

        // Without a map (edit part not yet valid), the shared immutable empty list is returned, so
        // callers must not add to the result.
        return Collections.EMPTY_LIST;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getConnectionAnchorAt(org.eclipse.draw2d.geometry.Point)
     */
    public IPipelineNodeConnectionAnchor getConnectionAnchorAt(Point p) {
        if (connections == null) {
            checkChildrenFigures();
        }
        if (connections != null) {
            for (Iterator iterator = connections.values().iterator(); iterator.hasNext();) {
                IPipelineNodeConnectionAnchor anchor = (IPipelineNodeConnectionAnchor)iterator.next();
                // Uses a copy of the owner's bounds converted to absolute coordinates, so the
                // figure's own bounds stay untouched; p must be absolute too.
                Rectangle bounds = anchor.getOwner().getBounds().getCopy();
                anchor.getOwner().translateToAbsolute(bounds);
                // getExpanded(10, 10) grows each side by 10 pixels, e.g. a 16x16 anchor at
                // (100,100) accepts points from (90,90) through (125,125); where grown areas
                // overlap, the first anchor in HashMap order wins.
                if (bounds.getExpanded(10, 10).contains(p)) {
                    return anchor;
                }
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#setOrientation(int)
     */
    public void setOrientation(int theOrientation) {
        // Only a real change does work: the children get the new orientation, invalidate followed
        // by validate reruns the layout so anchor figures move, and fireMoved tells figure
        // listeners about the move.
        if (this.orientation != theOrientation) {
            this.orientation = theOrientation;
            setChildrenOrientation(theOrientation);
            invalidate();
            validate();
            fireMoved();
        }
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getOrientation()
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * You can't set the direction - use setOrientation() instead.
     * 
     * @param newDirection the direction
     * @exception UnsupportedOperationException thrown
     * @see #setOrientation(int)
     */
    public void setDirection(int newDirection) {
        // not supported, use setOrientation instead
        throw new UnsupportedOperationException("Unable to set direction");
    }

        
    /**
     * Adds a tooltip to this figure container.
     * 
     * @param toolTipText the tooltip text
     */
    public void setToolTipText(String toolTipText) {
        // Without a node figure the text is dropped, because the tooltip is attached to the node
        // figure rather than to the container; null or empty text clears any earlier tooltip.
        if (nodeFigure != null) {
            if ((toolTipText == null) || (toolTipText.length() == 0)) {
                nodeFigure.setToolTip(null);
            }
            else {
                toolTipLabel = new ToolTipFigure();
                toolTipLabel.setFont(getFont());
                toolTipLabel.setText(toolTipText);

                toolTipLabel.setMaximumSize(TOOLTIP_MAX_SIZE);
                nodeFigure.setToolTip(toolTipLabel);
            }
        }
    }
    
    /**
     * Checks if this container has the necessary children that represent the 
     * graph element with its attached anchors.
     *  
     */
    private void checkChildrenFigures() {
        // While the edit part is invalid nothing is built, leaving nodeFigure and connections
        // null, which the lookup methods treat as having no anchors.
        if (!editPart.isValid()) {
            return;
        }
        // The node figure is created and added once, then reused for the container's lifetime.
        if (nodeFigure == null) {
            nodeFigure = createPipelineNodeFigure();
            nodeFigure.setFigureContainer(this);
            add(nodeFigure);
        }
        // check for changed connections
        ConnectionAnchorDescription[] incoming = this.getInConnectionAnchors();
        // Both arrays are compared by identity with the cached ones in recreateConnectionAchors,
        // so anchors are rebuilt only when the node returns different array objects.
        ConnectionAnchorDescription[] outgoing = this.getOutConnectionAnchors();
        this.recreateConnectionAchors(incoming, this.inConnectionDescriptions);
        this.recreateConnectionAchors(outgoing, this.outConnectionDescriptions);

        // recreate connection notes...
        if (!isValid()) {
            // The cached arrays, anchor name labels and tooltip are refreshed only while the
            // figure is invalid; when it is already valid, the caches keep the arrays from the
            // last refresh.
            this.inConnectionDescriptions = incoming;
            this.outConnectionDescriptions = outgoing;

            processConnectionAnchors(incoming, true);
            processConnectionAnchors(outgoing, false);

            // The node's own description takes precedence for the tooltip; the workbench label,
            // which checkNodeLabel also writes into the label figure, is only the fallback.
            String analysisDescription = checkNodeLabel();
            String pipelineNodeDescription = AdapterTool.getDescription(this.getPipelineNode());
            if ((pipelineNodeDescription != null) && (pipelineNodeDescription.length() > 0)) {
                analysisDescription = pipelineNodeDescription;
            }
            // When both texts are empty, the existing tooltip is left as it is.
            if ((analysisDescription != null) && (analysisDescription.length() > 0)) {
                this.setToolTipText(analysisDescription);
            }
        }        
    }

    protected ConnectionAnchorDescription[] getOutConnectionAnchors()
    {
        // Subclasses can override these two accessors to supply other descriptions;
        // checkChildrenFigures and the default-array shortcuts read through them.
        return getPipelineNode().getOutConnectionAnchors();
    }

    protected ConnectionAnchorDescription[] getInConnectionAnchors()
    {
        return getPipelineNode().getInConnectionAnchors();
    }

    protected String checkNodeLabel()
    {
        String name = "";
        // The label figure is updated only when the node adapts to an IWorkbenchAdapter; otherwise
        // the empty name is returned and the label is left untouched.
        IWorkbenchAdapter presentation = AdapterTool.getWorkbenchAdapter(getPipelineNode());
        if (presentation != null)
        {
            name = presentation.getLabel(getPipelineNode());
            getLabelFigure().setText(name);
        }
        return name;
    }

    /**
     * Replaces the anchors of the old descriptions with anchors for the new
     * descriptions, if the description arrays differ.
     * 
     * @param featureAnchors the new descriptions
     * @param prototypeAnchors the old descriptions
     */
    protected void recreateConnectionAchors(ConnectionAnchorDescription[] featureAnchors, ConnectionAnchorDescription[] prototypeAnchors) {
        // Arrays with equal content but different identity still cause a full pass. Old figures
        // are detached, but their map entries remain, so a new description with the same name
        // reuses the stored anchor. For example, going from {in} to {in, error} re-adds the "in"
        // figure and creates "error".
        if (featureAnchors != prototypeAnchors) {
            if (prototypeAnchors != null) {
                for (int i = 0; i < prototypeAnchors.length; i++) {
                    removePipelineNodeConnectionAnchor(prototypeAnchors[i]);
                }
            }
            // create the new ones
            if (featureAnchors != null) {
                for (int i = 0; i < featureAnchors.length; i++) {
                    createPipelineNodeConnectionAnchor(featureAnchors[i]);
                }
            }
        }
    }

    /**
     * 	Renders the names of the connections
     * 
     * @param anchors the anchor descriptions
     * @param incoming whether the anchors are incoming
     */
    protected void processConnectionAnchors(ConnectionAnchorDescription[] anchors, boolean incoming) {
        if (anchors != null) {
            // make sure text layer is there
            TextLayer textLayer = (TextLayer)getLayer(CONNECTION_TEXT_LAYER);
            // If the parent supplies no connection text layer, anchor names are skipped without
            // error.
            if (textLayer != null) {
                for (int i = 0; i < anchors.length; i++) {
                    // Descriptions with no anchor in the map are skipped.
                    IPipelineNodeConnectionAnchor nc = (IPipelineNodeConnectionAnchor)connections.get(anchors[i].getName());
                    if (nc != null) {
                        // Non-default anchors always get a name label; default anchors only get
                        // one while the show-default-names preference is on, and turning it off
                        // removes an existing label.
                        boolean renderNote = (!anchors[i].isDefaultAnchor()) || VPMPlugin.getInstance().getPluginPreferences()
                                .getBoolean("com.dralelor.studio.vpm.preferences.connector.show_default_names");
                        Label label = textLayer.getLabel(nc.getOwner());
                        if (renderNote) {
                            if (label == null) {
                                label = textLayer.createLabel(nc.getOwner());
                            }
                            label.setText(anchors[i].getName());
                        }
                        else if (label != null) {
                            textLayer.removeLabels(nc.getOwner());
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a connection anchor for the specified description, or reuses
     * the existing one of the same name.
     * 
     * @param ccDescription the description
     * @return the connection anchor
     */
    private IPipelineNodeConnectionAnchor createPipelineNodeConnectionAnchor(ConnectionAnchorDescription ccDescription) {
        // Checked only when assertions are enabled; otherwise a null fails on the getName call
        // below.
        assert ccDescription != null : "ConnectionAnchorDescription must not be null!";

        IPipelineNodeConnectionAnchor na = null;
        IPipelineConnectionAnchorFigure anchorFigure = null;
        // The name is the key: an existing anchor is reused and its figure re-added only if
        // detached, so the same anchor object, and with it its connections, survives a rebuild.
        if (connections != null && connections.containsKey(ccDescription.getName())) {
            na = (IPipelineNodeConnectionAnchor)connections.get(ccDescription.getName());
            // A reused name must keep its source/target kind; this is only checked when assertions
            // are enabled.
            assert na.getConnectionDescription().getTypeFlag() == ccDescription.getTypeFlag() : "The connection anchor descriptions must have the same type flag!";

            anchorFigure = na.getPipelineConnectionAnchorFigure();
            if (anchorFigure.getParent() == null)
            {
                add(anchorFigure);
            }
            return na;
        }

        anchorFigure = createPipelineNodeConnectionAnchorFigure(ccDescription);
        add(anchorFigure);

        // The anchor comes from its figure, so the two are always paired; the map is created
        // lazily, and put replaces any earlier entry under the same name.
        na = anchorFigure.getPipelineNodeConnectionAnchor();

        if (connections == null) {
            connections = new HashMap(2);
        }
        connections.put(ccDescription.getName(), na);

        return na;
    }

    /**
     * Creates the connection anchor figure.
     * 
     * @param connectionDescription connection description
     * @return the connection anchor figure
     */
    protected IPipelineConnectionAnchorFigure createPipelineNodeConnectionAnchorFigure(ConnectionAnchorDescription connectionDescription) {
        // Subclass hook for a different anchor figure type; the figure must supply its own
        // IPipelineNodeConnectionAnchor.
        return new PipelineNodeConnectionAnchorFigure(connectionDescription);
    }

    /**
     * Removes a pipeline node connection anchor.
     * 
     * @param ccDescription the description
     */
    private void removePipelineNodeConnectionAnchor(ConnectionAnchorDescription ccDescription) {
        // remove the figure of the first anchor with this description
        if (connections != null) {
            // Matches by equals on the description and detaches only the first match in map order;
            // the map entry is kept so a later create can reuse it.
            for (Iterator iterator = connections.values().iterator(); iterator.hasNext();) {
                IPipelineNodeConnectionAnchor na = (IPipelineNodeConnectionAnchor)iterator.next();
                if (na.getConnectionDescription().equals(ccDescription)) {
                    // The parent check skips figures that are already detached, since Draw2D's
                    // remove rejects a figure that is not a child.
                    if (na.getOwner().getParent() != null) {
                        this.remove(na.getOwner());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Children are positioned relative to the container's top-left corner, which is why validate
     * lays them out starting from (0,0).
     */
    protected boolean useLocalCoordinates() {
        return true;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.draw2d.IFigure#invalidate()
     */
    public void invalidate() {
        super.invalidate();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.draw2d.IFigure#validate()
     */
    public void validate() {
        // Layout runs only when the figure is invalid and the edit part is valid; otherwise this
        // call does nothing, and children are not validated either.
        if (!isValid() && editPart.isValid()) {
            checkChildrenFigures();

            // improve the rendering to move the PipelineNodeFigure into the
            // middle of the whole image, otherwise the connector is moved to
            // the left/up corner and the graph label focus hangs to much to the
            // right
            Dimension sizeDefiningSize = getPreferredSize();
            // Centres the node figure: each axis is offset by (container - node + 1) / 2, e.g. a
            // container of 60x40 and a node of 30x20 give an offset of (15, 10).
            Rectangle shapeSize = new Rectangle(new Point(0, 0), nodeFigure.getPreferredSize());
            shapeSize.translate(new Point((sizeDefiningSize.width - shapeSize.width + 1) / 2,
                    (sizeDefiningSize.height - shapeSize.height + 1) / 2));
            nodeFigure.setBounds(shapeSize);

            if (connections != null) {
                int connectionAnchorFigureDistance = this.getConnectionAnchorFigureDistance();
                for (Iterator iterator = connections.values().iterator(); iterator.hasNext();) {
                    IPipelineNodeConnectionAnchor inConnectionAnchor = (IPipelineNodeConnectionAnchor)iterator.next();
                    int connectionAnchorDirection = inConnectionAnchor.getPipelineConnectionAnchorFigure().getOrientedDirection();
                    Dimension connectionAnchorSize = inConnectionAnchor.getPipelineConnectionAnchorFigure().getPreferredSize();
                    // The base point centres the anchor figure in the container, e.g. a container
                    // of 60x40 and an anchor of 8x8 give (1 + 30 - 4, 1 + 20 - 4) = (27, 17).
                    Point connectionAnchorBasePoint = new Point(1 + sizeDefiningSize.width / 2 - connectionAnchorSize.width / 2, 1 + sizeDefiningSize.height / 2 - connectionAnchorSize.height / 2);

                    int dx = 0, dy = 0;
                    // Each compass bit pushes the anchor out by half the node size plus the gap,
                    // and a diagonal sets both dx and dy. For example, EAST with node width 30 and
                    // gap 8 gives dx = 15 + 8 = 23, moving x from 27 to 50. If opposite bits are
                    // both set, the later test wins.
                    if ((connectionAnchorDirection & PositionConstants.NORTH) != 0) {
                        dy = -shapeSize.height / 2 - connectionAnchorFigureDistance;
                    }
                    if ((connectionAnchorDirection & PositionConstants.SOUTH) != 0) {
                        dy = shapeSize.height / 2 + connectionAnchorFigureDistance;
                    }
                    if ((connectionAnchorDirection & PositionConstants.WEST) != 0) {
                        dx = -shapeSize.width / 2 - connectionAnchorFigureDistance;
                    }
                    if ((connectionAnchorDirection & PositionConstants.EAST) != 0) {
                        dx = shapeSize.width / 2 + connectionAnchorFigureDistance;
                    }

                    connectionAnchorBasePoint.translate(dx, dy);
                    inConnectionAnchor.getPipelineConnectionAnchorFigure().setBounds(new Rectangle(connectionAnchorBasePoint, connectionAnchorSize));
                }
            }
            // Children are validated only after all their bounds have been set above.
            super.validate();
        }
    }

    /**
     * returns the distance from the PipelineNodeFigure to a connection
     * anchorfigure in pixel
     * 
     * @return distance in pixel
     */
    protected int getConnectionAnchorFigureDistance() {
        // Fixed gap of 8 pixels between the node shape and each anchor figure; subclasses may
        // override it.
        return 8;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IEditorLayers#getLayer(java.lang.Object)
     */
    public IFigure getLayer(Object layerName) {
        // Layers belong to the parent, so this returns null until the container sits in an
        // IEditorLayers parent.
        if (getParent() instanceof IEditorLayers) {
            return ((IEditorLayers)getParent()).getLayer(layerName);
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IEditorLayers#getMainColor()
     */
    public Color getMainColor() {
        return FigureColors.getColor(FigureColors.ORANGE);
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class key) {

        // The edit part itself answers the EditPart key; every other key is delegated to the edit
        // part's own adapter lookup.
        if (key == EditPart.class) {
            return this.editPart;
        }
        return editPart.getAdapter(key);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.gef.handles.HandleBounds#getHandleBounds()
     */
    public Rectangle getHandleBounds() {
        // Without a node figure (edit part not yet valid), the handles surround the whole
        // container.
        if (this.getPipelineNodeFigure() == null) {
            return this.getBounds();
        }
        // Node bounds are converted to absolute and back into this container's coordinates, then
        // grown by 10 per side, so selection handles surround the node shape instead of the whole
        // container with its anchors.
        Rectangle handleBounds = this.getPipelineNodeFigure().getBounds().getCopy();
        this.getPipelineNodeFigure().translateToAbsolute(handleBounds);
        this.translateToRelative(handleBounds);
        handleBounds.expand(10, 10);
        return handleBounds;
    }
    
    /**
     * @return the name of the pipeline node as text figure
     */
    public Label getLabelFigure() {
        // figure out where the text layer is
        TextLayer textLayer = (TextLayer)getLayer(TEXT_LAYER);

        // based on this, place labels onto the shape
        IPipelineNodeFigure nodeFigure = this.getPipelineNodeFigure();
        // The label is keyed by the node figure: it is created on the first request and the same
        // one is returned afterwards.
        Label nodeLabel = textLayer.getLabel(nodeFigure);
        if (nodeLabel == null) {
            nodeLabel = textLayer.createLabel(nodeFigure);
        }
        return nodeLabel;
    }


    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer#getDirectEditBounds()
     */
    public Rectangle getDirectEditBounds() {
        // first validate myself
        if (!this.isValid()) {
            // revalidate marks this figure and its ancestors invalid, then the label's grandparent
            // is validated at once, so the returned text bounds reflect the current layout without
            // waiting for the next update cycle.
            this.revalidate();
            this.getLabelFigure().getParent().getParent().validate();
        }
        return this.getLabelFigure().getTextBounds();
    }

    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);

        if (highlight) {
            if (highlightColor != null) {
                graphics.setBackgroundColor(highlightColor);
            }
            
            // Highlighting fills two 5-pixel rounded bars inside the bounds cropped by 25 on each
            // side. For example, bounds (0,0,100,80) give a frame of (25,25,50,30), with bars at x
            // 25 and x 70, each 5 wide and 30 high.
            Rectangle frameRect = getBounds().getCropped(new Insets(25));
            int thickness = 5;
                        
            // left line
            int newX = frameRect.getTopRight().x - thickness;
            // The second bar's x was computed from the full frame width first, because this line
            // narrows the frame to the bar width.
            frameRect.setSize(thickness, frameRect.height);
            graphics.fillRoundRectangle(frameRect, thickness/2, thickness/2);                       
            
            // right line
            frameRect.x = newX;
            graphics.fillRoundRectangle(frameRect, thickness/2, thickness/2);
        }
    }
    
    /**
     * Both setters repaint so the change shows at once; paintFigure reads the fields on each
     * paint.
     */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
        repaint();
    }  
    
    public void setHighlightColor(Color highlightColor) {
        this.highlightColor = highlightColor;
        repaint();
    }
}
