package com.dralelor.studio.common.ui.dialogfields;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

/**
 * A list dialog field with a check box per element. Two of its buttons may be made to check and
 * uncheck all elements. Checking or unchecking an element, by the user or the program, counts as
 * a change of the field.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CheckedListDialogField extends ListDialogField
{
	private final List checkedElements = new ArrayList();
	private int checkAllButtonIndex = -1;
	private int uncheckAllButtonIndex = -1;

	public CheckedListDialogField(IListAdapter adapter, String[] buttonLabels, ILabelProvider labelProvider)
	{
		super(adapter, buttonLabels, labelProvider);
	}

	/**
	 * Makes the button with that index check all elements.
	 */
	public void setCheckAllButtonIndex(int index)
	{
		checkAllButtonIndex = index;
	}

	/**
	 * Makes the button with that index uncheck all elements.
	 */
	public void setUncheckAllButtonIndex(int index)
	{
		uncheckAllButtonIndex = index;
	}

	@Override
	protected TableViewer createTableViewer(Composite parent)
	{
		Table table = new Table(parent, SWT.CHECK | getListStyle());
		table.setFont(parent.getFont());
		CheckboxTableViewer viewer = new CheckboxTableViewer(table);
		viewer.addCheckStateListener(event -> {
			setCheckedState(event.getElement(), event.getChecked());
			dialogFieldChanged();
		});
		return viewer;
	}

	@Override
	public Control getListControl(Composite parent)
	{
		Control control = super.getListControl(parent);
		// Checks made before the control existed are shown now.
		((CheckboxTableViewer) getTableViewer()).setCheckedElements(checkedElements.toArray());
		return control;
	}

	/**
	 * The checked elements in list order; elements no longer in the list do not count.
	 */
	public List getCheckedElements()
	{
		List result = new ArrayList();
		for (Object element : getElements())
		{
			if (checkedElements.contains(element))
			{
				result.add(element);
			}
		}
		return result;
	}

	public void setChecked(Object element, boolean checked)
	{
		setCheckedState(element, checked);
		if (isOkToUse(fTableControl))
		{
			((CheckboxTableViewer) getTableViewer()).setChecked(element, checked);
		}
		dialogFieldChanged();
	}

	/**
	 * Checks or unchecks all elements of the list.
	 */
	public void checkAll(boolean checked)
	{
		checkedElements.clear();
		if (checked)
		{
			checkedElements.addAll(getElements());
		}
		if (isOkToUse(fTableControl))
		{
			((CheckboxTableViewer) getTableViewer()).setAllChecked(checked);
		}
		dialogFieldChanged();
	}

	@Override
	protected boolean managedButtonPressed(int index)
	{
		if (index == checkAllButtonIndex)
		{
			checkAll(true);
			return true;
		}
		if (index == uncheckAllButtonIndex)
		{
			checkAll(false);
			return true;
		}
		return super.managedButtonPressed(index);
	}

	private void setCheckedState(Object element, boolean checked)
	{
		if (!checked)
		{
			checkedElements.remove(element);
		}
		else if (!checkedElements.contains(element))
		{
			checkedElements.add(element);
		}
	}
}
