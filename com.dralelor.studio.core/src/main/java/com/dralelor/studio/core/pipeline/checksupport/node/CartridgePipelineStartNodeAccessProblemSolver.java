package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;

/**
 * Fix for a public start node that reaches no interaction node. It makes the node private and
 * commits it. With the pipeline open in an editor the node is the editor's working copy, whose
 * commit only fires the change event, so that working copy is saved to write the file.
 */
public class CartridgePipelineStartNodeAccessProblemSolver extends BeehiveElementProblemSolver
{
	public void solveProblem() throws InvocationTargetException, CoreException
	{
		CartridgePipelineStartNode startNode = (CartridgePipelineStartNode) this.getBeehiveElement();
		startNode.setPublic(false);
		startNode.commit();
		if (startNode.isWorkingCopy())
		{
			startNode.getDescribableBaseElement().save();
		}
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
