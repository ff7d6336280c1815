/*
 * Labels rows whose elements are Map.Entry objects: column 0 shows the key and column 1 the value,
 * each through its own optional label provider, and disposing this provider disposes both.
 */
package com.dralelor.studio.ui.viewsupport;

import java.util.Map;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MapLabelProvider extends LabelProvider implements ITableLabelProvider {
	private ILabelProvider keyLabelProvider = null;
	private ILabelProvider valueLabelProvider = null;

	public MapLabelProvider(ILabelProvider keyLabelProvider,ILabelProvider valueLabelProvider) {
		this.keyLabelProvider = keyLabelProvider;
		this.valueLabelProvider = valueLabelProvider;
	}

	/**
	 * Images come only from the providers; a missing provider, another column or a non-entry
	 * element gives null.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if ( element instanceof Map.Entry ) {
			if ( columnIndex == 0 ) {
				if ( keyLabelProvider != null ) {
					return keyLabelProvider.getImage(((Map.Entry) element).getKey());
				}
			} else if ( 1 == columnIndex ) {
				if ( valueLabelProvider != null ) {
					return valueLabelProvider.getImage(((Map.Entry) element).getValue());
				}
			}
		}
		return null;
	}

	/**
	 * Without a provider the text is the key's or value's toString, which needs a non-null key or
	 * value; other columns and non-entry elements give an empty string.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if ( element instanceof Map.Entry ) {
			if ( columnIndex == 0 ) {
				if ( keyLabelProvider != null ) {
					return keyLabelProvider.getText(((Map.Entry)element).getKey());
				}
				return ((Map.Entry)element).getKey().toString();
			} else if ( 1 == columnIndex ) {
				if ( valueLabelProvider != null ) {
					return valueLabelProvider.getText(((Map.Entry)element).getValue());
				}
				return ((Map.Entry) element).getValue().toString();
			}
		}
		return "";
	}

	@Override
	public void dispose() {
		if ( keyLabelProvider != null ) {
			keyLabelProvider.dispose();
		}
		if ( valueLabelProvider != null ) {
			valueLabelProvider.dispose();
		}
	}
}
