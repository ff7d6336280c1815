package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.studio.vpm.editor.edit.figures.ILabelFigure;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * An EditPolicy that implements basic editpart selection behaviour by filling
 * the background of editpart.
 */
public class TableSelectionEditPolicy extends SelectionEditPolicy {

	/**
	 * State saved by showSelection and restored by hideSelection. Only one state is held, so the
	 * two calls must alternate.
	 */
	Color oldForeground;
	Color oldBackground;
	boolean wasOpaque;
	
	/**
	 * Restores the colors and opacity the host's figure had before selection.
	 *
	 * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#hideSelection()
	 */
	@Override
	protected void hideSelection() {
		IFigure figure = getHostFigure();
		// Must choose the same figure as showSelection: the label area for label figures,
		// otherwise the host figure.
		if(figure instanceof ILabelFigure) {
			figure = ((ILabelFigure)figure).getLabelArea();
		}
		figure.setForegroundColor(oldForeground);
		figure.setBackgroundColor(oldBackground);
		figure.setOpaque(wasOpaque);
	}

	/**
	 * Paints the host's figure in the system's list selection colors.
	 *
	 * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#showSelection()
	 */
	@Override
	protected void showSelection() {
		IFigure figure = getHostFigure();
		if(figure instanceof ILabelFigure) {
			figure = ((ILabelFigure)figure).getLabelArea();
		}
		wasOpaque = figure.isOpaque();
		// Made opaque so that the selection background is actually painted.
		figure.setOpaque(true);
		oldForeground = figure.getForegroundColor();
		oldBackground = figure.getBackgroundColor();
		figure.setForegroundColor(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		figure.setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
	}

}
