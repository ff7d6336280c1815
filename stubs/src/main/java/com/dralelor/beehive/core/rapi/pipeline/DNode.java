/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

public abstract class DNode extends DDescribableObject {

	private static final long serialVersionUID = 1L;

	private DNodeDisplay display;

	public DNodeDisplay getDisplay() {
		return display;
	}

	public void setDisplay(DNodeDisplay display) {
		this.display = display;
	}
}
