package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IAdaptsBeehiveElement;

/**
 * An interface for edit parts, that represent elements specified
 * in the beehive xml format.
 * 
 */
public interface IBeehiveElementEditPart extends IPipelineEditorEditPart, IAdaptsBeehiveElement
{
	BeehiveElement getBeehiveElement();
	
	/**
	 * True while the underlying element still exists, independent of whether the edit part is
	 * active.
	 */
	boolean isValid();
	
	// TODO: consider renaming to BeehiveProblemModel
	BeehiveElementProblemModel getElementProblemModel();
}
