/*
 * Lets an element control pasting from the beehive clipboard: canPaste checks whether a paste is
 * possible, and paste performs it for a target site.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.view.dnd.BeehiveClipboard;

import org.eclipse.ui.IWorkbenchSite;

public interface IPasteHandler {

	
	public boolean canPaste(BeehiveElement element, BeehiveClipboard clipboard);
	
	public boolean paste(BeehiveElement element, BeehiveClipboard clipboard, IWorkbenchSite targetSite);
	
}
