/*
 * Describes the isstatus tag, which sets the HTTP response status through one required value
 * attribute. That attribute overrides no getType, so its type comes from AbstractAttr.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISStatus extends AbstractTag {

	@Override
	public String getName() {
		return "isstatus";
	}

	@Override
	public String getDescription() {
		return "This tag is used to set the HTTP response status code.";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.<IAttr>asList(new Value());
	}

	class Value extends AbstractAttr {
		@Override
		public String getName() {
			return "value";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		@Override
		public String getDescription() {
			return "Identifies the HTTP response code.";
		}
	}

}
