package com.dralelor.studio.view;

import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;

public class MapLabelProvider extends LabelProvider {

	private Map values = null;
	
	/**
	 * Creates a new Map label provider.
	 * 
	 * @param values the values
	 */
	public MapLabelProvider(Map values)
	{
		super();
		this.values = values;
	}
	
	/**
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(Object)
	 */
	public String getText(Object obj) 
	{
		// A null element, a null map or an unknown key yields empty text. Known keys show their
		// value's toString.
		if (null != obj && null != this.values)
		{
			if (this.values.containsKey(obj))
			{
				return this.values.get(obj).toString();
			}
		}
		return "";
	}
	
}
