/*
 * Exposes a text node's description and size in the property sheet. The inherited Description
 * entry has its help text cleared, and two expert-filtered Location entries, Length and High, edit
 * the X and Y of the node size as non-negative integers. Reads return the chosen coordinate as a
 * string; writes build a new point that keeps the other coordinate, set it on the node and commit.
 * Both size ids are listed as UI-only and default to -1.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CartridgePipelineTextNodePropertySourceAdapter extends
		CartridgePipelineNodePropertySourceAdapter {

	public static final String PROP_ID_SIZE_X = "X_size";
	public static final String PROP_ID_SIZE_Y = "Y_size";

	public CartridgePipelineTextNodePropertySourceAdapter(
			BeehiveElement describableElement) {
		super(describableElement);
	}

	@Override
	protected List getPropertyDescriptorList() {
		List list = super.getPropertyDescriptorList();
		for (int i = 0; i < list.size(); i++) {
			PropertyDescriptor pd = (PropertyDescriptor) list.get(i);
			if (pd.getId().equals("Description"))
				pd.setDescription("");
		}

		BeehivePropertyDescriptor descriptor = new BeehivePropertyDescriptor(
				PROP_ID_SIZE_X, "Length", "Location",
				null, EXPERT_FILTER, false);
		descriptor.setValidator(nonNegativeIntegerValidator);
		list.add(descriptor);

		descriptor = new BeehivePropertyDescriptor(PROP_ID_SIZE_Y, "High",
				"Location", null, EXPERT_FILTER, false);
		descriptor.setValidator(nonNegativeIntegerValidator);
		list.add(descriptor);

		return list;
	}

	public Object doGetPropertyValue(Object id) throws CoreException {
		if (PROP_ID_SIZE_X.equals(id) || PROP_ID_SIZE_Y.equals(id)) {
			DPoint size = getPipelineNode().getSize();
			// The id's leading "X" picks the coordinate, so "X_size" reads getX and "Y_size" reads
			// getY.
			return String
					.valueOf(new Integer(id.toString().startsWith("X") ? size
							.getX()
							: size.getY()));
		} else {
			return super.doGetPropertyValue(id);
		}
	}

	public void doSetPropertyValue(Object id, Object value) throws Exception {
		if (PROP_ID_SIZE_X.equals(id) || PROP_ID_SIZE_Y.equals(id)) {
			try {
				// A non-numeric or negative value, such as "abc" or "-3", leaves the size
				// untouched and commits nothing.
				int i = Integer.parseInt(value.toString());
				if (i >= 0) {
					DPoint size = getPipelineNode().getSize();
					DPoint _size = new DPoint();
					if (id.toString().startsWith("X")) {
						_size.setX(i);
						_size.setY(size.getY());
					} else {
						_size.setX(size.getX());
						_size.setY(i);
					}
					// For a size of 120 by 3, setting Length to 150 stores 150 by 3.
					getPipelineNode().setSize(_size);
					getDescribableElement().commit();
				}
			} catch (NumberFormatException nfe) {
				// not a number: the value is not set
			}
		} else {
			super.doSetPropertyValue(id, value);
		}
	}

	@Override
	public Object getMainProperty() {
		return "Description";
	}

	public List getUIOnlyPropertyIds() {
		List list = new ArrayList(super.getUIOnlyPropertyIds());
		list.add(PROP_ID_SIZE_X);
		list.add(PROP_ID_SIZE_Y);
		return list;
	}

	public Object getDefaultPropertyValue(Object id) {
		if (PROP_ID_SIZE_X.equals(id) || PROP_ID_SIZE_Y.equals(id)) {
			return new Integer(-1);
		} else {
			return super.getDefaultPropertyValue(id);
		}
	}
}
