package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;

/**
 * class to represent a CartridgePipelineNodeConnectionChecker
 * 
 * Handles checks for required and recommended connectors that are not connected
 * 
 */
public class CartridgePipelineNodeConnectionChecker extends PipelineNodeChecker
{

	/** Message about Recommend connector not connected: **/
	private static final String PROBLEM_RECOMMEND_CONNECTOR = "Recommend connector not connected:";
	/** Message about Required connector not connected: **/
	private static final String PROBLEM_REQUIRED_CONNECTOR = "Required connector not connected:";
	
	
	
    /** the required parameters of the problem **/
    private static final String[] PROBLEM_DESCRIPTIONS = {PROBLEM_REQUIRED_CONNECTOR, PROBLEM_RECOMMEND_CONNECTOR};
    
    /** Check for required (NEEDS_TRANSITION_REQUIRED) and recommended (NEEDS_TRANSITION_RECOMMENDED) connectors not connected **/ 
    public void checkElement(BeehiveElement element, BeehiveElementCheckContext context) throws BeehiveCoreException 
    {
    	// The element must be a pipeline node. The check returns early when both problem kinds are
    	// ignored.
    	CartridgePipelineNode eleNode = ((CartridgePipelineNode)element);
    	//If the problems are ignored then return to save time.
    	if(ignoreProblem(PROBLEM_REQUIRED_CONNECTOR) && ignoreProblem(PROBLEM_RECOMMEND_CONNECTOR))
    		return;
	    //In-connectors
	    ConnectionAnchorDescription[] inCon = eleNode.getInConnectionAnchors();
	    // A null anchor array is treated as having no in-anchors, so nothing is checked.
	    if(inCon != null)
	    {
	    	for (int j = 0; j < inCon.length; j++) 
	    	{
				if(!ignoreProblem(PROBLEM_REQUIRED_CONNECTOR))
				{
					// A needs-transition status of NEEDS_TRANSITION_REQUIRED means required and
					// NEEDS_TRANSITION_RECOMMENDED means recommended. Any other value is never
					// reported.
					if(ConnectionAnchorDescription.NEEDS_TRANSITION_REQUIRED == inCon[j].getNeedsTransitionStatus())
					{
						//check if the connector in is connected
						if(eleNode.getInTransition(inCon[j].getName()) == null)
						{
							// Reports one problem per unconnected anchor, with the severity of the
							// required kind. An anchor is unconnected when no in-transition is
							// found under its name.
							context.reportProblem(new CartridgePipelineAnchorNotConnectedProblem(eleNode, 
									getBeehiveProblemSeverity(PROBLEM_REQUIRED_CONNECTOR), inCon[j]));
						}
					}
				}
				// Both checks run for each anchor, but an anchor has a single status, so it is
				// reported at most once.
				if(!ignoreProblem(PROBLEM_RECOMMEND_CONNECTOR))
				{
					if(ConnectionAnchorDescription.NEEDS_TRANSITION_RECOMMENDED == inCon[j].getNeedsTransitionStatus())
					{
						//check if the connector in is connected
						if(eleNode.getInTransition(inCon[j].getName()) == null)
						{
							context.reportProblem(new CartridgePipelineAnchorNotConnectedProblem(eleNode, 
									getBeehiveProblemSeverity(PROBLEM_RECOMMEND_CONNECTOR), inCon[j]));
						}
					}
				}
			}
	    }
	    //out connectors
	    ConnectionAnchorDescription[] outCon = eleNode.getOutConnectionAnchors();
	    // Out-anchors follow the same rules as in-anchors, and a null array is skipped.
	    if(outCon != null)
	    {
	    	for (int j = 0; j < outCon.length; j++) 
	    	{
	    		if(!ignoreProblem(PROBLEM_REQUIRED_CONNECTOR))
	    		{
					if(ConnectionAnchorDescription.NEEDS_TRANSITION_REQUIRED == outCon[j].getNeedsTransitionStatus())
					{
						//check if the connector out is connected
						if(eleNode.getOutTransition(outCon[j].getName()) == null)
						{
							// An out-anchor is unconnected when getOutTransition finds nothing
							// under its name.
							context.reportProblem(new CartridgePipelineAnchorNotConnectedProblem(eleNode, 
									getBeehiveProblemSeverity(PROBLEM_REQUIRED_CONNECTOR), outCon[j]));
						}
					}
	    		}
	    		if(!ignoreProblem(PROBLEM_RECOMMEND_CONNECTOR))
	    		{
					if(ConnectionAnchorDescription.NEEDS_TRANSITION_RECOMMENDED == outCon[j].getNeedsTransitionStatus())
					{
						//check if the connector out is connected
						if(eleNode.getOutTransition(outCon[j].getName()) == null)
						{
							context.reportProblem(new CartridgePipelineAnchorNotConnectedProblem(eleNode, 
									getBeehiveProblemSeverity(PROBLEM_RECOMMEND_CONNECTOR), outCon[j]));
						}
					}
				}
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
	 * @see com.dralelor.studio.core.pipeline.checksupport.node.PipelineNodeChecker#getDefaultSeverity(String)
	 */
	public String getDefaultSeverity(String problemID) 
	{
		//Recommended connectors are info, required connectors are errors.
    	if(PROBLEM_RECOMMEND_CONNECTOR.equals(problemID))
    		return "info";
    	else
    		return "error";
	}



}
