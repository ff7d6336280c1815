/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.util.Enumeration;
import java.util.Vector;

public class DStartNode extends DNode {

	private static final long serialVersionUID = 1L;

	private String name;
	private String callMode;
	private String sessionMode;
	private boolean secureConnectionRequired;
	public Vector startParameters = new Vector();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCallMode() {
		return callMode;
	}

	public void setCallMode(String callMode) {
		this.callMode = callMode;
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

	public Enumeration getStartParameters() {
		return startParameters.elements();
	}

	public void addToStartParameters(DStartParameter value) {
		startParameters.addElement(value);
	}

	public void removeFromStartParameters(DStartParameter value) {
		startParameters.removeElement(value);
	}
}
