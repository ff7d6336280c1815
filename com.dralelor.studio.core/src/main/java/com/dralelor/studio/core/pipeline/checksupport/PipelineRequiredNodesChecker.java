/*
 * Reports a problem when a pipeline has no start node, unless the problem is switched off by its
 * description string; the problem carries CartridgePipelineStartNode.class to name the missing
 * node type.
 */
package com.dralelor.studio.core.pipeline.checksupport;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNeedsNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

public class PipelineRequiredNodesChecker extends PipelineChecker
{
    private static final String PROBLEM_MISSING_REQUIRED_NODE = "Required node is missing:";
    
    /**
     * The single entry is both the ignore and severity key and what getProblemDescriptions
     * returns.
     */
    private static final String[] PROBLEM_DESCRIPTIONS = new String[] {PROBLEM_MISSING_REQUIRED_NODE};

    public void checkPipeline(CartridgePipeline pipeline, BeehiveElementCheckContext context) throws BeehiveCoreException
    {        
        // Only a count of zero reports; one or several start nodes pass, so this check never flags
        // duplicate start nodes.
        if (!this.ignoreProblem(PROBLEM_MISSING_REQUIRED_NODE))
        {
            // a pipeline needs at least one start node
            if (pipeline.getTypedNodes(CartridgePipelineStartNode.class).length == 0) {
                context.reportProblem(new CartridgePipelineNeedsNodeProblem(pipeline, getBeehiveProblemSeverity(PROBLEM_MISSING_REQUIRED_NODE), CartridgePipelineStartNode.class));
            }
        }
    }

    public String[] getProblemDescriptions()
    {
        return PROBLEM_DESCRIPTIONS;
    }

    /**
     * Returns error for every description name, whatever the argument.
     */
    public String getDefaultSeverity(String descriptionName)
    {
        return "error";
    }

}
