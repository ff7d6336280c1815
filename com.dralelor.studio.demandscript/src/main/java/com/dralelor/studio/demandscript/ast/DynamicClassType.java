/*
 * Presents an existing class type together with extra fields added from code. The constructor
 * copies the prototype's name and description, and addDynamicProperty records new fields.
 * getDefinedFields returns the prototype's fields followed by the added ones.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.metadata.BasicClassType;
import com.dralelor.studio.metadata.BasicField;
import com.dralelor.studio.metadata.BasicTypeReference;
import com.dralelor.studio.metadata.IField;
import com.dralelor.studio.metadata.INameScope;

import java.util.ArrayList;

/**
 * An extension of BasicClassType which "expands" existing metadata by allowing fields
 * to be added at runtime through code. The "dynamic" object type is basically a
 * representation of existing metadata plus these added fields.
 *
 */
public class DynamicClassType extends BasicClassType
{
	private BasicClassType prototypeClass;
	private INameScope scope;
	private ArrayList dynamicProperties = new ArrayList();
	
	public DynamicClassType(BasicClassType parent, INameScope scope)
	{
		super(parent.getName(), parent.getDescription(), scope);
		this.prototypeClass = parent;
		this.scope = scope;
	}
	
	public void addDynamicProperty(String name, String type, String description, boolean isReadonly)
	{
		// The field's type is a by-name reference resolved in the scope given to the constructor.
		BasicField field = new BasicField(this, name, description, new BasicTypeReference(scope, type));
		
		field.setReadOnly(isReadonly);
		// A description containing "deprecat" in any letter case, such as "Deprecated", marks the
		// field deprecated; a null description never does.
		field.setDeprecated(description != null && description.toLowerCase().contains("deprecat"));
		dynamicProperties.add(field);
	}
	
    public IField[] getDefinedFields()
    {
    	IField[] baseFields = prototypeClass.getDefinedFields();

    	int l = dynamicProperties.size();
    	
    	int ofs = baseFields.length;
    	
        // With no added fields, the prototype's own array is returned unchanged.
        if (l == 0)
            return baseFields;
        
        // For example, three prototype fields and two added ones give an array of five, with the
        // added ones at indexes 3 and 4 in the order they were added.
        IField[] allFields = new IField[ofs + l];
        int i;
        
        for (i = 0; i < ofs; ++i)
        {
            allFields[i] = baseFields[i];
        }
        
        for (i = 0; i < l; ++i)
        {
        	IField field = (IField)dynamicProperties.get(i);
        	allFields[i+ofs] = field;
        }
        
        return allFields;
    }
}
