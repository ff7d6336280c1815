/*
 * Reports a problem for a node that owns a pipeline reference when it has neither a dynamic nor a
 * static reference, or when its static reference does not resolve to a start node. checkElement
 * returns early if the problem is ignored or the element owns no reference. It then derives a
 * missing flag from both reference strings, and asks the pipeline registry through
 * getReferencedStartNode only when no dynamic reference is set. A non-empty dynamic reference is
 * accepted as it stands, with no lookup.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.IPipelineRefOwner;

/**
 * Pipeline node checker for missing or invalid pipeline node references.
 */
public class CartridgePipelinePipelelineRefNodeChecker extends
		PipelineNodeChecker
{
	/**
	 * Serves both as the key for ignore and severity lookups and as the only entry of the
	 * descriptions list.
	 */
	private static final String			PROBLEM_PIPELINE_REFERENCE	= "Missing or invalid pipeline reference:";

	private static final String[]	PROBLEM_DESCRIPTIONS		= { PROBLEM_PIPELINE_REFERENCE };

	/**
	 * Instantiates a new cartridge pipeline ref node checker.
	 */
	public CartridgePipelinePipelelineRefNodeChecker()
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.core.common.checksupport.IBeehiveElementChecker#checkElement
	 * (com.dralelor.studio.core.common.BeehiveElement,
	 * com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext)
	 */
	@Override
	public void checkElement(BeehiveElement beehiveElement,
			BeehiveElementCheckContext checkContext) throws BeehiveCoreException
	{
		// Honors the configured setting to suppress this problem before any other work is done.
		if (ignoreProblem(PROBLEM_PIPELINE_REFERENCE))
		{
			return;
		}
		if (!(beehiveElement instanceof IPipelineRefOwner))
		{
			return;
		}
		IPipelineRefOwner pipelineRefOwner = (IPipelineRefOwner) beehiveElement;

		// Operator precedence groups this as (dynamic non-empty) || (static non-empty), so the
		// flag is true only when both are null or empty; e.g. dynamic "" with static "Foo-Start"
		// gives false.
		boolean missingPid =
				pipelineRefOwner.getDynamicPipelineRef() != null
						&& pipelineRefOwner.getDynamicPipelineRef().length() != 0
						|| pipelineRefOwner.getPipelineRef() != null
						&& pipelineRefOwner.getPipelineRef().length() != 0 ? false : true;

		if (!missingPid
				&& (pipelineRefOwner.getDynamicPipelineRef() == null || pipelineRefOwner
						.getDynamicPipelineRef().length() == 0))
		{

			// Reached only for a static-only reference, since a set dynamic reference skips
			// resolution; a null start node turns the reference into a problem.
			CartridgePipelineStartNode referencedPipelineStartNode = getReferencedStartNode(pipelineRefOwner);
			missingPid = referencedPipelineStartNode == null;
		}
		// dynamic pipeline references are not resolved
		if (!missingPid
				&& pipelineRefOwner.getDynamicPipelineRef() != null
				&& pipelineRefOwner.getDynamicPipelineRef().length() != 0)
		{

		}

		if (missingPid)
		{
			// At most one problem per node; its message depends on whether a static reference
			// string is present.
			checkContext.reportProblem(new CartridgePipelineRefPipelineNodeProblem(
					pipelineRefOwner, getBeehiveProblemSeverity(PROBLEM_PIPELINE_REFERENCE)));
		}

	}

	/**
	 * Gets the referenced start node
	 * Overwrite to get a different referenced start node implementation
	 *  
	 * @param pipelineRefOwner owner object
	 * @return the referenced start node
	 */
	protected CartridgePipelineStartNode getReferencedStartNode(IPipelineRefOwner pipelineRefOwner)
	{
		// Assumes the owner is also a pipeline node, because the registry is reached through its
		// pipeline; the cast fails for any other owner. Subclasses may override this to resolve
		// the start node differently.
		CartridgePipelineRegistry pipelineRegistry =
				(CartridgePipelineRegistry) ((CartridgePipelineNode) pipelineRefOwner)
						.getPipeline().getRegistry();
		CartridgePipelineStartNode referencedPipelineStartNode =
				pipelineRegistry.getCartridgePipelineStartNodeByPipelineRef(pipelineRefOwner
						.getPipelineRef());
		return referencedPipelineStartNode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.checksupport.IBeehiveElementChecker#getProblemDescriptions()
	 */
	public String[] getProblemDescriptions()
	{
		return PROBLEM_DESCRIPTIONS;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.checksupport.IBeehiveElementChecker#getDefaultSeverity(java.lang.String)
	 */
	public String getDefaultSeverity(String problemDescription)
	{
		// Only the reference problem defaults to "error"; any other description gets "warning".
		if (PROBLEM_PIPELINE_REFERENCE.equals(problemDescription))
		{
			return "error";
		}
		return "warning";
	}
}
