/*
 * Edit part for a free text node in the pipeline diagram. It has no children and can be edited in
 * place. Its figure's inner displayed figure is entered in the viewer's visual part map when the
 * figure is created, and removed again on deactivation, so that hits on that inner figure resolve
 * to this part. The refresh updates the shown text before the inherited visuals.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.vpm.editor.edit.directedit.TextNodeDirectEditManager;
import com.dralelor.studio.vpm.editor.edit.figures.TextNodeFigure;
import com.dralelor.studio.vpm.editor.edit.policies.TextNodeDirectEditPolicy;
import com.dralelor.studio.vpm.editor.edit.policies.TextNodeEditPolicy;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;

public class TextNodeEditPart extends PipelineNodeEditPart {
	
	public TextNodeEditPart(CartridgePipelineTextNode textNode) {
		super(textNode);
	}

	protected void createEditPolicies() {
		// The inherited policies are installed first, so the component policy set here replaces
		// any inherited one with the same role.
		super.createEditPolicies();
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new TextNodeEditPolicy());
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new TextNodeDirectEditPolicy());
	}

	public CartridgePipelineTextNode getTextNode() {
		return (CartridgePipelineTextNode) getPipelineNode();
	}
	
	protected IFigure createFigure() {
		TextNodeFigure figure = new TextNodeFigure(this);
		getViewer().getVisualPartMap().put(figure.getDisplayedFigure(), this);
		return figure;
	}
	
	protected void refreshVisuals() {
		((TextNodeFigure) getFigure()).updateText();
		super.refreshVisuals();
	}
	
	protected List getModelChildren() {
		return Collections.EMPTY_LIST;
	}
	
	public void deactivate() {
		TextNodeFigure figure = (TextNodeFigure) getFigure();
		// The map entry is removed before the figure is disposed and the part deactivated, so the
		// viewer can't map the inner figure back to a part that is gone.
		getViewer().getVisualPartMap().remove(figure.getDisplayedFigure());
		figure.dispose();
		super.deactivate();
	}
	
	protected void performDirectEdit() {
		new TextNodeDirectEditManager(this).show();
	}
}
