/*
 * Describes the isreplace tag by name and description only; its attributes, parents and end-tag
 * answer all come from AbstractTag.
 */
package com.dralelor.studio.wst.extension.tags;

public class ISReplace extends AbstractTag {

	@Override
	public String getName() {
		return "isreplace";
	}

	@Override
	public String getDescription() {
		return "The decorator template uses the tag <isreplace/> to identify where the decorated content is to be included. Typically, only one tag (<isreplace/>) is used in the decorator template. However, multiple or zero <isreplace/> tags can also be used. ";
	}
}
