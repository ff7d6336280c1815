/*
 * Call-node figure whose inner node figure is drawn with the action node shapes; anchor naming and
 * anchor filtering come unchanged from the call-node parent.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.ActionNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.ActionNodeShapes;

public class ActionNodeFigure extends CallNodeFigure {

    public ActionNodeFigure(ActionNodeEditPart nodePart) {
        super(nodePart);
    }
    
    @Override
    public IPipelineNodeFigure createPipelineNodeFigure() {
        return new ShapedPipelineNodeFigure(ActionNodeShapes.ACTION_NODE_SHAPES);
    }

}
