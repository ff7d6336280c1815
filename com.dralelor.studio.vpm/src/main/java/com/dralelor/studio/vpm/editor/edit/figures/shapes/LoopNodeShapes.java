/*
 * Provides the loop node's fixed picture as one static array of shapes, handed out by a single
 * shared provider instance. getShapes ignores the bounds it is given and returns the same array on
 * every call, so size and position never change the geometry, which stays on a 50 by 50 grid of
 * x,y points. The array lists the filled polygon layers before the black outlines that trace them.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Implements the simple provider form, whose getShapes takes only bounds and no node, so every
 * loop node looks the same.
 */
public class LoopNodeShapes implements ISimpleShapeProvider {

	/**
	 * Shared instance that callers use instead of building a new provider; the class holds no
	 * per-instance state, so one object serves every loop node.
	 */
	public static ISimpleShapeProvider LOOP_NODE_SHAPES = new LoopNodeShapes();

	/**
	 * Each int array is flat x,y pairs, so {4,0,32,0,...} starts at (4,0), then (32,0). The twelve
	 * polygons are the same four frame segments in three colour layers (ORANGE_DARK, ORANGE_LIGHT,
	 * ORANGE). The polylines in BLACK trace those segments, and a path closes only where its last
	 * pair repeats its first.
	 */
	private static BeehiveShape[] V_SHAPES = {
		new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK),
				new int[] { 4, 0, 32, 0, 37, 5, 32, 10, 10, 10, 10, 18, 5, 13, 0, 18, 0, 4 }),
		new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 32, 0, 46, 0, 50, 4, 50, 32, 45, 37, 40, 32, 40, 10, 32, 10, 37,
				5 }),
		new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 40, 32, 45, 37, 50, 32, 50, 46, 46, 50, 18, 50, 13, 45, 18,
				40, 40, 40 }),
		new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 5, 13, 10, 18, 10, 40, 18, 40, 13, 45, 18, 50, 4, 50, 0, 46,
				0, 18 }),
		new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT),
				new int[] { 4, 0, 32, 0, 34, 5, 31, 8, 8, 8, 8, 13, 5, 10, 0, 18, 0, 4 }),
		new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 32, 0, 46, 0, 48, 5, 48, 31, 45, 34, 40, 32, 40, 8, 34, 8, 37, 5 }),
		new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT),
				new int[] { 40, 32, 45, 37, 50, 32, 48, 37, 48, 45, 45, 48, 19, 48, 13, 45, 18, 40, 40, 40 }),
		new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 5, 13, 8, 19, 8, 40, 15, 40, 10, 45, 13, 48, 5, 48, 0, 46, 0, 18 }),
		new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 2, 31, 2, 34, 5, 31, 8, 8, 8, 8, 13, 5, 10, 2, 13, 2, 5 }),
		new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 37, 2, 45, 2, 48, 5, 48, 31, 45, 34, 42, 31, 42, 8, 37, 8, 40, 5 }),
		new Polygon(FigureColors.getColor(FigureColors.ORANGE),
				new int[] { 42, 37, 45, 40, 48, 37, 48, 45, 45, 48, 19, 48, 16, 45, 19, 42, 42, 42 }),
		new Polygon(FigureColors.getColor(FigureColors.ORANGE),
				new int[] { 5, 16, 8, 19, 8, 42, 13, 42, 10, 45, 13, 48, 5, 48, 2, 45, 2, 19 }),

		new Polyline(FigureColors.getColor(FigureColors.BLACK),
				new int[] { 4, 0, 32, 0, 37, 5, 32, 10, 10, 10, 10, 18, 5, 13, 0, 18, 0, 4, 4, 0 }),
		new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 32, 0, 46, 0, 50, 4, 50, 32, 45, 37, 40, 32, 40, 10, 32, 10, 37,
				5 }),
		new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 40, 32, 45, 37, 50, 32, 50, 46, 46, 50, 18, 50, 13, 45, 18,
				40, 40, 40, 40, 32 }),
		new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 5, 13, 10, 18, 10, 40, 18, 40, 13, 45, 18, 50, 4, 50, 0, 46,
				0, 18, 5, 13 }),
	};

	@Override
	public BeehiveShape[] getShapes(Rectangle bounds) {
		// Returns the static array itself rather than a copy, so a caller that writes into it
		// changes the loop picture for every later call; bounds is not read.
		return V_SHAPES;
	}

}
