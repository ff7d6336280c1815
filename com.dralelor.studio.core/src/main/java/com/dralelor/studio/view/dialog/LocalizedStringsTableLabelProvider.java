/*
 * Supplies the two columns of LocalizedStringChooseDialog's table by asking the dialog which
 * object to show and which localized string belongs to each row. It delegates icon, text and
 * listener handling to an internal BeehiveLabelProvider.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.view.LocalizedString;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

class LocalizedStringsTableLabelProvider implements ITableLabelProvider
{
	BeehiveLabelProvider beehiveLabelProvider = new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY);
    LocalizedStringChooseDialog locStringDialog;
		
	public LocalizedStringsTableLabelProvider(LocalizedStringChooseDialog locStringDialog)
	{
		super();
		
		this.locStringDialog = locStringDialog;
	}

	public Image getColumnImage(Object element, int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				// Only the first column has an icon, taken from the element or cartridge the
				// dialog chooses to show.
				return beehiveLabelProvider.getImage(locStringDialog.getBeehiveElementToShow(element));
			default:
				return null;
		}
	}

	public String getColumnText(Object element, int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return beehiveLabelProvider.getText(locStringDialog.getBeehiveElementToShow(element));
				
			case 1:
				// Each row object is cast to BeehiveElement; a row with no usable string shows an
				// empty cell.
				LocalizedString locString = locStringDialog.getLocalizedStringForBeehiveElement((BeehiveElement)element);
				return locString != null ? locString.getText() : "";
				
			default:
				return "";
		}
	}

	public boolean isLabelProperty(Object element, String property)
	{
		// Returning true makes the viewer relabel a row for any property change.
		return true;
	}

	public void addListener(ILabelProviderListener listener)
	{
		beehiveLabelProvider.addListener(listener);
	}

	public void removeListener(ILabelProviderListener listener)
	{
		beehiveLabelProvider.removeListener(listener);		
	}

	public void dispose()
	{
		// Disposing this provider disposes the wrapped BeehiveLabelProvider with it.
		beehiveLabelProvider.dispose();
	}
}
