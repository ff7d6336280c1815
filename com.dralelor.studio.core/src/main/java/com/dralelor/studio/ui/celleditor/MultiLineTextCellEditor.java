package com.dralelor.studio.ui.celleditor;

import com.dralelor.studio.common.ui.utils.PixelConverter;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Cell editor similar to TextCellEditor but with multiline support.
 */
public class MultiLineTextCellEditor extends TextCellEditor {


	/**
	 * Constructor of the multiline text cell editor
	 * @param parent the SWT container parent of the cell editor.
	 * @param style the style flags. 
	 * 	With SWT.MULTI the editor gets wrapping and a vertical scroll bar, and is
	 * 	expanded vertically to five lines whenever it is resized.
	 */
	public MultiLineTextCellEditor(Composite parent, int style) 
	{
		// Wrap, vertical scroll and flat are added only with SWT.MULTI; single-line styles pass
		// through unchanged.
		super(parent, (style & SWT.MULTI) != 0 ?
			style | SWT.WRAP | SWT.V_SCROLL | SWT.FLAT : style);

		getControl().addListener(SWT.Resize, new Listener() {
		
			public void handleEvent(Event event) 
			{
				if ((getStyle() & SWT.MULTI) != 0) 
				{
					if (getControl().getData("multiLineExpander") == null) 
					{
						/**
						 * hinder reentrance at this place because setBounds()
						 * and setFocus() may raise further events
						 */
						getControl().setData("multiLineExpander", Boolean.TRUE); //$NON-NLS-1$
						boolean isFocusControl = getControl().isFocusControl();
						Rectangle bounds = getControl().getBounds();
						// Five text lines, plus the border on top and bottom, plus 5 pixels. For
						// example, 15-pixel lines and a 1-pixel border give 75 + 2 + 5 = 82.
						bounds.height = new PixelConverter(getControl())
								.convertHeightInCharsToPixels(5)
								+ 2 * getControl().getBorderWidth() + 5;
						// A negative overflow means the grown editor would extend past the
						// parent's bottom, so it is moved up by that amount. In a parent shorter
						// than the editor, y becomes negative.
						int overflow = getControl().getParent().getBounds().height - bounds.y - bounds.height;
						if (overflow < 0) 
						{
							bounds.y += overflow;
						}
						getControl().setBounds(bounds);
						// setBounds can take focus away, so it is restored only when the control
						// had focus before.
						if (isFocusControl) 
						{
							getControl().setFocus();
						}
						getControl().setData("multiLineExpander", null); //$NON-NLS-1$
					}
				}
			}
		});
	}

	/*
	 * @see org.eclipse.jface.viewers.CellEditor#keyReleaseOccured(org.eclipse.swt.events.KeyEvent)
	 */
	protected void keyReleaseOccured(KeyEvent keyEvent) 
	{
		// always process the keypress
		super.keyReleaseOccured(keyEvent);
	}
}
