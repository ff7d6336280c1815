/*
 * Shows one of two child editors inside a bordered composite, picked by the
 * CartridgePipeletProperty given to doSetValue: when the property carries a "fieldConstantList", a
 * select box offers the existing constants by label; otherwise a text editor takes the name of a
 * new constant, checked as a Java field name. getActiveEditor reads the same property key, so
 * value retrieval, focus and display always target the same child. doSetValue has to run first,
 * because doGetValue and doSetFocus depend on the stored property. Select box entries are "name
 * (Type)" labels, which doGetValue maps back to the matching IField.
 */
package com.dralelor.studio.ui.celleditor;

import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Edits the constant bound to a pipelet property, either by selecting an
 * existing constant or by entering the name of a new one.
 */
public class PipeletPropertyValueConstantCellEditor extends CellEditor
{
	
	private TextCellEditor textEditor;
	private SelectBoxCellEditor selectBoxEditor;
	private Composite composite;
	
	/**
	 * Set only by doSetValue; while it is null, getActiveEditor returns null and doGetValue and
	 * doSetFocus do nothing.
	 */
	private CartridgePipeletProperty property = null;
	
	public PipeletPropertyValueConstantCellEditor(Composite parent)
	{
		super(parent);
	}
	
	protected Control createControl(Composite parent)
	{
		composite = new Composite(parent, SWT.BORDER);
		composite.setForeground(parent.getForeground());
		composite.setBackground(parent.getBackground());
		composite.setLayout(new FormLayout());
		
		// Starts with an empty map; its choices are filled for each new value by setValues in
		// doSetValue.
		selectBoxEditor = new SelectBoxCellEditor(composite, getStyle(), new HashMap<String,String>());
		selectBoxEditor.getControl().setLayoutData(new FormData());
		
		textEditor = new TextCellEditor(composite);
		textEditor.getControl().setLayoutData(new FormData());
		textEditor.setValidator(new ICellEditorValidator()
		{
			public String isValid(Object value)
			{
				// Null or empty input counts as valid, so a blank name passes; any other text must
				// pass JavaConventions.validateFieldName, whose status message becomes the error
				// text.
				if (value != null && !value.equals(""))
				{
					IStatus status = JavaConventions.validateFieldName(value.toString());
					return status.isOK() ? null : status.getMessage();
				}
				else
				{
					return null;
				}
			}
		});
		
		return composite;
	}
	
	@SuppressWarnings("unchecked")
	protected Object doGetValue()
	{
		if (getActiveEditor() != null)
		{
			Object val = getActiveEditor().getValue();
			// In list mode the chosen label is matched back to its IField: for example "MAX
			// (Limits)" returns the field MAX declared in type Limits, and a label with no match
			// gives null. In text mode the typed name is returned unchanged.
			if (property.getProperty("fieldConstantList") != null)
			{
				List<IField> fieldList = (List<IField>)property.getProperty("fieldConstantList");
				Iterator<IField> it = fieldList.iterator();
				while (it.hasNext())
				{
					IField f = it.next();
					if (val.equals(getFieldLabel(f)))
					{
						return f;
					}
				}
				return null;
			}
			else
			{
				return val;
			}
		}
		return null;
	}
	
	protected void doSetFocus()
	{
		if (getActiveEditor() != null)
			getActiveEditor().setFocus();
	}
	
	@SuppressWarnings("unchecked")
	protected void doSetValue(Object value)
	{
		property = (CartridgePipeletProperty)value;
		if (property.getProperty("fieldConstantList") != null)
		{
			// Only the active child stays visible; the layout call at the end of the method
			// repositions the composite after the visibility switch.
			textEditor.getControl().setVisible(false);
			selectBoxEditor.getControl().setVisible(true);
			List<String> valList = new ArrayList<String>();
			List<IField> fieldList = (List<IField>)property.getProperty("fieldConstantList");
			Iterator<IField> it = fieldList.iterator();
			while (it.hasNext())
			{
				valList.add(getFieldLabel(it.next()));
			}
			
			selectBoxEditor.setValues(valList);
			selectBoxEditor.setValue(getFieldLabel((IField)property.getProperty("fieldConstant")));
		}
		else
		{
			textEditor.getControl().setVisible(true);
			String value2 = (String)property.getProperty("fieldNewConstantName");
			textEditor.setValue(value2 != null ? value2 : "");
			selectBoxEditor.getControl().setVisible(false);
		}
		((Composite)getControl()).layout(true);
	}
	
	private CellEditor getActiveEditor()
	{
		if (property != null)
		{
			if (property.getProperty("fieldConstantList") == null)
			{
				return textEditor;
			}
			else
			{
				return selectBoxEditor;
			}
		}
		return null;
	}
	
	/**
	 * Builds "fieldName (DeclaringTypeSimpleName)"; the list in doSetValue and the matching in
	 * doGetValue both rely on this exact format, so changing it in one place alone breaks the
	 * mapping back to fields.
	 */
	private String getFieldLabel(IField field)
	{
		String typeName = field.getDeclaringType().getElementName();
		return field.getElementName() + " (" + typeName + ")";
	}

}
