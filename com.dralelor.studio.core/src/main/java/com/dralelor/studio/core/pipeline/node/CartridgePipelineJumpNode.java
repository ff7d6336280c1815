/*
 * Wraps a jump node whose target is either a fixed start node reference or a dictionary key, and
 * formats that target for display. Getters and setters write straight through to the wrapped
 * DJumpNode. The node offers the default "in" anchor and no outgoing anchors.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DJumpNode;

public class CartridgePipelineJumpNode extends PipelineRefOwnerNode
{

    public CartridgePipelineJumpNode()
    {
        super();
    }

    public DJumpNode getDJumpNode()
    {
        return (DJumpNode) getDNode();
    }

    public CartridgePipelineStartNode getJumpToStartNode()
    {
        return getReferencedStartNode();
    }

    public String getPipelineRef()
    {
        return getDJumpNode().getStartNameRef();
    }

    public void setPipelineRef(String pipelineref)
    {
        getDJumpNode().setStartNameRef(pipelineref);
    }

    public String getDynamicPipelineRef()
    {
        return getDJumpNode().getStartNameKey();
    }

    public void setDynamicPipelineRef(String dnne)
    {
        getDJumpNode().setStartNameKey(dnne);
    }

    public String getFormatedTargetString()
    {
        // The key takes precedence when both are set: key "TargetKey" gives "dynamic: TargetKey".
        // Otherwise it returns the fixed reference, which may be null.
        if (getDynamicPipelineRef() != null)
        {
            return "dynamic: " + getDynamicPipelineRef();
        }
        else
        {
            return getPipelineRef();
        }
    }

    /*
     * @see com.dralelor.studio.core.pipeline.node.CartridgePipelineNode#getInConnectionAnchors()
     */
    @Override
    public ConnectionAnchorDescription[] getInConnectionAnchors()
    {
        return ConnectionAnchorDescription.DEFAULT_IN_ARRAY;
    }

    /*
     * @see com.dralelor.studio.core.pipeline.node.CartridgePipelineNode#getOutConnectionAnchors()
     */
    @Override
    public ConnectionAnchorDescription[] getOutConnectionAnchors()
    {
        return null;
    }

    @Override
    public String getDefaultInConnectorName()
    {
        return "in";
    }

    @Override
    public String getDefaultOutConnectorName()
    {
        return null;
    }
}
