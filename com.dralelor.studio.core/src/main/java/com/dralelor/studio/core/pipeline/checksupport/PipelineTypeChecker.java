package com.dralelor.studio.core.pipeline.checksupport;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.analyze.PipelineContainsNotAllowedNodesProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionContinueNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports a pipeline of a known type when one of its start nodes can reach a node type that this
 * type forbids.
 */
public class PipelineTypeChecker extends PipelineChecker
{
    
    //if a pipeline is a process pipeline then it is not allowed to have interaction nodes
    private static final Set FORBIDDEN_NODES_PROCESS_PIPELINE = new HashSet();
    
    //if a pipeline is a viewing pipeline then it is not allowed to have an end node
    private static final Set FORBIDDEN_NODES_VIEWING_PIPELINE = new HashSet();
    
    /**
     * The sets are filled once at class load and never changed afterwards. They are shared by all
     * instances and handed to the problem object as they are.
     */
    static
    {
        FORBIDDEN_NODES_PROCESS_PIPELINE.add(CartridgePipelineInteractionNode.class);
        FORBIDDEN_NODES_PROCESS_PIPELINE.add(CartridgePipelineInteractionContinueNode.class);
        
        FORBIDDEN_NODES_VIEWING_PIPELINE.add(CartridgePipelineEndNode.class);
    }
    
    private static final String PROBLEM_INVALID_NODES_IN_PIPELINE = "Invalid nodes in pipeline:";
    
    private static final String[] PROBLEM_DESCRIPTIONS = new String[] {PROBLEM_INVALID_NODES_IN_PIPELINE};
    
    public void checkPipeline(CartridgePipeline pipeline, BeehiveElementCheckContext context) throws BeehiveCoreException
    {
        if (!this.ignoreProblem(PROBLEM_INVALID_NODES_IN_PIPELINE))
        {
            Set forbiddenNodes = null;
                      
            // A blank or whitespace-only type ends the check. A type that is neither TYPE_PROCESS
            // nor TYPE_VIEW leaves forbiddenNodes null, so it is not checked either.
            if (pipeline.getPipelineType().trim().length() != 0)
            {
                //setting the right set: TYPE_VIEW is a viewing pipeline, TYPE_PROCESS a process pipeline
                if (pipeline.isType(CartridgePipeline.TYPE_VIEW))
                {
                    forbiddenNodes = FORBIDDEN_NODES_VIEWING_PIPELINE;
                }
                else if (pipeline.isType(CartridgePipeline.TYPE_PROCESS))
                {
                    forbiddenNodes = FORBIDDEN_NODES_PROCESS_PIPELINE;
                }
            }
            else
            {
                return;    
            }          
        
            if (forbiddenNodes != null)
            {
                //look for forbidden nodes reachable from the start nodes
                BeehiveElement[] startNodes = pipeline.getTypedChildren(CartridgePipelineStartNode.class);  
                
                // The loop stops at the first offending start node (see the break below), so a
                // pipeline gets at most one such problem and later start nodes are not examined.
                for (int i = 0; i < startNodes.length; ++i)
                {
                    CartridgePipelineStartNode startNode = (CartridgePipelineStartNode) startNodes[i];
                    
                    //process pipelines check every start node, other pipelines only the public ones
                    if (pipeline.isType(CartridgePipeline.TYPE_PROCESS) || startNode.isPublic())
                    {
                        
                        //a non-empty result means forbidden nodes are reachable
                        if (!startNode.getReachableNodes(forbiddenNodes, CartridgePipelineNode.FOLLOW_JUMP | CartridgePipelineNode.FOLLOW_CALL | CartridgePipelineNode.IGNORE_ENDNODES_IN_SUB_PIPELINES).isEmpty())
                        {
                            context.reportProblem(new PipelineContainsNotAllowedNodesProblem(pipeline, getBeehiveProblemSeverity(PROBLEM_INVALID_NODES_IN_PIPELINE), forbiddenNodes));
                            break;
                        }
                    }
                }
            }
        }
    }

    public String[] getProblemDescriptions()
    {
        return PROBLEM_DESCRIPTIONS;
    }

    /**
     * Every description defaults to "error".
     */
    public String getDefaultSeverity(String descriptionName)
    {
        return "error";
    }
}
