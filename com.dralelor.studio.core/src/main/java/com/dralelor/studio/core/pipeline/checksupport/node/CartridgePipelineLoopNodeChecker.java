package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipeline.CartridgePipelineTraverser;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionContinueNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineLoopNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import java.util.Collections;
import java.util.Set;

/**
 * Handles checks for Invalid connected loop node:
 *
 */
public class CartridgePipelineLoopNodeChecker extends PipelineNodeChecker
{
	/** Message about Invalid connected loop node: **/
	private static final String PROBLEM_INVALID_CONNECTED = "Invalid connected loop node:"; 
	
    /** the required parameters of the problem **/
    private static final String[] PROBLEM_DESCRIPTIONS = {PROBLEM_INVALID_CONNECTED};
    
    /** Check for Invalid connected loop node: **/
    @SuppressWarnings("unchecked")
    public void checkElement(BeehiveElement element, BeehiveElementCheckContext context) throws BeehiveCoreException 
    {
    	// The element must be a loop node; any other type throws ClassCastException.
    	CartridgePipelineLoopNode loopNode = ((CartridgePipelineLoopNode)element);
    	//Set of nodes in the do connector path, excluding the path of the loop node's default out transition.
    	Set<CartridgePipelineNode> reachableSet = null;
    	// Bit mask of CartridgePipelineLoopNodeProblem STATUS flags, where 0 means no problem. For
    	// example, a do path that never returns to the loop node but contains an interaction gives
    	// STATUS_DO_TO_LOOP_NOT_REACHABLE | STATUS_DO_TO_LOOP_ENDS_IN_INTERACTION.
    	int reachable = 0;
    	
    	//section for Invalid connected loop node
    	if(!ignoreProblem(PROBLEM_INVALID_CONNECTED))
    	{
    		//do connector
    		CartridgePipelineTransition doTrans = loopNode.getOutTransition("do");
    		// Without a "do" transition the do-path checks are skipped and reachableSet stays
    		// null. The later "loop" check handles that case.
    		if(doTrans != null)
    		{
    			//Use the pipeline tool to get all the nodes reachable from "do" without passing the default out transition
    			CartridgePipelineNode doConNodeStart = doTrans.getToNode();
    			// The walk starts at the node after "do" and does not cross the loop node's
    			// default out transition, so nodes after the loop finishes are not counted.
    			reachableSet =  doConNodeStart.getPipeline().
    			getPipelineTool().getReachableNodes(doConNodeStart, 
    					loopNode.getOutDefaultTransition(), Collections.EMPTY_SET, CartridgePipelineTraverser.FOLLOW_JUMP | CartridgePipelineTraverser.FOLLOW_CALL | CartridgePipelineTraverser.IGNORE_ENDNODES_IN_SUB_PIPELINES);
    			// The loop node is in the set only if the do path leads back to it.
    			if(reachableSet.contains(loopNode))
    			{
    				//get the "other than loop" must be from "loop" connectors set.
    				BeehiveElement[] inT = loopNode.getInTransitions();
    				boolean loop = false;
    				//Check all these connection to "loop" are from inside the previous set of nodes 
    				for (int i = 0; i < inT.length; i++) 
    				{
    					CartridgePipelineTransition inTrans = (CartridgePipelineTransition)inT[i];
    					// A "loop" in-transition from outside the do path is flagged. One from
    					// inside the do path shows that the loop closes.
    					if("loop".equals(inTrans.getToConnectorName()))
    					{
    						if(!reachableSet.contains(inTrans.getFromNode()))
    						{
    							reachable |= CartridgePipelineLoopNodeProblem.STATUS_LOOP_FROM_OUTSIDE_REACHABLE;
    						}
    						else
    							loop = true;
    					}
    					else
    					{
    						//a connector other than loop reached from inside the do path is recorded.
    						if(reachableSet.contains(inTrans.getFromNode()))
    						{
    							// Some node on the do path enters the loop node by a connector
    							// other than "loop".
    							reachable |= CartridgePipelineLoopNodeProblem.STATUS_DO_TO_OTHER_THAN_LOOP;
    						}
    							
    					}
					}
    				// None of the "loop" in-transitions come from the do path.
    				if(!loop)
    				{
    					//here the "loop" connector is not reached from any node of the do path.
    					reachable |= CartridgePipelineLoopNodeProblem.STATUS_DO_TO_LOOP_NOT_REACHABLE;
    				}
    			}
    			else
    			{
    				//here do not reach and loop so record this.
    				reachable |= CartridgePipelineLoopNodeProblem.STATUS_DO_TO_LOOP_NOT_REACHABLE;
    			}

    			//Check for any interaction nodes.
    			for (CartridgePipelineNode nextNode: reachableSet)
    			{
    				// This runs even when the do path does not reach the loop node. Repeated
    				// matches set the same bit, so it is reported once.
    				if(nextNode instanceof CartridgePipelineInteractionNode || nextNode instanceof CartridgePipelineInteractionContinueNode)
    				{
    					reachable |= CartridgePipelineLoopNodeProblem.STATUS_DO_TO_LOOP_ENDS_IN_INTERACTION;
    				}
    			}

    		}
    		//Check for in loop now.
    		CartridgePipelineTransition loopTrans = loopNode.getInTransition("loop");
    		if(loopTrans != null)
    		{
    			// Collects the nodes from which the "loop" in-transition can be reached.
    			Set<CartridgePipelineNode> startToloopSet = loopNode.getPipeline().getPipelineTool().getReachableFromNodes(loopTrans, null, false);
    			// With no "do" transition nothing is removed, so any node that reaches "loop"
    			// counts as outside.
    			if(reachableSet != null)
    			{
    	    		//Remove the nodes reachable from the do connector.
    				startToloopSet.removeAll(reachableSet);
    			}
    			//Make sure it is not empty.
    			if(!startToloopSet.isEmpty())
    			{
    				//found there are nodes from outside allowed places for doNode so record this.
    				reachable |= CartridgePipelineLoopNodeProblem.STATUS_LOOP_FROM_OUTSIDE_REACHABLE;
    			}
    		}
	    	
        	// All flags found are reported together as one problem on the loop node.
        	if(reachable != 0)
        	{
	    		//There is a problem. 
	    		 context.reportProblem(new CartridgePipelineLoopNodeProblem((CartridgePipelineLoopNode)element, 
	    				 getBeehiveProblemSeverity(PROBLEM_INVALID_CONNECTED), reachable)); 
        	}
	    	
    	}
	}



	/**
	 * @see com.dralelor.studio.core.pipeline.checksupport.node.PipelineNodeChecker#getProblemDescriptions()
	 */
	public String[] getProblemDescriptions() 
	{
		return PROBLEM_DESCRIPTIONS;
	}

	/**
	 * @see com.dralelor.studio.core.pipeline.checksupport.node.PipelineNodeChecker#getDefaultSeverity(String)
	 */
	public String getDefaultSeverity(String problemID) 
	{
    	// Every problem ID of this checker defaults to warning.
    	return "warning";
	}



}
