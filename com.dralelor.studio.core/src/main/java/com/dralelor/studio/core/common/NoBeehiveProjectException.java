/*
 * Signals that an element has no beehive project, always using the same fixed message.
 */
package com.dralelor.studio.core.common;

public class NoBeehiveProjectException extends BeehiveCoreException {

	private static final long serialVersionUID = 1L;
	
	public NoBeehiveProjectException(IBeehiveElement beehiveElement) {
		super(beehiveElement, "No beehive project."); //$NON-NLS-1$
	}
}
