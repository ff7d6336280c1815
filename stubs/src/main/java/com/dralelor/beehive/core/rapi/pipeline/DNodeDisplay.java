/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DPoint;

public class DNodeDisplay extends DObject {

	private static final long serialVersionUID = 1L;

	private DPoint center;
	private DPoint size;
	private String orientation;

	public DPoint getCenter() {
		return center;
	}

	public void setCenter(DPoint center) {
		this.center = center;
	}

	public DPoint getSize() {
		return size;
	}

	public void setSize(DPoint size) {
		this.size = size;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
}
