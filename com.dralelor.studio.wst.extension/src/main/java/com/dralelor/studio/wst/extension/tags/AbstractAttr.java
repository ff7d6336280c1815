/*
 * Default base for attribute descriptors: an attribute accepts any value (empty list), is optional
 * and single-valued, has a blank description, and takes a string or expression.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.Collections;
import java.util.List;

public abstract class AbstractAttr implements IAttr {

	@Override
	public List<String> getValues() {
		return Collections.emptyList();
	}

	@Override
	public boolean isRequired() {
		return false;
	}

	@Override
	public boolean isMultipleAllowed() {
		return false;
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public Type getType() {
		return Type.STRING_OR_EXPRESSION;
	}

}
