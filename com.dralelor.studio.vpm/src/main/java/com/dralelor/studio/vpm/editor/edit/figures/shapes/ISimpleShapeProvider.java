/*
 * Shape provider contract taking only bounds; the implementations here ignore them and return
 * fixed arrays.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;

import org.eclipse.draw2d.geometry.Rectangle;

public interface ISimpleShapeProvider extends IShapeProvider {
	
	public BeehiveShape[] getShapes(Rectangle bounds);

}
