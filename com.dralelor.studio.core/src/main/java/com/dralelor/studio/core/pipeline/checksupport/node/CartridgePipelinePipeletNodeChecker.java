/*
 * Checks a pipelet node against the pipelet it refers to and reports problems to the check
 * context. When the pipelet resolves and declares config properties, the node's own properties are
 * indexed by key and three passes run in order. The first finds required definitions without a
 * value, after trying a selection editor default. The second finds values the definition rejects
 * and script paths that the cartridge's script registry lacks. The third finds keys that occur
 * more than once. Deprecation is checked from the pipelet's descriptions whenever the pipelet
 * resolves, and an unresolved pipelet yields only a reference problem.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.beehive.core.rapi.pipeline.DPipeletDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditor;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditorParameter;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeConfigProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.script.CartridgeScriptRegistry;
import com.dralelor.studio.core.script.ScriptUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * Pipeline node checker for pipelet nodes.
 */
public class CartridgePipelinePipeletNodeChecker extends
        PipelineNodeChecker
{

    /**
     * Each description string is both the key for ignore and severity lookups and an entry in
     * PROBLEM_DESCRIPTIONS.
     */
    private static final String PROBLEM_INVALID_CONFIG_VALUE = "Invalid pipelet configuration value:"; //$NON-NLS-1$

    private static final String PROBLEM_MISSING_CONFIG_PROPERTY = "Missing required pipelet configuration property:"; //$NON-NLS-1$

    private static final String PROBLEM_PIPELET_REFERENCE = "Missing or invalid pipelet reference:"; //$NON-NLS-1$

    private static final String PROBLEM_PIPELET_DEPRECATED = "Pipelet is deprecated:"; //$NON-NLS-1$

    /**
     * Lists the four problem kinds this checker can report; getProblemDescriptions returns this
     * array.
     */
    private static final String[] PROBLEM_DESCRIPTIONS =
    { PROBLEM_PIPELET_REFERENCE, PROBLEM_MISSING_CONFIG_PROPERTY, PROBLEM_INVALID_CONFIG_VALUE,
            PROBLEM_PIPELET_DEPRECATED };

    /**
     * Instantiates a new cartridge pipeline pipelet node checker.
     */
    public CartridgePipelinePipeletNodeChecker()
    {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.checksupport.IBeehiveElementChecker#checkElement
     * (com.dralelor.studio.core.common.BeehiveElement,
     * com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext)
     */
    public void checkElement(BeehiveElement beehiveElement, BeehiveElementCheckContext checkContext)
            throws BeehiveCoreException
    {
        // A null element yields no problems.
        if (beehiveElement == null)
        {
            return;
        }

        // The element is cast without a type test, so this checker must only be given pipelet
        // nodes.
        CartridgePipelinePipeletNode pipeletNode = (CartridgePipelinePipeletNode) beehiveElement;
        CartridgePipelet pipelet = pipeletNode.getPipelet();
        // A null pipelet means the reference did not resolve; that case goes to the
        // unresolved-pipelet report at the end.
        if (pipelet != null)
        {
            BeehiveElement[] propDefs = pipelet.getConfigProperties();
            // Without config property definitions none of the three property passes runs, but the
            // deprecation check below still does.
            if (propDefs != null && propDefs.length != 0)
            {
                // Keyed lookup for the required pass; if two node properties share a key, the
                // later one in the array holds the map entry.
                Map<String, CartridgePipelineNodeConfigProperty> definedProperties = new HashMap<String, CartridgePipelineNodeConfigProperty>();
                BeehiveElement[] definedPropsArr = pipeletNode.getConfigProperties();
                if (definedPropsArr != null)
                {
                    for (int i = 0; i < definedPropsArr.length; i++)
                    {
                        // index the node's config properties by key
                        CartridgePipelineNodeConfigProperty definedProperty = (CartridgePipelineNodeConfigProperty) definedPropsArr[i];
                        // Properties with a null key cannot be looked up and are left out of the
                        // map.
                        if (definedProperty != null && definedProperty.getKey() != null)
                        {
                            definedProperties.put(definedProperty.getKey(), definedProperty);
                        }
                    }
                }

                // check for required properties without a value, trying to apply a
                // default value first
                if (!ignoreProblem(PROBLEM_MISSING_CONFIG_PROPERTY))
                {
                    // Walks the pipelet's definitions rather than the node's properties, so a
                    // required key that is absent from the node is still found.
                    for (int i = 0; i < propDefs.length; i++)
                    {
                        CartridgePipeletProperty prop = (CartridgePipeletProperty) propDefs[i];
                        // Only definitions with property status FLAG_REQUIRED are checked; null
                        // definitions are skipped.
                        if (prop == null || !prop.hasPropertyStatus(CartridgePipeletProperty.FLAG_REQUIRED))
                        {
                            continue;
                        }
                        // A missing entry, a null value and an empty string all count as having no
                        // value.
                        CartridgePipelineNodeConfigProperty configProperty = definedProperties.get(prop.getKey());
                        // Short-circuit evaluation means a default is tried only when the value is
                        // absent; a successful updateDefaultValue has already added a property to
                        // the node, so this check can change the node it inspects.
                        if ((configProperty == null || configProperty.getValue() == null || configProperty
                                                                        .getValue().length() == 0) 
                             && !updateDefaultValue(prop, pipeletNode))
                        {
                            // Uses the definition-based constructor, so the message says the
                            // pipelet property must have a value.
                            checkContext.reportProblem(new CartridgePipelinePipeletConfigPropertyProblem(pipeletNode,
                                    getBeehiveProblemSeverity(PROBLEM_MISSING_CONFIG_PROPERTY), prop));
                        }
                    }
                }

                // grep through definedProperties for invalid values
                if (!ignoreProblem(PROBLEM_INVALID_CONFIG_VALUE))
                {
                    if (definedPropsArr != null)
                    {
                        // Walks the node's own properties, including any left out of the map
                        // because of a null or repeated key.
                        for (int i = 0; i < definedPropsArr.length; i++)
                        {
                            // grep through config properties and cross-check against pipelet
                            // definitions
                            CartridgePipelineNodeConfigProperty definedProperty = (CartridgePipelineNodeConfigProperty) definedPropsArr[i];
                            if (definedProperty == null)
                            {
                                continue;
                            }
                            String value = definedProperty.getValue();
                            // Empty values are left to the required pass above and are not
                            // validated here.
                            if (value == null || value.length() == 0)
                            {
                                continue;
                            }
                            CartridgePipeletProperty prop = definedProperty.getPipeletProperty();
                            // Node properties not linked to a pipelet definition are skipped, so
                            // this pass never reports them.
                            if (prop == null)
                            {
                                continue;
                            }
                            // Here the definition rejects the value; the script existence test
                            // runs only for values that pass this check.
                            if (!prop.isValidPropertyValue(value))
                            {
                                checkContext.reportProblem(new CartridgePipelinePipeletConfigPropertyProblem(pipeletNode,
                                        getBeehiveProblemSeverity(PROBLEM_INVALID_CONFIG_VALUE), definedProperty, true));
                            }
                            else if( definedProperty.getDConfigProperty() != null)
                            {
                                // The key comes from the node's underlying config entry; a null
                                // key skips the script check.
                                String propertyKey = definedProperty.getDConfigProperty().getKey();                             
                                if( propertyKey != null )
                                {                                          
    	                            // Only the script source property of a script pipelet names a
    	                            // script file to look up.
    	                            if( ScriptUtil.isScriptPipelet( pipelet ) &&
    	                                ScriptUtil.isScriptSourceProperty(propertyKey))
    	                            {
    	                            	// in case of script pipelets, check if the referenced script exists
    		                            Cartridge cartridge = null;
    		                            try
    		                            {
    		                                // for the property editor, the <script> could contain the
    									    // cartridge name within a script path
    		                                cartridge = ScriptUtil.getCartridge( value );
    		                            }
    		                            catch( CoreException e)
    		                            {
    		                                // The error is logged and the cartridge stays null, so
    		                                // the node's own cartridge is used below.
    		                                BeehivePlugin.log("Could not locate Scripts folder");
    		                            }
    		                            String scriptPath = null;
    		                            if( cartridge != null)
    		                            {
    					                	// When the value names a cartridge, the script path is
    					                	// taken from it; otherwise the whole value is used as
    					                	// a path in the node's cartridge.
    					                	scriptPath = ScriptUtil.getScriptPath( value );                            	
    		                            }
    		                            else
    		                            {
    		                        		// in case of pipeline descriptor, the <script> does not
    									    // contain the cartridge name within a script path
    		                                cartridge = pipeletNode.getCartridge();
    		                                scriptPath = value;                            	
    		                            }
    		                            // If neither the value nor the node yields a cartridge,
    		                            // the script reference goes unchecked.
    		                            if( cartridge != null)
    		                            {
    				                        CartridgeScriptRegistry cartridgeScriptRegistry = CartridgeScriptRegistry.getCartridgeScriptRegistry(cartridge);
    				                        // With no registry for the cartridge nothing is
    				                        // reported; only a registry that lacks the path leads
    				                        // to a problem.
    				                        if (cartridgeScriptRegistry != null
    				                                && cartridgeScriptRegistry.getScriptByPath(scriptPath) == null)
    				                        {
    				                        	// the referenced script does not exist
    				                            checkContext.reportProblem(new CartridgePipelinePipeletConfigPropertyProblem(pipeletNode,
    				                                    getBeehiveProblemSeverity(PROBLEM_INVALID_CONFIG_VALUE), definedProperty, true));
    				                        }
    		                            }
    		                        }
                                }                        	
                            }
                        }
                    }
                }            
                
                // check for duplicate properties
                if (!ignoreProblem(PROBLEM_MISSING_CONFIG_PROPERTY))
                {            	
    	            if (definedPropsArr != null)
    	            {
    	                // Compares each property with every other one by key, so a key present
    	                // twice yields two reports, one naming each property.
    	                for (int i = 0; i < definedPropsArr.length; i++)
    	                {
    	                	CartridgePipelineNodeConfigProperty prop1 = (CartridgePipelineNodeConfigProperty) definedPropsArr[i];
    	                    if (prop1 == null)
    	                    {
    	                        continue;
    	                    }

    	                    for (int j = 0; j < definedPropsArr.length; j++)
    		                {	                    
    		                	CartridgePipelineNodeConfigProperty prop2 = (CartridgePipelineNodeConfigProperty) definedPropsArr[j];
    			                // Identity comparison skips an entry matched with itself; two
    			                // distinct objects with the same key still count as duplicates.
    			                if (prop2== null || prop1 == prop2)
    			                {
    			                	continue;
    			                }
    			                // Null keys never match.
    			                if (prop1.getKey() != null && prop2.getKey() != null)
    			                {
    			                     if (prop1.getKey().equals(prop2.getKey()))
    			                     {
    				            	         // report duplicate property
    				            	         checkContext.reportProblem(new CartridgePipelinePipeletConfigPropertyNUProblem(pipeletNode, 
    			                     		 getBeehiveProblemSeverity(PROBLEM_MISSING_CONFIG_PROPERTY), prop1));			                		 			                		 
    			                     }
    				            }
    			            }
    			        }
     	            }
                }
            }
            
            // grep through the CDP annotations for deprecation warnings
            if (!ignoreProblem(PROBLEM_PIPELET_DEPRECATED))
            {
                // Runs whenever the pipelet resolves, even if it declares no config properties.
                if( pipelet.getDPipelet()!= null &&
                    pipelet.getDPipelet().getDescriptions() != null)
                {
	                Enumeration pLet = pipelet.getDPipelet().getDescriptions();
	                // Every description entry is examined, and each matching one adds its own
	                // problem, so several deprecated descriptions give several reports.
	                while (pLet != null && pLet.hasMoreElements())
	                {
	                	Object obj = pLet.nextElement();
	                	if( obj != null &&
	                		obj instanceof DPipeletDesc)
	                	{
	                		DPipeletDesc desc = (DPipeletDesc) obj;
	                		String description = desc.getDescription();
	                		// Lowercasing first makes "Deprecated" and "DEPRECATED" match as well.
	                		if( description != null &&
	                			description.toLowerCase().startsWith("deprecated") )//$NON-NLS-1$
	                		{
		                        checkContext.reportProblem(new CartridgePipelinePipeletDeprecatedProblem(pipeletNode, 
		                                getBeehiveProblemSeverity(PROBLEM_PIPELET_DEPRECATED)));
	                		}
	                	}
	                }
                }
            }            
        }
        else
        {
            // report unresolved pipelet references
            if (!ignoreProblem(PROBLEM_PIPELET_REFERENCE))
            {
                // Reported only when the pipelet is null; the message names the pipelet from the
                // node's descriptor if one is set.
                checkContext.reportProblem(new CartridgePipelinePipeletUnresolvedProblem(pipeletNode, 
                        getBeehiveProblemSeverity(PROBLEM_PIPELET_REFERENCE)));
            }
        }
    }

    /**
     * Update default value.
     * 
     * @param prop the CartridgePipeletProperty
     * @param pipeletNode the CartridgePipelinePipeletNode
     * 
     * @return true if the default value was updated, otherwise false
     */
    private boolean updateDefaultValue(CartridgePipeletProperty prop, CartridgePipelinePipeletNode pipeletNode)
    {
        // Returns true when a default config property was written to the node, which lets the
        // caller skip the missing-value report.
        boolean updated = false;
        // Without a descriptor property there is no editor class to inspect, so no default is
        // applied.
        if (prop == null || prop.getDProperty() == null)
        {
            return updated;
        }
        
        CartridgePipeletPropertyEditor propertyEditor = prop.getPropertyEditor();
        DPropertyEditor dPropertyEditor = prop.getDProperty().getPropertyEditor();
        // Defaults come only from selection editors; any other editor class leaves the property
        // unfilled.
        if (dPropertyEditor != null 
                && "SelectionEditor".equals(dPropertyEditor.getEditorClass())) //$NON-NLS-1$
        {
            boolean isSorted = false;
            // Read only when exactly one "sorted" parameter exists; zero or several leave isSorted
            // false.
            Set<CartridgePipeletPropertyEditorParameter> sortedSet = propertyEditor.getParametersByKey("sorted"); //$NON-NLS-1$
            if(sortedSet != null && sortedSet.size() == 1)
            {
                // Boolean parsing yields true only for "true" in any case, so "yes" or "1" count
                // as unsorted.
                isSorted = new Boolean(((CartridgePipeletPropertyEditorParameter)sortedSet.toArray()[0]).getValue());               
            }
            
            // For a sorted selection no item is taken as a default, so the property stays missing.
            if( isSorted == false )
            {
                BeehiveElement[] elems = propertyEditor.getParameters();
                String defaultValue = null;
                if (elems != null)
                {
                    for (int i = 0; i < elems.length; i++)
                    {
                        @SuppressWarnings("nls")
                        CartridgePipeletPropertyEditorParameter elem = (CartridgePipeletPropertyEditorParameter) elems[i];
                        // Only the first parameter keyed "item" is used, because the loop breaks
                        // after it.
                        if (elem.getKey().equals("item")) //$NON-NLS-1$
                        {
                        	// The localized "Value" text takes priority; a blank text falls back
                        	// to the parameter's own value, e.g. a blank label with value "ALL"
                        	// gives "ALL".
                        	defaultValue = elem.getLocalizedString("Value").getText(); //$NON-NLS-1$
                        	if( defaultValue == null || defaultValue.trim().equals("") )//$NON-NLS-1$
                        	{
                        		defaultValue = elem.getValue();
                        	}
                        	break;
                        }                         
                    }
                }
                
                // A selection with no "item" parameter leaves defaultValue null, and nothing is
                // created.
                if( defaultValue != null && pipeletNode != null)
                {                
                    defaultValue = defaultValue.trim();
                    try
                    {
                        // Stores the trimmed default under the definition's key on the node
                        // itself.
                        pipeletNode.createConfigProperty(prop.getKey(), defaultValue);
                    }
                    catch (CoreException e)
                    {
                        BeehivePlugin.log(e);
                    }
                    updated = true;
                }
            }
        }
        return updated;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.checksupport.IBeehiveElementChecker#getProblemDescriptions()
     */
    public String[] getProblemDescriptions()
    {
        return PROBLEM_DESCRIPTIONS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.checksupport.IBeehiveElementChecker#getDefaultSeverity(java.lang.String)
     */
    public String getDefaultSeverity(String problemDescription)
    {
        // problemDescription must not be null, since equals is called on it; only the deprecation
        // problem defaults to "warning", and every other one to "error".
        if (problemDescription.equals(PROBLEM_PIPELET_DEPRECATED))
        {
            return "warning";
        }
        return "error";
    }
}
