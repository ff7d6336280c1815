/*
 * Attaches a problem to a single pipeline node, building the message from the node's identifying
 * name and exposing the node's location as an attribute.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

import java.util.HashMap;
import java.util.Map;

public class CartridgePipelineNodeProblem extends BeehiveProblem
{

   
    public CartridgePipelineNodeProblem( CartridgePipelineNode node, int severity )
    {
        super( node, severity, "Problem in node: " + node.getIdentifyingName() );

    }

    public CartridgePipelineNode getPipelineNode()
    {
        return (CartridgePipelineNode) getBeehiveElement();
    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getAttributes()
     */
    public Map getAttributes()
    {
        // Only the "location" key is filled, and a new map is built on each call.
        Map attributes = new HashMap( 3 );
        attributes.put( "location", getPipelineNode().getLocationString() );
        return attributes;
    }

}
