/*
 * Describes a property edited through a drop-down combo in the property sheet. The constructor
 * turns the list of allowed values into display strings, and the nested editor fills the combo
 * with them and tracks the selected index; setting a value looks up its index in the original
 * list, and reading a value maps the index back to a display string or to the combo text. A
 * selection, Enter, Tab or focus loss applies the value and deactivates the editor, while Escape
 * cancels. Without allowUserValue the combo is read only, so only listed strings can be chosen.
 */
package com.dralelor.studio.view.propertydescriptor;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A PropertyDescriptor for a SelectBox
 */
public class SelectBoxPropertyDescriptor extends BeehivePropertyDescriptor {
	protected String[] strings;
	protected List values;
	protected boolean allowUserValue;

	public SelectBoxPropertyDescriptor(Object obj, String displayName, String id, String category,
			String[] filterValues, boolean isReadOnly, List values, boolean allowUserValue) {
		super(obj, displayName, id, category, filterValues, isReadOnly);
		if (values != null) {
			this.strings = new String[values.size()];
			for (int i = 0; i < values.size(); i++) {
				// Null entries become empty strings so each string keeps the index of its value,
				// e.g. values [A, null, B] give strings ["A", "", "B"].
				this.strings[i] = (values.get(i) != null) ? values.get(i).toString() : "";
			}
			this.values = values;
		} else
			this.values = Collections.EMPTY_LIST;

		this.allowUserValue = allowUserValue;
	}

	public SelectBoxPropertyDescriptor(Object obj, String displayName, String id, String category,
			String[] filterValues, boolean isReadOnly, List values, boolean allowUserValue, String description) {
		this(obj, displayName, id, category, filterValues, isReadOnly, values, allowUserValue);
		if (description != null) {
			this.setDescription(description);
		}
	}

	protected CellEditor doCreatePropertyEditor(Composite parent) {

		int editorStyle = getEditorStyle();

		if (!allowUserValue) {
			// Read-only stops free typing in the combo.
			editorStyle = editorStyle | SWT.READ_ONLY;
		}

		return new SelectBoxEditor(parent, strings, editorStyle);
	}

	class SelectBoxEditor extends CellEditor {
		private String[] items;
		/**
		 * Index of the selected item within items; doGetValue maps it back to a string.
		 */
		private int selection;
		CCombo comboBox;

		public SelectBoxEditor(Composite parent, String[] items, int style) {
			// The CellEditor constructor builds the control through createControl, so comboBox
			// already exists when setItems fills it.
			super(parent, style);
			setItems(items);
		}

		@Override
		protected Control createControl(Composite parent) {

			comboBox = new CCombo(parent, getStyle());
			comboBox.setFont(parent.getFont());
			comboBox.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					keyReleaseOccured(e);
				}
			});
			comboBox.addSelectionListener(new SelectionAdapter() {
				public void widgetDefaultSelected(SelectionEvent event) {
					applyEditorValueAndDeactivate();
				}

				public void widgetSelected(SelectionEvent event) {
					applyEditorValueAndDeactivate();
				}
			});

			comboBox.addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					// Escape and Return are kept from traversing out of the cell so the key and
					// selection listeners handle them instead.
					if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
						e.doit = false;
					}
				}
			});
			comboBox.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent event) {
					SelectBoxEditor.this.focusLost();
				}
			});
			return comboBox;
		}

		@Override
		protected void doSetValue(Object value) {
			int index = 0;
			if (SelectBoxPropertyDescriptor.this.values != null) {
				// indexOf compares with equals against the original values, not the strings; a
				// value not in the list gives -1.
				index = SelectBoxPropertyDescriptor.this.values.indexOf(value);
			}
			this._doSetValue(new Integer(index));
		}

		@Override
		protected Object doGetValue() {
			int value = ((Integer) _doGetValue()).intValue();
			// Indexes 1 to length-1 return the stored string; index 0, -1 or any other index
			// returns the text the combo currently shows, which may be typed text when user values
			// are allowed.
			if (value > 0 && value < getItems().length)
				return getItems()[value];
			else {
				return comboBox.getText();
			}
		}

		protected Object _doGetValue() {
			return new Integer(selection);
		}

		@Override
		protected void doSetFocus() {
			comboBox.setFocus();
		}

		public LayoutData getLayoutData() {
			LayoutData layoutData = super.getLayoutData();
			if ((comboBox == null) || comboBox.isDisposed()) {
				// Before the combo exists, a fixed minimum of 60 pixels is used.
				layoutData.minimumWidth = 60;
			} else {
				GC gc = new GC(comboBox);
				// Room for about ten average characters plus 10 pixels; an average character width
				// of 7 gives 7 * 10 + 10 = 80.
				layoutData.minimumWidth = (gc.getFontMetrics().getAverageCharWidth() * 10) + 10; // approx.
				// The GC holds a native resource and has to be disposed once the metrics are read.
				gc.dispose();
			}
			return layoutData;
		}

		protected void _doSetValue(Object value) {
			// The assertion only runs when assertions are enabled; the cast below fails anyway on
			// a non-Integer.
			assert comboBox != null && (value instanceof Integer);
			selection = ((Integer) value).intValue();
			comboBox.select(selection);
		}

		private void populateComboBoxItems() {
			if (comboBox != null && items != null) {
				// Existing entries are cleared so a later setItems replaces the list instead of
				// appending to it.
				comboBox.removeAll();
				for (int i = 0; i < items.length; i++) {
					comboBox.add(items[i], i);
				}
				setValueValid(true);
				// Refilling resets the selection to the first index.
				selection = 0;
			}
		}

		void applyEditorValueAndDeactivate() {
			// The combo's index is read first because doGetValue relies on selection; typed text
			// that matches no item gives -1, so the text itself becomes the value.
			selection = comboBox.getSelectionIndex();
			Object newValue = doGetValue();
			this.markDirty();
			// isCorrect runs any validator set on the editor; the value is applied even when
			// invalid, with the error message set.
			boolean isValid = isCorrect(newValue);
			setValueValid(isValid);

			if (!isValid) {
				setErrorMessage("Please enter a valied value!");
			}

			fireApplyEditorValue();
			deactivate();
		}

		@Override
		protected void focusLost() {
			// Only an active editor applies on focus loss, so a focus change after deactivation
			// does not fire a second apply.
			if (this.isActivated()) {
				applyEditorValueAndDeactivate();
			}
		}

		@Override
		protected void keyReleaseOccured(KeyEvent keyEvent) {
			// Escape cancels without applying, Tab applies and closes, and other keys are ignored.
			if (keyEvent.character == '\u001b') { // Escape character
				fireCancelEditor();
			} else if (keyEvent.character == '\t') { // tab key
				applyEditorValueAndDeactivate();
			}
		}

		public String[] getItems() {
			return items;
		}

		public void setItems(String[] items) {
			assert items != null;
			this.items = items;
			populateComboBoxItems();
		}
	}
}
