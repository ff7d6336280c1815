package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty;
import com.dralelor.studio.core.common.BeehiveDigitalObjectElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElement;
import com.dralelor.studio.core.common.search.ISearchName;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import org.eclipse.core.runtime.CoreException;

/**
 * A config property of a pipelet node, holding a key and a string value.
 */
public class CartridgePipelineNodeConfigProperty extends BeehiveDigitalObjectElement
                                                 implements ISearchName, IReferencesBeehiveElement, IPipelineNodeElement
                                                            
{	
	public static final String EVENT_ID_KEY = "key";

	/**
	 * Sets the parent element, usually a CartridgePipelinePipeletNode.
	 */
	public void setParent( BeehiveElement newParent )
	{
		// Checked only when assertions are enabled; without them any parent is accepted, and
		// getPipeletNode() will fail its cast later.
		assert newParent instanceof CartridgePipelinePipeletNode : "Type CartridgePipelinePipeletNode expected as parent!";
		
		super.setParent( newParent );
	}

	/**
	 * Convenience for <code>(<@link CartridgePipelinePipeletNode>) getParent()</code>
	 */
	public CartridgePipelinePipeletNode getPipeletNode()
	{
		return (CartridgePipelinePipeletNode) getParent();
	}

	/**
	 * The pipelet's config property meta data with the same key, or <code>null</code>.
	 */
	public CartridgePipeletProperty getPipeletProperty()
	{
		CartridgePipelet pipelet = getPipeletNode().getPipelet();
		// Null when the node has no pipelet. Otherwise this is a linear search in which the first
		// config property with the same key wins.
		if(pipelet != null){
			BeehiveElement[] properties = pipelet.getConfigProperties();
	
			for (int i = 0; i < properties.length; i++){
				CartridgePipeletProperty property = (CartridgePipeletProperty) properties[i];
				if(property.getKey().equals(getKey())){
					return property;
				}
			}
		}

		return null;
	}

	/**
	 * @return the pipelet node owning this config property.
	 */
	public CartridgePipelineNode getPipelineNode()
	{
		return (CartridgePipelineNode) getPipeletNode();
	}
	
	/**
	 * Getter for pipelet node config property data object.
	 */
	public DPipeletConfigProperty getDConfigProperty()
	{
		return (DPipeletConfigProperty) getDigitalObject();
	}

	/**
	 * @return the pipelet node config property's key. Never returns <code>null</code>.
	 */
	public String getKey()
	{
			// An unset key reads as "", so comparisons such as the one in getPipeletProperty do
			// not need a null check.
			return (getDConfigProperty().getKey() != null) ?
				getDConfigProperty().getKey() : "";		
	}
	
	/**
	 * Value of the pipelet config property.
	 * Will not return <code>null</code>.
	 */
	public String getValue()
	{
			return (getDConfigProperty().getValue() != null) ?
					getDConfigProperty().getValue() : "";
	}
	
	/**
	 * Sets this properties value.
	 */
	public void setValue( String NewValue )
	{
		// Null is stored as "", which matches how getValue() reads an unset value.
		if (NewValue == null) {
			NewValue="";
		}
		String oldValue = getValue();
		// No write and no event when the value is unchanged. The event carries the old value.
		if( !oldValue.equals(NewValue) )
		{
			getDConfigProperty().setValue(NewValue);
			fireElementChangeEvent( EVENT_ID_KEY, oldValue );
		}
	}
	
	/**
	 * Returns a string combining the name of the pipelet node which owns this config property
	 * with the config property's key.
	 */
	public String createUnifiedName()
	{
		// A node named "Node1" with key "Timeout" gives "Node1_Timeout".
		return getPipeletNode().getIdentifyingName() + "_" + getKey() ;
	}

    /**
     * @see ISearchName#getNameForSearch()
     */
    public String getNameForSearch()
    {
        return getKey();
    }
	
	public Object[] getReferencedBeehiveElements()
	{
		CartridgePipeletProperty referenced = getPipeletProperty();
		// Null, not an empty array, when no matching pipelet property exists.
		return referenced != null ? new Object[] { referenced } : null;
	}

	/**
	 * Removes the config property from its pipelet node and commits the node.
	 */
	public boolean delete() throws CoreException 
	{
		getPipeletNode().removeConfigProperty(this);
		// The owning node is committed immediately, and the method always returns true.
		getPipeletNode().commit();
		return true;
	}

	public CartridgePipeline getPipeline(){
		return getPipelineNode().getPipeline();
	}
}
