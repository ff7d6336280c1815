/*
 * Describes the isset tag with three required attributes: name, value and scope, where scope is
 * limited to three listed values.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISSet extends AbstractTag {

	@Override
	public String getName() {
		return "isset";
	}

	@Override
	public String getDescription() {
		return "<isset> can be used to define and set a user-defined variable.";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.<IAttr>asList(new Name(), new Value(), new Scope());
	}

	class Name extends AbstractAttr {
		@Override
		public String getName() {
			return "name";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		/**
		 * The description is HTML whose li items give the naming rules. By those rules a1_b fits,
		 * while 1ab does not because it starts with a digit.
		 */
		@Override
		public String getDescription() {
			return "Specifies the name of a user-defined variable." +
					"<p><p>Please note the following rules for naming user-defined variables:" +
					"<ul><li> The identifier must start with a letter (a-z, A-Z).</li>" +
					"<li>Any following character can be a letter, number, or underscore.</li>" +
					"<li>User-defined variables are case-sensitive.</li>";
		}
	}

	/**
	 * None of the three attributes overrides getType, so each one's type comes from AbstractAttr.
	 */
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
			return "Specifies the name of a user-defined variable.";
		}
	}

	class Scope extends AbstractAttr {
		@Override
		public String getName() {
			return "scope";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
		@Override
		public String getDescription() {
			return "'session' variables are available across multiple requests within a session." +
					"'request' variables are available via the current internal Digital Server request." +
					"'page' variables are available on the current ISML page." +
					"The default scope is the session.";
		}
		/**
		 * Scope values are session, request and page, in that order; unlike ISRemove's list, pdict
		 * is absent.
		 */
		@Override
		public List<String> getValues() {
			return Arrays.asList("session", "request", "page");
		}
	}
}
