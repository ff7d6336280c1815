/*
 * Reports descriptor and model problems for a pipeline through the check context. checkPipeline
 * first tests the descriptor itself, reporting a severe problem when the pipeline is corrupt or
 * its base resource is missing. Otherwise it reports a name problem when the descriptor name is
 * absent, empty or unequal to the base file name. It then, whatever those results were, scans
 * nodes and transitions separately with createDescribableCollections and reports duplicate ids and
 * missing ids for each. Each problem kind can be switched off by its description string and
 * defaults to error severity.
 */
package com.dralelor.studio.core.pipeline.checksupport;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineInvalidNameDescriptorProblem;
import com.dralelor.studio.core.pipeline.analyze.PipelineModelNoChildIdsProblem;
import com.dralelor.studio.core.pipeline.analyze.PipelineModelNonUniqueChildIdsProblem;
import com.dralelor.studio.core.pipeline.analyze.SeverePipelineDescriptorProblem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PipelineDescriptorChecker extends PipelineChecker
{
    
    private static final String PROBLEM_PIPELINE_MODEL = "Invalid pipeline model:";
    private static final String PROBLEM_PIPELINE_NAME = "Missing or invalid pipeline name:";
    private static final String PROBLEM_SEVERE_PIPELINE_DESCRIPTOR_PROBLEM = "Missing or invalid pipeline descriptor:";
    
    /**
     * These strings are the keys for ignoreProblem and getBeehiveProblemSeverity as well as the
     * list returned by getProblemDescriptions, so renaming one changes which setting it reads.
     */
    private static final String[] PROBLEM_DESCRIPTIONS = new String[] {
            PROBLEM_SEVERE_PIPELINE_DESCRIPTOR_PROBLEM,
            PROBLEM_PIPELINE_NAME,
            PROBLEM_PIPELINE_MODEL
            };

    public void checkPipeline(CartridgePipeline pipeline, BeehiveElementCheckContext context) throws BeehiveCoreException
    {
        // If the severe problem is ignored, the condition short-circuits and the name check below
        // runs even for a corrupt pipeline or one without a base resource.
        if (!ignoreProblem(PROBLEM_SEVERE_PIPELINE_DESCRIPTOR_PROBLEM)
                && (pipeline.isCorrupt() || pipeline.getBaseResource() == null || !pipeline.getBaseResource().exists()))
        {
            SeverePipelineDescriptorProblem problem = new SeverePipelineDescriptorProblem(pipeline, getBeehiveProblemSeverity(PROBLEM_SEVERE_PIPELINE_DESCRIPTOR_PROBLEM));
            context.reportProblem(problem);
        }
        // a reported severe descriptor problem skips the name check
        else if (!ignoreProblem(PROBLEM_PIPELINE_NAME))
        { 
            // The comparison is case-sensitive: a base file name Checkout with descriptor name
            // checkout is reported.
            if (pipeline.getDPipeline().getName() == null ||
                "".equals(pipeline.getDPipeline().getName()) ||
                !pipeline.getBaseFileName().equals(pipeline.getDPipeline().getName()))
            {
                //no name, empty name, or name differs from the file name
                
                CartridgePipelineInvalidNameDescriptorProblem problem = new CartridgePipelineInvalidNameDescriptorProblem(pipeline,
                        getBeehiveProblemSeverity(PROBLEM_PIPELINE_NAME));
                context.reportProblem(problem);
            }
        }
        
        // The model check follows both branches above, so it also runs after a severe problem was
        // reported.
        if (!ignoreProblem(PROBLEM_PIPELINE_MODEL))
        {
            DPipeline dpl = pipeline.getDPipeline();
            List nonUniqueNodes = new ArrayList();
            List missingNodeIds = new ArrayList();
            HashMap recordToWorkOn = new HashMap();
            createDescribableCollections(dpl.getNodes(), recordToWorkOn, nonUniqueNodes, missingNodeIds);
            if (!nonUniqueNodes.isEmpty())
            {
                PipelineModelNonUniqueChildIdsProblem problem = new PipelineModelNonUniqueChildIdsProblem(pipeline, getBeehiveProblemSeverity(PROBLEM_PIPELINE_MODEL), nonUniqueNodes, false);
                context.reportProblem(problem);
            }
        
            if (!missingNodeIds.isEmpty())
            {
                PipelineModelNoChildIdsProblem problem = new PipelineModelNoChildIdsProblem(pipeline, getBeehiveProblemSeverity(PROBLEM_PIPELINE_MODEL), missingNodeIds, false);
                context.reportProblem(problem);
            }
            
            // Fresh collections keep node ids and transition ids apart, so a node and a transition
            // that both have id x are not reported as duplicates.
            nonUniqueNodes = new ArrayList();
            missingNodeIds = new ArrayList();
            recordToWorkOn = new HashMap();
            createDescribableCollections(dpl.getTransitions(), recordToWorkOn, nonUniqueNodes, missingNodeIds);
            if (!nonUniqueNodes.isEmpty())
            {
                // The final true marks the problem as concerning transitions; the node reports
                // above pass false.
                context.reportProblem(new PipelineModelNonUniqueChildIdsProblem(pipeline, getBeehiveProblemSeverity(PROBLEM_PIPELINE_MODEL), nonUniqueNodes, true));
            }
        
            if (!missingNodeIds.isEmpty())
            {
                context.reportProblem(new PipelineModelNoChildIdsProblem(pipeline, getBeehiveProblemSeverity(PROBLEM_PIPELINE_MODEL), missingNodeIds, true));
            }
        }
    }

    public String[] getProblemDescriptions()
    {
        return PROBLEM_DESCRIPTIONS;
    }
    
    public String getDefaultSeverity(String descriptionName)
    {
        return "error";
    }

    /**
     * Sorts each record of the enumeration: the first record per id goes into the map, each later
     * record with that id into nonUniqueId, and records with a null id into nodesWithoutId. For
     * ids A, A, A, B the map holds the first A and B, and nonUniqueId gets the second and third A.
     */
    @SuppressWarnings("rawtypes")
    protected static void createDescribableCollections(Enumeration incomingRecords, Map recordToWorkOn,
            List nonUniqueId, List nodesWithoutId)
    {
        while (incomingRecords.hasMoreElements())
        {
            DDescribableObject currentRecord = (DDescribableObject) incomingRecords.nextElement();
            if (currentRecord.getId() != null)
            {
                if (!recordToWorkOn.containsKey(currentRecord.getId()))
                {
                    // new mapping
                    recordToWorkOn.put(currentRecord.getId(), currentRecord);
                }
                else
                {
                    nonUniqueId.add(currentRecord);
                }

            }
            else
            {
                nodesWithoutId.add(currentRecord);
            }
        }
    }

}
