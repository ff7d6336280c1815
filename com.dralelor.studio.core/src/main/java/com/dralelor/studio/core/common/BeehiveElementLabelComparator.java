package com.dralelor.studio.core.common;

/**
 * A comparator class which sorts on the {@link BeehiveElement} labels.
 */
public class BeehiveElementLabelComparator extends BeehiveElementComparator
{
	/** The default instance */
	public static final BeehiveElementComparator BEEHIVE_ELEMENT_LABEL_COMPARATOR =
		new BeehiveElementLabelComparator();
	
	@Override
	protected int compare(final BeehiveElement beehiveElement1, final BeehiveElement beehiveElement2)
	{
		String name1 = AdapterTool.getLabel(beehiveElement1);
		String name2 = AdapterTool.getLabel(beehiveElement2);
		// Labels compare case-sensitively; a null label compares equal to any label.
		return compare(name1, name2, false);
	}
}
