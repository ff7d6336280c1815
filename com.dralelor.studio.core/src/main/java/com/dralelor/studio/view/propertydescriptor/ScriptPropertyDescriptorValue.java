/*
 * Wraps a script name, optionally with its pipelet, as a property value; equality, hashing and
 * printing use only the script name, so two values naming the same script match whatever pipelet
 * they carry.
 */
package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

public class ScriptPropertyDescriptorValue {
	protected CartridgePipelet pipelet;
	protected String scriptName;

	public ScriptPropertyDescriptorValue(CartridgePipelet pipelet, String scriptName) {
		this.pipelet = pipelet;
		this.scriptName = scriptName;
	}

	/**
	 * Builds a value with no pipelet, so getPipelet returns null.
	 */
	public ScriptPropertyDescriptorValue(String scriptName) {
		this.scriptName = scriptName;
	}

	public CartridgePipelet getPipelet() {
		return pipelet;
	}

	public String getScriptName() {
		return scriptName;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (this.getClass() == obj.getClass()) {
			return this.getScriptName().equals(((ScriptPropertyDescriptorValue) obj).getScriptName());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return getScriptName().hashCode();
	}

	@Override
	public String toString() {
		return getScriptName();
	}

}
