package com.dralelor.studio.core.common;

/**
 * All beehive elements support this interface.
 */
public interface IBeehiveElementContainer {
	// empty marker interface
}
