package com.dralelor.studio.wst.extension.tags;

public class ISComment extends AbstractTag {
	@Override
	public String getName() {
		return "iscomment";
	}
	
	@Override
	public String getDescription() {
		return "Text within the comment tag will not be sent to the browser.";
	}
	
	/**
	 * Needs an end tag because the commented text sits between the opening and closing tags.
	 */
	@Override
	public boolean hasEndTag() {
		return true;
	}
}
