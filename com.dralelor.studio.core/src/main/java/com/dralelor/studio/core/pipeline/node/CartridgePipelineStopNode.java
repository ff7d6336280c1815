/*
 * Models a pipeline stop node over the underlying stop-node data: it has one default inbound
 * anchor named "in" and no outbound anchors or connector.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DStopNode;

public class CartridgePipelineStopNode extends CartridgePipelineNode {

	public static final String EVENT_ID_NAME = "name";
	
	public DStopNode getDStopNode() {
		return (DStopNode) getDescribable();
	}
	
	public void setStopNodeName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name must not be null.");
		}
		// A null stored name compares as empty, so setting "" on an unnamed node fires no event;
		// otherwise the change event carries the old name.
		if (!getStopNodeName().equals(name)) {
			String oldName = getStopNodeName();
			getDStopNode().setName(name);
			fireElementChangeEvent(EVENT_ID_NAME, oldName);
		}
	}
	
	public String getStopNodeName() {
		return getDStopNode().getName() != null ? getDStopNode().getName() : "";
	}
	
	public ConnectionAnchorDescription[] getInConnectionAnchors() {
		return ConnectionAnchorDescription.DEFAULT_IN_ARRAY;
	}

	public ConnectionAnchorDescription[] getOutConnectionAnchors() {
		return null;
	}

	public String getDefaultInConnectorName() {
		return "in";
	}

	public String getDefaultOutConnectorName() {
		return null;
	}
}
