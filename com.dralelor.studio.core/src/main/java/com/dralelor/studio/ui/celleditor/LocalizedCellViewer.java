package com.dralelor.studio.ui.celleditor;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElementNameComparator;
import com.dralelor.studio.view.BeehiveImageDescriptor;
import com.dralelor.studio.view.ImageDescriptorRegistry;
import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.LocalizedStringPreferences;

import java.util.Locale;
import java.util.TreeSet;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * Used to edit localized strings into a General pipelet config property cell. The
 * <code>LocalizedCellViewer</code> extends <code>CellEditor</code> and is
 * similar to the behavior of the MultiLineTextCellEditor except it shows a
 * locale menu to allow selection of additional values based on locale.
 */
public class LocalizedCellViewer extends CellEditor
{

	// the image descriptor for the locale selecting button
	protected static final ImageDescriptor IMAGE_DESCRIPTOR_BUTTON = new BeehiveImageDescriptor(
			BeehivePlugin.getImageDescriptor("locale.gif"))
			.addOverlayImage(BeehivePlugin.getImageDescriptor("ovr/arrow_down.gif"));
	// the currently selected locale
	protected Locale currentLocale = LocalizedStringPreferences.getDefaultLocale();
	// the main composite of this cell editor
	protected Composite composite;
	// a reference to the label locale selecting button
	protected Label localeSelectionMenuButton;
	// a reference to the text field for the current locale
	private Text text;
	// a reference to the locale selecting menu
	protected Menu localeSelectionMenu;
	// this contains the <code>LocalizedString</code> instance to work with and
	// contains the strings for all the different locales that can be edited
	protected LocalizedString localizedStrings = null;
	// this contains a reference to the original localized strings instance that
	// was passed to this editor. it is needed for the equality check to ensure
	// the result of a edit operation is pushed back to the user
	protected LocalizedString origLocalizedStrings = null;

	/**
	 * These cache the last reported copy/cut, delete and select-all states, so enablement-changed
	 * events fire only when a state actually flips.
	 */
	private boolean isDeleteable = false;
	private boolean isSelectable = false;
	private boolean isSelection = false;

	/**
	 * Creates a new <code>LocalizedCellViewer</code> instance
	 * 
	 * @param parent
	 * @param style
	 */
	public LocalizedCellViewer(Composite parent, int style)
	{
		super(parent, style);
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createControl(Composite parent)
	{
		// The locale button sits on the left and the text fills the rest;
		// LocalizedCellEditotLayout positions exactly these two controls.
		composite = new Composite(parent, SWT.NONE);
		composite.setBackground(parent.getBackground());
		composite.setLayout(new LocalizedCellEditotLayout());

		localeSelectionMenuButton = new Label(composite, SWT.NONE);
		localeSelectionMenuButton.setBackground(parent.getBackground());
		localeSelectionMenuButton.setImage(ImageDescriptorRegistry.getSharedImageDescriptorRegistry().get(IMAGE_DESCRIPTOR_BUTTON));

		localeSelectionMenuButton.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				// The menu exists only after doSetValue has called fillLocaleSelectionMenu; a
				// click before any value is set does nothing.
				if (localeSelectionMenu != null)
				{
					localeSelectionMenu.setVisible(true);
				}
			}
		});

		// Subclass hook, run after the button and before the text control is created.
		createAddionalControls(composite);

		text = createTextControl(composite);
		text.setBackground(parent.getBackground());
		text.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{

				// Every key press goes through the editor's Enter/Escape handling before
				// enablement is rechecked.
				keyReleaseOccured(e);

				// as a result of processing the above call, clients may have
				// disposed our control
				if (getControl() == null || getControl().isDisposed())
				{
					return;
				}

				checkSelection(); // see explanation below
				checkDeleteable();
				checkSelectable();
			}
		});

		// We really want a selection listener but it is not supported so we
		// use a key listener and a mouse listener to know when selection
		// changes
		// may have occurred
		text.addMouseListener(new MouseAdapter()
		{

			public void mouseUp(MouseEvent e)
			{
				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});

		text.addTraverseListener(new TraverseListener()
		{

			public void keyTraversed(TraverseEvent e)
			{
				// Vetoing Escape and Return traversal keeps these keys in the text, so they reach
				// keyReleaseOccured instead of being used for dialog traversal.
				if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN)
				{
					e.doit = false;
				}
			}
		});

		text.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// CellEditor.focusLost applies the value and deactivates the editor when the text
				// loses focus.
				LocalizedCellViewer.this.focusLost();
			}
		});

		return composite;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#keyReleaseOccured(org.eclipse.swt.events.KeyEvent)
	 */
	protected void keyReleaseOccured(KeyEvent keyEvent)
	{

		// Return key processing
		if ((text.getStyle() & SWT.MULTI) != 0 && keyEvent.character == '\r')
		{
			// Ctrl-Enter - does the default action for multi-line text,
			// so don't apply the value

			if (text != null && !text.isDisposed())
			{
				// Only Ctrl-Enter in a multi-line text is passed on to apply the value; a plain
				// Enter stays a newline.
				if ((keyEvent.stateMask & SWT.CTRL) != 0)
				{
					super.keyReleaseOccured(keyEvent);
				}
			}
			// A multi-line Enter without Ctrl never reaches the default handling.
			return;
		}

		// Process keypress for all other keys, including Enter
		super.keyReleaseOccured(keyEvent);
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#focusLost()
	 */
	protected void focusLost()
	{
		super.focusLost();
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#fireApplyEditorValue()
	 */
	protected void fireApplyEditorValue()
	{
		// isReadOnly returns true in this class, so the value is applied only by subclasses that
		// override isReadOnly.
		if (!isReadOnly())
		{
			super.fireApplyEditorValue();
		}
	}
	
	/**
	 * @param parent the composite control.
	 */
	protected void createAddionalControls(Composite parent)
	{
	}

	/**
	 * @param parent the composite control.
	 * @return the text control, which in that case is an instance of <code>Text</code>
	 */
	protected Text createTextControl(Composite parent)
	{
		// The default text is read-only; subclasses return an editable control here.
		return new Text(parent, SWT.READ_ONLY);
	}

	/**
	 * @return the text of the text cell viewer.
	 */
	protected String getText()
	{
		if (text != null && !text.isDisposed())
		{
			return text.getText();
		}
		// A missing or disposed text reads as empty, so doGetValue then stores "" for the current
		// locale.
		return "";
	}

	/**
	 * 
	 * @param string
	 */
	protected void setText(String string)
	{
		if (text != null && !text.isDisposed())
		{
			text.setText(string);
		}
	}

	/**
	 * Fills the locale selection menu into the view
	 */
	protected void fillLocaleSelectionMenu()
	{
		// Called from doSetValue, so the menu is rebuilt for every new value.
		if (localeSelectionMenu != null && !localeSelectionMenu.isDisposed())
		{
			localeSelectionMenu.dispose();
		}
		localeSelectionMenu = new Menu(localeSelectionMenuButton);
		LocaleMenuSelectionListener selectionListener = new LocaleMenuSelectionListener();

		MenuItem localeMenuItem = null;
		MenuItem currentLocaleMenuItem = null;

		// The sorted set orders the menu by name and drops entries the comparator treats as equal,
		// so a locale that is both configured and present in the value is listed once.
		TreeSet<Locale> allLocales = new TreeSet<Locale>(BeehiveElementNameComparator.NAME_COMPARATOR);
		// first add all configured locales.
		Locale[] locales = LocalizedStringPreferences.getConfiguredLocales();
		for (int i = 0; i < locales.length; i++)
		{
			allLocales.add(locales[i]);
		}
		// then add all locales from current instance.
		locales = localizedStrings.getLocales();
		// Locales held only by the value are added as well, so their strings stay selectable even
		// when they are not configured.
		for (int i = 0; i < locales.length; i++)
		{
			allLocales.add(locales[i]);
		}

		for (Locale locale : allLocales)
		{
			localeMenuItem = createMenuItem(locale, selectionListener);
			// Only the entry equal to currentLocale becomes the default item; if currentLocale is
			// in neither source, no item is marked.
			if (locale.equals(currentLocale))
			{
				currentLocaleMenuItem = localeMenuItem;
				localeSelectionMenu.setDefaultItem(currentLocaleMenuItem);
			}
			localeMenuItem.setSelection(locale.equals(currentLocale));
		}
		// currentLocale survives doSetValue calls, so a new value opens on the last chosen locale.
		setText(localizedStrings.getText(currentLocale));
	}

	/**
	 * Creates internal menu item from menu.
	 * @param locale the locale for the menu.
	 * @param selectionListener the select listener.
	 * @return the created menu item.
	 */
	private MenuItem createMenuItem(Locale locale, SelectionListener selectionListener)
	{
		MenuItem localeMenuItem = new MenuItem(localeSelectionMenu, SWT.NONE);
		// LocaleMenuSelectionListener reads this Locale back from the item's data.
		localeMenuItem.setData(locale);
		localeMenuItem.setText(locale.getDisplayName());
		localeMenuItem.addSelectionListener(selectionListener);
		return localeMenuItem;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
	 */
	protected Object doGetValue()
	{
		// update the current localized Strings instance after a text edit
		// has been performed
		localizedStrings.setText(currentLocale, getText());

		// If nothing changed, the original instance is returned, so the caller sees the same
		// object; otherwise the working copy is returned, and that copy is reused by later
		// doSetValue calls.
		return localizedStrings.equals(origLocalizedStrings) ? origLocalizedStrings : localizedStrings;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#doSetValue(java.lang.Object)
	 */
	protected void doSetValue(Object value)
	{
		// The working instance is created once and then refilled by copy on each new value.
		if (localizedStrings == null)
		{
			// initalize a new localized strings instance if non has been
			// assigned to this cell viewer
			localizedStrings = new LocalizedString();
		}

		// copy the contens of the passed instance to the main localizedStrings instance
		if (value instanceof LocalizedString)
		{
			// The working copy is edited, and the passed instance is kept only for the comparison
			// in doGetValue. A value of another type leaves both as they were.
			localizedStrings.copy((LocalizedString) value);
			origLocalizedStrings = (LocalizedString) value;
		}

		// build up the locale selection menu
		fillLocaleSelectionMenu();
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#deactivate()
	 */
	public void deactivate()
	{
		super.deactivate();
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
	 */
	protected void doSetFocus()
	{
		if (text != null)
		{
			// The editor's style, not the text's, decides whether the text is focused and fully
			// selected. The enablement checks run in either case.
			if ((getStyle() & SWT.READ_ONLY) == 0)
			{
				text.selectAll();
				text.setFocus();
			}
			checkSelection();
			checkDeleteable();
			checkSelectable();
		}
	}

	/**
	 * Returns a property indicating the read only state.
	 * 
	 * @return <code>true</code> if the cell viewer is read only.
	 */
	protected boolean isReadOnly()
	{
		// Always true here, which disables cut, delete, paste and applying the value.
		return true;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#isCopyEnabled()
	 */
	public boolean isCopyEnabled()
	{
		if (text == null || text.isDisposed())
		{
			return false;
		}
		return text.getSelectionCount() > 0;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#isCutEnabled()
	 */
	public boolean isCutEnabled()
	{
		if ((text == null || text.isDisposed()) || isReadOnly())
		{
			return false;
		}
		return text.getSelectionCount() > 0;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#isDeleteEnabled()
	 */
	public boolean isDeleteEnabled()
	{
		if ((text == null || text.isDisposed()) || isReadOnly())
		{
			return false;
		}
		// Delete is possible with a selection or with at least one character after the caret.
		return text.getSelectionCount() > 0 || text.getCaretPosition() < text.getCharCount();
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#isPasteEnabled()
	 */
	public boolean isPasteEnabled()
	{
		if ((text == null || text.isDisposed()) || isReadOnly())
		{
			return false;
		}
		return true;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#isSelectAllEnabled()
	 */
	public boolean isSelectAllEnabled()
	{
		if (text == null || text.isDisposed())
		{
			return false;
		}
		return text.getCharCount() > 0;
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#performCopy()
	 */
	public void performCopy()
	{
		text.copy();
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#performCut()
	 */
	public void performCut()
	{
		text.cut();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#performDelete()
	 */
	public void performDelete()
	{
		// Inserting "" replaces the selection with nothing.
		if (text.getSelectionCount() > 0)
		{
			// remove the contents of the current selection
			text.insert("");//$NON-NLS-1$
		}
		else
		{
			// remove the next character
			int pos = text.getCaretPosition();
			if (pos < text.getCharCount())
			{
				// Selects the single character after the caret so that inserting "" removes it. At
				// the end of the text nothing happens.
				text.setSelection(pos, pos + 1);
				text.insert("");//$NON-NLS-1$
			}
		}
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#performPaste()
	 */
	public void performPaste()
	{
		text.paste();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#performSelectAll()
	 */
	public void performSelectAll()
	{
		// Select-all leaves the character count unchanged, so the select-all state is not
		// rechecked.
		text.selectAll();
		checkSelection();
		checkDeleteable();
	}

	/**
	 * Checks to see if the "deletable" state (can delete/ nothing to delete)
	 * has changed and if so fire an enablement changed notification.
	 */
	protected void checkDeleteable()
	{
		boolean oldIsDeleteable = isDeleteable;
		isDeleteable = isDeleteEnabled();
		if (oldIsDeleteable != isDeleteable)
		{
			fireEnablementChanged(DELETE);
		}
	}

	/**
	 * Checks to see if the "selectable" state (can select all/ nothing to
	 * select) has changed and if so fire an enablement changed notification.
	 */
	protected void checkSelectable()
	{
		boolean oldIsSelectable = isSelectable;
		isSelectable = isSelectAllEnabled();
		if (oldIsSelectable != isSelectable)
		{
			fireEnablementChanged(SELECT_ALL);
		}
	}

	/**
	 * Checks to see if the selection state (selection/ no selection) has
	 * changed and if so fire an enablement changed notification.
	 */
	protected void checkSelection()
	{
		boolean oldIsSelection = isSelection;
		// Copy and cut share this one flag, so both are notified together.
		isSelection = text.getSelectionCount() > 0;
		if (oldIsSelection != isSelection)
		{
			fireEnablementChanged(COPY);
			fireEnablementChanged(CUT);
		}
	}

	/**
	 * Switches the edited locale when a locale menu item is selected.
	 */
	public class LocaleMenuSelectionListener extends SelectionAdapter
	{
		/**
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e)
		{
			// The Locale was stored as item data in createMenuItem.
			Locale selectedLocale = (Locale)((MenuItem) e.getSource()).getData();

			// first update our main localizedStrings instance
			localizedStrings.setText(currentLocale, getText());

			// make the selected locale the current one
			currentLocale = selectedLocale;
			// the current locale has changed thus we need to update the text of
			// the cell viewer from the main localizedStrings instance
			setText(localizedStrings.getText(currentLocale));

			// make the locale the new default item
			localeSelectionMenu.setDefaultItem((MenuItem) e.getSource());

			composite.layout(true);
		}
	}

	/**
	 * This is a helper class for the layout behaviour of the
	 * LocalizedCellViewer
	 */
	private class LocalizedCellEditotLayout extends org.eclipse.swt.widgets.Layout
	{
		/**
		 * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite,
		 *      boolean)
		 */
		public void layout(Composite composite, boolean flush)
		{
			// The button gets its preferred width and the full height, and the text takes the
			// remaining width. For example, a 200-pixel area with a 20-pixel button puts the text
			// at x=20 with a width of 180.
			Rectangle r = composite.getClientArea();
			Point buttonPOS = localeSelectionMenuButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, flush);
			localeSelectionMenuButton.setBounds(0, 0, buttonPOS.x, r.height);
			text.setBounds(buttonPOS.x, 0, r.width - buttonPOS.x, r.height);
		}

		/**
		 * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite,
		 *      int, int, boolean)
		 */
		public Point computeSize(Composite composite, int wHint, int hHint, boolean flush)
		{
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
				return new Point(wHint, hHint);

			Point textSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT, flush);
			Point buttonSize = localeSelectionMenuButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, flush);

			// The preferred width counts only the button, so the cell's width comes from its
			// container. The height is the taller of the text and the button.
			return new Point(buttonSize.x, Math.max(textSize.y, buttonSize.y));
		}

	}

}
