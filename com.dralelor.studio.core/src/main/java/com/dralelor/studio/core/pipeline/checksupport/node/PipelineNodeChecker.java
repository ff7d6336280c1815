/*
 * Base for the node checkers; getCategory files every subclass under the "Pipeline Nodes"
 * category.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;

public abstract class PipelineNodeChecker extends BeehiveElementCheckSupport
{
	protected final static String CATEGORY_PIPELINE_NODES = "Pipeline Nodes";

	public String getCategory()
	{
		return CATEGORY_PIPELINE_NODES;
	}
}
