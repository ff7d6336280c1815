package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISDecorate extends AbstractTag {

	@Override
	public String getName() {
		return "isdecorate";
	}

	@Override
	public String getDescription() {
		return "This tag lets you decorate the enclosed content with the contents of the specified (decorator) template.";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.asList(new IAttr[] { new Template() });
	}

	class Template extends AbstractAttr {
		@Override
		public String getName() {
			return "template";
		}

		/**
		 * Restates the inherited default type, so the template can be a fixed name or an
		 * expression.
		 */
		@Override
		public Type getType() {
			return Type.STRING_OR_EXPRESSION;
		}

		@Override
		public String getDescription() {
			return "This tag lets you decorate the enclosed content with the contents of the specified (decorator) template. The decorator template has the tag <isreplace/> identifying where the decorated content shall be included.";
		}

		@Override
		public boolean isRequired() {
			return true;
		}

	}

	@Override
	public boolean hasEndTag() {
		return true;
	}

}
