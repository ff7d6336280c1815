/*
 * Decision-node figure container that only supplies the decision node shape set for its inner
 * figure; all other behaviour comes from the shared container base.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.DecisionNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.DecisionNodeShapes;

public class DecisionNodeFigure extends PipelineNodeFigureContainer {

    public DecisionNodeFigure(DecisionNodeEditPart nodePart) {
        super(nodePart);
    }
    
    public IPipelineNodeFigure createPipelineNodeFigure() {
        return new ShapedPipelineNodeFigure(DecisionNodeShapes.DECISION_NODE_SHAPES);
    }
}
