package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISCookie extends AbstractTag {

	@Override
	public String getName() {
		return "iscookie";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.asList(new IAttr[] { new Name(), new Value(), new Comment(), new Domain(), new Path(),
				new MaxAge(), new Version(), new Secure() });
	}

	@Override
	public String getDescription() {
		// The description is HTML with escaped angle brackets and quotes, so the example renders
		// as text rather than as markup.
		return "A cookie is a message given to the Web browser by the Digital Server. A cookie allows you to store user-related information on the buyer's system, such as storefront preferences for a single buyer. Cookies can also be used to simplify the login procedure, so buyers don't have to type in their names and passwords each time they access the storefront. To accomplish this, the cookie would store a unique user ID on the buyer's system. After the cookie is stored, the browser returns it every time the buyer requests the URL of the issuing server. "
				+
				"<p>" +
				"&lt;iscookie<br/>" +
				"name = &quot;UserID&quot;<br/>" +
				"value = &quot;${pdict.buyer.UUID}&quot;<br/>" +
				"comment = &quot;your international customer ID&quot;<br/>" +
				"domain = &quot;.foo.com&quot;<br/>" +
				"path = &quot;acme&quot;<br/>" +
				"maxAge = &quot;10000&quot;<br/>" +
				"version = &quot;0&quot;<br/>" +
				"secure = &quot;on&quot;<br/>" +
				"&gt;";
	}

	/**
	 * These are public inner classes, so creating one outside this file needs an enclosing
	 * ISCookie instance, as in cookie.new Name().
	 */
	public class Name extends AbstractAttr {
		@Override
		public String getName() {
			return "name";
		}

		/**
		 * Required together with value; both keep the default string-or-expression type.
		 */
		@Override
		public boolean isRequired() {
			return true;
		}
		
		@Override
		public String getDescription() {
			return "The name for the cookie. Names starting with \"$\" are not allowed.";
		}
	}

	public class Value extends AbstractAttr {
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
			return "The value attribute to specify the value that should be stored by the cookie, for example, a specific user ID.";
		}
	}

	public class Comment extends AbstractAttr {
		@Override
		public String getName() {
			return "comment";
		}
		@Override
		public String getDescription() {
			return "Allows you to document the intended use of the cookie.";
		}
	}

	public class Domain extends AbstractAttr {
		@Override
		public String getName() {
			return "domain";
		}
		@Override
		public String getDescription() {
			return "Identifies the domain for which the cookie is valid. An explicitly specified domain must always start with a dot. If not specified, the browser will set the attribute domain to the domain that issues the cookie.";
		}
	}

	public class Path extends AbstractAttr {
		@Override
		public String getName() {
			return "path";
		}
		@Override
		public String getDescription() {
			return "The path attribute specifies the subset of URLs to which this cookie applies. Pages outside of that path cannot use the cookie.";
		}
	}

	public class MaxAge extends AbstractAttr {
		@Override
		public String getName() {
			// Camel-case name, unlike the lower-case names of the other attributes here.
			return "maxAge";
		}

		/**
		 * Integer-typed; the description allows 0 to delete the cookie and negative values for a
		 * non-persistent one, and no range is enforced here.
		 */
		@Override
		public Type getType() {
			return Type.INT;
		}
		@Override
		public String getDescription() {
			return "integerThe maxAge attribute defines the lifetime of the cookie in seconds. "
					+ "The value is a non-negative decimal integer. After the specified time elapses, the buyer's browser can discard the cookie. "
					+ "If the value is 0, the cookie will be deleted. If the value is less than 0, the cookie is not persistent and will be deleted when the browser exits. "
					+ "The lifetime of the cookie set by the Digital Server when an anonymous customer enters the site for the first time adheres to certain international data storage regulations. "
					+ "The maximum age of this cookie is 6 months. The lifetime of any cookie set by the Digital Server is 6 months or less.";			
		}
		
	}

	public class Version extends AbstractAttr {
		@Override
		public String getName() {
			return "version";
		}
		@Override
		public String getDescription() {
			return "Identifies the version of the specification to which the cookie conforms.";
		}
		@Override
		public Type getType() {
			return Type.INT;
		}
	}

	public class Secure extends AbstractAttr {
		@Override
		public String getName() {
			return "secure";
		}
		@Override
		public List<String> getValues() {
			return Arrays.asList("on","off");
		}
		@Override
		public String getDescription() {
			return "A flag indicating that a cookie should only be used with a secure server, such as SSL. Default value is off.";
		}
	}
}
