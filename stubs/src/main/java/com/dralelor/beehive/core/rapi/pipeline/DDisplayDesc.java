/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;

/**
 * The texts shared by the descriptions of pipelines and pipelets: display name, description, group.
 */
public abstract class DDisplayDesc extends DDescription {

	private static final long serialVersionUID = 1L;

	private String displayName;
	private String description;
	private String group;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
