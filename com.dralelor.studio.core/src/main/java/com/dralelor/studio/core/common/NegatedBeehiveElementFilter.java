package com.dralelor.studio.core.common;

/**
 * A {@link IBeehiveElementFilter} that returns the complementary
 * results of the BeehiveElementFilter handed over to it.
 */
public class NegatedBeehiveElementFilter implements IBeehiveElementFilter {

	private IBeehiveElementFilter baseFilter = null;
	
	public NegatedBeehiveElementFilter(IBeehiveElementFilter toNegate) {
		this.baseFilter = toNegate;
	}
	
	public boolean accept(BeehiveElement element) {
		// Inverts the wrapped filter; a null constructor argument makes accept throw.
		return !baseFilter.accept(element);
	}

}
