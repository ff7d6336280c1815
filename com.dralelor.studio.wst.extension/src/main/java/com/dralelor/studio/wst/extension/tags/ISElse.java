package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISElse extends AbstractTag {

	@Override
	public String getName() {
		return "iselse";
	}

	/**
	 * May follow either isif or iselseif.
	 */
	@Override
	public List<String> getParents() {
		return Arrays.asList("isif","iselseif");
	}
	
	@Override
	public String getDescription() {
		return "Use with <isif> to specify what will happen if a condition does not evaluate to true. ";
	}
	
	/**
	 * Overrides the true default, as iselseif does; both appear only within an isif block.
	 */
	@Override
	public boolean isTerminated() {
		return false;
	}
}
