package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryAccessSet;
import com.dralelor.studio.core.dictionary.IDictionaryProvider;
import com.dralelor.studio.core.dictionary.SystemAccesses;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.dataflow.IDictionaryAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Node Dictionary accesses availability provider. This object is able to compute explicitly
 * dictionary access that are made available to a pipeline node based on its upstream context.
 * 
 * 
 */
public class PipelineNodeDictionaryProvider implements IDictionaryProvider {

    /**
     * Each call starts a fresh memo map, so nothing is shared between calls. The result is added
     * in mode 2, the strong mode; merges elsewhere use 1 for weak.
     */
    @Override
    public void computeDictionaryAccesses(BeehiveElement element, DictionaryAccessSet dictionaryAccessSet, IProgressMonitor monitor)
                    throws CoreException {
        Map map = new HashMap();
        if (element instanceof CartridgePipelineTransition) {
            CartridgePipelineTransition transition = (CartridgePipelineTransition) element;
            dictionaryAccessSet.add(getDictionaryAccesses(dictionaryAccessSet, transition, null, map, monitor),
                            2);
        }
        else if (element instanceof CartridgePipelineNode) {
            CartridgePipelineNode node = (CartridgePipelineNode) element;
            dictionaryAccessSet.add(getDictionaryAccesses(dictionaryAccessSet, node, null, map, monitor),
                            2);
        }
        else if (element instanceof CartridgePipeline) {
            CartridgePipeline pipeline = (CartridgePipeline) element;
            dictionaryAccessSet.add(getDictionaryAccesses(dictionaryAccessSet, pipeline, null, map, monitor),
                            2);
        }
    }

    /**
     * Accesses available at the pipeline's interaction nodes, or at its end nodes when it has no
     * interaction nodes. The first result is strong and the others are merged weak. Returns null
     * when neither kind of node exists.
     */
    protected DictionaryAccessSet getDictionaryAccesses(DictionaryAccessSet dictionaryAccessSet, CartridgePipeline pipeline, Set subflow,
                    Map map, IProgressMonitor monitor) throws CoreException {
        DictionaryAccessSet result = null;
        // look for interaction nodes
        BeehiveElement[] interactionNodes = pipeline
                        .getTypedAndCompatibleChildren(CartridgePipelineInteractionNode.class);
        // no interaction, look for end nodes
        if (interactionNodes.length == 0) {
            interactionNodes = pipeline.getTypedAndCompatibleChildren(CartridgePipelineEndNode.class);
        }
        if (interactionNodes.length > 0) {
            result = dictionaryAccessSet.newSet(getDictionaryAccesses(dictionaryAccessSet,
                            (CartridgePipelineNode) interactionNodes[0], null, map, monitor));
            if (1 < interactionNodes.length) {
                // many interaction nodes, merge
                for (int index = 1; index < interactionNodes.length; index++) {
                    result.add(getDictionaryAccesses(dictionaryAccessSet,
                                    (CartridgePipelineNode) interactionNodes[index], null, map, monitor),
                                    1);
                }
            }
        }
        return result;
    }

    protected DictionaryAccessSet getDictionaryAccesses(DictionaryAccessSet dictionaryAccessSet, CartridgePipelineNode node, Set subflow, Map map,
                    IProgressMonitor monitor) throws CoreException {
        // subflow limits the walk to nodes within a called pipeline's flow, and null means no
        // limit. Nodes outside it contribute null.
        if (node == null || subflow != null && !subflow.contains(node)) {
            return null;
        }
        if (!map.containsKey(node)) {
            // memoization
            DictionaryAccessSet result = null;
            // A null placeholder is stored before recursing, so a cycle back to this node returns
            // null instead of recursing forever.
            map.put(node, result);
            // incoming nodes as transitions
            BeehiveElement[] in = node.getInTransitions();
            if (1 == in.length) {
                // no merge required, return the only subresult
                result = getDictionaryAccesses(dictionaryAccessSet, (CartridgePipelineTransition) in[0], subflow, map, monitor);
            }
            else if (1 < in.length) {
                // at least two branches: merge branches rootset
                result = dictionaryAccessSet.newSet(getDictionaryAccesses(dictionaryAccessSet, (CartridgePipelineTransition) in[0], subflow, map,
                                monitor));
                for (int index = 1; index < in.length; index++) {
                    DictionaryAccessSet branchResult = getDictionaryAccesses(dictionaryAccessSet, (CartridgePipelineTransition) in[index], subflow, map,
                                    monitor);
                    if (null == branchResult) {
                        // avoid null pointers
                        branchResult = dictionaryAccessSet.newSet();
                    }
                    // merge branch results as weak: only those that are common to all branches are strong
                    result.add(branchResult, 1);
                }
            }
            // At a start node the incoming result is discarded and replaced by the system accesses
            // only.
            if (node instanceof CartridgePipelineStartNode) {
                // modify result with system accesses
                result = dictionaryAccessSet.newSet();
                SystemAccesses.addSystemAccesses(result);
            }
            // memoization
            map.put(node, result);
            return result;
        }
        // During this node's own computation, this returns the null placeholder.
        return (DictionaryAccessSet) map.get(node);
    }

    protected DictionaryAccessSet getDictionaryAccesses(DictionaryAccessSet dictionaryAccessSet, CartridgePipelineTransition transition, Set subflow,
                    Map map, IProgressMonitor monitor) throws CoreException {
        // The map memoizes nodes and transitions alike. A transition reached again during its own
        // computation returns its null placeholder.
        if (transition == null || map.containsKey(transition)) {
            return (DictionaryAccessSet) map.get(transition);
        }
        // memoization
        DictionaryAccessSet result = null;
        map.put(transition, result);
        // Entering a loop node through its "loop" connector pushes the first "do" access. The loop
        // node must return at least one such access. The push is undone when flow leaves through
        // "do".
        if ("loop".equals(transition.getToConnectorName())
                        && transition.getToNode() instanceof CartridgePipelineLoopNode) {
            // push loop context onto the dictionary access stack
            dictionaryAccessSet.pushLoop(((CartridgePipelineLoopNode) transition.getToNode()).getDictionaryAccesses("do")[0]);
        }
        // compute incoming subflow
        CartridgePipelineNode node = transition.getFromNode();
        // Upstream accesses come first. The node's own accesses for this connector are added on
        // top of them.
        result = getDictionaryAccesses(dictionaryAccessSet, node, subflow, map, monitor);
        if (result != null) {
            result = dictionaryAccessSet.newSet(result);
        }

        if (node instanceof IDictionaryAccessor) {
            // Cancellation is checked only at accessor nodes and throws
            // OperationCanceledException.
            checkMonitor(monitor);
            // get accesses based on context data (i.e. connector)
            DictionaryAccess[] accesses = ((IDictionaryAccessor) node).getDictionaryAccesses(transition.getFromConnectorName());
            if (null != accesses) {
                // Leaving a loop through "do" adds no accesses. It pops the loop access pushed
                // when the flow entered the loop.
                if(node instanceof CartridgePipelineLoopNode && "do".equals(transition.getFromConnectorName()))
                {
                    // out-flow from the do-loop node: remove the previously added do access
                    dictionaryAccessSet.popLoopAccess();
                } else {
                    // result can be null here, for example when upstream hit a cycle placeholder.
                    if (result == null) {
                        result = dictionaryAccessSet.newSet();
                    }
                    result.add(accesses);
                }
            }
        }

        if (node instanceof CartridgePipelineCallNode) {
            CartridgePipelineStartNode startNode = ((CartridgePipelineCallNode) node).getCallToStartNode();
            if (startNode != null) {
                // compute the end nodes result (return values) and the actual subflow for the referenced node
                // multiple end nodes result can be merged
                // * immediatly if connector name is not set (the name of the first matching connector is returned)
                // * immediatly if connector name is next
                // * if there is a name connector, at least of weak result is generated
                Set reachableEndNodes = startNode.getReachableEndNodes();
                // Matching rule: a connector that is null or "next" matches end nodes named "" or
                // "next"; any other connector needs an exact name. Example: connector "error"
                // matches only end node "error". End node names must be non-null.
                if (!reachableEndNodes.isEmpty()) {
                    // Some end nodes reachable, get pipeline end nodes and matching result
                    List endNodeResults = new ArrayList();
                    for (Iterator endNodeIt = reachableEndNodes.iterator(); endNodeIt.hasNext();) {
                        CartridgePipelineEndNode endNode = (CartridgePipelineEndNode) endNodeIt.next();
                        boolean match = false;
                        String outName = transition.getFromConnectorName();
                        String branchName = endNode.getEndNodeName();
                        if(outName == null || "next".equals(outName) ) {
                            // node name empty or next, only "" and next match
                            if(branchName.length() == 0 || "next".equals(branchName)) {
                                match = true;
                            }
                        }
                        else {
                            if(branchName.equals(outName)) {
                                match = true;
                            }
                        }
                        if(match) {
                            // retains only flow that reach this particular end node
                            Set reachableFlow = startNode.getReachableNodes();
                            reachableFlow.retainAll(endNode.getReachableInNodes());
                            reachableFlow.add(endNode);
                            if (!reachableFlow.isEmpty()) {
                                // subprocess returns or can end return something
                                endNodeResults.add(getDictionaryAccesses(dictionaryAccessSet, endNode, reachableFlow, map, monitor));
                            }
                        }
                    }
                    // End nodes results contains all matching pipeline end nodes branch results
                    // merge with strong mode if 1 item, weak for the further items
                    if (result == null) {
                        // Once any end node is reachable the result is never null, even when no
                        // end node matched.
                        result = dictionaryAccessSet.newSet();
                    }
                    if (1 == endNodeResults.size()) {
                        // add the unique item in strong mode
                        result.add((DictionaryAccessSet) endNodeResults.get(0),
                                        2);
                    }
                    else if (1 < endNodeResults.size()) {
                        // add the first in strong mode, the other in weak
                        result.add((DictionaryAccessSet) endNodeResults.get(0),
                                        2);
                        for (int index = 1; index < endNodeResults.size(); index++) {
                            result.add((DictionaryAccessSet) endNodeResults.get(index),
                                            1);
                        }
                    }
                }
            }
        }
        // memoization
        map.put(transition, result);
        return result;
    }

    private void checkMonitor(IProgressMonitor monitor) {
        if (monitor != null && monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }
}
