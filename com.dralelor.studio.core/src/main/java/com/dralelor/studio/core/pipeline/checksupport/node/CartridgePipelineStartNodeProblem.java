/*
 * Holds one or more start node problems as bit flags in an int status and turns them into a
 * message and an optional fix. getMessage reads the node's current name and appends one sentence
 * for each set flag, in a fixed order. getProblemResolutionActors offers the make-private solver
 * only when the should-not-be-public flag is set.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

public class CartridgePipelineStartNodeProblem extends CartridgePipelineNodeProblem
{
	/**
	 * Each status is a distinct bit, so several can be combined. For example, INVALID | NOT_UNIQUE
	 * is 1 | 2 = 3, and getMessage then appends the invalid-name text followed by the not-unique
	 * text.
	 */
	public final static int STATUS_STARTNODE_NAME_INVALID = 1 << 0;
	public final static int STATUS_STARTNODE_NAME_NOT_UNIQUE = 1 << 1;
	public final static int STATUS_STARTNODE_NO_PERMISSION = 1 << 2;
	public final static int STATUS_STARTNODE_IGNORED_PERMISSION = 1 << 3;
	public final static int STATUS_STARTNODE_SHOULD_NOT_BE_PUBLIC = 1 << 4;
	
	
	private int status = 0;

	public CartridgePipelineStartNodeProblem(CartridgePipelineStartNode startNode, int severity, int status)
	{
		super(startNode, severity);

		this.status = status;
	}

	public String getMessage()
	{
		String m = "";
		String startNodeName = ((CartridgePipelineStartNode) this.getPipelineNode()).getStartNodeName();
		if ((this.status & STATUS_STARTNODE_NAME_INVALID) != 0)
		{
			if (startNodeName.length() > 0)
				m += "Invalid start node name: " + startNodeName + ".";
			else
				m += "Missing start node name.";
		}
		if ((this.status & STATUS_STARTNODE_NAME_NOT_UNIQUE) != 0)
		{
			// With an empty name, the not-unique flag adds no text.
			if (startNodeName.length() > 0)
				m += "Start node '" + startNodeName + "' is not unique.";
		}
		if ((this.status & STATUS_STARTNODE_SHOULD_NOT_BE_PUBLIC) != 0)
		{
			m += "Start node '" + startNodeName + "' should not be public.";
		}
		if ((this.status & STATUS_STARTNODE_NO_PERMISSION) != 0)
		{
			m += "Start node '"+startNodeName+"' is not protected using an acl permission.";
		}
		if ((this.status & STATUS_STARTNODE_IGNORED_PERMISSION) != 0)
		{
			m += "Assigned Permissions are ignored for start node '"+startNodeName+"'.";
		}

		return m;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Class[] getProblemResolutionActors()
	{
		// Any other status has no automatic fix, and null is returned rather than an empty array.
		if ((this.status & STATUS_STARTNODE_SHOULD_NOT_BE_PUBLIC) != 0)
			return new Class[] {
					CartridgePipelineStartNodeAccessProblemSolver.class
			};
		else
			return null;
	}
}
