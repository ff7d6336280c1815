/*
 * Builds and runs a wizard page where the user lists the allowed values of a selection-type
 * pipelet property and sets its two boolean options, "editable" and "sorted". The values are
 * stored as parameters with key "item" on the property's editor, and each option is stored as a
 * parameter under its own key. Button handlers and the table's cell modifier change the underlying
 * DPropertyEditor and then call refresh(), which re-reads the model, rebuilds the declaring order,
 * updates the buttons and decides whether the page is complete. createControl() must run before
 * init() and refresh() have any effect, because both check for the viewer. synchronizeProperties()
 * writes the option values and gives every parameter an ID derived from the property ID.
 */
package com.dralelor.studio.wizard.pipelet;

import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameter;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditor;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditorParameter;
import com.dralelor.studio.ui.celleditor.MultiLineTextCellEditor;
import com.dralelor.studio.ui.viewsupport.BeehiveContentProvider;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Configuration page for a pipelet property that uses a selection editor.
 */
public class PipeletPropertyEditorSelectionEditorPage extends PipeletPropertyWizardPage
		implements IPipeletPropertyEditorWizardPage {

	/**
	 * The table viewer that provides the already configured items.
	 */
	protected TableViewer itemsTableViewer;

	/**
	 * Button for property "editable"
	 */
	protected Button editableButton;

	/**
	 * Button for property "sorted"
	 */
	protected Button sortedButton;

	/**
	 * Button to create a new item.
	 */
	protected Button newButton;

	/**
	 * Button to delete currently selected item.
	 */
	protected Button deleteButton;

	/**
	 * Button to move the currently selected item up.
	 */
	protected Button upButton;

	/**
	 * Button to move the currently selected item down.
	 */
	protected Button downButton;

	/**
	 * Since we cannot rewrite the getDescribableID() to something more persistent, we fake the ID and append a number
	 * to it, which we increase for every new item renamed in modify().
	 */
	protected int modifyCounter = 0;

	public PipeletPropertyEditorSelectionEditorPage(String pageName) {
		super(pageName);
		setTitle("Selection Editor Type");
		setDescription("Enter the values this config value may store. Select the editable checkbox to allow also values choosen by the user.");
		// The page stays incomplete until refresh() finds at least one item and every item passes
		// its checks.
		setPageComplete(false);
	}

	/**
	 * {@inheritDoc}
	 */
	public IWizardPage getNextPage() {
		// Returning null makes this the last page of the wizard.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void createControl(final Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		initializeDialogUnits(container);

		// "All Items" group section
		final Group selectionItemsGroup = new Group(container, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		selectionItemsGroup.setText("Items");
		selectionItemsGroup.setLayoutData(gd);
		selectionItemsGroup.setLayout(new GridLayout(2, false));

		// FULL_SELECTION lets a click anywhere in a row select it, so the selection index used by
		// Up and Down always matches a whole row.
		final Table itemsTable = new Table(selectionItemsGroup, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		itemsTable.setHeaderVisible(true);
		itemsTable.setLinesVisible(true);

		TableColumn column = new TableColumn(itemsTable, SWT.LEFT);
		column.setText("Value");

		column = new TableColumn(itemsTable, SWT.LEFT);
		column.setText("Localized Value");

		TableLayout tableLayout = new TableLayout();
		// Weights 20 and 80 share the table width in a 1:4 ratio, with minimum widths of 40 and 90
		// pixels for Value and Localized Value.
		tableLayout.addColumnData(new ColumnWeightData(20, 40));
		tableLayout.addColumnData(new ColumnWeightData(80, 90));
		itemsTable.setLayout(tableLayout);

		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 150;
		gd.heightHint = convertHeightInCharsToPixels(8);
		itemsTable.setLayoutData(gd);
		itemsTable.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				updateButtonEnablement();
			}

		});

		// The array is indexed like the column properties set below: index 0 edits "value" and
		// index 1 edits "localizedValue".
		CellEditor[] editors = new CellEditor[2];
		editors[0] = new TextCellEditor(itemsTable);
		editors[1] = new MultiLineTextCellEditor(itemsTable, SWT.MULTI | SWT.BORDER | SWT.FLAT) {

			protected void doSetValue(Object value) {
				// A value that is not a String is turned into its string form first, so the
				// multi-line editor always receives text.
				super.doSetValue(String.valueOf(value));
			}

		};

		itemsTableViewer = new TableViewer(itemsTable);
		itemsTableViewer.setLabelProvider(new ItemsTableLabelProvider());
		// These property names are what ItemsTableCellModifier compares against to tell the two
		// columns apart.
		itemsTableViewer.setColumnProperties(new String[] { "value", "localizedValue" });
		itemsTableViewer.setCellEditors(editors);
		itemsTableViewer.setCellModifier(new ItemsTableCellModifier());
		itemsTableViewer.setContentProvider(new ItemsTableContentProvider());

		// "All Items" Button Section
		final Composite buttonSection = new Composite(selectionItemsGroup, SWT.NONE);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonSection.setLayoutData(gd);
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		rowLayout.pack = false;
		buttonSection.setLayout(rowLayout);

		newButton = new Button(buttonSection, SWT.PUSH);
		newButton.setText("New");
		newButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// If a "newItem" parameter already exists, it is returned again, so pressing New
				// twice before typing edits the same row instead of adding a second blank one.
				CartridgePipeletPropertyEditorParameter newParameter = getNewParameter();
				if (newParameter != null) {
					itemsTableViewer.editElement(newParameter, 0);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		deleteButton = new Button(buttonSection, SWT.PUSH);
		deleteButton.setText("Delete");
		deleteButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				CartridgePipeletPropertyEditorParameter selectedParameter = getSelectedParameter();

				if (selectedParameter != null) {
					// Only the underlying model entry is removed; refresh() then re-reads the
					// editor so the wrappers and the table match the model again.
					getEditor().getDPropertyEditor().removeFromParameters(selectedParameter.getDPropertyEditorParameter());
					refresh();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		upButton = new Button(buttonSection, SWT.PUSH);
		upButton.setText("Up");
		upButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				CartridgePipeletPropertyEditorParameter selectedParameter = getSelectedParameter();

				if (selectedParameter != null) {
					// The table index equals the item's index in the declaring-order list, because
					// refresh() puts the items first and in table order, and Up is only enabled
					// while the table is not sorted.
					int i = itemsTableViewer.getTable().getSelectionIndex();
					if (-1 != i) {
						List l = selectedParameter.getPropertyEditor().getParametersInDeclaringOrder();
						// Example: with items [A, B, C] and C selected (i = 2), remove(2) leaves
						// [A, B] and add(1, C) gives [A, C, B]. updateButtonEnablement() disables
						// Up at index 0, so i - 1 is never negative here.
						l.add(i - 1, l.remove(i));
						selectedParameter.getPropertyEditor().setParametersInDeclaringOrder(l);
						itemsTableViewer.refresh();
						updateButtonEnablement();
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		downButton = new Button(buttonSection, SWT.PUSH);
		downButton.setText("Down");
		downButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				CartridgePipeletPropertyEditorParameter selectedParameter = getSelectedParameter();

				if (selectedParameter != null) {
					int i = itemsTableViewer.getTable().getSelectionIndex();
					if (-1 != i) {
						List l = selectedParameter.getPropertyEditor().getParametersInDeclaringOrder();
						// Example: with [A, B, C] and A selected (i = 0), remove(0) leaves [B, C]
						// and add(1, A) gives [B, A, C]. Down is disabled on the last row, so i +
						// 1 stays within the list.
						l.add(i + 1, l.remove(i));
						selectedParameter.getPropertyEditor().setParametersInDeclaringOrder(l);
						itemsTableViewer.refresh();
						updateButtonEnablement();
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		// "Options" Group Section
		final Group optionsGroup = new Group(container, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		optionsGroup.setText("Options");
		optionsGroup.setLayoutData(gd);
		optionsGroup.setLayout(new GridLayout(2, false));
		new Label(optionsGroup, SWT.NONE).setText("Editable:");
		editableButton = new Button(optionsGroup, SWT.CHECK);
		new Label(optionsGroup, SWT.NONE).setText("Sorted:");
		sortedButton = new Button(optionsGroup, SWT.CHECK);
		// Toggling "sorted" only switches the sorter through refresh(). The option parameter
		// itself is written later, in synchronizeProperties().
		sortedButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				refresh();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}

		});

		// Done
		setControl(container);
	}

	/**
	 * {@inheritDoc}
	 */
	public void init() {
		super.init();

		// Before createControl() the viewer is null, so nothing is loaded until the controls
		// exist.
		if ((getEditor() != null) && (itemsTableViewer != null)) {
			CartridgePipeletPropertyEditor editor = getEditor();
			itemsTableViewer.setInput(getEditor());
			// A checkbox is checked only if at least one parameter with that key exists and the
			// first one found holds exactly "true". Any other value leaves it unchecked.
			sortedButton.setSelection((!editor.getParametersByKey("sorted").isEmpty()) && ((CartridgePipeletPropertyEditorParameter) editor.getParametersByKey("sorted").iterator().next()).getValue().equals("true"));
			editableButton.setSelection((!editor.getParametersByKey("editable").isEmpty()) && ((CartridgePipeletPropertyEditorParameter) editor.getParametersByKey("editable").iterator().next()).getValue().equals("true"));
			refresh();
		}
	}

	/** Return the currently selected list parameter or null if nothing is selected */
	protected CartridgePipeletPropertyEditorParameter getSelectedParameter() {
		// With no selection, getFirstElement() returns null, and every caller checks for that.
		return (CartridgePipeletPropertyEditorParameter) ((IStructuredSelection) itemsTableViewer.getSelection()).getFirstElement();
	}

	/**
	 * Update all button's enable state. Call this method only by the SWT main thread!
	 */
	protected void updateButtonEnablement() {
		if (getEditor() != null) {
			newButton.setEnabled(true);
			if (getSelectedParameter() != null) {
				deleteButton.setEnabled(true);
			}
			else {
				deleteButton.setEnabled(false);
			}
		}
		else {
			newButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}

		boolean upEnabled = false;
		boolean downEnabled = false;

		// Reordering makes sense only when the table shows the declaring order and has at least
		// two rows. Example: three rows with index 2 selected enables Up but not Down.
		if (!sortedButton.getSelection() && 1 < itemsTableViewer.getTable().getItemCount()) {
			int i = itemsTableViewer.getTable().getSelectionIndex();
			if (-1 != i) {
				if (i > 0) {
					upEnabled = true;
				}
				if (i != itemsTableViewer.getTable().getItemCount() - 1) {
					downEnabled = true;
				}
			}
		}
		upButton.setEnabled(upEnabled);
		downButton.setEnabled(downEnabled);
	}

	/**
	 * Create a new item parameter with an empty value and return it to be edited. If there is already a parameter in
	 * there called "newItem", just return that one.
	 */
	protected CartridgePipeletPropertyEditorParameter getNewParameter() {
		// Check if we have a newItem already
		String newItemID = "newItem";
		// The fixed ID "newItem" marks an item that was created but not yet given a value.
		// modify() renames it as soon as the user types one.
		Set items = getEditor().getParametersByKey("item");
		CartridgePipeletPropertyEditorParameter newItem = null;
		for (Iterator i = items.iterator(); i.hasNext();) {
			CartridgePipeletPropertyEditorParameter item = (CartridgePipeletPropertyEditorParameter) i.next();
			if (item.getDescribableID().equals(newItemID)) {
				newItem = item;
				break;
			}
		}

		if (newItem == null) {
			// The new parameter starts with an empty value, which keeps the page incomplete until
			// the user enters a value.
			DPropertyEditorParameter parameter = new DPropertyEditorParameter();
			parameter.setId(newItemID);
			parameter.setKey("item");
			parameter.setValue("");
			getEditor().getDPropertyEditor().addToParameters(parameter);

			// Refresh here to ensure that the editor's parameters match the content of the underlying model.
			refresh();

			// Look up the wrapper of the newly added parameter.
			for (Iterator i = getEditor().getParametersByKey("item").iterator(); i.hasNext();) {
				// The search runs again after refresh() because the editor builds its wrapper
				// objects from the model there. If the parameter is still not found, null is
				// returned and the New handler starts no edit.
				CartridgePipeletPropertyEditorParameter item = (CartridgePipeletPropertyEditorParameter) i.next();
				if (item.getDescribableID().equals(newItemID)) {
					newItem = item;
					break;
				}
			}
		}
		return newItem;
	}

	/**
	 * {@inheritDoc}
	 */
	public void synchronizeProperties() {
		// The editor is re-read first so the options and IDs below are applied to its current set
		// of parameters.
		try {
			getEditor().refresh();
		}
		catch (CoreException e) {
			BeehivePlugin.log(e);
		}
		setOption("editable", editableButton.getSelection());
		setOption("sorted", sortedButton.getSelection());

		// Fix ID for all parameters here.
		BeehiveElement[] parameters = getEditor().getParameters();
		for (int i = 0; i < parameters.length; i++) {
			CartridgePipeletPropertyEditorParameter parameter = (CartridgePipeletPropertyEditorParameter) parameters[i];
			// Example: for property ID "P", an item with value "red" gets
			// "P_selectionEditor_item_red", and the sorted option gets "P_selectionEditor_sorted".
			String newID = getPipeletProperty().getDescribableID() + "_selectionEditor_" + parameter.getKey();
			if (parameter.getKey().equals("item")) {
				newID += "_" + parameter.getValue();
			}
			// This replaces the temporary "newItem" and "_item_N" IDs given while editing with IDs
			// derived from the property and the value.
			BeehiveDescribableElement.renameDDescribableObjectID(parameter.getDescribable(), newID);
		}
	}

	/**
	 * Set the key for a particular item and update the id as well. The id looks like cartridgeproperty ID ++
	 * "_selectionEditor_" ++ property key.
	 */
	protected void setOption(String key, boolean value) {
		CartridgePipeletPropertyEditor editor = getEditor();
		if (editor != null) {
			DPropertyEditor theEditor = editor.getDPropertyEditor();

			// There might be several parameters with the same key; the last one found is used.
			DPropertyEditorParameter theParameter = null;
			// The whole enumeration is walked without breaking, so when a key appears more than
			// once, the last match is the one updated.
			Enumeration e = theEditor.getParameters();
			while (e.hasMoreElements()) {
				DPropertyEditorParameter parameter = (DPropertyEditorParameter) e.nextElement();
				if (parameter.getKey() != null && parameter.getKey().equals(key)) {
					theParameter = parameter;
				}
			}

			// If the option has never been stored, a parameter is created for it, so after this
			// call one parameter with this key always exists.
			if (theParameter == null) {
				theParameter = new DPropertyEditorParameter();
				theParameter.setKey(key);
				theEditor.addToParameters(theParameter);
			}

			theParameter.setId(getPipeletProperty().getDescribableID() + "_selectionEditor_" + key);
			// The value is stored as the text "true" or "false", which is the form init() compares
			// against.
			theParameter.setValue(new Boolean(value).toString());
		}
	}

	/** Refresh table contents and update button states */
	protected void refresh() {
		// Returns early until the controls exist and a property has been set, so calls made during
		// setup do nothing.
		if ((itemsTableViewer != null) && (getPipeletProperty() != null)) {
			try {
				getPipeletProperty().refresh();
				CartridgePipeletPropertyEditor editor = getEditor();
				if (editor != null) {
					editor.refresh();
				}
			}
			catch (CoreException e) {
				BeehivePlugin.log(e);
			}

			// The sorter must be set before the viewer refresh so the rows read back below are
			// already in sorted order.
			if (sortedButton.getSelection()) {
				itemsTableViewer.setSorter(sorter);
			}
			else {
				itemsTableViewer.setSorter(null);
			}
			itemsTableViewer.refresh();

			// Rebuild the declaring order: items as shown in the table, then the option parameters
			List parameters = new ArrayList();
			CartridgePipeletPropertyEditorParameter parameter;
			// getElementAt returns null past the last row, which ends the loop. The list therefore
			// holds the items in their displayed order, so turning on sorting also stores the
			// sorted order as the declaring order.
			for (int i = 0; (parameter = (CartridgePipeletPropertyEditorParameter) itemsTableViewer.getElementAt(i)) != null; i++) {
				parameters.add(parameter);
			}

			// After the items, only the first "sorted" and the first "editable" parameter found
			// are added, in that order.
			Set set = getEditor().getParametersByKey("sorted");
			if (!set.isEmpty()) {
				parameters.add((CartridgePipeletPropertyEditorParameter) set.iterator().next());
			}

			set = getEditor().getParametersByKey("editable");
			if (!set.isEmpty()) {
				parameters.add((CartridgePipeletPropertyEditorParameter) set.iterator().next());
			}

			// Storing this order keeps table row indexes equal to list indexes, which the Up and
			// Down handlers rely on.
			getEditor().setParametersInDeclaringOrder(parameters);

			updateButtonEnablement();

			// Check completeness
			boolean complete = false;
			// Tracks the values seen so far, so that a repeated value makes the page incomplete.
			List existingValues = new ArrayList();

			// Also consider parameter with ID newItem
			for (Iterator i = getEditor().getParametersByKey("item").iterator(); i.hasNext();) {
				CartridgePipeletPropertyEditorParameter param = (CartridgePipeletPropertyEditorParameter) i.next();
				// A leftover "newItem", an empty value or a repeated value ends the check as
				// incomplete without a message. Example: items "a", "b", "a" fail at the third
				// item. With no items at all, the loop never runs and complete stays false.
				if (param.getDescribableID().equals("newItem") || param.getValue().equals("") || existingValues.contains(param.getValue())) {
					complete = false;
					break;
				}
				else if (!getPipeletProperty().isValidPropertyValue(param.getValue())) {
					// The check stops at the first value that the property's class cannot accept,
					// and this message names that value.
					setErrorMessage("Invalid value " + param.getValue() + " cannot be used or interpreted as type " + getPipeletProperty().getPropertyClass());
					complete = false;
					break;
				}
				else {
					existingValues.add(param.getValue());
					complete = true;
				}
			}
			// The error message is cleared only when every item passes, so an invalid-value
			// message stays until that is the case.
			if (complete) {
				setErrorMessage(null);
			}
			setPageComplete(complete);
		}
	}

	/**
	 * Return the editor for the underlying property if there is one or null if there is none.
	 */
	protected CartridgePipeletPropertyEditor getEditor() {
		// Returns null when no pipelet property is set. Callers such as refresh() and
		// updateButtonEnablement() check for that before using the editor.
		if (getPipeletProperty() != null) {
			return getPipeletProperty().getPropertyEditor();
		}
		return null;
	}

	/**
	 * Modify Items
	 */
	class ItemsTableCellModifier implements ICellModifier {

		/**
		 * {@inheritDoc}
		 */
		public boolean canModify(Object element, String property) {
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		public Object getValue(Object element, String property) {
			// Any property other than "value" is treated as the localized column, which reads the
			// localized string stored under the name "Value".
			if (property.equals("value")) {
				return ((CartridgePipeletPropertyEditorParameter) element).getValue();
			}
			else {
				return ((CartridgePipeletPropertyEditorParameter) element).getLocalizedString("Value");
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public void modify(Object element, String property, Object value) {
			// JFace passes the TableItem here rather than the model element, so the parameter is
			// taken from the item's data.
			CartridgePipeletPropertyEditorParameter parameter = (CartridgePipeletPropertyEditorParameter) ((TableItem) element).getData();
			if (property.equals("value")) {
				parameter.getDPropertyEditorParameter().setValue((String) value);

				// We are typing an item that still has the ID newItem. It should get an individual ID as soon as
				// the user modifies the default stuff.
				if (parameter.getDPropertyEditorParameter().getId().equals("newItem")) {
					// Example: the first renamed item becomes "_item_0" and the next "_item_1".
					// Once renamed, the item is no longer found as "newItem", so the next New
					// press creates a fresh one.
					BeehiveDescribableElement.renameDDescribableObjectID(parameter.getDPropertyEditorParameter(), "_item_" + (modifyCounter++));
				}
			}
			else {
				parameter.setLocalizedString(String.valueOf(value), "Value");
			}
			// Refreshing after every edit re-runs the completeness check, so the page state
			// follows each value the user types.
			refresh();
		}

	}

	/**
	 * Provide items for the table viewer. This implementation depends on the getParametersInDeclaringOrder() method
	 * of the underlying property editor to return a List that may be modified.
	 */
	class ItemsTableContentProvider extends BeehiveContentProvider {

		/**
		 * {@inheritDoc}
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof CartridgePipeletPropertyEditor) {
				CartridgePipeletPropertyEditor editor = (CartridgePipeletPropertyEditor) inputElement;
				// When unsorted, rows follow the editor's declaring order with every non-item
				// parameter removed. When sorted, the set of items is returned and the viewer's
				// sorter sets the order.
				if (!sortedButton.getSelection()) {
					List parameters = editor.getParametersInDeclaringOrder();
					// Remove parameters with key not like item
					for (Iterator i = parameters.iterator(); i.hasNext();) {
						if (!"item".equals(((CartridgePipeletPropertyEditorParameter) i.next()).getKey())) {
							i.remove();
						}
					}
					return parameters.toArray();
				}
				else {
					return ((CartridgePipeletPropertyEditor) inputElement).getParametersByKey("item").toArray();
				}
			}
			// Any other input shows an empty table.
			return new Object[] {};
		}

	}

	/**
	 * Viewer sorter for the "items" table.
	 */
	ViewerSorter sorter = new ViewerSorter() {
		
		public int compare(Viewer viewer, Object e1, Object e2) {
			CartridgePipeletPropertyEditorParameter parameter1 = (CartridgePipeletPropertyEditorParameter) e1;
			CartridgePipeletPropertyEditorParameter parameter2 = (CartridgePipeletPropertyEditorParameter) e2;
			// The comparison ignores case, so "apple" sorts before "Banana", and values that
			// differ only in case compare as equal.
			return parameter1.getValue().compareToIgnoreCase(parameter2.getValue());
		}
		
	};

}
