package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.core.common.BeehiveElementComparator;

import java.util.Comparator;

/**
 *ColumnComparator is an comparator used
 *to compare BeehiveElements.
 */
class ColumnComparator implements Comparator
{
	/**
	 * Column to sort on.
	 */
	int sortColumn;
	
	/**
	 * Number of columns.
	 */
	int columnsCount;

	/**
	 * Create column comparator.
	 */
	ColumnComparator(int sortColumn, int columnsCount)
	{
		this.sortColumn = sortColumn;
		this.columnsCount = columnsCount;
	}                      
	
	/**
	 * Compares two BeehiveElements .
	 */
	public int compare(Object o1, Object o2)
	{
		// The sort column is compared first. The other columns then break ties in index order, for
		// example sortColumn 2 of 4 gives the order 2, 0, 1, 3.
		int ret = compare(o1, o2, sortColumn);
		if (ret != 0)
			return ret;

		for (int column = 0; column < columnsCount; column++)
		{				
			if (column !=  sortColumn)
			{					
				ret = compare(o1, o2, column);
				if (ret != 0)
				{
					return ret;
				}					
			}				
		}		
		return ret;	
	}
	
	/**
	 * Compares two BeehiveElements .
	 */
    int compare(Object o1, Object o2, int column)
    {
		// Both objects must be LazyBeehiveTableViewer.ColumnData, and each texts array must hold
		// at least columnsCount entries.
		return BeehiveElementComparator.compare(((LazyBeehiveTableViewer.ColumnData)o1).texts[column],
			((LazyBeehiveTableViewer.ColumnData)o2).texts[column],
			true);
    }
}
