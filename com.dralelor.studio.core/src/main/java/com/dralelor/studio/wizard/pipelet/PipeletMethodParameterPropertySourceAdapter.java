/*
 * Property source for one method parameter, used by the wizard's table cell editors and by its
 * property sheet. The descriptor list always starts with a mapping-type choice, limited to the
 * types the parameter allows. In constant mode it adds a constant-value field, and in any mode
 * other than None it adds the descriptors of the parameter's pipelet property. Reads go the same
 * way, while writes are also passed on to the pipelet property's source whenever one exists,
 * including writes of the mapping type or the constant.
 */
package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.core.common.AbstractPropertySourceAdapter;
import com.dralelor.studio.core.pipelet.java.DictionaryAccessCreationContext;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.MapPropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class PipeletMethodParameterPropertySourceAdapter extends AbstractPropertySourceAdapter
{

    /**
     * Has the same text as the column property the parameter table uses for its mapping column.
     */
    public static final String PROP_ID_MAPPING_TYPE = "mappingType";

    public static final String PROP_ID_CONSTANT_VALUE = "constantValue";

    /**
     * Keyed by Integer status; the table's mapping column reads display names from it, and
     * getPropertyDescriptorList takes its choices from it.
     */
    public static Map           MAPPING_TYPES = new HashMap();

    // parameter status -> display name of the mapping type
    static
    {
        MAPPING_TYPES.put( new Integer( PipeletMethodParameter.GENERATION_DO_NOT ), "None" );
        MAPPING_TYPES.put( new Integer( PipeletMethodParameter.GENERATION_CONSTANT ), "Constant Value" );
        MAPPING_TYPES.put( new Integer( PipeletMethodParameter.GENERATION_DICTIONARY ), "Value from Dictionary" );
        MAPPING_TYPES.put( new Integer( PipeletMethodParameter.GENERATION_CONFIG_PARAMETER ),
                        "Value from Configuration" );
        MAPPING_TYPES.put( new Integer( PipeletMethodParameter.GENERATION_FROM_STRING ), "String from Dictionary" );
    }

    public PipeletMethodParameterPropertySourceAdapter( PipeletMethodParameter editObject )
    {
        super( editObject );
    }

    /**
     * With constant status the result is the mapping descriptor plus Constant Value; with None it
     * is the mapping descriptor alone; with any other status it is the mapping descriptor plus all
     * of the pipelet property's descriptors, or the mapping descriptor alone if there is no
     * pipelet property.
     */
    protected List getPropertyDescriptorList()
    {
        List list = new ArrayList();

        //create mapping descriptor
        Map mappingTypes = new HashMap();
        for ( Iterator i = MAPPING_TYPES.entrySet().iterator(); i.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) i.next();
            // Only the mapping types that the parameter accepts are offered as choices.
            if ( getPipeletMethodParameter().canUseMapping( (Integer) entry.getKey() ) )
            {
                mappingTypes.put( entry.getKey(), entry.getValue() );
            }
        }

        MapPropertyDescriptor propertyDescriptor = new MapPropertyDescriptor( PROP_ID_MAPPING_TYPE, "Type", "Mapping",
                        null, null, false, mappingTypes );
        list.add( propertyDescriptor );

        if ( PipeletMethodParameter.GENERATION_CONSTANT == getPipeletMethodParameter().getStatus() )
        {
            // The id "name" is reused here, so the table's "name" column edits the constant value
            // while the parameter is in constant mode.
            list.add( new BeehivePropertyDescriptor( "name", "Constant Value",
                            "Mapping", null, null, false ) );
        }
        else if ( PipeletMethodParameter.GENERATION_DO_NOT != getPipeletMethodParameter().getStatus() )
        {
            IPropertySource propertySource = getPipeletPropertyPropertySource();
            if ( propertySource != null )
            {
                List propertiesToReset = new ArrayList();
                IPropertyDescriptor[] ipropertyDescriptors = propertySource.getPropertyDescriptors();
                for ( int i = 0; i < ipropertyDescriptors.length; i++ )
                {
                    // The propertyClass and group descriptors stay in the list but are passed to
                    // the base class's read-only routine.
                    if ( "propertyClass".equals(
                                    ipropertyDescriptors[i].getId() )
                         || "group".equals( ipropertyDescriptors[i].getId() ) )
                    {
                        propertiesToReset.add( ipropertyDescriptors[i] );
                    }
                }
                setPropertyDescriptorsInReadOnlyMode( propertiesToReset );
                list.addAll( Arrays.asList( ipropertyDescriptors ) );
            }
        }

        return list;
    }

    public Object getPropertyValue( Object id )
    {
        if ( PipeletMethodParameter.GENERATION_CONSTANT == getPipeletMethodParameter().getStatus()
             && "name".equals( id ) )
        {
            // A null constant is returned as an empty string.
            return getPipeletMethodParameter().getConstantValue() != null ? getPipeletMethodParameter()
                .getConstantValue() : "";
        }
        else if ( PROP_ID_MAPPING_TYPE.equals( id ) )
        {
            // The status is returned boxed as an Integer so it matches the keys of the mapping
            // choices.
            return new Integer( getPipeletMethodParameter().getStatus() );
        }
        else
        {
            IPropertySource propertySource = getPipeletPropertyPropertySource();
            if ( propertySource != null )
            {
                return propertySource.getPropertyValue( id );
            }
        }
        return null;
    }

    protected void doSetPropertyValue( Object id, Object value )
                    throws Exception
    {
        // The value is stored through String.valueOf, so a null value becomes the text "null".
        if ( PipeletMethodParameter.GENERATION_CONSTANT == getPipeletMethodParameter().getStatus()
             && "name".equals( id ) )
            getPipeletMethodParameter().setConstantValue( String.valueOf( value ) );

        if ( PROP_ID_MAPPING_TYPE.equals( id ) )
            getPipeletMethodParameter().setStatus( (Integer) value );
        
        // Every id, including the two handled above, is also written to the pipelet property when
        // one exists.
        IPropertySource propertySource = getPipeletPropertyPropertySource();
        if ( propertySource != null )
        {
            propertySource.setPropertyValue( id, value );
        }
    }

    protected PipeletMethodParameter getPipeletMethodParameter()
    {
        return (PipeletMethodParameter) getInput();
    }

    protected IPropertySource getPipeletPropertyPropertySource()
    {
        // Returns null when the parameter has no pipelet property.
        if ( this.getPipeletMethodParameter().getPipeletProperty() != null )
            return DictionaryAccessCreationContext
                .getPipeletPropertySourceAdapter( getPipeletMethodParameter().getPipeletProperty() );
        return null;
    }
}
