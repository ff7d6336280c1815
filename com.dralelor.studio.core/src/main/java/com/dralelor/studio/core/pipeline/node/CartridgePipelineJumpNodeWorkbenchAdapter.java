/*
 * Supplies the jump node's icon name to the pipeline-reference owner workbench adapter.
 */
package com.dralelor.studio.core.pipeline.node;

public class CartridgePipelineJumpNodeWorkbenchAdapter extends PipelineRefOwnerWorkbenchAdapter {

	@Override
	protected String getBaseImageName() {
		return "pipeline_jump_node.gif";
	}

}
