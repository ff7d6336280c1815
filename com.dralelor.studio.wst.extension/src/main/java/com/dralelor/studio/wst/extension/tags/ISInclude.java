package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISInclude extends AbstractTag {

	@Override
	public String getName() {
		return "isinclude";
	}
	
	@Override
	public String getDescription() {
		return "Includes the contents of one template inside another or the contents of another URL. The template being included can be as complex as an entire page template, or as simple as a single line of HTML code. ";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.asList(new IAttr[] { new Template(), new URL() });
	}

	@Override
	public boolean requiresAttr() {
		return true;
	}

	@Override
	public IAttr getDefaultRequiredAttr() {
		// Returns a new Template on each call, distinct from the one in getAttrs, so match the two
		// by name.
		return new Template();
	}

	class Template extends AbstractAttr {
		@Override
		public String getName() {
			return "template";
		}

		@Override
		public Type getType() {
			// Same as the inherited default type, stated explicitly.
			return Type.STRING_OR_EXPRESSION;
		}
		
		@Override
		public String getDescription() {
			return "Use this attribute to specify the name and location of the included template. "+
					"Use a fixed value or an expression. This is a local include.<p><p>" +
					"<isinclude template=\"reporting/ReportBasket.isml\"> is a fixed name.<br>" +
					"<isinclude template=\"${pdict.Content.template}\"> is an expression.<br>" ;
}
	}
	
	class URL extends AbstractAttr {
		@Override
		public String getName() {
			return "url";
		}
		
		@Override
		public String getDescription() {
			return "Use this attribute to specify a URL via a literal string or an expression. "+
					"This will include the content of this URL, typically a URL from the same server. This is a remote include. "+ 
					"<p><p><isinclude url=\"${URLUtils.url('Page-Include','cid', 'COOKIE_TEST')}\">";
		}

		@Override
		public Type getType() {
			return Type.STRING_OR_EXPRESSION;
		}
	}

}
