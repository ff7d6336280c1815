package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISIf extends AbstractTag {

	@Override
	public String getName() {
		return "isif";
	}

	@Override
	public boolean hasEndTag() {
		return true;
	}

	@Override
	public String getDescription() {
		return "Creating conditional template code and controlling the flow of business logic. "+
				"The <isif> tag group allows you to create conditional programming constructs using custom tags. ";
	}

	@Override
	public List<IAttr> getAttrs() {
		return Arrays.asList(new IAttr[] { new Condition() });
	}
	
	@Override
	public List<ITag> getChildren() {
		// Returns new child descriptors on each call, with elseif before else.
		return Arrays.asList(new ITag[]{new ISElseIf(), new ISElse()});
	}
}
