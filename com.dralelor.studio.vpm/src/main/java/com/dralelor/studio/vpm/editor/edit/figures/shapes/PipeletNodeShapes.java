/*
 * Chooses the picture for a pipelet node from the state of the pipelet it refers to. getShapes
 * picks a gray set for internal pipelets or a blue set otherwise, and may merge a cross over it
 * for deprecated or obsolete pipelets. It then decides from the pipelet's status flag or the
 * node's Transactional config property whether a star is wanted, and hands that flag, with the
 * shapes so far, to CommonShapes. All four sets are static arrays shared by every call.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeConfigProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

public class PipeletNodeShapes implements IPipelineNodeShapeProvider {

	public static PipeletNodeShapes PIPELET_NODE_SHAPES = new PipeletNodeShapes();

	/**
	 * Rounded 50 by 50 square in BLUE_DARK, BLUE_LIGHT and BLUE fills with a closed BLACK outline,
	 * used for pipelets that are not internal or are missing.
	 */
	private static BeehiveShape[] V_SHAPES_NORMAL = {
			new Polygon(FigureColors.getColor(FigureColors.BLUE_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 46, 46, 50, 4, 50, 0, 46, 0, 4 }),
			new Polygon(FigureColors.getColor(FigureColors.BLUE_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 45, 45, 48, 5, 48, 0, 46, 0, 4 }),
			new Polygon(FigureColors.getColor(FigureColors.BLUE), new int[] { 5, 2, 45, 2, 48, 5, 48, 45, 45, 48, 5, 48, 2, 45, 2, 5 }),
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 46, 46, 50, 4, 50, 0, 46, 0, 4, 4, 0 }), };

	/**
	 * Same geometry as V_SHAPES_NORMAL; only colours DARK_GRAY, LIGHT_GRAY and GRAY replace
	 * BLUE_DARK, BLUE_LIGHT and BLUE.
	 */
	private static BeehiveShape[] V_SHAPES_INTERNAL = {
			new Polygon(FigureColors.getColor(FigureColors.DARK_GRAY), new int[] { 4, 0, 46, 0, 50, 4, 50, 46, 46, 50, 4, 50, 0, 46, 0, 4 }),
			new Polygon(FigureColors.getColor(FigureColors.LIGHT_GRAY), new int[] { 4, 0, 46, 0, 48, 5, 48, 45, 45, 48, 5, 48, 0, 46, 0, 4 }),
			new Polygon(FigureColors.getColor(FigureColors.GRAY), new int[] { 5, 2, 45, 2, 48, 5, 48, 45, 45, 48, 5, 48, 2, 45, 2, 5 }),
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 46, 46, 50, 4, 50, 0, 46, 0, 4, 4, 0 }), };

	/**
	 * Two diagonals from corner to corner of the 50x50 box form a cross. The obsolete set uses the
	 * same cross in RED.
	 */
	private static BeehiveShape[] V_SHAPES_DEPRECATED = {
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 0, 50, 50 }),
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 50, 50, 0 }), };

	private static BeehiveShape[] V_SHAPES_OBSOLETE = {
			new Polyline(FigureColors.getColor(FigureColors.RED), new int[] { 0, 0, 50, 50 }),
			new Polyline(FigureColors.getColor(FigureColors.RED), new int[] { 0, 50, 50, 0 }), };

	@Override
	public BeehiveShape[] getShapes(Rectangle bounds, CartridgePipelineNode node) {

		BeehiveShape[] baseShape = null;

		// Cast without a check: node must be a CartridgePipelinePipeletNode, or a
		// ClassCastException is thrown before any shape is chosen.
		CartridgePipelinePipeletNode pipelinePipeletNode = (CartridgePipelinePipeletNode) node;
		CartridgePipelet pipelet = pipelinePipeletNode.getPipelet();
		// A node with no pipelet falls to the normal blue set, gets no cross, and can only get the
		// star from its config property.
		if (pipelet != null && pipelet.getDPipelet().isInternal()) {
			baseShape = V_SHAPES_INTERNAL;
		} else {
			baseShape = V_SHAPES_NORMAL;
		}

		// Deprecated is checked first, so a pipelet flagged both deprecated and obsolete gets only
		// the BLACK cross.
		if (pipelet != null && pipelet.getDPipelet().isDeprecated()) {
			baseShape = CommonShapes.getMergedShapes(baseShape, V_SHAPES_DEPRECATED);
		} else if (pipelet != null && pipelet.getDPipelet().isObsolete()) {
			baseShape = CommonShapes.getMergedShapes(baseShape, V_SHAPES_OBSOLETE);
		}

		boolean shouldDrawStar = false;

		// if it is known to be transactional by design then no reason to check
		// the configs
		if (pipelet != null && pipelinePipeletNode.getPipelet().hasPipeletStatus(CartridgePipelet.FLAG_TRANSACTION_REQUIRED)) {
			shouldDrawStar = true;
		} else {
			CartridgePipelineNodeConfigProperty transactionalProp = pipelinePipeletNode
					.getConfigProperty("Transactional");
			
			if (null != transactionalProp){
				String TransactionalPropVal = transactionalProp.getValue();
				// Trimmed, case-sensitive match: " true " sets the flag, but "TRUE" or "yes" leave
				// it false; a missing property or a null value also leaves it false.
				shouldDrawStar = TransactionalPropVal != null && TransactionalPropVal.trim().equals("true");
			}

		}

		// The cross is merged before this call, so the already merged set, not the bare base, goes
		// in with the star flag.
		return CommonShapes.getMergedShapes(baseShape, shouldDrawStar);
	}
}
