/*
 * Describes the isredirect tag with two attributes: a required location and an optional permanent
 * flag offered as the strings true and false.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISRedirect extends AbstractTag {

	@Override
	public String getName() {
		return "isredirect";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.<IAttr>asList(new Location(), new Permanent());
	}

	@Override
	public String getDescription() {
		return "Use <isredirect> to redirect the browser to a specified URL. <p>" +
				"<isredirect location=\"${URLUtils.url('LoginPanel-Start')}\" permanent=\"false\">";
	}

	/**
	 * Location overrides no getType, so its type is the one AbstractAttr gives.
	 */
	class Location extends AbstractAttr {
		@Override
		public String getName() {
			return "location";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		@Override
		public String getDescription() {
			return "Use the location attribute to specify a target URL used by the browser to send a new request.";
		}
	}

	/**
	 * Permanent offers the strings true and false and is typed STRING. Its text ties true to an
	 * HTTP 301 response and false to an HTTP 302 response.
	 */
	class Permanent extends AbstractAttr {
		@Override
		public String getName() {
			return "permanent";
		}
		@Override
		public List<String> getValues() {
			return Arrays.asList("true", "false");
		}
		@Override
		public String getDescription() {
			return "If 'true', the system will generate an HTTP 301 response code. If 'false', the system will generate an HTTP 302 response code. 'false' is the default value.";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
	}

}
