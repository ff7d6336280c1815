/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import java.util.Enumeration;
import java.util.Vector;

public class DPipeletNode extends DNode {

	private static final long serialVersionUID = 1L;

	private String pipeletName;
	private DPipeletSetIdentifier pipeletSetIdentifier;
	public Vector configProperties = new Vector();
	public Vector keyBindings = new Vector();

	public String getPipeletName() {
		return pipeletName;
	}

	public void setPipeletName(String pipeletName) {
		this.pipeletName = pipeletName;
	}

	public DPipeletSetIdentifier getPipeletSetIdentifier() {
		return pipeletSetIdentifier;
	}

	public void setPipeletSetIdentifier(DPipeletSetIdentifier pipeletSetIdentifier) {
		this.pipeletSetIdentifier = pipeletSetIdentifier;
	}

	public Enumeration getConfigProperties() {
		return configProperties.elements();
	}

	public void addToConfigProperties(DPipeletConfigProperty value) {
		configProperties.addElement(value);
	}

	public void removeFromConfigProperties(DPipeletConfigProperty value) {
		configProperties.removeElement(value);
	}

	public Enumeration getKeyBindings() {
		return keyBindings.elements();
	}

	public void addToKeyBindings(DDictionaryKeyBinding value) {
		keyBindings.addElement(value);
	}

	public void removeFromKeyBindings(DDictionaryKeyBinding value) {
		keyBindings.removeElement(value);
	}
}
