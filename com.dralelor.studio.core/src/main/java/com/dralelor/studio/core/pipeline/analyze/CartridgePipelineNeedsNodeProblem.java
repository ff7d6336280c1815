/*
 * Reports that a pipeline lacks a node of a given class, keeping the class so the message can name
 * it.
 */
package com.dralelor.studio.core.pipeline.analyze;

import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

/**
 * Pipeline has not the required type of node in it.
 *
 */
public class CartridgePipelineNeedsNodeProblem extends CartridgePipelineProblem
{

    private Class nodeType;


    public CartridgePipelineNeedsNodeProblem( CartridgePipeline pipeline, int severity, Class nodeType )
    {
        super( pipeline, severity );
        this.nodeType = nodeType;

    }

    /**
     * @see com.dralelor.studio.core.common.problems.BeehiveProblem#getMessage()
     */
    public String getMessage()
    {
        // This is an identity comparison on the class. Only CartridgePipelineStartNode itself gets
        // the start-node wording; any other class, including subclasses, is shown by its fully
        // qualified name.
        if( nodeType == CartridgePipelineStartNode.class )
        {
            return "Pipeline does not contain a start node";
        }
        else
        {
            return "Pipeline does not contain a node of type " + nodeType.getName();
        }
    }

}
