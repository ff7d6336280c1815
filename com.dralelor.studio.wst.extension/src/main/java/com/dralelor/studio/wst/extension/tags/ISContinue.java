package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISContinue extends AbstractTag {
	@Override
	public String getName() {
		return "iscontinue";
	}
	@Override
	public String getDescription() {
		return "Continues the processing of the loop. This tag affects only the iterator of the inner loop. "+
				"If an iterator has already reached its last element, or an iterator is empty when an <iscontinue> is processed, "+
				"the loop is terminated instantly. ";
	}
	/**
	 * Same single-parent list as isbreak.
	 */
	@Override
	public List<String> getParents() {
		return Arrays.asList("isloop");
	}
}
