/*
 * Supplies the icon and text for each cell of a table whose rows are
 * CartridgePipeletPropertyEditorParameter objects. Column 0 shows the parameter value with a key
 * icon. Every other column shows the localized "Value" text, and column 1 gets a locale icon. Both
 * images are created once in the constructor and released only in dispose.
 */
package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditorParameter;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This class provides a cell text/icon
 */
class ItemsTableLabelProvider extends LabelProvider implements ITableLabelProvider
{
	private Image localeImage;
	private Image keyImage;
	
	public ItemsTableLabelProvider() {
		super();
		localeImage = BeehivePlugin.getImageDescriptor("locale.gif").createImage();
		keyImage = BeehivePlugin.getImageDescriptor("key.gif").createImage();
	}
	
	
	public Image getColumnImage(Object element, int columnIndex)
	{
		// The cast throws ClassCastException for any other element type.
		return getColumnImage((CartridgePipeletPropertyEditorParameter) element, columnIndex);
	}

	public String getColumnText(Object element, int columnIndex)
	{
		return getColumnText((CartridgePipeletPropertyEditorParameter) element, columnIndex);
	}
	
	
	public Image getColumnImage(CartridgePipeletPropertyEditorParameter value, int column) 
	{
		Image result =  null;
		
		// Every column except 1, including 0, gets keyImage.
		if(column == 1)
		{
			result = localeImage;
		}
		else
		{
			result = keyImage;
		}
		
		return result;
	}

	
	public String getColumnText(CartridgePipeletPropertyEditorParameter value, int column) 
	{
		String result = "";
		
		if(column == 0)
		{
			result = value.getValue();
		}
		else
		{
			// Any column other than 0 shows the text of the "Value" localized string.
			result = value.getLocalizedString("Value").getText();
		}
		
		return result;
	}
	
	public void dispose()
	{
		localeImage.dispose();
		keyImage.dispose();
	}
	
}
