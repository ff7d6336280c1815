package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeKeyBinding;

import java.util.Iterator;
import java.util.Map;

/**
 * A problem on a pipelet node where that node has a parameter defined that no
 * longer exists in the script.
 * 
 */
public class CartridgePipelineScriptNodeBindingProblem extends CartridgePipelineNodeProblem
{
	/**
	 * Colon-joined keys of the bindings that match nothing in the script, for example "Foo:Bar".
	 * The solver splits this string on ":" to find the bindings to remove.
	 */
	String resolutionContext = "";

	/**
	 * Create the problem whose Beehive element is the element from the node to
	 * be checked.
	 * 
	 * @param scriptNode
	 *            I - the element from the pipeline file representing the box in
	 *            the graphical view of the pipeline
	 * @param severity
	 *            I - the severity at which this check has been configured to
	 *            run.
	 */
	public CartridgePipelineScriptNodeBindingProblem(CartridgePipelineNode scriptNode, int severity,
			String errorMessage, Map<String, BeehiveElement> keyBindingMap)
	{
		super(scriptNode, severity);
		this.message = errorMessage;
		this.init(keyBindingMap);
	}

	private void init(Map<String, BeehiveElement> keyBindingMap)
	{
		StringBuilder sb = new StringBuilder();
		// Joins the keys with ":" between entries and none at the end, so keys A and B give "A:B".
		// An empty map gives "". Every value must be a key binding, or the cast throws.
		Iterator<?> keyBindingIt = keyBindingMap.values().iterator();
		while (keyBindingIt.hasNext())
		{
			CartridgePipelineNodeKeyBinding kbe = (CartridgePipelineNodeKeyBinding) keyBindingIt.next();
			sb.append(kbe.getKey());
			if (keyBindingIt.hasNext())
				sb.append(":");
		}
		this.resolutionContext = sb.toString();
	}

	/**
	 * Return the names of any resolution actors to be run when attempting to
	 * fix this problem.
	 * 
	 * @return Class[], the actors
	 */
	public Class<?>[] getProblemResolutionActors()
	{
		// This solver is the only fix offered; it reads getProblemResolutionContext.
		return new Class[]
				{ CartridgePipelineScriptNodeBindingProblemSolver.class };
	}

	/**
	 * Give a handler an indication about the context of the problem. The
	 * context will be handed to the problem solvers specified in the return
	 * value of the method getProblemSolutionActors so that they can handle the
	 * context accordingly.
	 * 
	 * @return String specifying the context for solving the problem.
	 */
	public String getProblemResolutionContext()
	{
		return this.resolutionContext;
	}

}
