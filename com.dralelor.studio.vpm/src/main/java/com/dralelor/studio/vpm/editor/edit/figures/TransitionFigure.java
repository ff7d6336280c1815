/*
 * Draws a pipeline transition as a one-pixel polyline ending in a triangular arrowhead, and on
 * each validate brings its decorations in line with the model transition. A transaction-control
 * value picks an icon placed at the first segment's midpoint. A named source anchor on a
 * multi-output node adds a text label placed by a source-label locator. Both children are created,
 * swapped or removed in validate before the superclass lays them out.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.IMultipleOutputNode;
import com.dralelor.studio.vpm.VPMImages;
import com.dralelor.studio.vpm.editor.edit.TransitionEditPart;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.swt.graphics.Image;

public class TransitionFigure extends PolylineConnection {
	private TransitionEditPart transitionEditPart;
	/**
	 * Starts as "" so a transition with no transaction control adds no icon on its first validate.
	 */
	private String currentTransactionType="";
	private IFigure currentImageFigure=null;
	private ConnectionLocator transactionTypeFigureLocator=null;
	private Label sourceLabel=null;
	private ConnectionLocator sourceLabelLocator=null;
	/**
	 * Null and "" map to no image, so a transition without transaction control gets no decorator.
	 */
	private static Map TRANSACTION_TYPE_IMAGES=new HashMap(6);
	private static Map TRANSACTION_TYPE_TOOLTIPS=new HashMap(4);
	static{
		TRANSACTION_TYPE_IMAGES.put(null, null);
		TRANSACTION_TYPE_IMAGES.put("", null);
		TRANSACTION_TYPE_IMAGES.put("begin", VPMImages.get("transitions/decorators/top-down/", "TransitionBegin.gif"));
		TRANSACTION_TYPE_TOOLTIPS.put("begin","Begin Transaction");
		TRANSACTION_TYPE_IMAGES.put("commit", VPMImages.get("transitions/decorators/bottom-up/", "TransitionCommit.gif"));		
		TRANSACTION_TYPE_TOOLTIPS.put("commit","Commit Transaction");
		TRANSACTION_TYPE_IMAGES.put("savepoint", VPMImages.get("transitions/decorators/bottom-up/", "TransitionSavepoint.gif"));
		TRANSACTION_TYPE_TOOLTIPS.put("savepoint","Set Transaction Save Point");
		TRANSACTION_TYPE_IMAGES.put("rollback", VPMImages.get("transitions/decorators/bottom-up/", "TransitionRollback.gif"));		
		TRANSACTION_TYPE_TOOLTIPS.put("rollback","Roll Back Transaction");
	}
	public TransitionFigure(TransitionEditPart transitionEditPart) {
		this.transitionEditPart = transitionEditPart;

		setSourceDecoration(null);
		PolygonDecoration decoration = new PolygonDecoration();
		decoration.setTemplate(PolygonDecoration.TRIANGLE_TIP);
		setTargetDecoration(decoration);
		setLineWidth(getTransitionLineWidth());
	}

	public void validate() {
		if (transitionEditPart.isValid()) {
			// The tooltip is rebuilt only while the figure is invalid; super.validate at the end
			// marks it valid again.
			if (!isValid())
				setToolTipText(AdapterTool.getDescription(getTransition()));
				
			String newTransactionControl=getTransition().getDTransition().getTransactionControl();
			// A null value becomes "" so the equals comparison below works and the "" image entry
			// is found.
			if (newTransactionControl==null){
				newTransactionControl="";
			}
			if(! currentTransactionType.equals(newTransactionControl)){				
				currentTransactionType=newTransactionControl;
				// A value that is not in the map also gives a null image, so the old icon is
				// removed and no new one is added.
				Image image=(Image)TRANSACTION_TYPE_IMAGES.get(newTransactionControl);							
				if(currentImageFigure!=null){
					remove(currentImageFigure);
					currentImageFigure=null;
				}
				if(image!=null){					
					ImageFigure imageFigure = new ImageFigure(image);
					imageFigure.setToolTip(new Label((String) TRANSACTION_TYPE_TOOLTIPS.get(newTransactionControl)));
					//Icon should be added before the ArrowHead
					add(imageFigure,0);
					if(transactionTypeFigureLocator==null){
						// Built once and reused; segment index 0 puts the icon at the midpoint of
						// the first segment.
						transactionTypeFigureLocator=new MidpointLocator(this,0);	
					}
					
					getLayoutManager().setConstraint(imageFigure, transactionTypeFigureLocator);
					currentImageFigure=imageFigure;
				}
				
			}
			// The label is shown only for a source anchor name other than "next" (any case) that
			// starts from a multi-output node; in every other case the else branch removes it.
			if(getTransition().getSourceAnchorName()!=null 
					&& ! getTransition().getSourceAnchorName().equalsIgnoreCase("next") 
					&& getTransition().getFromNode() instanceof IMultipleOutputNode ){				

				if(sourceLabel==null){
					int preferredControlSize=16;//Standard Icon Size
					// The offset is the icon's preferred height but never less than 16: no icon
					// gives 16, a 12-pixel icon gives 16, a 20-pixel icon gives 20. It is fixed
					// when the label is first created.
					int decoratorOffset= currentImageFigure==null ? 0 : ( currentImageFigure.getPreferredSize()==null ? preferredControlSize: currentImageFigure.getPreferredSize().height) ;
					if(decoratorOffset <preferredControlSize){
						decoratorOffset=preferredControlSize;
					}
					sourceLabel=new TransitionSourceLabel();
					add(sourceLabel);
					sourceLabelLocator=new TransitionSourceLabelLocator(this,decoratorOffset);
					getLayoutManager().setConstraint(sourceLabel, sourceLabelLocator);	
				}						
				// Runs on every validate, so renaming the anchor updates an existing label without
				// recreating it.
				sourceLabel.setText(getTransition().getSourceAnchorName());

			}
			else{
				if(sourceLabel!=null){
					remove(sourceLabel);
					sourceLabelLocator=null;
					sourceLabel=null;
				}				
			}

		}


		// Lays out the icon and label using the locator constraints set above.
		super.validate();
	}	


	public TransitionEditPart getTransitionEditPart() {
		return transitionEditPart;
	}

	public CartridgePipelineTransition getTransition() {
		return transitionEditPart.getTransition();
	}

	private ToolTipFigure toolTipLabel = null;

	public void setToolTipText(String tooltipText) {
		// Null or empty text clears the tooltip; any other text reuses one ToolTipFigure for the
		// life of this figure.
		if(tooltipText == null || tooltipText.length() == 0) {
			setToolTip(null);
		} else {
			if(toolTipLabel == null) {
				toolTipLabel = new ToolTipFigure();
			}
			toolTipLabel.setText(tooltipText);
			setToolTip(toolTipLabel);			
		}		
		
	}
	public static int getTransitionLineWidth(){
		return 1;
	}

}
