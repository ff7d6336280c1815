package com.dralelor.studio.vpm.editor.edit;

import org.eclipse.swt.events.KeyEvent;

/**
 * An edit part interface that should be implemented by edit parts
 * who want to handle key events.
 * 
 */
public interface IKeyHandlingEditPart
{
	/**
	 * Called when a key is released on a key tool. The key event reports the
	 * data of the key event that occurred.
	 * <P>
	 * This method should only be called by a key handler, and in most cases
	 * overridden instead.
	 * </P>
	 * @param event the event data
	 * @return <code>true</code> if the event was handled
	 */
	boolean keyReleased(KeyEvent event);
	
	/**
	 * Called when a key is pressed on a key tool. The key event reports the data of the 
	 * key event that occurred.
	 * <P>
	 * This method should only be called by a key handler, and in most cases
	 * overridden instead.
	 * </P>
	 * @param event the event data
	 * @return <code>true</code> if the event was handled
	 */
	boolean keyPressed(KeyEvent event);

}
