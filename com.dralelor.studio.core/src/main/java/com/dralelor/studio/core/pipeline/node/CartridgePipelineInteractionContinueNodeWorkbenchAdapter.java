/*
 * Labels interaction continue nodes with the parent label plus their start name, and gives them
 * their own icon file.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DInteractionContinueNode;

/**
 * Workbench adapter for interaction continue nodes.
 */
public class CartridgePipelineInteractionContinueNodeWorkbenchAdapter extends CartridgePipelineInteractionNodeWorkbenchAdapter
{
	@Override
  public String getLabel( final Object element )
	{
		String label = super.getLabel(element);
		// Add start-name to label
		if (getDInteractionContinueNode(element).getStartName() != null
			&& getDInteractionContinueNode(element).getStartName().length() > 0)
		{
			// The suffix is added only for a non-empty start name. For example, label L with start
			// name Foo becomes "L -> Foo".
			label = label + " -> " + getDInteractionContinueNode(element).getStartName();
		}

		return label;
	}

	protected DInteractionContinueNode getDInteractionContinueNode( final Object element )
	{
		return (DInteractionContinueNode) getDNode(element);
	}

	@Override
	protected String getImageName()
	{
		return "pipeline_interaction_continue_node.gif";
	}
}
