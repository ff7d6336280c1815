/*
 * Contract for the outer figure of a pipeline node, which wraps an inner node figure and owns the
 * node's named connection anchors. Implementations create the inner figure through
 * createPipelineNodeFigure, map between anchor names and draw2d anchors for both source and target
 * ends, and find anchors by point. It also exposes orientation, tooltip text, main colour and
 * label.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.vpm.editor.edit.directedit.IDirectEditBounds;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Orientable;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;

public interface IPipelineNodeFigureContainer extends  Orientable, 
                                                      IFigureOfEditpart, 
                                                      IDirectEditBounds, 
                                                      IFigureContainer,
                                                      IAdaptable {

    public CartridgePipelineNode getPipelineNode ();
    
    public IPipelineNodeFigure getPipelineNodeFigure(); 
    public IPipelineNodeFigure createPipelineNodeFigure();
    
    public IPipelineNodeConnectionAnchor getConnectionAnchor(String connectionAnchorName);
    /**
     * When checkForNewName is true, an implementation may return a different name for a connection
     * being created; CallNodeFigure picks an unused end-node name.
     */
    public String getSourceConnectionAnchorName(ConnectionAnchor cAnchor, boolean checkForNewName);
    public String getTargetConnectionAnchorName(ConnectionAnchor cAnchor);
    
    public IPipelineNodeConnectionAnchor getSourceConnectionAnchorAt(Point p); 
    public List getSourceConnectionAnchors();
    public IPipelineNodeConnectionAnchor getTargetConnectionAnchorAt(Point p); 
    public List getTargetConnectionAnchors();
    
    public IPipelineNodeConnectionAnchor getConnectionAnchorAt(Point p); 
    
    public int getOrientation();
    
    public void setToolTipText(String value);
    public Color getMainColor();
    public Label getLabelFigure();
    

}
