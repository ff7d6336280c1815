/*
 * Builds a checkbox table of every locale the JVM reports, in which the user checks the locales to
 * configure and picks one as the default, with buttons to set the default and to check or uncheck
 * all rows. The label provider, the check listener and the buttons all read the shared
 * defaultLocale field, so changing it needs a viewer refresh before the labels move. The check
 * listener and the Deselect All button both re-check the default row, so those paths cannot leave
 * it unchecked. Callers read the result through getDefaultLocale and getSelectedLocales once
 * createControl has built localesTable.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.utils.PixelConverter;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.LocalizedStringPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LocalePreferencePart extends BeehiveViewPart implements IHelpAssigned {
	public static final String HELP_ID = "com.dralelor.studio.core.localePreferencePart"; //$NON-NLS-1$

	protected CheckboxTableViewer localesTable;
	
	/**
	 * Row shown with the default marker and kept checked. The label provider and check listener
	 * call equals on it, so it must be non-null before the viewer renders or fires events.
	 */
	protected Locale defaultLocale;

	/**
	 * Static, so every instance shares one array. The content provider returns this array whatever
	 * the input is.
	 */
	protected static Locale[] availableLocales = Locale.getAvailableLocales();
	/**
	 * @param parent the parent composite that will hold this part. This
	 *            composite must already be initialized with the
	 *            appropriate layout manager.
	 * @param runnableContext the context used to execute runnables within 
	 */
	public LocalePreferencePart(Composite parent, IRunnableContext runnableContext) {
		super(parent, runnableContext);
	}

	public void createControl(Composite composite) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Table table = new Table(composite, SWT.MULTI | SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.FILL_BOTH);
		// Asks for a table about ten text lines tall, measured in the composite's font.
		data.heightHint = new PixelConverter(composite).convertHeightInCharsToPixels(10);
		table.setLayoutData(data);
		TableLayout tl = new TableLayout();
		TableColumn col = new TableColumn(table, SWT.NONE);
		col.setText(Messages.getString("LocalePreferencePart.Locale")); //$NON-NLS-1$
		// The single column has weight 100 and a minimum width of 100 pixels, so it takes the
		// whole table width.
		tl.addColumnData(new ColumnWeightData(100, 100));
		table.setHeaderVisible(true);
		table.setLayout(tl);
		
		localesTable = new CheckboxTableViewer(table);
		localesTable.setLabelProvider(new LabelProvider() {
			// One image is created per label provider and released in dispose, which the viewer
			// calls when its control is disposed.
			Image localeImage = BeehivePlugin.getImageDescriptor("locale.gif").createImage(); //$NON-NLS-1$
			public String getText(Object object) {
				Locale locale = (Locale)object;
				// The default row shows the bundle's Default text followed directly by the display
				// name, with no separator added here. Every other row shows the display name
				// alone.
				return ((defaultLocale.equals(locale))?Messages.getString("LocalePreferencePart.Default"):"")+locale.getDisplayName(); //$NON-NLS-1$ //$NON-NLS-2$
			}
			public Image getImage(Object element) {
				return localeImage;
			}
			public void dispose() {
				localeImage.dispose();
			}
		});
		localesTable.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Fires for every check change, but only the default row is forced back to
				// checked. Unchecking the default therefore has no effect, and changes to other
				// rows are left as made.
				if( defaultLocale.equals(event.getElement())) {
					localesTable.setChecked(defaultLocale, true);
				}
			}
		});
		localesTable.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object arg0) {
				return availableLocales;
			}
			public void dispose() {
				
			}
			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
				// no op
			}
		});
		// Must run before setInput, because rendering the labels calls defaultLocale.equals. It
		// also overwrites any value that setDefaultLocale stored earlier.
		defaultLocale = LocalizedStringPreferences.getDefaultLocale();
		// An empty sorter orders rows by label text. The default row's label begins with the
		// marker, so it sorts by that marker.
		localesTable.setSorter(new ViewerSorter() {});
		// Placeholder input, needed only so the viewer asks the content provider for elements.
		localesTable.setInput(new Object());
		// Checks the configured locales. The default is checked only if it is in that list.
		localesTable.setCheckedElements(LocalizedStringPreferences.getConfiguredLocales());
		
		Composite buttonContainer = new Composite(composite, SWT.NONE);
		buttonContainer.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		// With pack off, the row layout gives every button the same size.
		rowLayout.pack = false;
		buttonContainer.setLayout(rowLayout);
		Button setDefault = new Button(buttonContainer, SWT.NONE);
		setDefault.setText(Messages.getString("LocalePreferencePart.Set_As_Default")); //$NON-NLS-1$
		setDefault.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!localesTable.getSelection().isEmpty()) {
					// With several rows selected, only the first becomes the default. It is
					// checked, and refresh(true) relabels the rows so the marker moves from the
					// old default, which stays checked.
					defaultLocale = (Locale)((IStructuredSelection)localesTable.getSelection()).getFirstElement();
					localesTable.setChecked(defaultLocale, true);
					localesTable.refresh(true);	
				}
			}
		});
		Button selectAll = new Button(buttonContainer, SWT.NONE);
		selectAll.setText(Messages.getString("LocalePreferencePart.Select_All")); //$NON-NLS-1$
		selectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				localesTable.setAllChecked(true);
			}
		});
		Button deselectAll = new Button(buttonContainer, SWT.NONE);
		deselectAll.setText(Messages.getString("LocalePreferencePart.Deselect_All")); //$NON-NLS-1$
		deselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				localesTable.setAllChecked(false);
				// Clearing all rows would uncheck the default, so it is checked again right away.
				localesTable.setChecked(defaultLocale, true);
			}
		});
		
		col.pack();
	}

	/**
	 * Set the default locale.
	 * @param locale
	 */
	public void setDefaultLocale(Locale locale) {
		// Before createControl this only stores the value, and createControl then replaces it with
		// the preference default.
		defaultLocale = locale;
		if (localesTable != null) {
			localesTable.refresh(true);
		}
	}

	/**
	 * Set the selected locales;
	 * @param locales The locales to be checked.
	 */
	public void selectLocales(Locale[] locales) {
		if (localesTable != null) {
			// Checks exactly the given locales and unchecks the rest, without forcing the default
			// back on. Before createControl the call does nothing.
			localesTable.setCheckedElements(locales);
		}
	}
	
	/**
	 * Returns the default locale.
	 * @return Locale Locale instance of the default locale.
	 */
	public Locale getDefaultLocale() {
		return defaultLocale;
	}
	
	/**
	 * Get the list of selected locales.
	 * @return java.util.List List implementation holding the selected locales.
	 */
	public List getSelectedLocales() {
		// Returns a fixed-size list over a fresh array of the checked elements.
		return Arrays.asList(localesTable.getCheckedElements());
	}

	
	public String getHelpID() {
		return HELP_ID;
	}

}
