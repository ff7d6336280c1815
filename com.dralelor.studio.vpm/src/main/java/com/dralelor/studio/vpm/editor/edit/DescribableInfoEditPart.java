/*
 * Shows a DescribableInfo as an InfoRootFigure laid over the label of the parent node's figure.
 * Each refreshVisuals registers InfoLocator as the figure's constraint in the parent. The locator
 * copies the label's bounds and font, caps the size when expanded, and hides the label so that
 * only this figure shows in its place.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.vpm.editor.edit.figures.IPipelineNodeFigureContainer;
import com.dralelor.studio.vpm.editor.edit.figures.InfoRootFigure;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;

public class DescribableInfoEditPart extends WorkbenchAdapterInfoElementEditPart
{
	private Locator locator = new InfoLocator();
	
	public DescribableInfoEditPart(DescribableInfo info)
	{
		super(info);
	}
	
	/**
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure()
	{
		return new InfoRootFigure();
	}
	
	/**
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#doGetModelChildren()
	 */
	protected List doGetModelChildren()
	{
		return ((DescribableInfo) getModel()).getInfoElements();
	}
	
	/**
	 * 
	 * @see com.dralelor.studio.vpm.editor.edit.WorkbenchAdapterInfoElementEditPart#getAdaptingElement()
	 */
	protected Object getAdaptingElement()
	{
		return ((DescribableInfo) getModel()).getDescribable();
	}
	
	/**
	 * 
	 * @see com.dralelor.studio.vpm.editor.edit.WorkbenchAdapterInfoElementEditPart#refreshVisuals()
	 */
	protected void refreshVisuals()
	{
		((GraphicalEditPart) getParent()).setLayoutConstraint(getParent(), getFigure(), locator);
		
		// The constraint is registered before the inherited refresh on every call, so the figure
		// keeps following the parent's label.
		super.refreshVisuals();
	}
	
	class InfoLocator implements Locator
	{
		public void relocate(IFigure target)
		{
			IFigure parentFigure = ((GraphicalEditPart) getParent()).getFigure();
			
			// When the parent figure offers no label, the figure is not positioned at all.
			if (parentFigure instanceof IPipelineNodeFigureContainer)
			{
				Label labelFigure = ((IPipelineNodeFigureContainer) parentFigure).getLabelFigure();
				Rectangle bounds = labelFigure.getBounds().getCopy();
				
				/*
				 * TODO: For now we hardcode the maximum size of the figure wb truncated text is
				 *       shown as a tooltip on figure. 
				 */
				if (isExpanded())
				{
					// E.g. a label 150 wide gives a cap of 500x300, and a preferred size of 620x80
					// becomes 500x80 at the label's position; a label 250 wide gives a cap of
					// 250x300, and a preferred size of 400x40 becomes 250x40.
					Dimension accepted = new Dimension(500, 300);
					
					if (200 < bounds.width)
						accepted.width = bounds.width;
					
					bounds.setSize(accepted.getIntersected(getFigure().getPreferredSize()));
				}
				
				if (labelFigure.isTextTruncated())
					getFigure()
						.setToolTip(new Label(labelFigure.getText()));

				getFigure().setFont(labelFigure.getFont());
				getFigure().setBounds(bounds);
				labelFigure.setVisible(false);
			}
		}
	}
}
