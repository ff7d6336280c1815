package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBinding;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNodeDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameter;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElement;
import com.dralelor.studio.core.common.IReferencesJavaElement;
import com.dralelor.studio.core.common.search.ISearchName;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryReadAccess;
import com.dralelor.studio.core.dictionary.DictionaryWriteAccess;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;
import com.dralelor.studio.core.pipeline.dataflow.IDictionaryAccessor;
import com.dralelor.studio.core.script.ScriptUtil;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Represents a DWPipelineNode of type pipelet
 */
public class CartridgePipelinePipeletNode extends CartridgePipelineNode
    implements IReferencesBeehiveElement, IDictionaryAccessor, ISearchName, IReferencesJavaElement
{
    /**
     * Connection name for the error connection
     */
    public static final String CONNECTION_ERROR = "error";
    public static final String EVENT_ID_PIPELET_CHANGE = "pipelet_change";
    
    /**
     * The default next anchor plus the error anchor. This one array is shared by all nodes, so
     * callers must not modify it.
     */
    private static final ConnectionAnchorDescription[] OUT_WITH_ERROR =
        new ConnectionAnchorDescription[] { ConnectionAnchorDescription.DEFAULT_NEXT,
                                            new ConnectionAnchorDescription(CONNECTION_ERROR,
                                                                            ConnectionAnchorDescription.EAST, ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE, ConnectionAnchorDescription.NEEDS_TRANSITION_RECOMMENDED, false) };

    @SuppressWarnings("rawtypes")
    @Override
    protected Class getDescriptionClass(){
    	return DPipeletNodeDesc.class;
    }

    @Override
    public void applyDefaults(){
    	super.applyDefaults();
    }
    
    /**
     * Returns the base description
     */
    public DPipeletNode getDPipeletNode(){
    	return (DPipeletNode)getDescribable();
    }
    
    @Override
    protected void loadChildren() throws CoreException
    {
        handleLoadChildren(CartridgePipelineNodeConfigProperty.class, getDPipeletNode().getConfigProperties());
        handleLoadChildren(CartridgePipelineNodeKeyBinding.class, getDPipeletNode().getKeyBindings());
    }
    
    /**
     * Returns all key bindings of this pipeline node.
     * 
     * @return BeehiveElement[], never <code>null</code>. May have a length of zero.
     */
    public BeehiveElement[] getKeyBindings()
    {
        return getTypedChildren(CartridgePipelineNodeKeyBinding.class);
    }
    
    /**
     * Returns the key binding with the passed key, if present.
     * 
     * @param key String, the identifying name of the key
     * @return CartridgePipelineNodeKeyBinding
     */
    public CartridgePipelineNodeKeyBinding getKeyBinding(String key)
    {
        BeehiveElement[] keyBindings = getKeyBindings();
        for (int i = 0; i < keyBindings.length; ++i)
        {
            CartridgePipelineNodeKeyBinding binding = (CartridgePipelineNodeKeyBinding) keyBindings[i];
            // Returns the first binding whose key matches, or null if none does.
            if (binding.getKey().equals(key))
            {
                return binding;
            }
        }
        return null;
    }
    
    /**
     * Removes the key binding given by the passed binding the node.
     * 
     * @param binding CartridgePipelineNodeKeyBinding, the key binding to remove. Must not be null
     */
    public void removeKeyBinding(CartridgePipelineNodeKeyBinding binding) throws BeehiveCoreException
    {
        assert binding != null;
        getDPipeletNode().removeFromKeyBindings(binding.getDDictionaryKeyBinding());
        forceLoading();
    }
    
    /**
     * Removes the key binding with the passed key from the node.
     * 
     * @param key String, The key of the key binding to remove.
     * @return boolean, <code>true</code> if the key binding was removed, <code>false</code> if no
     *         such key binding is present.
     */
    public boolean removeKeyBinding(String key) throws BeehiveCoreException
    {
        CartridgePipelineNodeKeyBinding keyBinding = getKeyBinding(key);
        if (keyBinding != null)
        {
            removeKeyBinding(keyBinding);
            return true;
        }
        return false;
    }
    
    /**
     * Creates a key binding with the passed DWKey <code>key</code> and the pass alias
     * <code>alias</code>.
     * 
     * @param key String, the key/identifying name of the key. Must not be null
     * @param alias String, the alias of the key.
     * @throws BeehiveCoreException, if the key binding already exists.
     */
    public void createKeyBinding(String key, String alias) throws BeehiveCoreException
    {
        // A null key or a null alias returns without doing anything. Only a duplicate key throws.
        if (key == null)
        {
            return;
        }
        if (alias == null)
        {
            return;
        }
        if (getKeyBinding(key) != null)
        {
            throw new BeehiveCoreException(this, "A key binding with key " + key
                + " already exists.");
        }
        DDictionaryKeyBinding binding = new DDictionaryKeyBinding();
        binding.setKey(key);
        getDPipeletNode().addToKeyBindings(binding);
        binding.setAlias(alias);
        this.forceLoading();
    }
    
    /**
     * Creates a new config property for the given pipelet property, and initializes it with the
     * first parameter of the property editor. If the property editor has no parameters, nothing
     * is done
     * 
     * @param pipeletProperty The pipelet property to create the config property for
     */
    protected void createConfigPropertyDefaultBinding(CartridgePipeletProperty pipeletProperty)
    {
        // Adds nothing when the property has no editor or the editor has no parameters. Otherwise
        // the first parameter's value becomes the config property value.
        DPropertyEditor propertyEditor = pipeletProperty.getDProperty().getPropertyEditor();
        if( (propertyEditor != null) && (propertyEditor.getParametersCount() > 0) ){
        	DPropertyEditorParameter pdp = (DPropertyEditorParameter)propertyEditor.getParameters().nextElement();
            DPipeletConfigProperty binding = new DPipeletConfigProperty();
            binding.setKey(pipeletProperty.getIdentifyingName());
            binding.setValue(pdp.getValue());
            getDPipeletNode().addToConfigProperties(binding);
        }
    }
    
    
    /**
     * Returns all config properties of this pipeline node.
     * 
     * @return BeehiveElement[], never <code>null</code>. May have a length of zero.
     */
    public BeehiveElement[] getConfigProperties()
    {
        return getTypedChildren(CartridgePipelineNodeConfigProperty.class);
    }
    
    /**
     * Returns the config property with the passed key, if present.
     * 
     * @param key String, the identifying name of the key
     * @return CartridgePipelineNodeConfigProperty
     */
    public CartridgePipelineNodeConfigProperty getConfigProperty(String key)
    {
        BeehiveElement[] keyBindings = getConfigProperties();
        for (int i = 0; i < keyBindings.length; ++i)
        {
            CartridgePipelineNodeConfigProperty binding =
                (CartridgePipelineNodeConfigProperty) keyBindings[i];
            if (binding.getKey().equals(key))
            {
                return binding;
            }
        }
        return null;
    }
    
    /**
     * Removes the config property given by the passed binding the node.
     * 
     * @param binding CartridgePipelineNodeConfigProperty, the config property to remove. Must not be null
     */
    public void removeConfigProperty(CartridgePipelineNodeConfigProperty binding)
        throws BeehiveCoreException
    {
        assert binding != null;
        getDPipeletNode().removeFromConfigProperties(binding.getDConfigProperty());
        forceLoading();
    }
    
    /**
     * Removes the config property with the passed key from the node.
     * 
     * @param key String, The key of the property to remove.
     * @return boolean, <code>true</code> if the property was removed, <code>false</code> if no such
     *         property is present.
     */
    public boolean removeConfigProperty(String key) throws BeehiveCoreException
    {
        CartridgePipelineNodeConfigProperty keyBinding = getConfigProperty(key);
        if (keyBinding != null)
        {
            removeConfigProperty(keyBinding);
            return true;
        }
        return false;
    }
    
    /**
     * Creates a pipeline node config property.
     * 
     * @param key String, the key/identifying name of the config property. Must not be null
     * @param value String the value of the config property
     * @throws BeehiveCoreException, if the config property already exists.
     */
    public void createConfigProperty(String key, String value) throws BeehiveCoreException
    {
        if (key == null)
        {
            return;
        }
        // Keys must be unique among config properties. A duplicate throws before anything is
        // added.
        if (getConfigProperty(key) != null)
        {
            throw new BeehiveCoreException(this, "A config property with key " + key
                + " already exists.");
        }
        DPipeletConfigProperty configProperty = new DPipeletConfigProperty();
        configProperty.setKey(key);
        getDPipeletNode().addToConfigProperties(configProperty);
        configProperty.setValue(value);
        
        forceLoading();
    }

    /**
     * Returns the pipelet associated with this node, or null, if the plugin has
     * not recorded a pipelet under the name specified for this node.
     *  
     * @return null or the associated Pipelet.
     */
    public CartridgePipelet getPipelet(){
    	CartridgePipelet pipelet = null;
    	DPipeletSetIdentifier set_id = getDPipeletNode().getPipeletSetIdentifier();
    	Cartridge c;
    	
    	// The set identifier names the cartridge to look in. Without one, the node's own cartridge
    	// is used.
    	if(set_id!=null){
    		c = CartridgeManager.getInstance().getCartridge(set_id.getId());
    	}else{
    		c = getCartridge();
    	}
    	
    	if(c!=null){
    		CartridgePipeletRegistry cartridgePipeletRegistry = CartridgePipeletRegistry.getCartridgePipeletRegistry(c);
    		if(cartridgePipeletRegistry!=null){
    			pipelet = cartridgePipeletRegistry.getPipelet(getDPipeletNode().getPipeletName());
    		}
    	}
    	
    	
    	// error recovery: search for the first pipelet with the desired name, no matter to which cartridge it belongs.
    	// The set identifier is updated in memory only; the pipeline file is not modified.
    	if(pipelet==null){        		
    		
    		String pipeletName = getDPipeletNode().getPipeletName();      		
    		for(BeehiveElement c2 : CartridgeManager.getInstance().getCartridges()){
    			CartridgePipeletRegistry cpr = CartridgePipeletRegistry.getCartridgePipeletRegistry(c2);
    			if(cpr!=null){
    				pipelet = cpr.getPipelet(pipeletName);
    			}
    			if(pipelet != null){
    				System.out.println("## getPipelet(): error recovery: found pipelet '" + pipeletName + "' in cartridge '" + c2.getIdentifyingName() + "'" + 
    						" instead of in cartridge '" + (set_id != null ? set_id.getId() : null) + "' - pipeline file not modified." );
    				if(set_id != null){
    					set_id.setId(c2.getIdentifyingName());
    				}
    				break;
    			}
    		}
    	}
    	
    	return pipelet;
    }

    /**
     * Sets the pipelet for this node. Creates config properties for properties with a default value
     * and key bindings for the remaining non config properties, according to their property status.
     *   
     * @param pipelet The CartridgePipelet we are associated with now
     * @throws BeehiveCoreException 
     */
    public void setPipelet(CartridgePipelet pipelet) throws BeehiveCoreException
    {
       // Read before any change so the change event carries the previous pipelet. The lookup
       // itself may rewrite the set identifier through error recovery.
       CartridgePipelet oldPipelet = getPipelet();

       // References are compared, so passing the current pipelet again changes nothing and fires
       // no event.
       if( oldPipelet != pipelet ){ // identity comparison
    	   if( pipelet != null ){
    		   DPipeletSetIdentifier setIdentifier = this.getDPipeletNode().getPipeletSetIdentifier();
    		   
    		   if (setIdentifier == null){
    			   // lazily create cartridge set identifier
    			   setIdentifier = new DPipeletSetIdentifier(); 
    		   }
    		   
    		   // The set identifier is stored before the name-derived node ID is assigned. The
    		   // node ID is made unique within the pipeline.
    		   setIdentifier.setId(pipelet.getCartridge().getCartridgeId());

    		   String id = pipelet.getIdentifyingName();
    		   getDPipeletNode().setPipeletName(id);
    		   getDPipeletNode().setPipeletSetIdentifier(setIdentifier);
    		   setUniquePipeletNodeId(id);
    		   
    		   BeehiveElement[] pipeletProperties = pipelet.getPipeletProperties();
    		   
    		   for(int p = 0, pl = pipeletProperties.length; p < pl; ++p ){
    			   CartridgePipeletProperty pipeletProperty = (CartridgePipeletProperty)pipeletProperties[p];
    			   int pps = pipeletProperty.getPropertyStatus();
    			   
    			   
    			   // FLAG_TYPE_CONFIG yields a config property. Without it and with FLAG_TYPE_SESSION,
    			   // the property gets no binding at all.
    			   if( (pps & CartridgePipeletProperty.FLAG_TYPE_CONFIG) != 0 ){
    				   // property with a default value: create a config property initialized with it
    				   createConfigPropertyDefaultBinding(pipeletProperty);
    			   }
    			   else if( (pps & CartridgePipeletProperty.FLAG_TYPE_SESSION) == 0 ){
    				   // otherwise set the property up as a key binding
    				   
    				   String key = pipeletProperty.getIdentifyingName();
    				   
    				   // FLAG_TYPE_IN and FLAG_TYPE_OUT each add a key binding for the same key. If both
    				   // are set and the in binding already bound the key, the out binding is skipped. A
    				   // key the node already binds before this call throws.
    				   if( (pps & CartridgePipeletProperty.FLAG_TYPE_IN) != 0 ){
    					   // bind the property to itself, otherwise a null alias leaves it unbound
    					   if( (pps & CartridgePipeletProperty.FLAG_REQUIRED) != 0 ){
    						   createKeyBinding(key, key);
    					   }else{
    						   createKeyBinding(key, null);
    					   }
    				   }
    				   
    				   if( (pps & CartridgePipeletProperty.FLAG_TYPE_OUT) != 0 && !((pps & CartridgePipeletProperty.FLAG_TYPE_IN) != 0 && (pps & CartridgePipeletProperty.FLAG_REQUIRED) != 0) ){
    					   // bind the property to itself, otherwise a null alias leaves it unbound
    					   if( (pps & CartridgePipeletProperty.FLAG_GUARANTEED)!= 0 ){
    						   createKeyBinding(key, key);
    					   }else{
    						   createKeyBinding(key, null);
    					   }
    				   }
    			   }
    			   // remaining we do simply not have to set up any bindings
    		   } // for
    		   
    	   }else{
    		   getDPipeletNode().setPipeletName( null );
    		   getDPipeletNode().setPipeletSetIdentifier(null);
    		   setUniquePipeletNodeId( null );
    	   }
    	   
    	   fireElementChangeEvent(EVENT_ID_PIPELET_CHANGE, oldPipelet);  
       }
    }
    
    private void setUniquePipeletNodeId(String pipeletName){

        // Produces the first free candidate among name1, name2, and so on. For example, "Assign"
        // becomes "Assign2" when "Assign1" is taken. A null name uses "PipeletNode". Without a
        // pipeline, the node ID is left unchanged.
        if(pipeletName == null) pipeletName = "PipeletNode";

        int c = 1;
        if( getPipeline() != null  ){
            String candidate = pipeletName + c;
            while(getPipeline().getNodeByID(candidate) != null){
                candidate = pipeletName + ++c;
            }

            setNodeID(candidate);
        }
    }
    
    public Object[] getReferencedBeehiveElements()
    {
        CartridgePipelet pipelet = getPipelet();
        if (pipelet != null)
        {
            // For script nodes the script file is returned instead of the pipelet. If locating it
            // fails, the error is logged and the pipelet is returned.
            if (ScriptUtil.isScriptNode(this)){
            	
                IFile file = null;
                try{
                    file = ScriptUtil.getScriptFile(this);
                 }
                 catch(CoreException e){
                     BeehivePlugin.log("Could not locate Scripts folder");
                 }
                 
                 if( file != null ){
                        return new Object[]{file};
                 }
            }
            return new Object[]{pipelet};
        }
        else
        {
            // Null rather than an empty array when no pipelet is resolved.
            return null;
        }
    }
    
    public ConnectionAnchorDescription[] getInConnectionAnchors()
    {
        return ConnectionAnchorDescription.DEFAULT_IN_ARRAY;
    }
    
    public ConnectionAnchorDescription[] getOutConnectionAnchors()
    {
        CartridgePipelet pl = getPipelet();
        
        // The error anchor is offered unless the pipelet resolves and has FLAG_ERROR_CONNECTOR. An
        // unresolved pipelet therefore shows both anchors.
        return pl != null && !pl.hasPipeletStatus(CartridgePipelet.FLAG_ERROR_CONNECTOR) ?
                ConnectionAnchorDescription.DEFAULT_NEXT_ARRAY : OUT_WITH_ERROR;
    }
    
    public DictionaryAccess[] getDictionaryAccesses(String connectionName)
    {
        DictionaryAccess[] accesses = null;
        
        Object pipeletObj = this.getPipelet();
        if( pipeletObj != null )
        {
        	CartridgePipelet cartridgePipelet = (CartridgePipelet)pipeletObj;
        	BeehiveElement[] properties = cartridgePipelet.getDictionaryProperties();
            
        	// Returns null when there is no pipelet or it has no dictionary properties.
        	if (properties.length != 0)
            {
        		Map<String,CartridgePipelineNodeKeyBinding> keyBindings = (Map)createByNameMap(getKeyBindings());
        		accesses = new DictionaryAccess[properties.length];
        		
        		// indicates the actual index for the current property to be handled
            	int curr_property = -1;
            	
            	for (int i = 0; i < properties.length; i++)
                {
            		CartridgePipeletProperty pipeletProperty = (CartridgePipeletProperty)properties[i];
            		curr_property++;
            		
                    String key = pipeletProperty.getKey();
                    String alias = key; 
                    CartridgePipelineNodeKeyBinding binding = keyBindings.get(key);
                    if (binding != null)
                    {
                    // if the binding is marked null it is not a dictionary access
                        if (binding.isNull()){
                        	// A null-bound property drops the last slot, and curr_property is
                        	// stepped back so later accesses fill the array without gaps. For
                        	// example, with three properties and the second null-bound, the array
                        	// shrinks to 2 with entries at 0 and 1. When shrinking would reach
                        	// length zero, the shared empty list is returned instead.
                        	if(accesses.length-1>0){
                        		// shrink the accesses array by copying
                        		DictionaryAccess[] tmpAccesses = new DictionaryAccess[accesses.length-1];
                        		System.arraycopy(accesses,0,tmpAccesses,0,tmpAccesses.length);
                        		accesses = tmpAccesses;
                        		curr_property--;
                        		continue;
                        	}else{
                        		return EMPTY_ACCESS_LIST;
                        	}
                        }
                        // A constants binding keeps the property key as alias. Otherwise the
                        // binding's alias is used. With no binding, the alias is the key.
                        if (binding.isConstants())
                        {
                            alias = key;
                        }
                        else
                        {
                            alias = binding.getAlias();
                        }
                    }
                    
                    int flags = pipeletProperty.getPropertyStatus();
                    
                    // The access counts for the error connection when FLAG_FORCED is clear. It also
                    // counts when the error connection is asked for and the property is not a
                    // write (FLAG_TYPE_OUT clear).
                    boolean errorConnection = ((flags & CartridgePipeletProperty.FLAG_FORCED) == 0) ||
                    		                  ((connectionName != null) &&
                    		                   (connectionName.equals(CONNECTION_ERROR)) &&
                    		                   ((flags & CartridgePipeletProperty.FLAG_TYPE_OUT) == 0));
                    
                    // FLAG_TYPE_OUT makes the access a write. Otherwise it is a read.
                    if ((flags & CartridgePipeletProperty.FLAG_TYPE_OUT) != 0){
                    		accesses[curr_property] = new DictionaryWriteAccess(this, pipeletProperty.getKey(), alias, pipeletProperty.getPropertyClass(), errorConnection);
                    }else{
                    		accesses[curr_property] = new DictionaryReadAccess(this, pipeletProperty.getKey(), alias, pipeletProperty.getPropertyClass(), errorConnection);
                    }
                }

            }
        }
        
        return accesses;
    }

    public String getNameForSearch()
    {
        return getDPipeletNode().getPipeletName();
    }
    
    public IJavaElement getReferencedJavaElement() throws CoreException
    {
        CartridgePipelet pipelet = getPipelet();
        if (pipelet != null)
        {
            IJavaProject jproj;
            jproj = this.getJavaProject();
            // The open Java project is searched for the pipelet's class name. If the project is
            // missing or closed, the pipelet resolves the element itself.
            if (jproj != null && jproj.isOpen())
            {
                return jproj.findType(pipelet.getClassName());
            }
            else
            {
                return pipelet.getReferencedJavaElement();
            }
        }
        return null;
    }
   
}
