/*
 * Compares a pipeline's element model with the data model from getDPipeline and repairs membership
 * mismatches. checkModelIntegrity walks the nodes and then the transitions, logging size
 * differences, elements whose data object is missing from the data lists, empty or duplicate ids,
 * and transitions whose end ids match no node. Only the missing-data cases count as errors, and on
 * an error both data lists are rebuilt from the element model through ensureNodeIntegrity and
 * ensureTransitionIntegrity.
 */
package com.dralelor.studio.vpm.editor;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.vpm.VPMPlugin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PipelineModelChecker
{
	/**
	 * Returns true when every element's data object is in the data lists, and also for a null
	 * pipeline. Size mismatches and id problems are only logged and do not affect the result.
	 */
	public static boolean checkModelIntegrity(CartridgePipeline pipeline)
	{
		boolean error = false;

		if( pipeline != null )
		{
			error = false;

			BeehiveElement[] nodes = pipeline.getNodes();
			// Node ids seen so far; duplicates are found against it, and afterwards the
			// transitions' from and to ids are checked against it.
			Set ids = new HashSet();

			if( nodes.length != pipeline.getDPipeline().getNodesCount() )
			{
				VPMPlugin.log("NODE INTEGRITY PROBLEM (size): " + Arrays.asList(nodes) + "->" + pipeline.getDPipeline().nodes);
			}

			for( int i = 0; i < nodes.length; ++i )
			{
				// The cast expects getNodes to return only CartridgePipelineNode instances; any
				// other element throws ClassCastException.
				CartridgePipelineNode node = (CartridgePipelineNode)nodes[i];
				if( !pipeline.getDPipeline().nodes.contains(node.getDNode()) )
				{
					error = true;
					VPMPlugin.log("NODE INTEGRITY PROBLEM: " + node);
				}

				// log if some of the nodes has an illegal id
				String id = node.getDNode().getId();
				if( id == null || id.length() == 0 )
				{
					VPMPlugin.log("NODE INTEGRITY PROBLEM: Illegal node id in " + node);
				}
				else
				{
					if( ids.contains(id) )
					{
						VPMPlugin.log("NODE INTEGRITY PROBLEM: Illegal node id in " + node + ": id already exists");
					}
					else
					{
						ids.add(id);
					}
				}
			}

			BeehiveElement[] transitions = pipeline.getTransitions();
			Set tids = new HashSet();

			if( transitions.length != pipeline.getDPipeline().getTransitionsCount() )
			{
				VPMPlugin.log("TRANSITION INTEGRITY PROBLEM (size): " + Arrays.asList(transitions) + "->"
					+ pipeline.getDPipeline().transitions);
			}

			for( int i = 0; i < transitions.length; ++i )
			{
				CartridgePipelineTransition tr = (CartridgePipelineTransition)transitions[i];
				if( !pipeline.getDPipeline().transitions.contains(tr.getDTransition()) )
				{
					error = true;
					VPMPlugin.log("TRANSITION INTEGRITY PROBLEM: " + tr);
				}

				// log if some of the transitions has an illegal id
				String from = tr.getDTransition().getFromId();
				if( from == null || from.length() == 0 )
				{
					VPMPlugin.log("TRANSITION INTEGRITY PROBLEM: Illegal from id in " + tr);
				}
				else if( !ids.contains(from) )
				{
					VPMPlugin.log("TRANSITION INTEGRITY PROBLEM: Illegal from id in " + tr
						+ " node does not exist.");
				}

				String to = tr.getDTransition().getToId();
				if( to == null || to.length() == 0 )
				{
					VPMPlugin.log("TRANSITION INTEGRITY PROBLEM: Illegal to id in " + tr);
				}
				else if( !ids.contains(to) )
				{
					VPMPlugin.log("TRANSITION INTEGRITY PROBLEM: Illegal to id in " + tr
						+ " node does not exist.");
				}

				String id = tr.getDTransition().getId();
				if( id == null || id.length() == 0 )
				{
					VPMPlugin.log("TRANSITION INTEGRITY PROBLEM: Illegal id in " + tr);
				}
				else
				{
					if( tids.contains(id) )
					{
						VPMPlugin.log("NODE node  PROBLEM: Illegal id in " + tr
							+ ": id already exists");
					}
					else
					{
						tids.add(id);
					}
				}
			}

			// Repair runs after both passes, so every problem is logged before the data lists are
			// rewritten; this call still returns false.
			if( error )
			{
				ensureNodeIntegrity(pipeline);
				ensureTransitionIntegrity(pipeline);
			}
		}

		return !error;
	}

	/**
	 * Clears the data node list and refills it from the element model in its order, making the
	 * element model decide the content; a null pipeline is ignored.
	 */
	public static void ensureNodeIntegrity(CartridgePipeline pipeline)
	{
		if( pipeline != null )
		{
			pipeline.getDPipeline().nodes.clear();

			BeehiveElement[] nodes = pipeline.getNodes();
			for( int i = 0; i < nodes.length; ++i )
			{
				CartridgePipelineNode node = (CartridgePipelineNode)nodes[i];
				pipeline.getDPipeline().addToNodes(node.getDNode());
			}
		}
	}

	/**
	 * Same rebuild for transitions; without a null check it relies on callers passing a non-null
	 * pipeline, as checkModelIntegrity does.
	 */
	private static void ensureTransitionIntegrity(CartridgePipeline pipeline)
	{
		pipeline.getDPipeline().transitions.clear();

		BeehiveElement[] nodes = pipeline.getTransitions();
		for( int i = 0; i < nodes.length; ++i )
		{
			CartridgePipelineTransition tr = (CartridgePipelineTransition)nodes[i];
			pipeline.getDPipeline().addToTransitions(tr.getDTransition());
		}
	}
}
