/*
 * Keys for the editor's extra layers, added to GEF's standard layer constants, plus a lookup from
 * key to layer figure. The keys are separate Integer objects holding 0 to 8.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.LayerConstants;

public interface IEditorLayers  extends LayerConstants
{
    static final Object CONTENT_LAYER = new Integer(0);
    static final Object INFO_LAYER = new Integer(1);
    
    static final Object TEXT_NODE_LAYER = new Integer(2);
    static final Object TEXT_LAYER = new Integer(3);
    
    static final Object CONNECTION_TEXT_LAYER = new Integer(4);
    static final Object DESCRIPTION_A_TEXT_LAYER = new Integer(5);
    static final Object DESCRIPTION_B_TEXT_LAYER = new Integer(6);
    static final Object DESCRIPTION_C_TEXT_LAYER = new Integer(7);
    
    static final Object PROBLEM_ANNOTATION_LAYER = new Integer(8);

    public  IFigure getLayer(Object key);
}
