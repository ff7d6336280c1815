package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.PlaceholderNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.PlaceHolderNodeShapes;

/**
 * A placeholder figure can be used as container for GEF connection editing in
 * VPM.
 * 
 */
public class PlaceHolderFigure extends PipelineNodeFigureContainer {

    /**
     * Constructor
     * 
     * @param editPart the edit part to retrieve data from
     */
    public PlaceHolderFigure(PlaceholderNodeEditPart editPart) {
        // A null edit part is rejected by the superclass.
        super(editPart); 
    }
    



    /* (non-Javadoc)
     * @see com.dralelor.studio.vpm.editor.edit.figures.PipelineNodeFigureContainer#createPipelineNodeFigure()
     */
    public IPipelineNodeFigure createPipelineNodeFigure() {
        // Returns a new figure on each call. The container calls this once, when the node figure
        // is first built.
        return new ShapedPipelineNodeFigure(PlaceHolderNodeShapes.PLACE_HOLDER_NODE_SHAPES);
    }
}
