package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISComponent extends AbstractTag {

	@Override
	public String getName() {
		return "iscomponent";
	}

	@Override
	public List<IAttr> getAttrs() {
		// Pipeline comes first in the list, and both attributes are inner objects created anew on
		// each call.
		return Arrays.asList(new IAttr[] { new Pipeline(), new Locale() });
	}

	@Override
	public String getDescription() {
		return "Allows developers to include the output of a pipeline in the page. This tag is similar to a remote include. "+
				"However, it uses pipeline-related attributes to specify the content generating target and allows for arbitrary attributes. "
				+ "<p><p><iscomponent pipeline =\"Product-Show\" productid=\"1234\" name=\"Wide-screen television\">";
	}
	class Locale extends AbstractAttr {
		@Override
		public String getName() {
			return "locale";
		}
	}

	class Pipeline extends AbstractAttr {
		@Override
		public String getName() {
			return "pipeline";
		}

		@Override
		public boolean isRequired() {
			return true;
		}
	}
}
