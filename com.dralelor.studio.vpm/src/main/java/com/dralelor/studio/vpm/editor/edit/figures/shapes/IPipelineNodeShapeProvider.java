/*
 * Shape provider contract whose result may depend on the pipeline node being drawn as well as its
 * bounds.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;

import org.eclipse.draw2d.geometry.Rectangle;

public interface IPipelineNodeShapeProvider extends IShapeProvider {
	
	public BeehiveShape[] getShapes(Rectangle bounds, CartridgePipelineNode node);

}
