package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;

/**
 * Handles checks for bad end node names
 *
 */
public class CartridgePipelineEndNodeChecker extends PipelineNodeChecker
{
	/** Message about Invalid end node name: **/
	private static final String PROBLEM_INVALID_END_NODE = "Invalid end node name: ";
	
    /** the required parameters of the problem **/
    private static final String[] PROBLEM_DESCRIPTIONS = {PROBLEM_INVALID_END_NODE};
    
    /** Check for Invalid end node name: **/ 
    public void checkElement(BeehiveElement element, BeehiveElementCheckContext context) throws BeehiveCoreException 
    {
    	// The element must be an end node; any other type throws ClassCastException.
    	CartridgePipelineEndNode endNode = ((CartridgePipelineEndNode)element);
    	//section for Invalid end node name
    	if(!ignoreProblem(PROBLEM_INVALID_END_NODE))
    	{
	    	String endNodeName = endNode.getEndNodeName();
	    	boolean good = true;
	    	// An empty end node name counts as valid and is never reported. Only a non-empty name
	    	// is tested against the pattern.
	    	if(endNodeName.length() != 0)
	    	{
	    		// matches() requires the whole name to fit the pattern, not just part of it.
	    		good = BeehiveElementCheckSupport.END_NODE_NAME_PATTERN.matcher(endNodeName).matches();
	    	}
	    	if(!good)
	    	{
	    		//it is not good so add the problem here.
	    		 context.reportProblem(new CartridgePipelineEndNodeProblem((CartridgePipelineEndNode)element,
	                     getBeehiveProblemSeverity(PROBLEM_INVALID_END_NODE), CartridgePipelineEndNodeProblem.STATUS_ENDNODE_NAME_INVALID)); 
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
		// Every problem ID of this checker defaults to error.
		return "error";
	}



}
