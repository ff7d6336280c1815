package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineLoopNode;

/**
 * class to represent a CartridgePipelineLoopNodeProblem
 * 
 *
 */
public class CartridgePipelineLoopNodeProblem extends CartridgePipelineNodeProblem
{

	//The 'do' connector cannot reach the 'loop' connector
	public static int STATUS_DO_TO_LOOP_NOT_REACHABLE = 1;
	//Loop connector is reached from a node that is not reachable from the 'do' connector
	public static int STATUS_LOOP_FROM_OUTSIDE_REACHABLE = 1 << 1;
	//The 'do' connector can go to other connectors that are not in the loop nodes
	public static int STATUS_DO_TO_OTHER_THAN_LOOP = 1 << 2;
	//The nodes following the 'do' connector can reach a interaction or interacton-cotninue node
	public static int STATUS_DO_TO_LOOP_ENDS_IN_INTERACTION = 1 << 4;
	
	
	/**
	 * Combination of the STATUS flags above, with values 1, 2, 4 and 16. Each flag has its own
	 * bit, so any mix can be stored and tested separately.
	 */
	private int status = 0;
	
	/**
	 * @param node, severity and status
	 */
	public CartridgePipelineLoopNodeProblem(CartridgePipelineLoopNode node, int severity, int status)
	{
		super(node, severity);
		// Stored as given. The checker passes 0 only when it reports nothing.
		this.status = status;
	}
	
	
	public String getMessage()
	{
		// Sentences are appended in a fixed order, one per set flag, and each ends with a space
		// except the last. For example, status STATUS_DO_TO_LOOP_NOT_REACHABLE |
		// STATUS_DO_TO_OTHER_THAN_LOOP gives the 'loop' not-reachable and 'do' other-paths
		// sentences, and status 0 gives an empty string.
		String message = "";
		if((status & CartridgePipelineLoopNodeProblem.STATUS_DO_TO_LOOP_NOT_REACHABLE) != 0)
		{
			message = new StringBuilder(message).append("The connector 'loop' is not reachable from connector 'do'. ").toString();
		}
		if((status & CartridgePipelineLoopNodeProblem.STATUS_LOOP_FROM_OUTSIDE_REACHABLE) != 0)
		{
			message = new StringBuilder(message).append("The connector 'loop' can be reached from nodes that that are not in the paths reachable from the connector 'do'. ").toString();
		}
		if((status & CartridgePipelineLoopNodeProblem.STATUS_DO_TO_OTHER_THAN_LOOP) != 0)
		{
			message = new StringBuilder(message).append("The connector 'do' may lead to paths which do not go to the connector 'loop'. ").toString();
		}
		
		if((status & CartridgePipelineLoopNodeProblem.STATUS_DO_TO_LOOP_ENDS_IN_INTERACTION) != 0)
		{
			message = new StringBuilder(message).append("The pipeline fragments executed in the loop may finish in an interaction.").toString();
		}
		return message;
	}
	
	
}
