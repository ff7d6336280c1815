/*
 * Adds an editable Name property to the inherited stop-node properties. It reads the name from the
 * underlying stop node, showing null as empty, and writes it through the stop node so that its
 * change event fires.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DStopNode;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class CartridgePipelineStopNodePropertySourceAdapter extends
		CartridgePipelineNodePropertySourceAdapter {

	public CartridgePipelineStopNodePropertySourceAdapter(
			BeehiveElement describableElement) {
		super(describableElement);
	}
	
	protected List getPropertyDescriptorList() {
		List list = new ArrayList(super.getPropertyDescriptorList());
		list.add(new BeehivePropertyDescriptor("name",
				"Name", "Properties", null, null, false, "External name of the stop node"));
		return list;
	}
	
	public Object doGetPropertyValue(Object id) throws CoreException {
		if (id.equals("name")) {
			String name = ((DStopNode) getDNode()).getName();
			return name != null ? name : "";
		} else {
			return super.doGetPropertyValue(id);
		}
	}

	public void doSetPropertyValue(Object id, Object value) throws Exception {
		if (id.equals("name")) {
			((CartridgePipelineStopNode) getPipelineNode()).setStopNodeName((String) value);
			getDescribableElement().commit();
		} else {
			super.doSetPropertyValue(id, value);
		}
	}
}
