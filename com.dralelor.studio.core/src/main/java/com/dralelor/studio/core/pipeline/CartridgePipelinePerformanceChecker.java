package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipeline.checksupport.PipelineChecker;
import com.dralelor.studio.core.pipeline.checksupport.node.CartridgePipelinePerformanceProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeConfigProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Reports pipelet nodes of this pipeline that duplicate, in pipelet and configuration, another
 * pipelet node reachable from the same start node.
 */
public class CartridgePipelinePerformanceChecker extends PipelineChecker
{

    // Names of the problem description
    private static final String PROBLEM_POSSIBLE_PERFORMANCE_ISSUES = "Possible performance issues:";
    /**
     * A zero-length typed array, so toArray allocates a new array of the pipelet node type at the
     * right size.
     */
    private static CartridgePipelinePipeletNode[] EMPTY_PIPELETNODE_ARRAY = new CartridgePipelinePipeletNode[0];

    private static final String[] PROBLEM_DESCRIPTIONS =
    { PROBLEM_POSSIBLE_PERFORMANCE_ISSUES };

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dralelor.studio.core.pipeline.checksupport.PipelineChecker#checkPipeline (com.dralelor.studio.core.pipeline.CartridgePipeline,
     * com.dralelor.studio.core.common. checksupport.BeehiveElementCheckContext)
     */
    public void checkPipeline(CartridgePipeline pipeline, BeehiveElementCheckContext context)
            throws BeehiveCoreException
    {

        // When this problem is set to be ignored, the pipeline is not analysed at all.
        if (!ignoreProblem(PROBLEM_POSSIBLE_PERFORMANCE_ISSUES))
        {
            // A set, so a node found again from several start nodes is still reported only once.
            Set problemNodes = checkForMultiplePipelets(pipeline);
            Iterator it = problemNodes.iterator();
            while (it.hasNext())
            {
                CartridgePipelinePipeletNode node = (CartridgePipelinePipeletNode) it.next();

                // add problem entry
                context.reportProblem(new CartridgePipelinePerformanceProblem(node,
                        getBeehiveProblemSeverity(PROBLEM_POSSIBLE_PERFORMANCE_ISSUES)));

            }
        }
    }

    /**
     * Finds the pipelet nodes of the given pipeline that are identical to other pipelet nodes reachable from the same start
     * node.
     *
     * @param pipeline the pipeline to check
     * @return the set of problematic pipelet nodes
     */
    private Set checkForMultiplePipelets(CartridgePipeline pipeline)
    {
        BeehiveElement[] startNodes = pipeline.getTypedAndCompatibleChildren(CartridgePipelineStartNode.class);
        Set problemNodes = new HashSet();
        // for each start node search for reachable pipeletnodes
        for (int i = 0; i < startNodes.length; i++)
        {
            // following nodes are all pipeletnodes reachable from actual
            // StartNode
            CartridgePipelineStartNode theNode = (CartridgePipelineStartNode) startNodes[i];
            Set nodeset = pipeline.getPipelineTool().getReachableNodes(theNode, CartridgePipelinePipeletNode.class,
                    3);
            CartridgePipelinePipeletNode[] pipeletNodes = (CartridgePipelinePipeletNode[]) nodeset
                    .toArray(EMPTY_PIPELETNODE_ARRAY);

            // collect all nodes whose pipelet is also used by another
            // reachable node
            Set hasOtherPipeletCounterPart = new HashSet();
            // Each unordered pair is compared once, because the inner loop starts at j + 1; with
            // zero or one node there are no pairs. Nodes without a pipelet never match.
            for (int j = 0; j < pipeletNodes.length - 1; j++)
            {
                if (pipeletNodes[j].getPipelet() != null)
                {
                    for (int k = j + 1; k < pipeletNodes.length; k++)
                    {
                        if (pipeletNodes[k].getPipelet() != null
                                && pipeletNodes[j].getPipelet().equals(pipeletNodes[k].getPipelet()))
                        {
                            // Both members of a matching pair are kept. The set holds each node
                            // once, even when it matches several others.
                            hasOtherPipeletCounterPart.add(pipeletNodes[j]);
                            hasOtherPipeletCounterPart.add(pipeletNodes[k]);
                        }
                    }
                }
            }
            // now remove all nodes that are not in the current pipeline
            Iterator p = hasOtherPipeletCounterPart.iterator();
            while (p.hasNext())
            {
                // Reachable nodes may lie in other pipelines; only nodes of the checked pipeline
                // stay candidates. Removing through the iterator keeps the iteration valid.
                if (!((CartridgePipelinePipeletNode) p.next()).getPipeline().equals(pipeline))
                {
                    p.remove();
                }
            }

            // We have now a Set of all uniquePipeletNodes, so we have to
            // check for each pair, if we have identical nodes
            Iterator e = hasOtherPipeletCounterPart.iterator();
            while (e.hasNext())
            {
                // The first pass matched on the pipelet alone; this pass also requires equal
                // configuration before anything is reported.
                CartridgePipelinePipeletNode ownOuter = (CartridgePipelinePipeletNode) e.next();
                // search equals nodes
                Iterator k = pipeline.getPipelineTool().getReachableNodes(ownOuter, CartridgePipelinePipeletNode.class,
                        3).iterator();

                while (k.hasNext())
                {
                    CartridgePipelinePipeletNode ownPipeletNode = (CartridgePipelinePipeletNode) k.next();
                    if (isIdenticalPipeletNode(ownOuter, ownPipeletNode))
                    {
                        // add to problemNodes. A Set is used to avoid
                        // duplicate entries
                        problemNodes.add(ownOuter);
                        // ownOuter is always in this pipeline after the filter above; its
                        // duplicate is reported only when it is in this pipeline too.
                        if (ownPipeletNode.getPipeline().equals(pipeline))
                        {
                            problemNodes.add(ownPipeletNode);
                        }
                    }
                }
            }

        }
        return problemNodes;
    }

    /**
     * True only when both pipelets are non-null and equal and both nodes have the same config keys
     * with equal values. Two nodes with the same pipelet and no config properties count as
     * identical.
     */
    private boolean isIdenticalPipeletNode(CartridgePipelinePipeletNode ownPipeletNode1,
            CartridgePipelinePipeletNode ownPipeletNode2)
    {
        if (ownPipeletNode1.getPipelet() == null || ownPipeletNode2.getPipelet() == null)
        {
            return false;
        }

        if (!ownPipeletNode1.getPipelet().equals(ownPipeletNode2.getPipelet()))
        {
            return false;
        }

        // get attributes
        BeehiveElement[] configNodes1 = ownPipeletNode1.getConfigProperties();
        BeehiveElement[] configNodes2 = ownPipeletNode2.getConfigProperties();
        // compare config node sets of both pipelets
        for (int i = 0; i < configNodes1.length; i++)
        {
            CartridgePipelineNodeConfigProperty cNode1 = (CartridgePipelineNodeConfigProperty) configNodes1[i];
            boolean found = false;
            for (int j = 0; j < configNodes2.length; j++)
            {
                CartridgePipelineNodeConfigProperty cNode2 = (CartridgePipelineNodeConfigProperty) configNodes2[j];
                if (cNode1.getKey().equals(cNode2.getKey()))
                {
                    // getValues
                    if (!cNode1.getValue().equals(cNode2.getValue()))
                    {
                        return false;
                    }
                    found = true;
                }
            }
            if (!found)
            {
                // no attribute node for config1 found in config2
                return false;
            }
        }

        // The reverse pass catches keys that only the second node has; the first pass alone would
        // accept a second node with extra keys.
        for (int i = 0; i < configNodes2.length; i++)
        {
            CartridgePipelineNodeConfigProperty cNode1 = (CartridgePipelineNodeConfigProperty) configNodes2[i];
            boolean found = false;
            for (int j = 0; j < configNodes1.length; j++)
            {
                CartridgePipelineNodeConfigProperty cNode2 = (CartridgePipelineNodeConfigProperty) configNodes1[j];
                if (cNode1.getKey().equals(cNode2.getKey()))
                {
                    if (!cNode1.getValue().equals(cNode2.getValue()))
                    {
                        return false;
                    }
                    found = true;
                }
            }
            if (!found)
            {
                // no attribute node for config2 found in config1
                return false;
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveElementChecker#getProblemDescriptions()
     */
    public String[] getProblemDescriptions()
    {
        return PROBLEM_DESCRIPTIONS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dralelor.studio.core.common.BeehiveElementChecker#getDefaultSeverity (java.lang.String)
     */
    public String getDefaultSeverity(String problemDescription)
    {
        // Every problem of this checker defaults to severity "info".
        return "info";
    }

}
