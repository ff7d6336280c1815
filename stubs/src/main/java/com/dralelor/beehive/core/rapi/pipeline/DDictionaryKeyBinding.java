/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

public class DDictionaryKeyBinding extends DObject {

	private static final long serialVersionUID = 1L;

	private String key;
	private String alias;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
