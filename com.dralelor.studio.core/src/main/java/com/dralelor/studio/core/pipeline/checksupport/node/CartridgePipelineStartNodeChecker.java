package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

import java.util.Set;

/**
 * Checks a start node's name for emptiness, pattern match and uniqueness within its pipeline. It
 * also flags public start nodes that reach no interaction node.
 */
public class CartridgePipelineStartNodeChecker extends PipelineNodeChecker
{
	private static final String PROBLEM_INVALID_START_NODE = "Missing, invalid or non-unique start node name:";
	private static final String PROBLEM_START_NODE_SHOULD_NOT_BE_PUBLIC = "Start node that should not be public:";
	private static final String[] PROBLEM_DESCRIPTIONS =
		{ PROBLEM_INVALID_START_NODE, PROBLEM_START_NODE_SHOULD_NOT_BE_PUBLIC};

	public void checkElement(BeehiveElement element, BeehiveElementCheckContext context) throws BeehiveCoreException
	{
		CartridgePipelineStartNode startNode = (CartridgePipelineStartNode) element;
		
		if (!this.ignoreProblem(PROBLEM_INVALID_START_NODE))
		{
			// an empty start node name is invalid
			boolean startNodeNameInvalid = true;
			// The name is assumed non-null. An empty name skips the pattern and stays invalid.
			String startNodeName = startNode.getStartNodeName();

			// Examine if the start node name matches the valid name pattern
			if (startNodeName.length() != 0)
			{
				// The uniqueness check below runs only when the name passes this pattern.
				startNodeNameInvalid = !BeehiveElementCheckSupport.NAME_PATTERN.matcher(startNodeName).matches();
			}

			if (startNodeNameInvalid)
			{
				context.reportProblem(new CartridgePipelineStartNodeProblem(startNode,
						getBeehiveProblemSeverity(PROBLEM_INVALID_START_NODE), CartridgePipelineStartNodeProblem.STATUS_STARTNODE_NAME_INVALID));
			}
			else
			{
				// If no start node name validation error, make sure its unique in the pipeline
				BeehiveElement[] startNodes = startNode.getPipeline().getTypedChildren(CartridgePipelineStartNode.class);

				// Stops at the first other node with the same name. Each duplicate node reports
				// itself when it is checked, so two nodes sharing a name give two problems.
				int numStartNodes = startNodes.length;
				for (int i = 0; i < numStartNodes; i++)
				{
					// Identity comparison, so the node never matches itself.
					CartridgePipelineStartNode otherStartNode = (CartridgePipelineStartNode) startNodes[i];
					
					// Ignore this node
					if (otherStartNode != startNode)
					{
						// Compare start node names
						if (otherStartNode.getStartNodeName().equals(startNodeName))
						{
							context.reportProblem(new CartridgePipelineStartNodeProblem(startNode,
									getBeehiveProblemSeverity(PROBLEM_INVALID_START_NODE), CartridgePipelineStartNodeProblem.STATUS_STARTNODE_NAME_NOT_UNIQUE));
							break;
						}
					}
				}
			}
		}
		
		
		if (!this.ignoreProblem(PROBLEM_START_NODE_SHOULD_NOT_BE_PUBLIC))
		{
			// is this start node public?
			if (startNode.isPublic())
			{
				Set<?> externallyReachableInteractionNodes = startNode.getReachableInteractionNodes();
				int numInteractionNodes = externallyReachableInteractionNodes.size();

				if (!this.ignoreProblem(PROBLEM_START_NODE_SHOULD_NOT_BE_PUBLIC))
				{
					// A public start node that reaches no interaction node is reported as
					// should-not-be-public.
					if (numInteractionNodes == 0)
					{
						context.reportProblem(new CartridgePipelineStartNodeProblem(startNode, getBeehiveProblemSeverity(
								PROBLEM_START_NODE_SHOULD_NOT_BE_PUBLIC), CartridgePipelineStartNodeProblem.STATUS_STARTNODE_SHOULD_NOT_BE_PUBLIC));
					}
				}
			}
		}
	}

	/**
	 * Return the problem descriptions for which this BeehiveElementChecker can
	 * create BeehiveElementProblem objects. These descriptions uniquely identify
	 * the problem for the BeehiveElementChecker and are used to group problems in
	 * the Problem view.
	 * 
	 * @return String[], the problem descriptions
	 */
	public String[] getProblemDescriptions()
	{
		return PROBLEM_DESCRIPTIONS;
	}

	/**
	 * Every description except the public one defaults to "error".
	 */
	public String getDefaultSeverity(String problemDescription)
	{
		if (PROBLEM_START_NODE_SHOULD_NOT_BE_PUBLIC.equals(problemDescription))
			return "warning";
		// else PROBLEM_INVALID_START_NODE
		return "error";
	}
}
