package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.edit.figures.ProblemFigure;
import com.dralelor.studio.vpm.editor.edit.figures.ProblemFigureTooltip;
import com.dralelor.studio.vpm.editor.edit.policies.ProblemSelectionEditPolicy;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.events.KeyEvent;

/**
 * An edit part implementation for {@link BeehiveElementProblemModel} based figures.
 * <p>The created figure is implemented by {@link ProblemFigure}.</p>
 * 
 */
public class BeehiveElementProblemEditPart extends AbstractPipelineEditorEditPart implements IKeyHandlingEditPart
{
	/**
	 * One locator is reused for every refresh; it reads the parent figure's bounds each time it
	 * relocates.
	 */
	private Locator locator = new ElementProblemFigureLocator();
	
	/**
	 * Constructor.
	 * 
	 * <p>The passed {@link BeehiveElementProblemModel} has to return
	 * a not empty array on the call to {@link BeehiveElementProblemModel#getProblems()}.
	 * Otherwise this edit part won't be displayed on the diagram.</p>
	 * 
	 * @param elementProblemModel the element problem model to edit
	 */
	public BeehiveElementProblemEditPart(BeehiveElementProblemModel elementProblemModel)
	{
		super(elementProblemModel);
	}
	
	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure()
	{
		return new ProblemFigure();
	}
	
	/**
	 * @see org.eclipse.gef.editpolicies.LayoutEditPolicy
	 */
	protected void createEditPolicies()
	{
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new ProblemSelectionEditPolicy());
	}
	
	/**
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#getModel()
	 */
	public BeehiveElementProblemModel getProblemModel()
	{
		return (BeehiveElementProblemModel) getModel();
	}
	
	/**
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#refreshVisuals()
	 */
	protected void refreshVisuals()
	{
		try
		{
			BeehiveElementProblemModel problemModel = getProblemModel();
			BeehiveElementProblemModel.Problem[] problems = problemModel.getProblems();

			ProblemFigure problemFigure = (ProblemFigure) getFigure();
			
			// getProblems sorts by severity with the highest first, so problems[0] decides the
			// severity and fixed state shown.
			if (problems.length > 0)
			{
				// TODO: how to make a "nice" warning/problem summary w/o creating to much unnecessary noise
				problemFigure.setSeverity(problems[0].getSeverity());
				problemFigure.setEnabled(true);
				problemFigure.setFixed(problems[0].isFixed());
				problemFigure.setToolTip(new ProblemFigureTooltip(problemModel));
				
				// relocate on every refresh so the figure follows the parent's figure
				((GraphicalEditPart) getParent()).setLayoutConstraint(getParent(), problemFigure, locator);
			}
			else
			{
				// With no problems the figure gets severity -1, is disabled and loses its tooltip.
				// It stays in the parent, and its layout constraint is not updated.
				problemFigure.setSeverity(-1);
				problemFigure.setEnabled(false);
				problemFigure.setToolTip(null);
			}
		}
		catch (CoreException ex)
		{
			// A failed problem lookup is logged and the figure keeps its previous state;
			// super.refreshVisuals still runs.
			VPMPlugin.log(ex);
		}
		
		super.refreshVisuals();
	}
	
	/**
	 * 
	 * @see com.dralelor.studio.vpm.editor.edit.IKeyHandlingEditPart#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public boolean keyReleased(KeyEvent event)
	{
		// Both key methods return false, so no key event is reported as handled.
		return false;
	}
	
	/**
	 * 
	 * @see com.dralelor.studio.vpm.editor.edit.IKeyHandlingEditPart#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public boolean keyPressed(KeyEvent event)
	{
		return false;
	}
	
	/**
	 * {@link Locator} implementation for the {@link GraphicalEditPart#setLayoutConstraint(EditPart,IFigure,Object)}
	 * call.
	 * 
	 */
	class ElementProblemFigureLocator implements Locator
	{
		public void relocate(IFigure figure)
		{
			IFigure figureParent = ((GraphicalEditPart) getParent()).getFigure();

			// Puts the figure's top-left corner at the parent figure's center, at its preferred
			// size. Example: parent bounds (10, 20, 100, 40) give origin (60, 40).
			figure.setBounds(new Rectangle(figureParent.getBounds().getCenter(), figure.getPreferredSize()));
		}
	}
}
