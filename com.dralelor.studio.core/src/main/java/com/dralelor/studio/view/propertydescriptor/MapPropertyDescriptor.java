package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.ui.celleditor.SelectBoxCellEditor;
import com.dralelor.studio.view.MapLabelProvider;

import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 *  Allows to set selectable properties which are take values from a text/value map.
 *  The actual text is displayed in the property view.
 * 
 * 
 */

public class MapPropertyDescriptor extends BeehivePropertyDescriptor{
	
	//Map based properties are stored in this instance variable
	private Map values=null;
	
	/**
	 * Optional display order of the keys. When null, the editor uses the map's key set order.
	 */
	private Object[] keyOrder;

	/**
	 * Creates a new instance with the given parameters. 
	 */
	public MapPropertyDescriptor(Object id, String name, String displayName, String description, String[] translations, boolean readOnly, Map values){
		super(id, name,displayName,description,translations, readOnly);
		this.values=values;
		// The label provider looks up the displayed text in the same map the editor offers.
		setLabelProvider(new MapLabelProvider(values));
	}
	
	
	public MapPropertyDescriptor(Object id, String name, String displayName, String description, String[] translations, boolean readOnly, Map values, String tooltip){
		this(id,name,displayName,description, translations,readOnly,values);
		if(tooltip!=null){
			setDescription(tooltip);
		}
	}
	
	
	public MapPropertyDescriptor(Object id, String name, String displayName, String description, String[] translations, boolean readOnly, Map values, Object[] keyOrder, String tooltip){
		this(id,name,displayName,description, translations,readOnly,values,tooltip);
		// A null keyOrder leaves the field null, so the key set order is used.
		if(keyOrder!=null){
			this.keyOrder=keyOrder;
		}
	}


	
	
	/**
	 * Returns the table cell editor.
	 */
	protected CellEditor doCreatePropertyEditor(Composite parent){
		// When keyOrder is null, values must be non-null, and the order follows the map's
		// iteration order.
		return new SelectBoxCellEditor(parent, getEditorStyle(), values, keyOrder!=null?keyOrder:values.keySet().toArray());
	}
	


}
