package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISBreak extends AbstractTag {
	@Override
	public String getName() {
		return "isbreak";
	}

	@Override
	public String getDescription() {
		return "Terminating loops unconditionally. <br/>"+
				"<isbreak> can be used within a loop (defined by an <isloop> tag) to terminate a loop unconditionally. "+
				"For more information on creating loops see < isloop >. If <isbreak> is used in a nested loop, it terminates only the inner loop. ";
	}
	
	/**
	 * The parent list holds tag names as plain strings, not tag objects.
	 */
	@Override
	public List<String> getParents() {
		return Arrays.asList("isloop");
	}
}
