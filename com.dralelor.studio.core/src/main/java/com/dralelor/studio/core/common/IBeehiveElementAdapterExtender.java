package com.dralelor.studio.core.common;

/**
 * Interface to be implemented to extend an element adapter factory to provide more/extended adaptable
 * objects for a Beehive element under certain circumstances.
 */
public interface IBeehiveElementAdapterExtender {

	/**
	 * Returns whether this extender supplies extra adapters for the given element.
	 */
	public boolean adaptsToElement( BeehiveElement element);
}
