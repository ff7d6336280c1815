package com.dralelor.studio.core.common;

import com.dralelor.studio.view.dnd.BeehiveClipboard;

/**
 * Used for {@link BeehiveElement}s that have special logic during the 
 * copy action. 
 */
public interface ICopyHandler {

	/**
	 * Returns whether the beehive element can be copied.
	 * 
	 * @return true if yes false otherwise
	 */
	public boolean canCopy(BeehiveElement element, BeehiveClipboard clipboard);

	/**
	 * Copies the associated beehive element.
	 * 
	 * @return true if copied false otherwise
	 */
	public boolean copy(BeehiveElement element, BeehiveClipboard clipboard);

}
