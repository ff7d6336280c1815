package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineTransitionNonUniqueFromAnchorProblem;
import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineTransitionNotReachableProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import java.util.HashSet;
import java.util.Set;

/**
 * Handles checks for call node out transitions
 *
 */
public class CartridgePipelineCallNodeChecker extends PipelineNodeChecker
{
	/**
	 * Message about Call node out transitions whose source state is not a state the called pipeline returns in.
	 */
	private static final String PROBLEM_RETURN_STATE = "Call node returns in invalid state:";
	/**
	 * Message about Call node out transitions connected to the same source:
	 */
	private static final String PROBLEM_SAME_FROM_CONNECTOR = "Call node out transitions connected to the same source:";
	
    /** the required parameters of the problem **/
    private static final String[] PROBLEM_DESCRIPTIONS = {PROBLEM_SAME_FROM_CONNECTOR, PROBLEM_RETURN_STATE};
    
    /**
     * Check for Call node out transitions connected to the same source:
     * And Call node returns in invalid state 
     * @see PipelineNodeChecker#checkElement(BeehiveElement, BeehiveElementCheckContext)
     * @throws BeehiveCoreException 
     */
    @SuppressWarnings("unchecked")
    public void checkElement(BeehiveElement element, BeehiveElementCheckContext context) throws BeehiveCoreException 
    {
    	// The element must be a call node; any other type throws ClassCastException here.
    	CartridgePipelineCallNode callNode = ((CartridgePipelineCallNode)element);
    	BeehiveElement[] outTrans = callNode.getOutTransitions();
    	// sourceSet holds every source anchor name seen once, and dupSourceSet holds the names
    	// seen more than once.
    	Set<String> sourceSet = new HashSet<String>(outTrans.length);
    	Set<String> dupSourceSet = new HashSet<String>(2);
    	for (int i = 0; i < outTrans.length; i++) 
    	{
			String from = ((CartridgePipelineTransition) outTrans[i]).getSourceAnchorName();
			//Adjust so we are always using the same name at this level.
			if(from == null)
				from = "next";
			// Because null was turned into "next", sources null, "next" and "error" make "next" a
			// duplicate. A name seen three times is still stored only once in dupSourceSet.
			if(sourceSet.contains(from))
			{
				//Seen before so record it as a duplicate.
				dupSourceSet.add(from);
			}
			else
			{
				//This is the first time seeing it so add the source to the set of ones we handled.
				sourceSet.add(from);
			}
		}
		//Section for Call node out transitions connected to the same source:
		if (!ignoreProblem(PROBLEM_SAME_FROM_CONNECTOR) && !dupSourceSet.isEmpty())
		{
			//These are the sources that we want to report.
			for (int i = 0; i < outTrans.length; i++) 
			{
				// Every transition on a duplicated source is reported, including the first one
				// seen, so two transitions from "next" give two problems.
				CartridgePipelineTransition transition = (CartridgePipelineTransition) outTrans[i];
				String fromNodeCon = transition.getSourceAnchorName();
				if(fromNodeCon == null)
					fromNodeCon = "next";
				if(dupSourceSet.contains(fromNodeCon))
				{
	            	//add a problem to report this that links to the transition
					context.reportProblem(new CartridgePipelineTransitionNonUniqueFromAnchorProblem(transition, getBeehiveProblemSeverity(PROBLEM_SAME_FROM_CONNECTOR), fromNodeCon));
				}
			}
		}
		
		
		//Section for Call node returns in invalid state
		 //If there are no out transition then this must being edited so ignore it. 
		 if(ignoreProblem(PROBLEM_RETURN_STATE) || outTrans.length == 0)
			 return;

		 //If it is a dynamic call then it will be checked in the pipeline that this references.
		 if(callNode.getDynamicPipelineRef() != null && callNode.getDynamicPipelineRef().length() > 0)
			 return;
		//If pipelineRef not set then cant be done so just return.
		 String calledPipeline = callNode.getPipelineRef();
		//Without a resolved start node the called pipeline cannot be checked. 
		 if(calledPipeline == null || callNode.getCallToStartNode() == null)
			return;
		//If there are no end nodes found then report each out transition as not returning. 
		if(callNode.getEndNodes().isEmpty())
		{
			//Here for each outTransition report problem that this does not return because there are no return nodes.
			for (int i = 0; i < outTrans.length; i++) 
			{
				// The called pipeline has no end nodes at all, so every out transition is
				// reported, whatever its source name.
				CartridgePipelineTransition transition = (CartridgePipelineTransition)outTrans[i];
				String fromConn = transition.getSourceAnchorName();
				if(fromConn == null)
					fromConn = "next";
				//Add the not reachable problem for this.
				context.reportProblem(new CartridgePipelineTransitionNotReachableProblem(transition, getBeehiveProblemSeverity(PROBLEM_RETURN_STATE),
						new StringBuilder("Pipeline '").append(callNode.getPipelineRef()).append("' does not return.").toString(), false));
			}
		}
		else
		{
			//Must have have endNodeNames so reports a problem with the from transition if it is not one of these end name states. 
			for (int i = 0; i < outTrans.length; i++) 
			{
				// Each source name is matched against the end node names of the called pipeline.
				// If the called pipeline ends only in "success" and "error", a transition leaving
				// from "next" is reported.
				String fromConn = ((CartridgePipelineTransition)outTrans[i]).getSourceAnchorName();
				if(fromConn == null)
					fromConn = "next";
				//if empty then the called pipeline never returns in this state.
				if(callNode.getEndNodes(fromConn).isEmpty())
				{
					//It is not really reachable so report that it is not and that the state it is using is not a valid end node name of the pipeline
					context.reportProblem(new CartridgePipelineTransitionNotReachableProblem((CartridgePipelineTransition)outTrans[i], getBeehiveProblemSeverity(PROBLEM_RETURN_STATE),
							new StringBuilder("Pipeline '").append(callNode.getPipelineRef()).append("' does not return in state ").append(fromConn).append("'.").toString(), true));
				}
			}
		}
		 
		 
	}


	/**
	 * @see com.dralelor.studio.core.pipeline.checksupport.node.PipelineNodeChecker#getProblemDescriptions()
	 */
	public String[] getProblemDescriptions() 
	{
		// Returns the shared static array, so a caller that changes it changes the problem list
		// for every instance.
		return PROBLEM_DESCRIPTIONS;
	}

	/**
	 * @see com.dralelor.studio.core.pipeline.checksupport.node.PipelineNodeChecker#getDefaultSeverity(String)
	 */
	public String getDefaultSeverity(String problemID) 
	{
		//Duplicate sources are errors, invalid return states are warnings.
    	if(PROBLEM_SAME_FROM_CONNECTOR.equals(problemID))
    		return "error";
    	else
    		return "warning";
	}



}
