package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.core.common.BeehiveElementComparator;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts the rows of a table by the label text of the table's sort column. A click on a column
 * header sorts by that column; a second click on the same column reverses the order. A
 * {@link LazyBeehiveTableViewer} re-orders its existing rows itself, other viewers are refreshed.
 * The lazy viewer sorts in a background job, so the sort column and direction are kept here and
 * comparing touches no widget.
 */
public class TableSorter extends ViewerSorter
{
	private final TableViewer viewer;
	private int sortColumn = 0;
	private boolean reverse = false;

	public TableSorter(TableViewer viewer)
	{
		this.viewer = viewer;
		final Table table = viewer.getTable();
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++)
		{
			final int columnIndex = i;
			columns[i].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					columnSelected(columnIndex);
				}
			});
		}
	}

	private void columnSelected(int columnIndex)
	{
		Table table = viewer.getTable();
		TableColumn column = table.getColumn(columnIndex);
		reverse = columnIndex == sortColumn && !reverse;
		sortColumn = columnIndex;
		if (viewer instanceof LazyBeehiveTableViewer)
		{
			((LazyBeehiveTableViewer)viewer).sortColumn(columnIndex, reverse);
		}
		else
		{
			table.setSortColumn(column);
			table.setSortDirection(reverse ? SWT.DOWN : SWT.UP);
			viewer.refresh();
		}
	}

	@Override
	public int compare(Viewer v, Object e1, Object e2)
	{
		int result = BeehiveElementComparator.compare(getText(e1, sortColumn), getText(e2, sortColumn), true);
		return reverse ? -result : result;
	}

	private String getText(Object element, int columnIndex)
	{
		IBaseLabelProvider labelProvider = viewer.getLabelProvider();
		if (labelProvider instanceof ITableLabelProvider)
			return ((ITableLabelProvider)labelProvider).getColumnText(element, columnIndex);
		if (labelProvider instanceof ILabelProvider)
			return ((ILabelProvider)labelProvider).getText(element);
		return String.valueOf(element);
	}
}
