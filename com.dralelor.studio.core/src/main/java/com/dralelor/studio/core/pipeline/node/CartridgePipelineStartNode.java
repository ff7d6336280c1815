/*
 * Models a pipeline start node on top of a wrapped DStartNode. It covers the node's name, call
 * mode (public/private) and secure-connection flag, and each setter fires a change event only when
 * the value differs. Start parameters exist twice: as DStartParameter entries in the DStartNode
 * and as typed child elements. Adding or removing a parameter updates both. Each parameter is
 * reported as a dictionary write access keyed by its parameter key. The node has no incoming
 * anchors and one "next" outgoing anchor, and it can compute the end and interaction nodes
 * reachable from it.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DStartParameter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveSpecialCheckable;
import com.dralelor.studio.core.common.InvalidNameException;
import com.dralelor.studio.core.common.search.ISearchName;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryWriteAccess;
import com.dralelor.studio.core.pipeline.dataflow.IDictionaryAccessor;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * Cartridge pipeline start node.
 * 
 */
public class CartridgePipelineStartNode extends CartridgePipelineNode implements IDictionaryAccessor, ISearchName,
    IBeehiveSpecialCheckable {
    public static final String EVENT_ID_PUBLIC = "public";
    public static final String EVENT_ID_SESSION_MODE = "sessionMode";
    public static final String EVENT_ID_NAME = "name";
    public static final String EVENT_ID_SECURE = "secure";
    public static final String SESSION_MODE_TRANSIENT = "transient";
    public static final String SESSION_MODE_PERSISTENT = "persistent";
    public static final String SESSION_MODE_VOLATILE = "volatile";
    public static final String DEFAULT_STARTNODE_NAME = "Start";
    public static final String ERROR_STARTNODE_NAME = "Error";
    /**
     * Class sets used as filters for reachability searches. They are filled once in the static
     * block below and never changed afterwards.
     */
    private static final Set END_NODE_CLASSED = new HashSet(1);
    private static final Set INTERACTION_NODE_CLASSED = new HashSet(2);
    
    static {
        END_NODE_CLASSED.add(CartridgePipelineEndNode.class);
        INTERACTION_NODE_CLASSED.add(CartridgePipelineInteractionNode.class);
        INTERACTION_NODE_CLASSED.add(CartridgePipelineInteractionContinueNode.class);
    }
    
    @Override
    public void setDigitalObject(DObject object) {
        assert object instanceof DStartNode;
        super.setDigitalObject(object);
    }
    
    @Override
    public void applyDefaults() {
        // Chooses the first free name in the sequence "Start", "Start1", "Start2"... For example,
        // if Start and Start1 exist, the loop checks Start1 (taken), then Start2 (free), and the
        // name becomes "Start2".
        String newName = DEFAULT_STARTNODE_NAME;
        if (getPipeline().getStartNode(newName) != null) {
            for (int i = 1;; i++) {
                if (getPipeline().getStartNode(newName + i) == null) {
                    newName += i;
                    break;
                }
            }
        }
        String pipelineType = getPipeline().getPipelineType();
        // The type comparison ignores case. For any other pipeline type the call mode is left as
        // it is.
        if ("process".equalsIgnoreCase(pipelineType) || "job".equalsIgnoreCase(pipelineType)) {
            // set private call mode for processes and jobs
            getDStartNode().setCallMode("private");
        }
        getDStartNode().setName(newName);
    }
    
    public Set getReachableEndNodes() {
        // End nodes are searched across jump and call links, skipping end nodes that sit inside
        // called sub-pipelines. The interaction search below uses the default flags.
        return getReachableNodes(END_NODE_CLASSED, FOLLOW_JUMP | FOLLOW_CALL | IGNORE_ENDNODES_IN_SUB_PIPELINES);
    }
    
    public Set getReachableInteractionNodes() {
        return getReachableNodes(INTERACTION_NODE_CLASSED);
    }
    
    public DStartNode getDStartNode() {
        return (DStartNode) getDNode();
    }
    
    protected void loadChildren() throws CoreException {
        // Wraps each DStartParameter of the node in a CartridgePipelineStartNodeParameter child.
        handleLoadChildren(CartridgePipelineStartNodeParameter.class, getDStartNode().getStartParameters());
    }
    
    public String getStartNodeName() {
        // A null name reads as "", which lets the equality test in setStartNodeName run without a
        // null check.
        return getDStartNode().getName() != null ? getDStartNode().getName() : "";
    }
    
    public boolean setStartNodeName(String startNodeName) throws InvalidNameException {
        assert startNodeName != null : "Name must not be null!";
        // Returns false and fires nothing when the name is unchanged. Uniqueness is not checked
        // here; testStartNodeName performs that check.
        if (!getStartNodeName().equals(startNodeName)) {
            try {
                String oldName = getStartNodeName();
                // The finally block always closes the change bracket, even if setName or an event
                // handler throws. Two events fire: the named one with the old name, then a GROUP event.
                startBeehiveElementChange();
                getDStartNode().setName(startNodeName);
                fireElementChangeEvent(EVENT_ID_NAME, oldName);
                fireElementChangeEvent(IBeehiveElementChangeEvent.GROUP);
            } finally {
                finishBeehiveElementChange();
            }
            return true;
        }
        return false;
    }
    
    public void testStartNodeName(String newName) throws InvalidNameException {
        // Throws for any existing start node with that name, including this node's own current
        // name.
        if (getCartridgePipeline().getStartNode(newName) != null) {
            throw new InvalidNameException("Start node '" + newName + "' already exists.");
        }
    }
    
    public boolean isPublic() {
        // A null call mode counts as public. Any value other than "public" is treated as private.
        if ((getDStartNode().getCallMode() == null) || getDStartNode().getCallMode().equals("public")) {
            return true;
        }
        return false;
    }
    
    public boolean setPublic(boolean isPublic) {
        if (isPublic != isPublic()) {
            // The call mode is stored as the text "public" or "private". The event carries no old
            // value.
            getDStartNode().setCallMode(isPublic ? "public" : "private");
            fireElementChangeEvent(EVENT_ID_PUBLIC);
            return true;
        }
        
        return false;
    }
    
    public boolean isSecureConnectionRequired() {
        return getDStartNode().isSecureConnectionRequired();
    }
    
    public boolean setSecureConnectionRequired(boolean isSecure) {
        if (isSecure != isSecureConnectionRequired()) {
            getDStartNode().setSecureConnectionRequired(isSecure);
            fireElementChangeEvent(EVENT_ID_SECURE);
            return true;
        }
        
        return false;
    }
    
    @Override
    public ConnectionAnchorDescription[] getInConnectionAnchors() {
        // Returning null means the node accepts no incoming connections.
        return null;
    }
    
    @Override
    public ConnectionAnchorDescription[] getOutConnectionAnchors() {
        return ConnectionAnchorDescription.DEFAULT_NEXT_ARRAY;
    }
    
    @Override
    public String getDefaultInConnectorName() {
        return null;
    }
    
    @Override
    public String getDefaultOutConnectorName() {
        return "next";
    }
    
    // *** IDictionaryAccessor
    
    public DictionaryAccess[] getDictionaryAccesses(String fileEncoding) {
        // Produces one write access per start parameter, keyed by the parameter key and in child
        // order. With no parameters it returns the shared empty list.
        BeehiveElement[] parameters = getStartParameters();
        if (parameters.length != 0) {
            DictionaryAccess[] accesses = new DictionaryAccess[parameters.length];
            
            for (int i = 0; i < parameters.length; i++) {
                CartridgePipelineStartNodeParameter param = (CartridgePipelineStartNodeParameter) parameters[i];
                accesses[i] = new DictionaryWriteAccess(this, param.getKey(), null, null, false);
            }
            
            return accesses;
        }
        
        return EMPTY_ACCESS_LIST;
    }
    
    // *** Start node parameter handling
    
    public BeehiveElement[] getStartParameters() {
        return getTypedChildren(CartridgePipelineStartNodeParameter.class);
    }
    
    public CartridgePipelineStartNodeParameter addStartParameter(String key) throws CoreException {
        // Returns null, and adds nothing, for a null or empty key or for a key that an existing
        // parameter already has.
        if (key == null || "".equals(key)) {
            return null;
        }
        
        BeehiveElement[] props = getStartParameters();
        for (int i = 0; i < props.length; i++) {
            if (((CartridgePipelineStartNodeParameter) props[i]).getKey().equals(key)) {
                return null;
            }
        }
        
        DStartParameter prop = new DStartParameter();
        // Builds the id from the node id and the key. For example, node id "StartNode1" with key
        // "Basket" gives "StartNode1_Parameter_Basket".
        prop.setId(getDescribableID() + "_Parameter_" + key);
        prop.setKey(key);
        // The data object is added to the DStartNode before its child wrapper is created, so the
        // model and the child list stay matched.
        this.getDStartNode().addToStartParameters(prop);
        return (CartridgePipelineStartNodeParameter) createChild(CartridgePipelineStartNodeParameter.class, prop);
    }
    
    public void removeStartParameter(CartridgePipelineStartNodeParameter prop) {
        // Removes the entry from the DStartNode and the child wrapper together, mirroring
        // addStartParameter.
        getDStartNode().removeFromStartParameters(prop.getDStartParameter());
        removeChild(prop);
    }
    
    // helper for start node reference
    public String getNameForSearch() {
        return getStartNodeName();
    }

    public boolean isCheckableForMarkers() {
    	return true;
    }

    @Override
    public Object[] getElementsToCheckForMarkers() {
    	// The elements checked for markers come from the pipeline tool's default path for this
    	// node.
    	return getPipeline().getPipelineTool().getDefaultPath(this);
    }

    
    public String toPipelineRef() {
        // Joins the pipeline and start node names with a hyphen. For example, pipeline "Cart" with
        // start node "Start" gives "Cart-Start".
        return getPipeline().getPipelineName() + "-" + getStartNodeName();
    }
    
}
