/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

public class DJumpNode extends DNode {

	private static final long serialVersionUID = 1L;

	private String startNameRef;
	private String startNameKey;

	public String getStartNameRef() {
		return startNameRef;
	}

	public void setStartNameRef(String startNameRef) {
		this.startNameRef = startNameRef;
	}

	public String getStartNameKey() {
		return startNameKey;
	}

	public void setStartNameKey(String startNameKey) {
		this.startNameKey = startNameKey;
	}
}
