/*
 * Lets a figure report the GEF edit part it belongs to.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.gef.EditPart;

public interface IFigureOfEditpart {
    
    public EditPart getEditPart();

}
