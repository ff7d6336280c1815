/*
 * Boxed, opaque dark-gray label naming a transition's source anchor, with a tooltip that repeats
 * that name next to an icon.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.VPMImages;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;

public class TransitionSourceLabel extends Label {
	/**
	 * Created lazily by getToolTip; until then setText has no tooltip to update.
	 */
	private Label toolTipLabel=null;

	public TransitionSourceLabel() {
		super();
	    setForegroundColor(ColorConstants.darkGray);
		// MarginBorder takes top, left, bottom, right, so the text gets 1 pixel above and below
		// and 5 at the sides inside the line.
		setBorder(new CompoundBorder(new LineBorder(), new MarginBorder(1,5,1,5)
				));
		setOpaque(true);
		
	}
	
	  protected void paintFigure(Graphics graphics){
		  super.paintFigure(graphics);
	  }


	  public void setText(String text){
		  // Keeps a tooltip that already exists showing the same text as the label.
		  if(toolTipLabel!=null){
			  toolTipLabel.setText(text);
		  }
		  super.setText(text);
	  }
	  
	  public IFigure getToolTip(){
		  if(toolTipLabel==null){
			  // Takes the label's text at the moment of creation; later changes reach it through
			  // setText.
			  toolTipLabel=  new Label(getText(), VPMImages.get("misc/icon16/","pipeline_end_node.gif"));

		  }
	    
	    return toolTipLabel;
	  }


}
