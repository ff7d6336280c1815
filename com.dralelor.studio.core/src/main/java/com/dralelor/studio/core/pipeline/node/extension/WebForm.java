package com.dralelor.studio.core.pipeline.node.extension;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeConfigProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * Extension element of a pipelet node that mirrors the numbered "param.N.*" configuration
 * properties as WebFormField children and writes them back. Its identifying name holds the
 * webform-id value. It listens to its parent node so that configuration changes made elsewhere
 * reload it.
 */
public class WebForm extends BeehiveElement implements IBeehiveElementChangeListener
{
	//==========================================================================
	// STATIC MEMBERS
	//==========================================================================
	/**
	 * Maximum supported number of web form configuration parameters
	 */
	public final static int MAX_ITEMS = 30;
	
	/**
	 * Identifier of the web form extension element
	 */
	public final static String EXTENSION_ID = "WebForm";

	/**
	 * Name of the web form id configuration parameter
	 */
	public final static String WEB_FORM_ID = "webform-id";

	/**
	 * Prefix of generated configuration parameters
	 */
	public final static String FIELD_PREFIX = "param.";
	
	/**
	 * Name postfix of generated configuration parameters
	 */
	public final static String FIELD_NAME_POSTFIX = ".name";
	/**
	 * Type postfix of generated configuration parameters
	 */
	public final static String FIELD_TYPE_POSTFIX = ".type";
	/**
	 * Rule postfix of generated configuration parameters
	 */
	public final static String FIELD_RULE_POSTFIX = ".rule";
	/**
	 * Required postfix of generated configuration parameters
	 */
	public final static String FIELD_REQUIRED_POSTFIX = ".required";

	/**
	 * The public inline pipelet name
	 */
	public final static String CREATE_WEB_FORM_PIPELET_ID = "CreateWebForm";

	/**
	 * Private inline pipelet class name
	 */
	public final static String CREATE_WEB_FORM_PIPELET_CLASS = "com.dralelor.beehive.core.pipelet.request.CreateWebForm";

    //==========================================================================
    // MEMBERS
    //==========================================================================
   /**
    * Indicates that the extension is listening for changes in the PipelinePipeletNode's configuration parameters
    */
   private boolean isListening = true;

    //==========================================================================
    // Methods
    //==========================================================================
   public void setParent(BeehiveElement element)
   {
	   // Assertions run only when enabled; otherwise a wrong parent fails later at the cast in
	   // getPipeletNode.
	   assert(element instanceof CartridgePipelinePipeletNode) : "Invalid parent: must be a CartridgePipelinePipeletNode but is " + element;
	   super.setParent(element);
	   // register as a listener
	   element.addElementChangeListener(this);
   }


	/** 
	 * @see com.dralelor.studio.core.common.BeehiveElement#loadChildren()
	 */
	protected void loadChildren() throws CoreException
	{
		// lookup the webform-id property
		CartridgePipelineNodeConfigProperty webformId = getPipeletNode().getConfigProperty(WEB_FORM_ID);
		if(webformId != null)
		{
			setWebformID(webformId.getValue());
		}
		else
		{
			// no property, no webform-id, use the empty string
			setWebformID("");
		}
		
		// analyze the configuration properties holding the individual web form parameters to map them to individual fields elements
		// clone the current fields array for calculation of removed properties
		List removedFields = new ArrayList(Arrays.asList(getFields()));
		// create the field map which is used to pick the configuration property matching the field
		Map cachedByNameFields = createByNameMap(getFields());
		
		// Slots run from 1 to MAX_ITEMS; e.g. slot 3 reads param.3.name, .type, .required and
		// .rule. A slot without a name property is skipped, so gaps are allowed, and slots above
		// 30 are never read.
		for(int i = 1; i <= MAX_ITEMS ; i++ )
		{
			CartridgePipelineNodeConfigProperty currentName = getPipeletNode().getConfigProperty(FIELD_PREFIX + i + FIELD_NAME_POSTFIX);
			if(currentName != null)
			{
				CartridgePipelineNodeConfigProperty currentType = getPipeletNode().getConfigProperty(FIELD_PREFIX + i + FIELD_TYPE_POSTFIX);
				CartridgePipelineNodeConfigProperty currentReq = getPipeletNode().getConfigProperty(FIELD_PREFIX + i + FIELD_REQUIRED_POSTFIX);
				CartridgePipelineNodeConfigProperty currentRule = getPipeletNode().getConfigProperty(FIELD_PREFIX + i + FIELD_RULE_POSTFIX);
				
				// lookup the matching field object in the cache by property name
				String currentNameValue = currentName.getValue();
				String currentTypeValue = currentType != null ? currentType.getValue() : null;
				String currentRuleValue = currentRule != null ? currentRule.getValue() : null;
				WebFormField webField = null;
				// A missing required property reads as "false"; any value other than "true",
				// ignoring case, also means not required.
				String currentReqValue = currentReq != null ? currentReq.getValue() : "false"; //$NON-NLS-1$
				
				// Existing fields are matched by name and reused. Removing the map entry means a
				// second slot with the same name creates a new field instead of reusing the first.
				if(cachedByNameFields.containsKey(currentNameValue))
				{
					// reuse existing object
					webField = (WebFormField)cachedByNameFields.get(currentNameValue);
					// remove from list of potential removed fields
					removedFields.remove(cachedByNameFields.remove(currentNameValue));
				}
				else
				{
					// create new field object
					webField = (WebFormField)createChild(WebFormField.class, currentNameValue);
				}
				// update the properties of the web form field object
				webField.setRequired(currentReqValue.equalsIgnoreCase("true")); //$NON-NLS-1$
				// A missing type or rule is stored as null; the getters then report "single" and
				// "".
				webField.setType(currentTypeValue);
				webField.setRule(currentRuleValue);
			}
		}
		
		// remove the remaining elements from the potential removable fields list
		for(Iterator i = removedFields.iterator() ; i.hasNext() ; )
		{
			// Fields whose names no longer appear in any slot are dropped.
			WebFormField currentField = (WebFormField)i.next();
			removeChild(currentField);
		}
	}

	
   /**
    * Writes the web form fields to the configuration parameter properties of the pipelet node within one element change
    */
   public boolean updatePipeletNode() throws BeehiveCoreException
   {
		// Listening is switched off so the writes made here do not make elementChange reload this
		// form. The finally block closes the element change and restores listening even if a write
		// throws.
		try
		{
			boolean modified = false;
			
			// stop event listening
			isListening = false;
			// trigger element change start
			getPipeletNode().startBeehiveElementChange();
			
			// update the webform-id configuration parameter
			modified |= updateOrCreateConfigurationProperty(WEB_FORM_ID, getWebformID());
	
			// Fields fill slots 1..n in child order, which closes gaps left by earlier numbering.
			// Fields beyond MAX_ITEMS are not written.
			BeehiveElement[] children = getFields();
			
			// determine whether the pipelet defines type properties
			boolean types = hasTypeProperty();
			
			// update the configuration parameters, build the property names
			for(int i = 1; i <= MAX_ITEMS; i++)
			{
				WebFormField nextChild = null;
				if(i <= children.length)
				{
					nextChild = (WebFormField)children[i - 1];
				}
				
				// For empty slots the non-short-circuit | makes all four removals run, even after
				// one reports a change.
				if(nextChild != null)
				{
					// update the configuration parameters for the given web form field
					modified |= updateOrCreateConfigurationProperty(FIELD_PREFIX + i + FIELD_NAME_POSTFIX, nextChild.getIdentifyingName());
					// Type properties are written only when the pipelet definition declares one.
					if(types)
					{
						modified |= updateOrCreateConfigurationProperty(FIELD_PREFIX + i + FIELD_TYPE_POSTFIX, nextChild.getType());
					}
					modified |= updateOrCreateConfigurationProperty(FIELD_PREFIX + i + FIELD_RULE_POSTFIX, nextChild.getRule());
					modified |= updateOrCreateConfigurationProperty(FIELD_PREFIX + i + FIELD_REQUIRED_POSTFIX, String.valueOf(nextChild.isRequired()));
				}
				else
				{
					// remove this configuration parameters
					modified |= getPipeletNode().removeConfigProperty(FIELD_PREFIX + i + FIELD_NAME_POSTFIX) |
								getPipeletNode().removeConfigProperty(FIELD_PREFIX + i + FIELD_TYPE_POSTFIX) |
								getPipeletNode().removeConfigProperty(FIELD_PREFIX + i + FIELD_REQUIRED_POSTFIX) |
								getPipeletNode().removeConfigProperty(FIELD_PREFIX + i + FIELD_RULE_POSTFIX);
				}
			}
			
			// True when any property was created, changed or removed.
			return modified;
		}
		finally
		{
			// trigger element change end
			getPipeletNode().finishBeehiveElementChange();
			// start event listening
			isListening = true;
		}
   }

   /**
    * Determines whether the pipelet definition declares a configuration property ending with the type postfix
    */
   public boolean hasTypeProperty()
   {
	   boolean found = false;
	   
	   // scan the properties of the pipelet definition
	   CartridgePipelet pipelet = getPipeletNode().getPipelet();
	   if(pipelet != null)
	   {
		   BeehiveElement[] children = pipelet.getConfigProperties();
			for(int i=0; i < children.length; i++)
			{
				CartridgePipeletProperty prop = (CartridgePipeletProperty)children[i];
				String key = prop.getKey();
				// Only the key suffix is checked, so any key ending in ".type" enables types.
				if(key.endsWith(FIELD_TYPE_POSTFIX))
				{
					return true;
				}
			}
	   }
	   
	   return found;
   }
   
   /**
    * Adds a new field by name
    */
   public WebFormField addField(String name) throws CoreException
   {
	   return (WebFormField)createChild(WebFormField.class, name);
   }
   
   /**
    * Update or create a new configuration property for the pipeline node
    */
   protected boolean updateOrCreateConfigurationProperty(String key, String value) throws BeehiveCoreException
   {
	   CartridgePipelineNodeConfigProperty property = getPipeletNode().getConfigProperty(key);
	   if(property != null)
	   {
		   // Returns true only when the value differs or a property has to be created.
		   if(!property.getValue().equals(value))
		   {
			   property.setValue(value);
			   return true;
		   }
	   }
	   else
	   {
		   // create a new property
		   getPipeletNode().createConfigProperty(key, value);
		   return true;
	   }
	   return false;
   }
	

	//==========================================================================
	// CONVENIENCE GETTERS
	//==========================================================================
    /**
     * Getter for the fields
     * @return BeehiveElement[]
     */
    public BeehiveElement[] getFields()
    {
    	return getTypedChildren(WebFormField.class);
    }

	/**
	 * Getter for the webformID
	 * @return String
	 */
	public String getWebformID()
	{
		return getIdentifyingName();
	}

	/**
	 * Setter for the webformID
	 * @param webformID
	 */
	public void setWebformID(String webformID)
	{
		setIdentifyingName(webformID);
	}
	
   /**
    * Gets the pipeline node for this extension point element
    */
   public CartridgePipelinePipeletNode getPipeletNode()
   {
	   // Valid only once setParent has run.
	   return (CartridgePipelinePipeletNode)getParent();
   }

   
   /**
    * Removes all fields, cleans the webform-id property and finally updates and commits the node
    * @see com.dralelor.studio.core.common.BeehiveElement#delete()
    */
   public boolean delete() throws CoreException
   {
	   // remove the individual web form fields
	   BeehiveElement[] children = getFields();
	   
	   // Writing no fields and an empty ID removes all param slots and leaves webform-id present
	   // with an empty value. super.delete() is not called.
	   for(int i = 0; i < children.length; i++)
	   {
		   removeChild(children[i]);
	   }
	   
	   // set the webform-id property to an empty value
	   this.setWebformID("");
	   // update the pipelet node
	   updatePipeletNode();
	   // commit the changes
	   getPipeletNode().commit();
	   
	   return true;
   }


	/**
	 * @see com.dralelor.studio.core.common.IBeehiveElementChangeListener#elementChange(IBeehiveElementChangeEvent)
	 */
	public void elementChange(IBeehiveElementChangeEvent event)
	{
		// detect an element change event with children events and no reload in progress
		if(isLoading() || !isListening || !event.hasChildrenEventType(IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.DELETE))
		{
			// Ignores events during a reload, during the writes of updatePipeletNode, and events
			// without the checked child event type.
			return;
		}
		
		// only if affected by a configuration property change
		boolean affected = false;
		
		// Any child event on a configuration property triggers one full reload; a failed reload is
		// only logged.
		for(IBeehiveElementChangeEvent nextEvent : (List<IBeehiveElementChangeEvent>)event.getChildrenEvents())
		{
			if(nextEvent.getBeehiveElement() instanceof CartridgePipelineNodeConfigProperty)
			{
				affected = true;
			}
		}
		// when affected refresh and be done
		if(affected)
		{
			try
			{
				refresh();
			}
			catch(CoreException e)
			{
				BeehivePlugin.log(e);
			}
		}
	}
}
