/*
 * Routes each SWT mouse callback through a try/catch that passes any Throwable from the matching
 * handle hook to BeehivePlugin.log instead of letting it escape the listener. The listener methods
 * are final, so subclasses override only the empty hooks they need.
 */
package com.dralelor.studio.ui.utils;

import com.dralelor.studio.BeehivePlugin;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * Base adapter for SWT mouse listeners that logs any exception thrown by the handlers.
 */
public abstract class SaveMouseAdapter implements MouseListener {

	@Override
	public final void mouseDoubleClick(MouseEvent e) {

		try {
			handleMouseDoubleClick(e);
		}
		catch(Throwable t) {

			BeehivePlugin.log(t);
		}
	}

	public void handleMouseDoubleClick(MouseEvent e) {}

	@Override
	public final void mouseDown(MouseEvent e) {

		try {
			handleMouseDown(e);
		}
		catch(Throwable t) {

			BeehivePlugin.log(t);
		}
	}

	public void handleMouseDown(MouseEvent e) {}

	@Override
	public final void mouseUp(MouseEvent e) {

		try {
			handleMouseUp(e);
		}
		catch(Throwable t) {

			BeehivePlugin.log(t);
		}
	}

	public void handleMouseUp(MouseEvent e) {}
}
