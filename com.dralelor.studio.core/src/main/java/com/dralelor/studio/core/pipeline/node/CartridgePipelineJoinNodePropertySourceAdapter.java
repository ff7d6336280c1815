/*
 * Property source for join nodes; it adds nothing to the generic pipeline node properties.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.common.BeehiveElement;

public class CartridgePipelineJoinNodePropertySourceAdapter
    extends CartridgePipelineNodePropertySourceAdapter
{

    public CartridgePipelineJoinNodePropertySourceAdapter(BeehiveElement localDObject)
    {
        super(localDObject);
    }
}
