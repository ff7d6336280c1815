/*
 * Declares the queries every tag descriptor answers: name, parents, children, attributes,
 * required-attribute lookup, description and end-tag flags.
 */
package com.dralelor.studio.wst.extension.tags;

import java.util.List;

public interface ITag {
	public String getName();

	public List<String> getParents();

	public List<ITag> getChildren();

	public List<IAttr> getAttrs();

	public boolean requiresAttr();

	public IAttr getDefaultRequiredAttr();

	public String getDescription();

	public boolean isTerminated();

	public boolean hasEndTag();
}
