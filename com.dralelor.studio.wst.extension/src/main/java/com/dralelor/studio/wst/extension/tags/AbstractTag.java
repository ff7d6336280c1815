package com.dralelor.studio.wst.extension.tags;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractTag implements ITag, Comparator<ITag> {

	@Override
	public List<IAttr> getAttrs() {
		return Collections.emptyList();
	}

	@Override
	public boolean requiresAttr() {
		return false;
	}

	@Override
	public IAttr getDefaultRequiredAttr() {
		return null;
	}

	@Override
	public List<String> getParents() {
		return Collections.emptyList();
	}

	@Override
	public List<ITag> getChildren() {
		// Returns null rather than an empty list, so callers must null-check; ISIf overrides it.
		return null;
	}

	@Override
	public String getDescription() {
		return "your description here";
	}

	@Override
	public boolean hasEndTag() {
		return false;
	}

	@Override
	public boolean isTerminated() {
		return true;
	}

	@Override
	public int compare(ITag t1, ITag t2) {
		return t1.getName().compareTo(t2.getName());

	}
}
