/*
 * Gives call nodes their own base icon and inherits everything else.
 */
package com.dralelor.studio.core.pipeline.node;

public class CartridgePipelineCallNodeWorkbenchAdapter extends PipelineRefOwnerWorkbenchAdapter {

    protected String getBaseImageName() {
        return "pipeline_call_node.gif";
    }
}
