package com.dralelor.studio.core.common;

import java.util.EventListener;

/**
 * Register through IBeehiveElement.addElementChangeListener.
 */
public interface IBeehiveElementChangeListener extends EventListener {
	
	/**
	 * Called when a Beehive element has changed.
	 */
	public void elementChange( IBeehiveElementChangeEvent event);
}
