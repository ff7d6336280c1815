package com.dralelor.studio.wst.extension.tags;

import java.util.Arrays;
import java.util.List;

public class ISActiveDataHead extends AbstractTag {

	@Override
	public String getName() {
		return "isactivedatahead";
	}

	@Override
	public String getDescription() {
		return "Use to configure pages to allow collection of active data from ISML templates that contain an HTML &lt;head&gt; tag. "+
				"ISML templates without an HTML &lt;head&gt; tag do not use the &lt;isactivedatahead&gt; tag. "+
				"Salesforce Commerce Cloud recommends that you place the tag immediately before the closing head tag &lt;/head&gt;. ";
	}

	/**
	 * The parent is the plain HTML element name "head", not an is-prefixed tag.
	 */
	@Override
	public List<String> getParents() {
		return Arrays.asList("head");
	}
}
