/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

public class DInteractionContinueNode extends DInteractionNode {

	private static final long serialVersionUID = 1L;

	private String startName;
	private String sessionMode;
	private boolean secureConnectionRequired;

	public String getStartName() {
		return startName;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public String getSessionMode() {
		return sessionMode;
	}

	public void setSessionMode(String sessionMode) {
		this.sessionMode = sessionMode;
	}

	public boolean isSecureConnectionRequired() {
		return secureConnectionRequired;
	}

	public void setSecureConnectionRequired(boolean secureConnectionRequired) {
		this.secureConnectionRequired = secureConnectionRequired;
	}
}
