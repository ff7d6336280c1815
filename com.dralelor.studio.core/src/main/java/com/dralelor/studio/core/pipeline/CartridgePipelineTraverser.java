package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJumpNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.IPipelineRefOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class is used to determine (partial or complete) paths (of nodes) within...
 * <ul>
 *  <li>a <code>CartridgesPipeline</code> and</li>
 *  <li>any <code>CartridgesPipeline(s)</code> that are referenced via that pipeline (called, or jumped to)</li>
 * </ul> 
 */
public class CartridgePipelineTraverser
{
	/** navigate referenced pipelines that are jumped to */
	public static final int FOLLOW_JUMP = 1 << 0;
	/** navigate referenced pipelines that are called */
	public static final int FOLLOW_CALL = 1 << 1;
	/** do not navigate referenced pipelines that are jumped to */
	public static final int DO_NOT_FOLLOW_JUMP = 6;
	public static final int DO_NOT_FOLLOW_CALL = 5;
	/** 
	 * When called into; ignore any <code>EndNodes</code> within called pipelines. Will only make sense 
	 * (will only have an effect) if set together with {@link #FOLLOW_CALL}! 
	 */
	public static final int IGNORE_ENDNODES_IN_SUB_PIPELINES = 1 << 2;
	
	private CartridgePipeline pipeline;
	
	/**
	 * Constructor.
	 * @param pipeline the <code>CartridgePipeline</code> for which the traverser gets created 
	 */
	public CartridgePipelineTraverser(final CartridgePipeline pipeline)
	{
		// Kept only to be handed back by getPipeline; the traversal methods reach sub-pipelines
		// through each node's own pipeline, never through this field.
		this.pipeline = pipeline;
	}

	/**
	 * Get all <code>CartridgesPipelineNodes</code> that are reachable from node <code>startNode</code>
	 * @param startNode the <code>CartridgesPipelineNode</code> from which we start the traversal 
	 * @param followFlags flags to determine, if and how linked pipelines (call/jump-to) get traversed 
	 * @return set of all <code>CartridgesPipelineNodes</code> that can be reached 
	 */
	public Set getReachableNodes(final CartridgePipelineNode startNode, final int followFlags)
	{
		// The cast selects the Set overload; a null class set means nodes of every type are
		// collected.
		return this.getReachableNodes(startNode, (Set)null, followFlags);
	}
	
	/**
	 * Get all <code>CartridgesPipelineNodes</code> of specific type <code>clazz</code> that are reachable 
	 * from node <code>startNode</code> 
	 * @param startNode the <code>CartridgesPipelineNode</code> from which we start the traversal 
	 * @param clazz the class that all nodes need to be of 	 
	 * @param followFlags flags to determine, if and how linked pipelines (call/jump-to) get traversed 
	 * @return set of all <code>CartridgesPipelineNodes</code> (of type <code>clazz</code>) 
	 * that can be reached  
	 */
	public Set getReachableNodes(final CartridgePipelineNode startNode, final Class clazz, final int followFlags)
	{
		// A null clazz leaves the set null, which further down means no type restriction rather
		// than matching nothing.
		Set classes = null;
		if (clazz != null) {
			classes = new HashSet(1);
			classes.add(clazz);
		}
		return this.getReachableNodes(startNode, classes, followFlags);
	}
	
	/**
	 * Get all <code>CartridgesPipelineNodes</code> of specific types <code>clazzes</code> that are reachable 
	 * from node <code>startNode</code>
	 * @param startNode the <code>CartridgesPipelineNode</code> from which we start the traversal 
	 * @param clazzes a set of classes for that nodes need to be of 
	 * @param followFlags flags to determine, if and how linked pipelines (call/jump-to) get traversed 
	 * @return set of all <code>CartridgesPipelineNodes</code> (of one of the <code>types</code>) 
	 * that can be reached  
	 */
	public Set getReachableNodes(final CartridgePipelineNode startNode, final Set clazzes, final int followFlags) {
		return this.getReachableNodes(startNode, null, clazzes, followFlags);
	}

	/**
	 * Traverse the structure from a given <code>startNode</code> following the outgoing transitions
	 * to collect reachable nodes. 
	 * @param startNode					the <code>CartridgesPipelineNode</code> at which the traversal starts
	 * @param startTransition			a <code>CartridgesPipelineTransition</code> that is not followed
	 * 									during the traversal; can be <code>null</code> to follow all transitions
	 * @param clazzes					a set of classes (or <code>null</code> for no restriction)
	 * 									 for that nodes need to be of  
	 * @param followFlags 				flags to determine, if and how linked pipelines (call/jump-to) get traversed 
	 * @return the nodes that have been reachable from <code>startNode</code> according to <code>followFlags</code>
	 * Note: if <code>startNode</code> is null, then no traversal will happen
	 * and the result be an empty (but not null) set  
	 */
	public Set getReachableNodes(final CartridgePipelineNode startNode, 
			final CartridgePipelineTransition startTransition,
			final Set clazzes, 
			final int followFlags)
	{
		if (startNode != null) {
			// Each public call gets a fresh visited set, so separate queries never see each
			// other's marks.
			return this.getReachableNodes(new HashSet(), startNode, startTransition, clazzes, followFlags);
		}
		return Collections.EMPTY_SET;
	}

	/**
	 * Recursively traverse the structure from a given <code>startNode</code>
	 * following the outgoing transitions to collect reachable nodes. 
	 * @param alreadyVisited	set of <code>CartridgesPipelineNodes</code> already visited
	 * @param startNode			the <code>CartridgesPipelineNode</code> at which the traversal starts
	 * @param startTransition	a <code>CartridgesPipelineTransition</code> that is not followed
	 * 							during the traversal; can be <code>null</code> to follow all transitions
	 * @param clazzes			a set of classes (or <code>null</code> for no restriction)
	 * 							for that nodes need to be of 
	 * @param followFlags 		flags to determine, if and how linked pipelines (call/jump-to) get traversed 
	 * @return the nodes that have been reachable from <code>startNode</code> according to <code>followFlags</code>
	 * Note: if <code>startNode</code> is null, then no traversal will happen
	 * and the result will be an empty (but not null) set  
	 */
	private Set getReachableNodes(final Set alreadyVisited, 
			final CartridgePipelineNode startNode, 
			final CartridgePipelineTransition startTransition,
			final Set clazzes, 
			final int followFlags)
	{
		if (startNode == null) {
			return Collections.EMPTY_SET;
		}
		
		final Set nodes = new HashSet();
		Set searchedClazzes = clazzes;
		// Null becomes an empty set, and an empty set means no restriction, so passing an empty
		// set also collects every node.
		if (clazzes == null) {
			searchedClazzes = Collections.EMPTY_SET;			
		}
		
		List allOutNodesForElement;
		
		// Only the transition identical to startTransition is skipped. Because it is passed down
		// the recursion unchanged, it stays excluded even if its source node is reached again
		// through a cycle. A node reached by two transitions is listed twice, and the visited
		// check below drops the repeat.
		if (startTransition != null) {
			final BeehiveElement[] allElements = startNode.getOutTransitions();
			if (allElements.length != 0) { // make sure at least one element exists in transition list
				allOutNodesForElement = new ArrayList(allElements.length);
				for (int i = 0; i < allElements.length; i++) {
					final CartridgePipelineTransition t = (CartridgePipelineTransition)allElements[i];
					if (startTransition != t) {
						allOutNodesForElement.add(t.getToNode());
					}
				}
			}
			else {
				allOutNodesForElement = Collections.EMPTY_LIST;
			}
		}
		else {
			// Without an excluded transition, all out nodes are taken directly.
			allOutNodesForElement = BeehiveElement.toList(startNode.getOutNodes());
		}
		
		for (int i = 0; i < allOutNodesForElement.size(); i++) {
			CartridgePipelineNode outNode = (CartridgePipelineNode)allOutNodesForElement.get(i);
			
			// The visited set is shared by the whole recursion, sub-pipelines included, so every
			// node is expanded at most once and cycles end. A node is marked before the type
			// filter runs, so nodes of other types are still traversed through.
			if (!alreadyVisited.contains(outNode)) {
				alreadyVisited.add(outNode);
				
				// Matching uses the exact runtime class; subclasses of a listed class are not
				// collected.
				if (!searchedClazzes.isEmpty()) {
					// should we restrict to specific classes?
					if (searchedClazzes.contains(outNode.getClass())) { 
						nodes.add(outNode);
					}
				}
				else {
					nodes.add(outNode);
				}

				// is node a 'call' or 'jump' node and should we follow calls of jumps?
				if (outNode instanceof IPipelineRefOwner) {
					final String pipelineRef = ((IPipelineRefOwner)outNode).getPipelineRef();
					// Flags are bits: FOLLOW_JUMP | FOLLOW_CALL follows both. A node
					// is followed only if it has a pipeline reference and the bit for its own kind
					// is set.
					if (pipelineRef != null && ((((followFlags & FOLLOW_JUMP) != 0 && outNode instanceof CartridgePipelineJumpNode)) || 
								((followFlags & FOLLOW_CALL) != 0 && outNode instanceof CartridgePipelineCallNode))) 
					{
						final CartridgePipelineStartNode targetNode = outNode.getPipeline().
							getCartridgePipelineRegistry().
								getCartridgePipelineStartNodeByPipelineRef(pipelineRef);
						// An unresolved reference is skipped, and the node's own successors are
						// still traversed below. A resolved start node is collected itself and
						// then expanded with the same visited set and flags, so nested calls and
						// jumps are followed in turn.
						if (targetNode != null) {
							if (!searchedClazzes.isEmpty()) {
								// should we restrict to specific classes?
								if (searchedClazzes.contains(targetNode.getClass())) { 
									nodes.add(targetNode);
								}
							}
							else {
								nodes.add(targetNode);
							}

							// traverse the referenced sub-pipeline
							final Set outNodesForRefNode = targetNode.
								getPipeline().
									getPipelineTool().
										getReachableNodes(alreadyVisited, targetNode, startTransition, searchedClazzes, followFlags);
							
							// are we dealing with a call?
							if (outNode instanceof CartridgePipelineCallNode) {
								// we come in from the top, so have to remove endnodes of sub-pipeline
								if ((followFlags & IGNORE_ENDNODES_IN_SUB_PIPELINES) != 0) {
									// End nodes are dropped only from this call's sub-result. They
									// remain in the visited set, so another path does not report
									// them later either. Jump targets keep their end nodes.
									final Iterator iterator = outNodesForRefNode.iterator();
									while (iterator.hasNext()) {
										if (iterator.next() instanceof CartridgePipelineEndNode) {
											iterator.remove();
										}
									}
								}
							}
							nodes.addAll(outNodesForRefNode);
						}
					}
				}
				
				// After a call or jump has been followed, traversal also continues along the
				// node's own out transitions in the current pipeline.
				nodes.addAll(this.getReachableNodes(alreadyVisited, outNode, startTransition, searchedClazzes, followFlags));
			}
		}

		// The start node itself is included only if one of its successors leads back to it.
		return nodes;
	}

	/**
	 * Collect all nodes that have a transition path to <code>toNode</code>
	 * @param toNode			the <code>CartridgesPipelineNode</code> to navigate 'up' to from
	 * @param fromNodeType		from node type or <code>null</code> if all types should be matched
	 * @param followCallEnds	if set, call nodes are searched again for each end node they lead to
	 * @return the nodes that have a transition path to <code>toNode</code>
	 */
	public Set getReachableFromNodes(final CartridgePipelineNode toNode, final Class fromNodeType, final boolean followCallEnds) {
		if (toNode != null) {
			// toNode is not marked as visited beforehand, so it is reported when it lies on a
			// cycle.
			return this.getReachableFromNodes(new HashSet(), toNode, null, fromNodeType, followCallEnds);
		}
		return Collections.EMPTY_SET;
	}

	/**
	 * Collect all nodes that have a transition path to <code>toTransition</code>
	 * @param toTransition		the <code>CartridgesPipelineTransition</code> to navigate 'up' to from
	 * @param fromNodeType		from node type or <code>null</code> if all types should be matched
	 * @param followCallEnds	if set, call nodes are searched again for each end node they lead to
	 * @return the nodes that have a transition path to <code>toTransition</code>
	 */
	public Set getReachableFromNodes(final CartridgePipelineTransition toTransition, final Class fromNodeType, final boolean followCallEnds) {
		if (toTransition != null) {
			return this.getReachableFromNodes(new HashSet(), null, toTransition, fromNodeType, followCallEnds);
		}
		return Collections.EMPTY_SET;
	}

	/**
	 * Collect all 'from-nodes'
	 * @param alreadyVisited	list of nodes already visited (i.e. do not travers again)
	 * @param toNode			node to which to navigate
	 * @param toTransition		transition to which to navigate
	 * @param fromNodeType		node type to match 'from-nodes' with or <code>null</code> (then all are selected)
	 * @param followCallEnds	if set, call nodes are searched again for each end node they lead to
	 * @return set of reachable 'from-nodes'
	 */
	private Set getReachableFromNodes(final Set alreadyVisited, 
			final CartridgePipelineNode toNode, 
			final CartridgePipelineTransition toTransition,
			final Class fromNodeType, 
			final boolean followCallEnds) 
	{
        final Set nodes = new HashSet();
        BeehiveElement[] inNodeTransitions = null;
        if (toTransition != null) {
    		inNodeTransitions = new BeehiveElement[]{ toTransition };
    		// Only this one transition is followed from the target, not the other in-transitions
    		// of its to-node. The to-node is marked visited so that a cycle back to it does not
    		// report it.
    		alreadyVisited.add(toTransition.getToNode());
        }
        else if (toNode != null) {
        	inNodeTransitions = toNode.getInTransitions();
        }
        if (inNodeTransitions != null) {
        	for (int i = 0; i < inNodeTransitions.length; i++) {
        		final CartridgePipelineTransition inTransition = (CartridgePipelineTransition)inNodeTransitions[i];
        		final CartridgePipelineNode inNode = inTransition.getFromNode();

        		// Transitions without a source node are skipped.
        		if (inNode == null || alreadyVisited.contains(inNode)) {
        			continue;
        		}
        		
        		alreadyVisited.add(inNode);
        		
        		// match filter criteria
        		if (fromNodeType != null) {
        			// Exact class comparison; subclasses of fromNodeType do not match.
        			if (fromNodeType == inNode.getClass()) {
        				nodes.add(inNode);
        			}
        		}
        		else {
        			nodes.add(inNode);	
        		}
        		
                // if it is a call-node, search backwards from each of its end nodes
        		// using the traverser of each end node's pipeline
				if (followCallEnds && inNode instanceof CartridgePipelineCallNode) {
                    final CartridgePipelineCallNode inCallNode = (CartridgePipelineCallNode)inNode;
                    // End nodes are looked up by the source anchor name of the transition that
                    // leaves the call node.
                    final Set endNodes = inCallNode.getEndNodes(inTransition.getSourceAnchorName());
                    for (final Iterator it = endNodes.iterator(); it.hasNext();) {
                        final CartridgePipelineNode endNode = (CartridgePipelineNode)it.next();
                        final CartridgePipeline pipeline1 = endNode.getPipeline();
                        // The visited set is shared, so each pass adds only nodes not seen before;
                        // later end nodes add nothing the first pass already found.
                        final Set outNodesForReferencedNode = pipeline1.
                            getPipelineTool().
                                getReachableFromNodes(alreadyVisited, endNode, null, fromNodeType, followCallEnds);
                        nodes.addAll(outNodesForReferencedNode);
                    }
                }

                // recurse into 'parent node'
				nodes.addAll(this.getReachableFromNodes(alreadyVisited, inNode, null, fromNodeType, followCallEnds));
        	}
        }
		return nodes;
	}
	
	/**
	 * Returns an ordered array of BeehiveElements containing the default path (using default transitions only) starting at <code>fromNode</code>.
	 * The result list contains all Nodes and Transitions that are found along the default path, in that order:
	 * <code>{fromNode, outDefaultTransition, fromNode.outDefaultTransition.toNode, fromNode.outDefaultTransition.toNode.outDefaultTransition, ...}</code>
	 * The traverser will stop if a node appears twice in the path.
	 *
	 * @param fromNode the Node from which to follow the default path
	 * @return an ordered array of BeehiveElements containing the default path
	 */
	public BeehiveElement[] getDefaultPath(final CartridgePipelineNode fromNode)
	{
		// The result alternates node, transition, node, and so on. A null fromNode gives an empty
		// array.
		final List list = new ArrayList();
		
		for(CartridgePipelineNode node = fromNode;  node != null;)
		{
			// The stop check uses List.contains, so it relies on equals and costs linear time per
			// step. For A→B→A the result is {A, A→B, B, B→A}, so in that case the path ends with a
			// transition rather than a node.
			if(list.contains(node))
				break;
			
			list.add(node);
			final CartridgePipelineTransition t = node.getOutDefaultTransition();
			
			if(t != null)
			{
				node = t.getToNode();
				list.add(t);
				continue;
			}
			else
				break;
		}
		return (BeehiveElement[])list.toArray(new BeehiveElement[0]);
	}

	/**
	 * Returns an ordered array of BeehiveElements containing the default path (using default transitions only) leading into <code>toNode</code>.
	 * This method works the same way as <code>getDefaultPath()</code>, except here the path is composed of "in-transitions" going into <code>toNode</code>. 
	 *
	 * @param toNode the Node into which the default path points
	 * @return an ordered array of BeehiveElements containing the default path
	 */
	public BeehiveElement[] getFromPath(final CartridgePipelineNode toNode)
	{
		// Same alternation, but it starts at toNode and walks backwards, so toNode comes first and
		// the earliest predecessor reached comes last.
		final List list = new ArrayList();
		
		for(CartridgePipelineNode node = toNode; node != null;)
		{
			if(list.contains(node))
				break;
			list.add(node);
			final CartridgePipelineTransition t = node.getInDefaultTransition();
			if(t != null)
			{
				node = t.getFromNode();
				list.add(t);
				continue;
			}
			else
				break;
		}
		return (BeehiveElement[])list.toArray(new BeehiveElement[0]);
	}

	public CartridgePipeline getPipeline()
	{
		return this.pipeline;
	}
}
