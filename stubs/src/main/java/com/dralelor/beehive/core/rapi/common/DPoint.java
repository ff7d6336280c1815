/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;

public class DPoint extends DObject {

	private static final long serialVersionUID = 1L;

	private int x;
	private int y;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}
