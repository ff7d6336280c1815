/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import java.util.Enumeration;
import java.util.Vector;

public class DPipelet extends DDescribableObject {

	private static final long serialVersionUID = 1L;

	private String pipeletName;
	private String pipeletClass;
	private String transactionMode;
	private boolean errorConnector;
	private boolean deprecated;
	private boolean internal;
	private boolean obsolete;
	public Vector properties = new Vector();

	public String getPipeletName() {
		return pipeletName;
	}

	public void setPipeletName(String pipeletName) {
		this.pipeletName = pipeletName;
	}

	public String getPipeletClass() {
		return pipeletClass;
	}

	public void setPipeletClass(String pipeletClass) {
		this.pipeletClass = pipeletClass;
	}

	public String getTransactionMode() {
		return transactionMode;
	}

	public void setTransactionMode(String transactionMode) {
		this.transactionMode = transactionMode;
	}

	public boolean isErrorConnector() {
		return errorConnector;
	}

	public void setErrorConnector(boolean errorConnector) {
		this.errorConnector = errorConnector;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}

	public boolean isObsolete() {
		return obsolete;
	}

	public void setObsolete(boolean obsolete) {
		this.obsolete = obsolete;
	}

	public Enumeration getProperties() {
		return properties.elements();
	}

	public void addToProperties(DPipeletProperty value) {
		properties.addElement(value);
	}

	public void removeFromProperties(DPipeletProperty value) {
		properties.removeElement(value);
	}
}
