/*
 * Models a free-text pipeline node with no anchors, connectors or associated text node.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.common.DPoint;

public class CartridgePipelineTextNode extends CartridgePipelineNode {

	public ConnectionAnchorDescription[] getInConnectionAnchors() {
		return null;
	}

	public ConnectionAnchorDescription[] getOutConnectionAnchors() {
		return null;
	}

	public String getDefaultInConnectorName() {
		return null;
	}

	public String getDefaultOutConnectorName() {
		return null;
	}

	public DPoint getSize() {
		DPoint d= super.getSize();
		// Heights above 10 are turned into a width-to-height ratio with height 1, altering the
		// returned point in place: 200 by 40 becomes 5 by 1, and 5 by 40 gives ratio 0, which is
		// raised to 1.
		if (d!= null && (d.getY()>10)) {
			int x= d.getX();
			if (x== 0) x=1;
			int ratio= x/d.getY();
			if (ratio == 0) ratio=1;
			d.setX(ratio);
			d.setY(1);
		}
		
		
		return d;
	}

	public CartridgePipelineTextNode getAssociatedTextNode() {
		return null;
	}

}
