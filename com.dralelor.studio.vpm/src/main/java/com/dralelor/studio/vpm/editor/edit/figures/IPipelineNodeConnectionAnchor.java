/*
 * Draw2d connection anchor that also gives access to the figure drawing it and to its connection
 * description.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;

import org.eclipse.draw2d.ConnectionAnchor;

public interface IPipelineNodeConnectionAnchor  extends ConnectionAnchor {
    public IPipelineConnectionAnchorFigure getPipelineConnectionAnchorFigure();
    public ConnectionAnchorDescription getConnectionDescription();
}
