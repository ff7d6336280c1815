/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

public class DTransition extends DDescribableObject {

	private static final long serialVersionUID = 1L;

	private String fromId;
	private String toId;
	private String fromConnector;
	private String toConnector;
	private String transactionControl;
	private DTransitionDisplay display;

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getFromConnector() {
		return fromConnector;
	}

	public void setFromConnector(String fromConnector) {
		this.fromConnector = fromConnector;
	}

	public String getToConnector() {
		return toConnector;
	}

	public void setToConnector(String toConnector) {
		this.toConnector = toConnector;
	}

	public String getTransactionControl() {
		return transactionControl;
	}

	public void setTransactionControl(String transactionControl) {
		this.transactionControl = transactionControl;
	}

	public DTransitionDisplay getDisplay() {
		return display;
	}

	public void setDisplay(DTransitionDisplay display) {
		this.display = display;
	}
}
