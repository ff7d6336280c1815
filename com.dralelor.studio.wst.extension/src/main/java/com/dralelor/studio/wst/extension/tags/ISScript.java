/*
 * Describes the isscript tag, which takes a closing tag and declares no attributes of its own, so
 * getAttrs is left to AbstractTag.
 */
package com.dralelor.studio.wst.extension.tags;

public class ISScript extends AbstractTag {

	@Override
	public String getName() {
		return "isscript";
	}

	@Override
	public String getDescription() {
		return "The <isscript> tag supports server-side scripts for scriptlets and inline script expressions, using ${ } syntax. The script expressions are supported everywhere expressions are supported, including in tags and inline. ";
	}

	@Override
	public boolean hasEndTag() {
		return true;
	}

}
