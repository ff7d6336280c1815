/*
 * Lets the user pick one localized string from those attached to elements found by a search. The
 * search runs when the dialog area is built. Its collector keeps only describable elements whose
 * localized string for the criteria's property has non-empty text, and keeps just the first
 * element for each distinct text. The table shows a column for the element, or its cartridge, and
 * a column for the string. It reads through the package-private helpers that the label provider
 * also calls. Selecting a row stores that element's localized string, which OK or double-click
 * returns.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.common.search.ISearchCollector;
import com.dralelor.studio.ui.viewsupport.TableSorter;
import com.dralelor.studio.view.LocalizedString;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class LocalizedStringChooseDialog extends Dialog
{
	protected TableViewer      elementList;
	protected Text             searchField;

	protected List                 elements            = new ArrayList();
	/**
	 * Holds the localized string of the selected element, not the element itself, and stays null
	 * until a row with a non-empty string is selected.
	 */
	protected LocalizedString      selectedElement     = null;
	protected BeehiveElementSearchContext   searchContext       = null;
	protected BeehiveElementSearchCriteria  searchCriteria      = null;
	protected String               title;
	/**
	 * Texts already shown in the table, used to drop later elements whose string text repeats one
	 * already listed.
	 */
	protected Set                  localizedStrings    = new HashSet();

	/**
	 * Column headings are read when the table is built, so the setters only take effect before
	 * open.
	 */
	private String propertyFromLabel = "Property From";
	private String valueLabel = "Value";

	public LocalizedStringChooseDialog(Shell shell, BeehiveElementSearchContext searchContext, BeehiveElementSearchCriteria searchCriteria)
	{
		super(shell);

		setBlockOnOpen(true);

		this.searchContext = searchContext;
		this.searchCriteria = searchCriteria;		
	}

	protected Control createDialogArea(Composite parent)
	{
		if (title != null)
			getShell().setText(title);

		Composite parentComposite = (Composite)super.createDialogArea(parent);

		// The search runs here rather than in the constructor, so searchContext and searchCriteria
		// must be set by the time the dialog opens.
		elementList = new TableViewer(parentComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);

		GridData data = new GridData(GridData.FILL_BOTH);

		data.heightHint = 400;
		data.widthHint = 500;

		elementList.getControl().setLayoutData(data);

		elementList.setLabelProvider(new LocalizedStringsTableLabelProvider(this));

		Table table = (Table)elementList.getControl();

		new TableColumn(table, SWT.NONE).setText(propertyFromLabel);
		TableLayout tableLayout = new TableLayout();
		new TableColumn(table, SWT.NONE).setText(valueLabel);
		// With the 500 pixel width hint the 20/80 weights give about 100 and 400 pixels, and
		// neither column drops below 100.
		tableLayout.addColumnData(new ColumnWeightData(20, 100));
		tableLayout.addColumnData(new ColumnWeightData(80, 100));

		table.setHeaderVisible(true);
		table.setLayout(tableLayout);	
	 
		elementList.addPostSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();

				// The first element is cast to BeehiveDescribableElement; a row whose string is
				// null or empty leaves OK as it was.
				selectedElement = getLocalizedStringForBeehiveElement((BeehiveDescribableElement)selection.getFirstElement());

				if(selectedElement != null)
				{
					getButton(0).setEnabled(true);
				}
			}
		});

		elementList.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				// Double-click only accepts once a row with a usable string has been selected.
				if(selectedElement != null)
				{
					setReturnCode(Dialog.OK);

					close();							
				}
			}
		});

		ISearchCollector collector = new ISearchCollector()
		{
			@Override
			public void start()
			{			
			}

			@Override
			public boolean match(Object element)
			{
				if(element instanceof BeehiveElement)
				{
					BeehiveElement beehiveElement = (BeehiveElement)element;
					LocalizedString locString = getLocalizedStringForBeehiveElement(beehiveElement);

					// If two elements both carry the text "Hello", the first is added and returns
					// true, and the second fails the contains check and returns false.
					if(locString != null && !localizedStrings.contains(locString.getText()))
					{
						elements.add(beehiveElement);

						return localizedStrings.add(locString.getText());
					}
				}

				return false;
			}

			@Override
			public void done()
			{			
			}
		};

		// search mode flags
		BeehiveElementSearchEngine.getInstance().search(searchContext, searchCriteria, collector, 97); 		

		elementList.setContentProvider(new IStructuredContentProvider()
		{
			public void dispose()
			{				
			}

			public Object[] getElements(Object inputElement)
			{
				return elements.toArray();
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{

			}
		});

		// With no matches the dialog closes as soon as it has been built and opened, and
		// getLocalizedString stays null.
		if(elements.isEmpty())
		{
			// Closing through asyncExec defers it until this method and the rest of window
			// creation have finished, since the shell is still being built at this point.
			getShell().getDisplay().asyncExec(() -> close());
		}
		else
		{
			elementList.setInput(elements);
			// The input and sorter are only set when there is something to show.
			elementList.setSorter(new TableSorter(elementList));
		}

		return parentComposite;
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		final Control buttonBar = super.createButtonBar(parent);

		// OK stays disabled until the selection listener finds a usable string.
		getButton(0).setEnabled(false);				

		return buttonBar;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	protected Button getButton(int id)
	{
		return super.getButton(id);
	}

	@Override
	protected void setReturnCode(int code)
	{
		super.setReturnCode(code);
	}

	public LocalizedString getLocalizedString()
	{
		return selectedElement;
	}

	LocalizedString getLocalizedStringForBeehiveElement(BeehiveElement beehiveElement)
	{
		if (beehiveElement instanceof BeehiveDescribableElement) 
		{
			// The property name comes from the search criteria, so the same element can yield
			// different strings under different criteria.
			LocalizedString localizedString = ((BeehiveDescribableElement)beehiveElement).getLocalizedString(searchCriteria.getLocalizedStringProperty());

			// Null and empty text are treated alike, so an element with "" never appears in the
			// table or enables OK.
			if(localizedString != null && localizedString.getText().length() > 0)
			{
				return localizedString;
			}
		}

		return null;
	}

	Object getBeehiveElementToShow(Object element)
	{
		if(element instanceof BeehiveElement)
		{
			// For the "Group" property the first column shows the element's cartridge instead of
			// the element; anything else, including non-Beehive objects, is shown as is.
			if(searchCriteria.getLocalizedStringProperty().equals("Group"))
			{
				return ((BeehiveElement)element).getCartridge();
			}
			else
			{
				return element;
			}
		}

		return element;
	}

	public void setPropertyFromLabel(String propertyFromLabel)
	{
		this.propertyFromLabel = propertyFromLabel;
	}

	public void setValueLabel(String valueLabel)
	{
		this.valueLabel = valueLabel;
	}
}
