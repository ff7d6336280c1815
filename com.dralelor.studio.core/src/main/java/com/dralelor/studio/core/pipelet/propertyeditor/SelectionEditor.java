/*
 * Reads a DPropertyEditor's parameters once, in its constructor, into an item list and two flags.
 * Keys other than "item", "sorted" and "editable" are ignored.
 */
package com.dralelor.studio.core.pipelet.propertyeditor;

import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class SelectionEditor
{
	private boolean sorted = false;
	private boolean editable = false;
	private List items = new ArrayList(); 
	
	public SelectionEditor( DPropertyEditor editor )
	{
		if (editor.getParametersCount() <= 0) return;
		for (Enumeration parameters = editor.getParameters(); parameters.hasMoreElements(); ) {
			DPropertyEditorParameter  parameter = (DPropertyEditorParameter)parameters.nextElement();
			// Every "item" parameter is appended. For repeated "sorted" or "editable" parameters,
			// the last one read wins, and only the exact value "true" sets a flag.
			if (parameter.getKey().equals("item")) {
				items.add(parameter.getValue());
			}
			else if (parameter.getKey().equals("sorted")) {
				sorted = parameter.getValue().equals("true");
			}
			else if (parameter.getKey().equals("editable")) {
				editable = parameter.getValue().equals("true");
			}
		}
		// Sorting runs after all parameters are read, so it applies however the "sorted" parameter
		// is placed among the items.
		if (sorted) {
			Collections.sort(items);
		}
	}
	
	
	public List getItems()
	{
		// Returns the internal list itself, so callers' changes affect this editor.
		return this.items;
	}
	
	public boolean isSorted()
	{
		return this.sorted;
	}

	public boolean isEditable()
	{
		return this.editable;
	}	
}
