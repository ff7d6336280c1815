/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

public class DPipeletProperty extends DDescribableObject {

	private static final long serialVersionUID = 1L;

	private String key;
	private String group;
	private String propertyClass;
	private String input;
	private String output;
	private DPropertyEditor propertyEditor;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getPropertyClass() {
		return propertyClass;
	}

	public void setPropertyClass(String propertyClass) {
		this.propertyClass = propertyClass;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public DPropertyEditor getPropertyEditor() {
		return propertyEditor;
	}

	public void setPropertyEditor(DPropertyEditor propertyEditor) {
		this.propertyEditor = propertyEditor;
	}
}
