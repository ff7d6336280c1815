/*
 * Describes the ismodule tag, which declares custom tags, through its name, a description with an
 * example and three attribute descriptors. It does not override hasEndTag, so that answer comes
 * from AbstractTag.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISModule extends AbstractTag {

	@Override
	public String getName() {
		return "ismodule";
	}

	@Override
	public String getDescription() {
		// In the example, comment delimiters are written as entities while the ismodule and
		// isbgcolor tags are left as raw text, so edits should keep each piece in its current
		// form.
		return "Use <ismodule> to declare custom tags in your templates. <p><p>&lt;!--- tag declaration ---&gt;<br>" +
		"<ismodule template = \"TagExtension/background.isml\"<br>" +
		"name = \"bgcolor\"<br>" +
		"attribute = \"color\"><br>" +
		"&lt;!--- tag usage ---&gt;<br>" +
		"<isbgcolor color = \"green\">";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.<IAttr>asList(new Template(), new Name(), new Attribute());
	}

	/**
	 * Template is the only attribute typed STRING_OR_EXPRESSION. It and Name are the two required
	 * attributes.
	 */
	class Template extends AbstractAttr {
		@Override
		public String getName() {
			return "template";
		}
		@Override
		public Type getType() {
			return Type.STRING_OR_EXPRESSION;
		}
		@Override
		public String getDescription() {
			return "Defines a path and a name for the template implementing the tag. Relative paths are expanded from the server's template root directory. ";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
	}

	class Name extends AbstractAttr {
		@Override
		public String getName() {
			return "name";
		}
		@Override
		public Type getType() {
			return Type.STRING;
		}
		@Override
		public String getDescription() {
			return "Name of the custom tag. Custom tags are always declared without the is prefix, for example, mytag. However, when using the custom tag in a template, you must first write the prefix like this: <ismytag>. Custom tags can use either case.";
		}
		@Override
		public boolean isRequired() {
			return true;
		}
	}

	class Attribute extends AbstractAttr {
		@Override
		public String getName() {
			return "attribute";
		}
		@Override
		public String getDescription() {
			return "Specifies attributes you want your custom tag to have. Your custom tag can have multiple attributes.";
		}
		/**
		 * Attribute alone returns true here, so it is the one attribute marked as allowed more
		 * than once on a tag.
		 */
		@Override
		public boolean isMultipleAllowed() {
			return true;
		}
	}

}
