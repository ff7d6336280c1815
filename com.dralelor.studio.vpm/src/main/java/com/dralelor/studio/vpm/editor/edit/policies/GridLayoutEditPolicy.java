/*
 * Turns GEF create and move/resize requests into cell constraints of the host's GridLayout and
 * shows one translucent rectangle per affected cell area as drag feedback. The host's layout
 * container must be a GridFigure whose layout manager is a GridLayout, since both are cast. Pixel
 * rectangles from a request are brought back into container coordinates relative to the layout
 * origin and then divided into cells by the layout. The feedback shapes are built on first
 * display, reused while the drag goes on, and dropped when the feedback is erased.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.studio.vpm.editor.edit.figures.GridFigure;
import com.dralelor.studio.vpm.editor.edit.figures.IResizableNodeFigure;
import com.dralelor.studio.vpm.editor.edit.layout.GridLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.swt.SWT;

public abstract class GridLayoutEditPolicy extends XYLayoutEditPolicy {
	/**
	 * Paints the rectangle at alpha 100 out of 255 and restores the graphics alpha afterwards, so
	 * later painting is not left translucent.
	 */
	public static class GhostRectangleFigure extends RectangleFigure {
		@Override
		public void paint(Graphics graphics) {
			graphics.setAlpha(100);
			super.paint(graphics);
			graphics.setAlpha(255);
		}
	}

	private Shape[] dragTargetFeedbackArray = null;

	public final Object getConstraintFor(Point point) {
		return getGridLayout().getConstraintFor(point);
	}

	public final Object getConstraintFor(Rectangle rect) {
		return getGridLayout().getConstraintFor(rect);
	}

	/**
	 * Maps the child's current bounds through the request's move or resize in absolute
	 * coordinates, then back into the container's local space minus the layout origin, before
	 * snapping to cells. Resizable figures get a cell rectangle with a negative column or row
	 * clamped to 0; others get the cell under the rectangle's center, e.g. a center at (45, 30) on
	 * a 20x20 grid gives cell (2, 1).
	 */
	protected Object getConstraintFor(ChangeBoundsRequest request,
			GraphicalEditPart child) {

		Rectangle r = child.getFigure().getBounds().getCopy();
		child.getFigure().translateToAbsolute(r);

		r = request.getTransformedRectangle(r);
		getLayoutContainer().translateToRelative(r);
		getLayoutContainer().translateFromParent(r);
		r.translate(getLayoutOrigin().getNegated());

		Object result;
		if (child.getFigure() instanceof IResizableNodeFigure) {
			result = getConstraintFor(r);

			Rectangle constraint = (Rectangle) result;
			Point location = constraint.getLocation();
			if (location.x < 0) {
				location.x = 0;
			}
			if (location.y < 0) {
				location.y = 0;
			}
			constraint.setLocation(location);
		} else {
			result = getConstraintFor(r.getCenter());
		}

		return result;
	}

	/**
	 * The array is created only when none exists, so the count passed on the first call fixes its
	 * length until eraseLayoutTargetFeedback clears it. On the cocoa platform each shape is a
	 * light gray GhostRectangleFigure; elsewhere it is a RectangleFigure made ghostly by
	 * FigureUtilities.
	 */
	protected Shape[] getDragTargetFeedbackArray(int numberOfSelected) {
		if (dragTargetFeedbackArray == null) {
			dragTargetFeedbackArray = new Shape[numberOfSelected];

			Shape feedback;

			for (int i = 0; i < numberOfSelected; ++i) {
				if (SWT.getPlatform().equals("cocoa")) {
					feedback = new GhostRectangleFigure();
					feedback.setLineStyle(Graphics.LINE_SOLID);
					feedback.setBackgroundColor(ColorConstants.lightGray);
					feedback.setForegroundColor(ColorConstants.black);
				} else {
					feedback = new RectangleFigure();
					FigureUtilities.makeGhostShape(feedback);
					feedback.setLineStyle(Graphics.LINE_SOLID);
					feedback.setForegroundColor(ColorConstants.black);
				}

				addFeedback(feedback);
				dragTargetFeedbackArray[i] = feedback;
			}
		}

		return dragTargetFeedbackArray;
	}

	protected GridFigure getGridFigure() {
		return (GridFigure) getLayoutContainer();
	}

	protected GridLayout getGridLayout() {
		return (GridLayout) getGridFigure().getLayoutManager();
	}

	@Override
	protected void eraseLayoutTargetFeedback(Request request) {
		if (dragTargetFeedbackArray == null) {
			return;
		} else {
			for (int i = 0; i < dragTargetFeedbackArray.length; ++i) {
				removeFeedback(dragTargetFeedbackArray[i]);
			}

			// Clearing the field makes the next showLayoutTargetFeedback build and add fresh
			// shapes.
			dragTargetFeedbackArray = null;
		}

		super.eraseTargetFeedback(request);
	}

	@Override
	protected void showLayoutTargetFeedback(Request request) {
		List constraints = new ArrayList();
		if (request instanceof CreateRequest) {
			CreateRequest createRequest = (CreateRequest) request;
			Object constraint = getConstraintFor(createRequest);
			constraints.add(constraint);
		} else if (request instanceof ChangeBoundsRequest) {
			ChangeBoundsRequest changeRequest = (ChangeBoundsRequest) request;
			ListIterator iterator = changeRequest.getEditParts().listIterator();
			while (iterator.hasNext()) {
				constraints.add(getConstraintFor(changeRequest,
						(GraphicalEditPart) iterator.next()));
			}
		}

		if (!constraints.isEmpty()) {
			IFigure figure = getGridFigure();

			// walk up to the nearest scalable ancestor
			for (; (figure != null) && !(figure instanceof ScalableFigure); figure = figure.getParent()) {
			}
			
			GridLayout gridLayout = getGridLayout();
			Shape[] gridTargetFeedback = getDragTargetFeedbackArray(constraints.size());

			for (int i = 0; i < gridTargetFeedback.length; ++i) {
				Rectangle shadowBounds = gridLayout.getGridField(constraints.get(i));
				figure.translateToParent(shadowBounds);
				shadowBounds.translate(getLayoutOrigin().getNegated());

				gridTargetFeedback[i].setBounds(shadowBounds);
				gridTargetFeedback[i].setForegroundColor(getGridFigure().getGridColor());
			}
		} else {
			// With no constraints, as for a request of another type, any feedback already shown is
			// removed.
			eraseLayoutTargetFeedback(request);
		}
	}
}
