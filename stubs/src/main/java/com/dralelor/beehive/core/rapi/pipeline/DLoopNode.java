/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

public class DLoopNode extends DNode {

	private static final long serialVersionUID = 1L;

	private String iteratorKey;
	private String elementKey;

	public String getIteratorKey() {
		return iteratorKey;
	}

	public void setIteratorKey(String iteratorKey) {
		this.iteratorKey = iteratorKey;
	}

	public String getElementKey() {
		return elementKey;
	}

	public void setElementKey(String elementKey) {
		this.elementKey = elementKey;
	}
}
