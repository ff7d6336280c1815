/*
 * Property source for jump nodes; all its properties come from the pipeline-reference owner
 * superclass.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.common.BeehiveElement;

public class CartridgePipelineJumpNodePropertySourceAdapter
    extends PipelineRefOwnerPropertySourceAdapter
{

    public CartridgePipelineJumpNodePropertySourceAdapter(BeehiveElement localDObject)
    {
        super(localDObject);
    }

}
