package com.dralelor.studio.vpm.editor.edit.policies;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.handles.ResizableHandleKit;

/**
 * Resize policy for grid nodes with its own selection handles and drag-source feedback: the
 * handles come from ResizableHandleKit's default set for the host, and the feedback is a dotted
 * gray unfilled outline.
 */
public class GridResizableEditPolicy extends ResizableEditPolicy {

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.ResizableEditPolicy#createSelectionHandles()
	 */
	protected List createSelectionHandles() {
		List list = new ArrayList();
		ResizableHandleKit.addHandles((GraphicalEditPart)getHost(), list);
		return list;
	}
	
	/**
	 * The outline starts at the host figure's current bounds and is added to the feedback layer
	 * before it is returned.
	 */
	protected IFigure createDragSourceFeedbackFigure() {
		RectangleFigure figure = new RectangleFigure();

		figure.setLineStyle(Graphics.LINE_DOT);
		figure.setForegroundColor(ColorConstants.gray);

		figure.setBounds(getHostFigure().getBounds().getCopy());
		figure.setFill(false);
		figure.setOpaque(false);

		addFeedback(figure);

		return figure;
	}
}
