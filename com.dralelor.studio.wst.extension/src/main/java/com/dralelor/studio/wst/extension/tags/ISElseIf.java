package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISElseIf extends AbstractTag {

	@Override
	public String getName() {
		return "iselseif";
	}

	@Override
	public String getDescription() {
		return "Use to specify a sub-condition of an <isif> tag. ";
	}
	
	@Override
	public List<String> getParents() {
		return Arrays.asList("isif");
	}
	
	@Override
	public List<IAttr> getAttrs() {
		// Takes the same required expression condition as isif.
		return Arrays.asList(new IAttr[] { new Condition() });
	}
	
	/**
	 * Not terminated, the same as iselse.
	 */
	@Override
	public boolean isTerminated() {
		return false;
	}

}
