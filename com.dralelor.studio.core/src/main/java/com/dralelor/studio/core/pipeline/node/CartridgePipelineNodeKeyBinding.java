package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBinding;
import com.dralelor.studio.core.common.BeehiveDigitalObjectElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElement;
import com.dralelor.studio.core.common.search.ISearchName;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import org.eclipse.core.runtime.CoreException;

/**
 * A PipeletKeyBinding can exist in either one of the following relationships
 * with a pipeline:
 * 
 *      CartridgePipeline --> PipeletNode --> PipeletKeyBinding
 * 
 */
public class CartridgePipelineNodeKeyBinding extends BeehiveDigitalObjectElement implements ISearchName, IPipelineNodeElement, IReferencesBeehiveElement
{
	/**
	 * The alias decides the kind of binding: "null" in any letter case is a null binding, and text
	 * wrapped in double quotes is a string constant. Anything else is an alias name.
	 */
	public static final String BINDING_NULL					= "null";
	public static final String BINDING_STRING_PREFIX		= "\""; 
	public static final String BINDING_STRING_POSTFIX		= "\""; 
	
	public static final String EVENT_ID_KEY	  = "key";
    public static final String EVENT_ID_ALIAS = "alias";
	   
    
    /**
     * The argument must be of type <code>CartridgePipelinePipeletNode</code>.
     */
    public void setParent(BeehiveElement element)
    {
        // This is only checked when assertions are enabled. getPipeletNode casts the parent
        // unconditionally, so a parent of another type fails there with ClassCastException.
        assert element instanceof CartridgePipelinePipeletNode : "Type CartridgePipelinePipeletNode expected as parent!";
        super.setParent(element);
    }

    /**
     * Obtain the associated object model element representing a pipelet node.
     */
    public CartridgePipelinePipeletNode getPipeletNode()
    {
        return (CartridgePipelinePipeletNode)getParent();
    }
    
    public CartridgePipelineNode getPipelineNode()
    {
        return (CartridgePipelineNode)getPipeletNode();
    }
   
	/**
     * 
     * @return  a pipelet property that is associated with this binding, possibly <code>null</code>
     */
    public CartridgePipeletProperty getPipeletProperty()
    {
        // Searches the pipelet's dictionary properties for an exact, case-sensitive key match and
        // returns the first one. Returns null when the node has no pipelet or no key matches.
        CartridgePipelet pipelet = getPipeletNode().getPipelet();
        if( pipelet != null )
        {
	        BeehiveElement[] properties = pipelet.getDictionaryProperties();
	        for( int p=0; p<properties.length; p++)
	        {   
	            CartridgePipeletProperty property = (CartridgePipeletProperty)properties[p];
	            if(property.getKey().equals(getKey()))
	            {
	                return property;
	            }
	        } 
        }
        else
        {
            return null;
        }
        return null;
    }
    
	/**
     * Returns the underlying DDictionaryKeyBinding digital object that is used to store digital object
     * state. 
     */
    public DDictionaryKeyBinding getDDictionaryKeyBinding()
    {
        // Casting through Object lets the compiler accept the conversion whatever getDigitalObject
        // declares. The object must still be a DDictionaryKeyBinding at runtime.
        return (DDictionaryKeyBinding)(Object)getDigitalObject();
    }
    
	/**
     * @return the key, or an empty string if none is set
     */
    public String getKey()
    {
        return getDDictionaryKeyBinding().getKey()!=null?getDDictionaryKeyBinding().getKey():"";
    }

    /**
     * @return the alias, or an empty string if none is set
     */
    public String getAlias()
    {
        return getDDictionaryKeyBinding().getAlias()!=null?getDDictionaryKeyBinding().getAlias():"";
    }

    /**
     * @param alias the alias to set; <code>null</code> is stored as an empty string
     */
    public void setAlias(String alias)
    {
        // Null is stored as "" so getAlias and the comparison below never meet null. The event
        // fires only when the alias really changes, and it carries the previous alias.
        if(alias == null) alias = "";
        String original = getAlias();
        if( !(original.equals(alias)) )
        {
            // apply changes to underlying digital object
            getDDictionaryKeyBinding().setAlias(alias);
            
            // notify listeners
            fireElementChangeEvent(EVENT_ID_ALIAS, original);
        }
    }
    
    public String createUnifiedName()
    {
    	return getKey();
    }

    
    /**
     * @return  the key of this binding
     */   
    public String getNameForSearch()
    {
    	return getKey();
    }
    
    public boolean isNull()
    {
    	return BINDING_NULL.equalsIgnoreCase(getAlias());
    }
    
    
    public boolean isConstants()
    {
    	if( getAlias().length() >= BINDING_STRING_PREFIX.length() + BINDING_STRING_POSTFIX.length()
    			&& getAlias().startsWith(BINDING_STRING_PREFIX) && getAlias().endsWith(BINDING_STRING_POSTFIX) )
    	{
    		return true;
    	}
    	return false; 
    }
    
    
    public String getConstantPart()
    {
    	if( isConstants() )
    	{
    		// Strips the quotes, e.g. the alias "abc" wrapped in double quotes yields abc.
    		// Non-constant aliases give null.
    		return getAlias().substring(BINDING_STRING_PREFIX.length(), getAlias().length() - BINDING_STRING_POSTFIX.length());
    	}
    	return null;
    }
    
    
    public boolean delete() throws CoreException
    {
        // Removal is committed at once, so a delete is persisted immediately. Returns true
        // whenever no exception is thrown.
        getPipeletNode().removeKeyBinding(this);
        getPipeletNode().commit(); 
        return true;
    }
    
    public Object[] getReferencedBeehiveElements() 
    {
        CartridgePipeletProperty property = getPipeletProperty();
        if(property!=null)
        {
            return new Object[]{property};
        }
        // Returns null, not an empty array, when no pipelet property matches the key.
        return null;
    }
    
    public CartridgePipeline getPipeline()
    {
        return getPipelineNode().getPipeline();
    }
}
