package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;

/**
 * Fix for a public start node that reaches no interaction node. It makes the node private and
 * commits it, with no check for an open editor.
 */
public class CartridgePipelineStartNodeAccessProblemSolver extends BeehiveElementProblemSolver
{
	public void solveProblem() throws InvocationTargetException, CoreException
	{
		CartridgePipelineStartNode startNode = (CartridgePipelineStartNode) this.getBeehiveElement();
		startNode.setPublic(false);
		startNode.commit();
	}

	/**
	 * Return the description(s) of the option(s) to fix the problem as a String
	 * array.
	 * 
	 * @return String[], the descriptions of the option(s).
	 */
	public String[] getOptionMessages()
	{
		return new String[]
				{ "Make start node private." };
	}

}
