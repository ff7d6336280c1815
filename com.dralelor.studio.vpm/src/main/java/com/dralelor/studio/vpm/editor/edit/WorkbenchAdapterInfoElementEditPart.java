/*
 * Info element edit part whose label text, image and children all come from the pipeline edit
 * part's label and content providers, applied to the adapting element. By default the adapting
 * element is the model itself.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.vpm.editor.edit.figures.ILabelFigure;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;

public class WorkbenchAdapterInfoElementEditPart extends InfoElementEditPart {

	public WorkbenchAdapterInfoElementEditPart(Object model) {
		super(model);
	}

	protected void refreshVisuals() {
		// The label is set directly from the providers; the inherited refreshVisuals isn't called.
		ILabelProvider labelProvider = getPipelineEditPart().getLabelProvider();
		((ILabelFigure) getFigure()).setLabelContent(labelProvider.getText(getAdaptingElement()), labelProvider.getImage(getAdaptingElement()));
	}

	protected Object getAdaptingElement() {
		return getModel();
	}
	
	protected List doGetModelChildren() {
		// A collapsed element has no children. An expanded one wraps the content provider's array
		// in a fixed-size list.
		if (isExpanded()) {
			return Arrays.asList(getPipelineEditPart().getContentProvider().getChildren(getAdaptingElement()));
		} else {
			return Collections.EMPTY_LIST;
		}
	}

}
