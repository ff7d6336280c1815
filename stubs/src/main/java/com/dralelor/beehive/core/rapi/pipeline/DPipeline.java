/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import java.util.Enumeration;
import java.util.Vector;

public class DPipeline extends DDescribableObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	public Vector nodes = new Vector();
	public Vector transitions = new Vector();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Enumeration getNodes() {
		return nodes.elements();
	}

	public int getNodesCount() {
		return nodes.size();
	}

	public void addToNodes(DNode value) {
		nodes.addElement(value);
	}

	public void removeFromNodes(DNode value) {
		nodes.removeElement(value);
	}

	public Enumeration getTransitions() {
		return transitions.elements();
	}

	public int getTransitionsCount() {
		return transitions.size();
	}

	public void addToTransitions(DTransition value) {
		transitions.addElement(value);
	}

	public void removeFromTransitions(DTransition value) {
		transitions.removeElement(value);
	}
}
