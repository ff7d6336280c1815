/*
 * Extends the describable property source with layout properties of a pipeline node: the column
 * and row of its location, its orientation, and a read-only node ID. Reads and writes dispatch on
 * the property id, and unmatched ids are handled by the base class. Location and orientation
 * writes change the node and commit the describable element. Location values travel as strings,
 * which writes parse back, while orientation travels as an Integer code that the map descriptor
 * translates to a name. It also reports which ids are UI-only or excluded from comparison, and
 * returns the node's children as similar elements.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.studio.core.common.BeehiveDescribablePropertySourceAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.MapPropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * <code>IPropertySourceAdapter</code> implementation for pipeline nodes.
 * 
 */
public class CartridgePipelineNodePropertySourceAdapter extends BeehiveDescribablePropertySourceAdapter
{
   
    
    /**
     * Category names under which the descriptors below are grouped.
     */
    protected static final String CAT_LAYOUT	= "Layout";
    protected static final String CAT_INFORMAL	= "Informal";
    protected static final String CAT_LOCATION  = "Location"; 
    
    // The property id names in property sheet
    public static final String PROP_ID_NODE_ID      = "nodeID";
    public static final String PROP_ID_ORIENTATION	= "node_orientation";
    public static final String PROP_ID_LOCATION_X   = "X_location";
    public static final String PROP_ID_LOCATION_Y   = "Y_location";
    
    /**
     * A single validator instance is shared by every adapter of this class and used for both
     * column and row.
     */
    protected static ICellEditorValidator nonNegativeIntegerValidator = new NonNegativeIntegerValidator();
    
    
    /**
     * Maps the stored orientation codes to the names offered in the Orientation choice.
     * ORIENTATION_VERTICAL is also the default returned by getDefaultPropertyValue.
     */
    static Map ORIENTATION_MAP = new HashMap(2);
    static
    {
        ORIENTATION_MAP.put( new Integer(CartridgePipelineNode.ORIENTATION_VERTICAL), "Vertical"  );
        ORIENTATION_MAP.put( new Integer(CartridgePipelineNode.ORIENTATION_HORIZONTAL), "Horizontal");
    }
    
    public CartridgePipelineNodePropertySourceAdapter(BeehiveElement targetElement)
    {
        super(targetElement);
         
    }

    /**
     * The element is either a node itself or an adaptable that yields one for BeehiveElement; in
     * the second case the cast assumes the adapter result is a CartridgePipelineNode.
     */
    protected CartridgePipelineNode getPipelineNode()
    {
        if( getElement() instanceof CartridgePipelineNode )
        {
            return (CartridgePipelineNode)getElement();
        }
        else
        {
            return (CartridgePipelineNode)((IAdaptable)getElement()).getAdapter(BeehiveElement.class);
        }
    }
    
    protected DNode getDNode()
    {
        return getPipelineNode().getDNode();
    }
    
    
    protected List getPropertyDescriptorList()
    {
        // Descriptors are appended to the list the superclass returns, after its own entries.
        List list = super.getPropertyDescriptorList();
        

        // add editor properties as modifiable properties
        BeehivePropertyDescriptor descriptor = new BeehivePropertyDescriptor(
            PROP_ID_LOCATION_X, 
            "Column",
            CAT_LOCATION, 
            null, 
            EXPERT_FILTER,
            false // not read only 
        ); 
        descriptor.setValidator(nonNegativeIntegerValidator);
        list.add( descriptor );
        
        descriptor = new BeehivePropertyDescriptor(
            PROP_ID_LOCATION_Y, 
            "Row",
            CAT_LOCATION, 
            null, 
            EXPERT_FILTER,
            false // not read only 
        );
        descriptor.setValidator(nonNegativeIntegerValidator);
        list.add( descriptor );
        
        list.add( new MapPropertyDescriptor(
            PROP_ID_ORIENTATION, 
            "Orientation",
            CAT_LAYOUT, 
            null, 
            EXPERT_FILTER,
            false, // not read only 
            ORIENTATION_MAP 
        ) );	
        
        // unique identifier within the pipeline, read only
        descriptor = new BeehivePropertyDescriptor(PROP_ID_NODE_ID, "Node ID", CAT_INFORMAL, null, EXPERT_FILTER, true, null); 
        list.add( descriptor );	
   
        return list;
    }
    
    public Object doGetPropertyValue(Object id) throws CoreException
    {
        if( PROP_ID_LOCATION_X.equals(id) || PROP_ID_LOCATION_Y.equals(id) )
        {
            DPoint location = getPipelineNode().getLocation();
            // X or Y is chosen by the first letter of the id, so X_location gives the column. The
            // number is returned as a String, matching the text that doSetPropertyValue parses.
            return String.valueOf( new Integer(id.toString().startsWith("X")?location.getX():location.getY()) );
        }
        else if( PROP_ID_ORIENTATION.equals(id) )
        {
            // The Integer code is the key that ORIENTATION_MAP uses, so the Orientation descriptor
            // can show its name.
            return new Integer(getPipelineNode().getOrientation());
        }
        else if( PROP_ID_NODE_ID.equals(id) )
        {
            return getPipelineNode().getNodeID();
        }
        else
        {
            return super.doGetPropertyValue(id);
        }
    }
    
    /**
     * return specific default property values for pipele node
     */
    public Object getDefaultPropertyValue(Object id)
    {
        if( PROP_ID_ORIENTATION.equals(id) )
        {
            return new Integer(CartridgePipelineNode.ORIENTATION_VERTICAL);
        }
        else
        {        
            return super.getDefaultPropertyValue(id);
        }
    }
            
            
            
    
  
    public void doSetPropertyValue(Object id, Object object) throws Exception
    {   
        if( PROP_ID_LOCATION_X.equals(id) || PROP_ID_LOCATION_Y.equals(id) )
        {
            // try to parse from string input
            try
            {
                // Non-numeric text is swallowed by the catch and a negative number is skipped, so
                // both leave the location untouched without any error.
                int value = Integer.parseInt(object.toString());
                if( value >= 0 )
                {
    	            DPoint oldLocation = getPipelineNode().getLocation();
    	            // Example: setting Row to 12 on a node at column 3, row 5 builds the point (3,
    	            // 12); the other coordinate is copied from the current location.
    	            DPoint newLocation = new DPoint(); 
    	            if( id.toString().startsWith("X") )
                    {   
                        newLocation.setX(value);
                        newLocation.setY(oldLocation.getY());
                    }
                    else
                    {
                        newLocation.setX(oldLocation.getX());
                        newLocation.setY(value);
                    }
                    
                    getPipelineNode().setLocation(newLocation);
                    getDescribableElement().commit();
                }             
            }
            catch( NumberFormatException e )
            {
                // ignore it
            }
        }
        else if( PROP_ID_ORIENTATION.equals(id) )
        {
            // The value must be an Integer, as produced by the map descriptor; any other type
            // throws ClassCastException.
            getPipelineNode().setOrientation( ((Integer)object).intValue() );
            getDescribableElement().commit();
        }
        
        // The superclass setter runs for every id, including the ones handled above.
        super.doSetPropertyValue(id, object);
    }

    public List getUIOnlyPropertyIds()
    {
        // add property ids for UI only properties
        List list = new ArrayList( super.getUIOnlyPropertyIds() );
        list.add(PROP_ID_LOCATION_X);
        list.add(PROP_ID_LOCATION_Y);
        list.add(PROP_ID_ORIENTATION);
        return list;
    }
    
    public List getNonComparablePropertyIds()
    {
        // add property ids that are not compared
        List list = new ArrayList( super.getNonComparablePropertyIds() );
        list.add(PROP_ID_NODE_ID);
        return list;
    }
    
    public Set getSimilarChildrenElements()
    {
        // Wrapping the children in a HashSet drops duplicates and loses their order.
        return new HashSet(Arrays.asList(getPipelineNode().getChildrenElements()));
    }
    
}
