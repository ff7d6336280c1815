package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISActiveDataContext extends AbstractTag {
	@Override
	public String getName() {
		return "isactivedatacontext";
	}

	@Override
	public List<IAttr> getAttrs() {
		// Builds a fresh fixed-size list on each call, so adding or removing entries throws
		// UnsupportedOperationException.
		return Arrays.asList(new IAttr[] { new Category() });
	}

	class Category extends AbstractAttr {
		@Override
		public String getName() {
			return "category";
		}

		@Override
		public boolean isRequired() {
			return true;
		}

		@Override
		public Type getType() {
			return Type.EXPRESSION;
		}
	}

	@Override
	public String getDescription() {
		return "<html><body>Use to collect category context from a page for active data. <br/><br/> &lt;isactivedatacontext category=\"${category}\"&gt;</br></body></html>";
	}

}
