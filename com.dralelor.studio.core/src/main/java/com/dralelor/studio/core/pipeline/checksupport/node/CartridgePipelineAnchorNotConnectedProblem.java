/*
 * Describes a node problem for a connection anchor that has no transition. It gives a message
 * naming the anchor, marker attributes that add the anchor name to the inherited ones, and a fixed
 * marker ID.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * class to represent a CartridgePipelineAnchorNotConnectedProblem
 *
 */
public class CartridgePipelineAnchorNotConnectedProblem extends CartridgePipelineAnchorProblem
{
	
	
	public CartridgePipelineAnchorNotConnectedProblem(CartridgePipelineNode node, int severity, ConnectionAnchorDescription description)
	{
		super(node, severity, description);
	}
	
	
	public String getMessage()
	{
		return new StringBuilder("The connection anchor ").append(getDescription().getName()).append(" is not connected").toString();
	}
	
    public Map getAttributes() {
    	// The inherited attributes are copied into a new map, so adding connectorName leaves the
    	// parent's map untouched.
    	Map<String, String> attributes = new HashMap<String,String>(super.getAttributes());
    	attributes.put("connectorName", getDescription().getName());
    	return attributes;
    }
    
    public String getMarkerID() {
    	return "com.dralelor.studio.core.pipeline_node_connection_problem";
    }
}
