/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.common.DPoint;
import java.util.Enumeration;
import java.util.Vector;

public class DTransitionDisplay extends DObject {

	private static final long serialVersionUID = 1L;

	public Vector displayPoints = new Vector();

	public Enumeration getDisplayPoints() {
		return displayPoints.elements();
	}

	public int getDisplayPointsCount() {
		return displayPoints.size();
	}

	public void addToDisplayPoints(DPoint value) {
		displayPoints.addElement(value);
	}
}
