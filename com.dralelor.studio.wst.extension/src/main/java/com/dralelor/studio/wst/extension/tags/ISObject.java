/*
 * Describes the isobject tag, a tag with a closing tag and two required attributes: object, which
 * is free text, and view, which is limited to five listed values.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISObject extends AbstractTag {

	@Override
	public String getName() {
		return "isobject";
	}

	@Override
	public String getDescription() {
		return "Use to collect active data about what products are viewed in the search results, product detail pages, and recommendation.";
	}

	@Override
	public boolean hasEndTag() {
		return true;
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.<IAttr>asList(new Object(), new View());
	}

	/**
	 * This inner class is named Object, so inside ISObject the plain name Object means this
	 * descriptor, and java.lang.Object must be written out in full.
	 */
	class Object extends AbstractAttr {
		@Override
		public String getName() {
			return "object";
		}
		@Override
		public String getDescription() {
			return "Specifies a name for the object.";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
	}

	class View extends AbstractAttr {
		@Override
		public String getName() {
			return "view";
		}
		@Override
		public List<String> getValues() {
			return Arrays.asList("none", "searchhit", "recommendation", "setproduct", "detail");
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
		@Override
		public boolean isRequired() {
			return true;
		}
	}

}
