/*
 * Figure for a single connection anchor, linking back to its anchor and its node container. A
 * pluggable policy, whose format method receives the figure, is set through setCursorFactory.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.IFigure;

public interface IPipelineConnectionAnchorFigure  extends IFigure {
    
    public IPipelineNodeConnectionAnchor getPipelineNodeConnectionAnchor();
    
    public int getOrientedDirection();
    
    public IPipelineNodeFigureContainer getPipelineNodeFigureContainer();
    
    public void setCursorFactory(IConnectionAnchorPolicy cursorFactory);

    public interface IConnectionAnchorPolicy {
        public void format(IPipelineConnectionAnchorFigure anchorFigure);
    }
}
