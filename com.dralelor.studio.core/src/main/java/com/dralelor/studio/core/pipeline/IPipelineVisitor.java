/*
 * Callback contract that receives one pipeline node per visit call.
 */
package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

public interface IPipelineVisitor
{
	void visit(CartridgePipelineNode pipeline);
}
