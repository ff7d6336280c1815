/*
 * Declares one init callback taking a pipeline node and returning nothing.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

public interface INodeInitializer {

	public void init(CartridgePipelineNode node);
}
