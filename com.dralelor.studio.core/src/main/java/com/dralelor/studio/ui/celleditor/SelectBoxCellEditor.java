package com.dralelor.studio.ui.celleditor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Combo-box editor whose value is a key, while the combo lists the map's values; position i in the
 * combo and in keys always refers to the same key.
 */
public class SelectBoxCellEditor extends CellEditor
{
	Object selectedKey;
	CCombo comboBox;
	Map keyValueMap;
	List keys;
	Object[] keyOrder;

	/**
	 * 
	 * @param parent
	 * @param style
	 * @param keyValueMap
	 *            Map of string key value pair, value will be displayed
	 * @param keyOrder
	 *            Order of keys
	 */
	public SelectBoxCellEditor(Composite parent, int style, Map keyValueMap, Object[] keyOrder)
	{
		super(parent, style);
		// JFace's CellEditor constructor has already called createControl here, so comboBox exists
		// and initComboBox fills its items straight away.
		setValues(keyValueMap, keyOrder);
	}

	/**
	 * 
	 * @param parent
	 * @param style
	 * @param keyValueMap
	 *            Map of string key value pair, value will be displayed
	 */
	public SelectBoxCellEditor(Composite parent, int style, Map keyValueMap)
	{
		this(parent, style, keyValueMap, keyValueMap.keySet().toArray());
	}

	public void setValues(Map keyValueMap)
	{
		setValues(keyValueMap, keyValueMap.keySet().toArray());
	}

	/**
	 * Sets the keys, their order and their values
	 * 
	 * @param keyValueMap
	 *            Map of string key value pair, value will be displayed
	 * @param keyOrder
	 *            Order of keys
	 */
	public void setValues(Map keyValueMap, Object[] keyOrder)
	{
		this.keyValueMap = keyValueMap;
		this.keyOrder = keyOrder;

		initComboBox();
	}

	private void initComboBox()
	{
		// With no map or no order, keys and the combo keep their previous contents.
		if ((keyValueMap == null) || (keyOrder == null))
			return;

		// keep only the ordered keys that are present in the map
		if (comboBox != null)
			comboBox.removeAll();
		keys = new ArrayList(keyOrder.length);
		for (int i = 0; i < keyOrder.length; i++)
		{
			Object key = keyOrder[i];
			// Keys in the order but absent from the map are skipped in both lists, which keeps
			// combo indices aligned with keys.
			if (keyValueMap.containsKey(key))
			{
				keys.add(key);
				// if combo box exists, then add new value to it as well
				if (comboBox != null)
					comboBox.add(keyValueMap.get(key).toString());
			}
		}

	}

	public void setValues(Collection keys)
	{
		// use keys as the values
		Map keyValueMap = new HashMap(keys.size());
		Iterator keyIter = keys.iterator();
		while (keyIter.hasNext())
		{
			Object key = keyIter.next();
			keyValueMap.put(key, key);
		}
		setValues(keyValueMap, keys.toArray());
	}

	protected Control createControl(Composite parent)
	{
		comboBox = new CCombo(parent, SWT.READ_ONLY | getStyle());
		comboBox.setBackground(parent.getBackground());
		comboBox.setFont(parent.getFont());

		comboBox.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent keyEvent)
			{
				keyReleaseOccured(keyEvent);
			}
		});

		comboBox.addSelectionListener(new SelectionAdapter()
		{
			public void widgetDefaultSelected(SelectionEvent selectionEvent)
			{
				// The combo index can be used in keys because items were added in the same order.
				selectedKey = keys.get(comboBox.getSelectionIndex());
				Object value = doGetValue();
				boolean correct = isCorrect(value);
				if (correct)
				{
					doSetValue(value);
					fireEditorValueChanged(correct, correct);
				}
				else
				{
					// The message's {0} is filled with the displayed value of the rejected key.
					setErrorMessage(MessageFormat.format(getErrorMessage(), keyValueMap.get(selectedKey)));
				}
				fireApplyEditorValue();
			}
		});

		comboBox.addTraverseListener(new TraverseListener()
		{
			public void keyTraversed(TraverseEvent traverseEvent)
			{
				switch (traverseEvent.detail)
				{
				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN:
					// Escape and Return are kept from moving focus out of the combo, so the editor
					// handles them itself.
					traverseEvent.doit = false;
					break;
				}
			}
		});

		comboBox.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent focusEvent)
			{
				SelectBoxCellEditor.this.focusLost();
			}
		});
		return comboBox;

	}

	// CellEditor interface methods overridden

	protected void focusLost()
	{
		// The current combo choice becomes the value before the superclass applies the edit.
		int index = comboBox.getSelectionIndex();
		if (index != -1)
			selectedKey = keys.get(index);
		super.focusLost();
	}

	protected Object doGetValue()
	{
		return selectedKey;
	}

	protected void doSetFocus()
	{
		comboBox.setFocus();
	}

	protected void doSetValue(Object value)
	{
		if (value == null)
			return;
		// Values that are not known keys leave the selection unchanged.
		if (-1 != keys.indexOf(value))
		{
			selectedKey = value;
			comboBox.select(keys.indexOf(selectedKey));
		}
	}

	// expose protected type implemented methods

	protected boolean isCorrect(Object value)
	{
		return super.isCorrect(value);
	}

	protected void keyReleaseOccured(KeyEvent keyEvent)
	{
		super.keyReleaseOccured(keyEvent);
	}

	protected void fireApplyEditorValue()
	{
		super.fireApplyEditorValue();
	}

	protected void fireEditorValueChanged(boolean oldValidState, boolean newValidState)
	{
		super.fireEditorValueChanged(oldValidState, newValidState);
	}

	protected void setErrorMessage(String message)
	{
		super.setErrorMessage(message);
	}

}
