/*
 * Shows a short-lived callout above a problem marker when the pointer hovers over it and one of
 * its problems can be resolved. Hover feedback scans the host's problems, and the first one that
 * is unfixed and has resolutions produces an orange polygon with an icon and a Quick Fix hint on
 * the feedback layer. The callout and the timer that closes it are held in two fields. Each
 * display first hides whatever is showing, so at most one callout and one pending timer exist per
 * policy. Either the end of the hover or the timer firing removes the callout.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.studio.vpm.VPMImages;
import com.dralelor.studio.vpm.editor.edit.BeehiveElementProblemEditPart;
import com.dralelor.studio.vpm.editor.edit.BeehiveElementProblemModel.Problem;
import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Polygon;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ProblemSelectionEditPolicy extends SelectionEditPolicy {
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#hideSelection()
	 */
	@Override
    protected void hideSelection() {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.SelectionEditPolicy#showSelection()
	 */
	@Override
    protected void showSelection() {
		
	}

	/**
	 * Only the first unfixed problem with resolutions is shown. If none qualifies, nothing is
	 * drawn, and a CoreException while reading the problems also leaves the hover without a
	 * callout. The host is cast without a check, so it must be a BeehiveElementProblemEditPart.
	 */
	@Override
    public void showTargetFeedback(Request request) {
		if(RequestConstants.REQ_SELECTION_HOVER.equals(request.getType()))
		{
			BeehiveElementProblemEditPart bepep = (BeehiveElementProblemEditPart) getHost();
			try {
				Problem [] problems = bepep.getProblemModel().getProblems();
				if(problems.length > 0)
				{
					for(int i = 0; i<problems.length; i++)
					{
						if(!problems[i].isFixed() && problems[i].hasResolutions())
						{
							displayQuickFixAvailablePopup(problems[i]);
							return;
						}
					}
				}
			} catch (CoreException e) {
			}
		}
		else
			super.showTargetFeedback(request);
	}
	
	private IFigure quickFixAvailableFigure = null;
	/**
	 * This holds the timer now scheduled to close the callout. The timer task compares against it
	 * by identity to tell the current timer from a replaced one.
	 */
	private Timer closer;
	/**
	 * Does nothing when neither a callout nor a timer exists. Cancelling the timer stops any close
	 * still pending.
	 */
	protected void hideQuickFixAvailablePopup()
	{
		if(quickFixAvailableFigure != null)
		{
			removeFeedback(quickFixAvailableFigure);
			quickFixAvailableFigure = null;
		}
		
		if(closer != null)
		{
			closer.cancel();
			closer = null;			
		}
		
	}
	protected void displayQuickFixAvailablePopup(Problem problem)
	{
		hideQuickFixAvailablePopup();
		quickFixAvailableFigure = new Polygon();
		addFeedback(quickFixAvailableFigure);
		// Error severity picks the error icon, and any other severity uses the warning icon.
		Image img = VPMImages.get("ovr/icon16/", 
				problem.getSeverity() == IMarker.SEVERITY_ERROR?"quickfix_error.gif":"quickfix_warning.gif");
		Label label = new Label("Quick Fix Available (Select + Ctrl+1)", img);
		quickFixAvailableFigure.add(label);
		Dimension size = label.getPreferredSize();
		Point topLeft = getHostFigure().getBounds().getTop();
		// The label's box is placed above the host's top-centre point, raised by twice the label
		// height minus 5 and moved 12 pixels left. With a 16-pixel label it sits 27 pixels up.
		topLeft.y -= 2*size.height - 5;
		topLeft.x -= 12;
		Rectangle rect = new Rectangle(topLeft, size);
		// Traces the box outline plus a pointer on the bottom edge between x+8 and x+15. The
		// pointer's tip hangs 10 pixels below at x+12, aimed down toward the node.
		PointList points = new PointList();
		points.addPoint(rect.getBottomLeft().getTranslated(12, 10));
		points.addPoint(rect.getBottomLeft().getTranslated(8, 0));
		points.addPoint(rect.getBottomLeft());
		points.addPoint(rect.getTopLeft());
		points.addPoint(rect.getTopRight());
		points.addPoint(rect.getBottomRight());
		points.addPoint(rect.getBottomLeft().getTranslated(15, 0));
		((Polygon)quickFixAvailableFigure).setPoints(points);
		quickFixAvailableFigure.setOpaque(false);
		quickFixAvailableFigure.setForegroundColor(FigureColors.getColor(FigureColors.ORANGE));
		quickFixAvailableFigure.setBackgroundColor(FigureColors.getColor(FigureColors.ORANGE_LIGHT));
		label.setBounds(rect);
		label.setForegroundColor(FigureColors.getColor(FigureColors.BLACK));

		// hide the popup again after two seconds
		final Timer timer = new Timer();
		closer = timer;
		closer.schedule(new TimerTask(){
			@Override
			public void run() {
				// A TimerTask runs on the timer's own thread, so the removal is moved onto the SWT
				// display thread. The identity check skips hiding when a newer callout has
				// replaced this timer.
				Display.getDefault().syncExec(new Runnable(){public void run(){
					if(closer == timer)
						hideQuickFixAvailablePopup();
				}});
			}}, 2000);
		
	}

	@Override
    public void eraseTargetFeedback(Request request) {
		// The end of a hover removes the callout and cancels its timer, and other requests go to
		// the superclass.
		if(RequestConstants.REQ_SELECTION_HOVER.equals(request.getType()))
		{
			hideQuickFixAvailablePopup();
		}
		else
			super.eraseTargetFeedback(request);
	}
}
