/*
 * Controls how a pipeline node looks and moves while selected or dragged, with no resize handles.
 * A drag shows a dotted gray outline that follows the move delta and never reaches negative
 * coordinates. Move and clone gestures are both repackaged as a MovePipelineNodeRequest and
 * answered by the parent edit part. When the hover-feedback preference is on, hover and selection
 * requests draw small filled triangles in the node's four corners, using a lazily created figure
 * that erase and deactivate remove. The preference value lives in one static field shared by all
 * instances and kept current by a preference store listener.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.studio.vpm.editor.edit.PipelineEditorRootEditPart;
import com.dralelor.studio.vpm.editor.edit.requests.MovePipelineNodeRequest;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.handles.MoveHandle;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;

public class PipelineNodeNonResizableEditPolicy extends NonResizableEditPolicy {
	/**
	 * This flag is shared by every instance, written by the preference listener and read in
	 * showTargetFeedback.
	 */
	static boolean provideHoverFeedback = false;

	static {
		// This runs once when the class loads. The listener refreshes the flag whenever that key
		// changes, and the read below sets the value used until then.
		VPMPreferences.getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if ("com.dralelor.studio.vpm.preferences.hoverFeedback".equals(event.getProperty())) {
					provideHoverFeedback = VPMPreferences.getPreferenceStore().getBoolean(
							"com.dralelor.studio.vpm.preferences.hoverFeedback");
				}
			}
		});
		provideHoverFeedback = VPMPreferences.getPreferenceStore().getBoolean(
				"com.dralelor.studio.vpm.preferences.hoverFeedback");
	}

	@Override
	protected IFigure createDragSourceFeedbackFigure() {
		// The outline takes a copy of the host bounds so the host's own rectangle is never
		// changed. addFeedback puts it on the feedback layer, where showChangeBoundsFeedback moves
		// it.
		RectangleFigure r = new RectangleFigure();
		r.setLineStyle(org.eclipse.swt.SWT.LINE_DOT);
		r.setForegroundColor(ColorConstants.gray);
		r.setBounds(getHostFigure().getBounds().getCopy());
		r.setFill(false);
		r.setOpaque(false);
		addFeedback(r);
		return r;
	}

	@Override
	protected void showChangeBoundsFeedback(ChangeBoundsRequest request) {
		IFigure feedback = getDragSourceFeedbackFigure();

		// The steps are: copy the host bounds, convert them to absolute, shift by the move delta,
		// convert into feedback coordinates, then clamp. For example, a node at x=10 dragged by
		// -30 reaches x=-20 and is clamped to 0, given no zoom or scroll offset. The size delta is
		// ignored, so the outline keeps the node's size.
		Rectangle rect = getHostFigure().getBounds().getCopy();
		getHostFigure().translateToAbsolute(rect);

		rect.translate(request.getMoveDelta());
		feedback.translateToRelative(rect);

		// ensure that negative coordinates are not possible
		if (rect.x < 0)
			rect.x = 0;
		if (rect.y < 0)
			rect.y = 0;

		feedback.setBounds(rect);
	}

	@Override
	protected List createSelectionHandles() {
		List<IFigure> list = new ArrayList<IFigure>();

		// A single move handle is the only handle, so the node can be dragged but not resized. Its
		// border is a 2-pixel line in the root's selection color plus a 2-pixel margin.
		IFigure figure = new MoveHandle((GraphicalEditPart) getHost());
		figure.setBorder(new CompoundBorder(new LineBorder(getPipelineEditorRootEditPart()
				.getSelectionColor(), 2), new MarginBorder(2)));
		list.add(figure);

		return list;
	}

	protected PipelineEditorRootEditPart getPipelineEditorRootEditPart() {
		return ((PipelineEditorRootEditPart) getHost().getRoot());
	}

	@Override
	protected Command getMoveCommand(ChangeBoundsRequest req) {
		// The host alone becomes the request's edit parts, and every part in the original drag
		// goes into the other edit parts. The parent edit part then builds the actual command, and
		// a null from it blocks the move.
		MovePipelineNodeRequest movePipelineNodeReq = new MovePipelineNodeRequest("move children");
		movePipelineNodeReq.setEditParts(getHost());
		movePipelineNodeReq.setOtherEditParts(req.getEditParts());
		movePipelineNodeReq.setMoveDelta(req.getMoveDelta());
		movePipelineNodeReq.setSizeDelta(req.getSizeDelta());
		movePipelineNodeReq.setLocation(req.getLocation());
		return getHost().getParent().getCommand(movePipelineNodeReq);
	}

	/**
	 * This builds the same MovePipelineNodeRequest as getMoveCommand. In this class it is reached
	 * only through getCommand.
	 */
	protected Command getCloneCommand(ChangeBoundsRequest req) {
		MovePipelineNodeRequest movePipelineNodeReq = new MovePipelineNodeRequest("move children");
		movePipelineNodeReq.setEditParts(getHost());
		movePipelineNodeReq.setOtherEditParts(req.getEditParts());
		movePipelineNodeReq.setMoveDelta(req.getMoveDelta());
		movePipelineNodeReq.setSizeDelta(req.getSizeDelta());
		movePipelineNodeReq.setLocation(req.getLocation());
		return getHost().getParent().getCommand(movePipelineNodeReq);
	}

	@Override
	public Command getCommand(Request request) {
		// Clone requests are caught here and cast to ChangeBoundsRequest. Every other type takes
		// the superclass path, which handles moves through getMoveCommand.
		if (RequestConstants.REQ_CLONE.equals(request.getType())) {
			return getCloneCommand((ChangeBoundsRequest) request);
		} else
			return super.getCommand(request);
	}

	@Override
	public void showTargetFeedback(Request request) {
		// Corner feedback is shown only while the preference is on, and only for hover or
		// selection requests. Otherwise the superclass feedback runs.
		if (provideHoverFeedback
				&& (RequestConstants.REQ_SELECTION_HOVER.equals(request.getType()) || RequestConstants.REQ_SELECTION
						.equals(request.getType())))
			showSelectionTargetFeedback(request);
		else
			super.showTargetFeedback(request);

	}

	@Override
	public void eraseTargetFeedback(Request request) {
		// Erasing does not check the preference, so feedback shown before the preference was
		// turned off is still cleared. The erase does nothing when no figure exists, and the
		// superclass erase always runs too.
		if (RequestConstants.REQ_SELECTION_HOVER.equals(request.getType())
				|| RequestConstants.REQ_SELECTION.equals(request.getType()))
			eraseSelectionTargetFeedback();
		super.eraseTargetFeedback(request);
	}

	@Override
	public void deactivate() {
		// Any corner feedback still on the feedback layer is cleared before the policy
		// deactivates.
		if (selectionTargetFeedback != null)
			eraseSelectionTargetFeedback();
		super.deactivate();
	}

	/**
	 * This is the lazily created corner feedback figure, and it is null whenever no corner
	 * feedback is shown.
	 */
	private IFigure selectionTargetFeedback;

	protected void showSelectionTargetFeedback(Request request) {
		IFigure feedback = getSelectionTargetFeedbackFigure();
		// PrecisionRectangle keeps fractional coordinates through both translations, so the marks
		// line up with the host under zoom.
		PrecisionRectangle rect = new PrecisionRectangle(getHostFigure().getBounds());
		getHostFigure().translateToAbsolute(rect);
		feedback.translateToRelative(rect);
		feedback.setBounds(rect);
	}

	protected void eraseSelectionTargetFeedback() {
		if (selectionTargetFeedback != null)
			removeFeedback(selectionTargetFeedback);
		// Resetting to null makes the next show build a fresh figure and add it again.
		selectionTargetFeedback = null;
	}

	protected IFigure createSelectionTargetFeedbackFigure() {
		IFigure feedbackFigure = new Figure();
		feedbackFigure.setBorder(new CornerTriangleBorder());
		feedbackFigure.setBounds(getHostFigure().getBounds().getCopy());
		addFeedback(feedbackFigure);
		return feedbackFigure;
	}

	protected IFigure getSelectionTargetFeedbackFigure() {
		if (selectionTargetFeedback == null)
			selectionTargetFeedback = createSelectionTargetFeedbackFigure();
		return selectionTargetFeedback;
	}

	/**
	 * This is a non-static inner class because its colors come from the enclosing policy's root
	 * edit part. The one-pixel insets leave room at the figure edge where the corners are painted.
	 */
	public final class CornerTriangleBorder extends AbstractBorder {
		@Override
        public boolean isOpaque() {
			return true;
		}

		@Override
        public Insets getInsets(IFigure figure) {
			return new Insets(1);
		}

		@Override
        public void paint(IFigure figure, Graphics graphics, Insets insets) {
			// Draws four right triangles, one per corner, with legs of triangleSize pixels, each
			// filled and then outlined.
			final int triangleSize = 7;
			final int lineWidth = 1;
			Rectangle paintRectangle = new Rectangle();
			paintRectangle.setBounds(getPaintRectangle(figure, insets));
			// Width and height lose one pixel so the right and bottom points land on the last
			// pixel inside the figure, and the shrink by lineWidth / 2 is 0 for a 1-pixel line.
			// For example, a 50x30 paint rectangle at 0,0 becomes 49x29. That gives a top-left
			// triangle (0,0),(0,7),(7,0) and a bottom-right triangle (49,29),(42,29),(49,22).
			paintRectangle.width--;
			paintRectangle.height--;
			paintRectangle.shrink(lineWidth / 2, lineWidth / 2);
			graphics.setLineWidth(lineWidth);

			PointList points = new PointList();
			points.addPoint(paintRectangle.getTopLeft());
			points.addPoint(new Point(paintRectangle.x, paintRectangle.y + triangleSize));
			points.addPoint(new Point(paintRectangle.x + triangleSize, paintRectangle.y));
			graphics.setBackgroundColor(getFillColor());
			graphics.fillPolygon(points);
			graphics.setForegroundColor(getBorderColor());
			graphics.drawPolygon(points);

			points = new PointList();
			points.addPoint(paintRectangle.getBottomLeft());
			points.addPoint(new Point(paintRectangle.x + triangleSize, paintRectangle.y + paintRectangle.height));
			points.addPoint(new Point(paintRectangle.x, paintRectangle.y + paintRectangle.height - triangleSize));
			graphics.setBackgroundColor(getFillColor());
			graphics.fillPolygon(points);
			graphics.setForegroundColor(getBorderColor());
			graphics.drawPolygon(points);

			points = new PointList();
			points.addPoint(paintRectangle.getTopRight());
			points.addPoint(new Point(paintRectangle.x + paintRectangle.width - triangleSize, paintRectangle.y));
			points.addPoint(new Point(paintRectangle.x + paintRectangle.width, paintRectangle.y + triangleSize));
			graphics.setBackgroundColor(getFillColor());
			graphics.fillPolygon(points);
			graphics.setForegroundColor(getBorderColor());
			graphics.drawPolygon(points);

			points = new PointList();
			points.addPoint(paintRectangle.getBottomRight());
			points.addPoint(new Point(paintRectangle.x + paintRectangle.width - triangleSize, paintRectangle.y
					+ paintRectangle.height));
			points.addPoint(new Point(paintRectangle.x + paintRectangle.width, paintRectangle.y
					+ paintRectangle.height - triangleSize));
			graphics.setBackgroundColor(getFillColor());
			graphics.fillPolygon(points);
			graphics.setForegroundColor(getBorderColor());
			graphics.drawPolygon(points);
		}

		/**
		 * Border and fill both use the root edit part's selection color, so each triangle appears
		 * as one solid mark.
		 */
		protected Color getBorderColor() {
			return getPipelineEditorRootEditPart().getSelectionColor();
		}

		protected Color getFillColor() {
			return getPipelineEditorRootEditPart().getSelectionColor();
		}
	}
}
