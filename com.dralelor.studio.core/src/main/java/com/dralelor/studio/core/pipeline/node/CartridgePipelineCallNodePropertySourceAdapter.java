/*
 * Supplies the property view of call nodes, adding nothing to the inherited pipeline-reference
 * behaviour.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.common.BeehiveElement;

public class CartridgePipelineCallNodePropertySourceAdapter extends PipelineRefOwnerPropertySourceAdapter {

    public CartridgePipelineCallNodePropertySourceAdapter(BeehiveElement aBeehiveElement) {
        super(aBeehiveElement);
    }
}
