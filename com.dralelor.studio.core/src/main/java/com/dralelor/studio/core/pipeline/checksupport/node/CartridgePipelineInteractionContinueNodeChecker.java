package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionContinueNode;

import org.eclipse.core.runtime.CoreException;

/**
 * Handles checks for bad interaction-continue-node start names
 *
 */
public class CartridgePipelineInteractionContinueNodeChecker extends PipelineNodeChecker
{
	/** Message about unknown start-name **/
	private static final String PROBLEM_INVALID_START_NAME = "Missing, invalid or non-unique interaction-continue-node start-name:";
	
    /** the required parameters of the problem **/
    private static final String[] PROBLEM_DESCRIPTIONS = {PROBLEM_INVALID_START_NAME};
    
    /** Check for missing or invalid start-node name in interaction-continue-node **/
    public void checkElement(BeehiveElement element, BeehiveElementCheckContext context) throws CoreException 
    {
    	// The element must be an interaction-continue node; any other type throws
    	// ClassCastException.
    	CartridgePipelineInteractionContinueNode continueNode = ((CartridgePipelineInteractionContinueNode)element);
    	
    	//Section for Missing or invalid start-name in interaction-continue-node
    	if(!ignoreProblem(PROBLEM_INVALID_START_NAME))
    	{
	    	String startName = continueNode.getStartName();
	    	// Unlike the end node check, this starts as false, so an empty start name is reported
	    	// as missing.
	    	boolean good = false;
	    	if(startName.length() > 0)
	    	{
	    		// The whole start name must match the pattern; a partial match is reported.
	    		good = BeehiveElementCheckSupport.INTERACTION_CONTINUE_NODE_NAME_PATTERN.matcher(startName).matches();
	    	}
	    	if(!good)
	    	{
	    		//it is not good so add the problem here.
	    		 context.reportProblem(new CartridgePipelineInteractionContinueNodeProblem((CartridgePipelineInteractionContinueNode)element, getBeehiveProblemSeverity(PROBLEM_INVALID_START_NAME),
	                     "Missing or invalid name for interaction-continue-node")); 
	    	}
    	}
	}


	/**
	 * @see com.dralelor.studio.core.pipeline.checksupport.node.PipelineNodeChecker#getProblemDescriptions()
	 */
	public String[] getProblemDescriptions() 
	{
		// Returns the shared static array, so changes by a caller affect every instance.
		return PROBLEM_DESCRIPTIONS;
	}
	
	/**
	 * Every problem ID of this checker defaults to error.
	 */
	public String getDefaultSeverity(String problemID) 
	{
		//Just have the missing or invalid start-name one be an error.
    	return "error";
	}



}
