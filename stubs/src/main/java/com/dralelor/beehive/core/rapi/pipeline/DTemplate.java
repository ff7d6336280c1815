/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

public class DTemplate extends DObject {

	private static final long serialVersionUID = 1L;

	private String templateName;
	private boolean dynamic;
	private boolean buffered;

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public boolean isBuffered() {
		return buffered;
	}

	public void setBuffered(boolean buffered) {
		this.buffered = buffered;
	}
}
