/*
 * Base for shapes drawn inside a fixed 51 by 51 model grid: it holds the bounds and the style
 * state (colors, line style and width, fill and border flags, orientation, direction) that
 * subclasses read when painting. Each subclass's paint first calls prepareGraphics, which copies
 * this state onto the Graphics and maps the bounds through the transform into device coordinates,
 * then draws into the returned rectangle.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes.types;

import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transform;
import org.eclipse.swt.graphics.Color;

public abstract class BeehiveShape {
	/**
	 * Every bounds value must lie inside this rectangle; setBounds ignores anything that reaches
	 * outside it.
	 */
	public static final Rectangle MAX_BOUNDS = new Rectangle( 0, 0, 51, 51 );
	private Rectangle bounds = MAX_BOUNDS;
	private Color foregroundColor = FigureColors.getColor( FigureColors.BLACK );
	private Color backgroundColor = FigureColors.getColor( FigureColors.ORANGE );
	private int lineStyle = Graphics.LINE_SOLID;
	private int lineWidth = 1;
	private boolean filled = true;
	private boolean hasBorder = true;
	private int orientation = 1;
	private int direction = 4;

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public Rectangle getBounds() {
		// Returns a copy, so resize, translated and scale can change the result without touching
		// the stored bounds.
		return bounds.getCopy();
	}

	/**
	 * This and the next two methods work on a copy and pass it to setBounds, so a change that
	 * would leave MAX_BOUNDS is dropped and the old bounds remain; for example (40,0,10,10)
	 * translated by 5 in x would span x 45 to 55 and is rejected.
	 */
	public void resize(int wDelta, int hDelta) {
		setBounds( getBounds().resize( wDelta, hDelta ) );
	}

	public void translated(int x, int y) {
		setBounds( getBounds().translate( x, y ) );
	}

	public void scale(double widthMult, double heightMult) {
		setBounds( getBounds().scale( widthMult, heightMult ) );
	}

	public boolean isFilled() {
		return filled;
	}

	public abstract void paint(Graphics graphics, Transform transform, double zoomPercentage);

	/**
	 * A null color is ignored here and in setForegroundColor, keeping the previous color.
	 */
	public void setBackgroundColor(Color background) {
		if ( background != null ) {
			backgroundColor = background;
		}
	}

	public void setBounds(Rectangle r) {
		// A rectangle is accepted only if clipping it to MAX_BOUNDS leaves it unchanged, meaning
		// it lies fully inside; null is ignored as well.
		if ( r != null && r.getIntersection( MAX_BOUNDS ).equals( r ) ) {
			bounds = r;
		}
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public boolean hasBorder() {
		return hasBorder;
	}

	public void setHasBorder(boolean hasBorder) {
		this.hasBorder = hasBorder;
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(Color foregroundColor) {
		if ( foregroundColor != null ) {
			this.foregroundColor = foregroundColor;
		}
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * Every paint must call this first: it pushes the colors, line style and width onto graphics
	 * and returns the bounds in device coordinates, built between the transformed bottom-left and
	 * top-right corners.
	 */
	protected Rectangle prepareGraphics(Graphics graphics, Transform transform, double zoomPercentage) {
		graphics.setBackgroundColor( backgroundColor );

		// Below one device pixel, for example width 1 at zoom 0.5, the default foreground color
		// BLACK is swapped for color DARK_GRAY. Any other color is kept.
		if ( lineWidth * zoomPercentage < 1.0 ) {
			double minLineWidth = 1.0;
			if ( foregroundColor == FigureColors.getColor( FigureColors.BLACK ) ) {
				graphics.setForegroundColor( FigureColors.getColor( FigureColors.DARK_GRAY ) );
			}
			else {
				graphics.setForegroundColor( foregroundColor );
			}
		}
		else {
			graphics.setForegroundColor( foregroundColor );
		}
		graphics.setLineStyle( lineStyle );
		// The line width is set unscaled; only the color choice above reacts to the zoom.
		graphics.setLineWidth( lineWidth );

		return new Rectangle( transform.getTransformed( bounds.getBottomLeft() ), transform.getTransformed( bounds
				.getTopRight() ) );
	}

	/**
	 * Transforms the vector (value, 0) and the origin and takes their distance, so the translation
	 * cancels out and only the scaled length remains, truncated to int; value 5 under a scale of
	 * 1.5 gives 7.
	 */
	protected int getScaled(int value, Transform transform) {
		return (int) transform.getTransformed( new Point( value, 0 ) ).getDistance( transform.getTransformed( new Point() ) );
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Gradient treats orientation 1 as a vertical gradient and any other value as horizontal.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * @return the direction
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * @return the orientation
	 */
	public int getOrientation() {
		return orientation;
	}

}
