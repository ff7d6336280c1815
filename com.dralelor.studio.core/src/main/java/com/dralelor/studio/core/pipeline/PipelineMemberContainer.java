/*
 * Keeps a pipeline's children in separate node and transition arrays, plus name lookup maps, a
 * PipelineMap of nodes, and a per-node cache of incoming and outgoing transitions. addChild and
 * removeChild first pass the element to the superclass, then update the typed array, then refresh
 * or drop map entries through handlePipelineChild or removeFromMaps. Change events for pipeline
 * children re-run the same refresh, so lookups by name follow ID changes. Adding, changing or
 * removing a transition drops the cached descriptions of both its end nodes, so their transition
 * lists are rebuilt on the next query.
 */
package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementChildrenContainer;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineChild;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import java.util.HashMap;
import java.util.Map;

class PipelineMemberContainer extends BeehiveElementChildrenContainer {
	private static final String TRACE_ID_CONTAINER = "PipelineMemberContainer";

	/**
	 * Shared empty result for missing nodes and nodes without transitions; every caller gets the
	 * same array instance.
	 */
	static final CartridgePipelineTransition[] NO_TRANSITIONS = new CartridgePipelineTransition[0];

	/**
	 * Both arrays start as the EMPTY_CHILDREN sentinel, and an identity check against it detects
	 * the first add; each add or remove assigns a new array.
	 */
	BeehiveElement[] nodes;
	BeehiveElement[] transitions;

	/**
	 * childrenByName maps describable ID to child, and namesByChildren holds the reverse, so a
	 * child's previous ID can still be found and removed after the ID changes.
	 */
	private final Map childrenByName;
	private final Map namesByChildren;
	private final PipelineMap pipelineMap;
	/**
	 * Keyed by node ID; entries are created lazily by getInTransitions and getOutTransitions and
	 * dropped by removeFromMaps.
	 */
	private final Map nodeDescriptions;

	protected PipelineMemberContainer() {
		nodes = EMPTY_CHILDREN;
		transitions = EMPTY_CHILDREN;

		childrenByName = new HashMap();
		namesByChildren = new HashMap();
		pipelineMap = new PipelineMap();
		nodeDescriptions = new HashMap();
	}

	/**
	 * Old entries are removed first so a renamed child leaves no stale key: a child registered as
	 * "A" and now reporting "B" loses "A", then gains "B". A child whose exists() is false stays
	 * unregistered.
	 */
	private synchronized void handlePipelineChild(final CartridgePipelineChild child) {
		removeFromMaps(child);

		if (child.exists()) {
			namesByChildren.put(child, child.getDescribableID());
			childrenByName.put(child.getDescribableID(), child);

			if (child instanceof CartridgePipelineNode) {
				pipelineMap.handleNode((CartridgePipelineNode) child);
			}
		}
	}

	/**
	 * Clears only the lookup state; the nodes and transitions arrays keep their contents.
	 */
	void cleanUpMaps() {
		namesByChildren.clear();
		childrenByName.clear();
		nodeDescriptions.clear();
		pipelineMap.cleanUpMaps();
	}

	/**
	 * The old name comes from namesByChildren rather than the child, because the child's current
	 * ID may already differ. For a transition, both end nodes' cached descriptions are dropped so
	 * their in and out lists get rebuilt.
	 */
	private synchronized void removeFromMaps(final CartridgePipelineChild child) {
		String childName;
		childName = (String) namesByChildren.get(child);
		if (childName != null) {
			namesByChildren.remove(child);
			childrenByName.remove(childName);
		}

		if (child instanceof CartridgePipelineNode) {
			nodeDescriptions.remove(child.getDescribableID());
			pipelineMap.removeFromMaps((CartridgePipelineNode) child);
		} else if (child instanceof CartridgePipelineTransition) {
			nodeDescriptions.remove(((CartridgePipelineTransition) child).getFromNodeID());
			nodeDescriptions.remove(((CartridgePipelineTransition) child).getToNodeID());
		}
	}

	/**
	 * Nodes and transitions also go into their typed arrays; any other element type is kept only
	 * by the superclass.
	 */
	public void addChild(final BeehiveElement child) {
		if (BeehivePlugin.DEBUG_PIPELINE_MEMBER_CONTAINER) {
			BeehivePlugin.trace(TRACE_ID_CONTAINER, "adding: " + child);
		}
		super.addChild(child);

		if (child instanceof CartridgePipelineNode) {
			addNode((CartridgePipelineNode) child);
		} else if (child instanceof CartridgePipelineTransition) {
			addTransition((CartridgePipelineTransition) child);
		}
	}

	/**
	 * An element already present leaves the array unchanged, but its map entries are still
	 * refreshed.
	 */
	private void addNode(final CartridgePipelineNode node) {
		if (nodes == EMPTY_CHILDREN) {
			setNodes(new BeehiveElement[] { node });
		} else {
			if (!includesNode(node)) {
				setNodes(growAndAddToArray(nodes, node));
			}
		}

		handlePipelineChild(node);
	}

	private void setNodes(final BeehiveElement[] newNodes) {
		nodes = newNodes;
	}

	private void addTransition(final CartridgePipelineTransition transition) {
		if (transitions == EMPTY_CHILDREN) {
			setTransitions(new BeehiveElement[] { transition });
		} else {
			if (!includesTransition(transition)) {
				setTransitions(growAndAddToArray(transitions, transition));
			}
		}

		handlePipelineChild(transition);
	}

	private void setTransitions(final BeehiveElement[] newTransitions) {
		transitions = newTransitions;
	}

	/**
	 * Nodes and transitions are looked up in their own arrays; other elements fall back to the
	 * superclass check.
	 */
	public boolean includesChild(final BeehiveElement child) {
		if (child instanceof CartridgePipelineNode) {
			return includesNode((CartridgePipelineNode) child);
		}
		if (child instanceof CartridgePipelineTransition) {
			return includesTransition((CartridgePipelineTransition) child);
		}
		return super.includesChild(child);
	}

	private boolean includesTransition(final CartridgePipelineTransition transition) {
		return includesElement(transitions, transition);
	}

	private boolean includesNode(final CartridgePipelineNode node) {
		return includesElement(nodes, node);
	}

	/**
	 * Mirrors addChild: superclass first, then the typed array and map cleanup.
	 */
	public void removeChild(final BeehiveElement child) {
		if (BeehivePlugin.DEBUG_PIPELINE_MEMBER_CONTAINER) {
			BeehivePlugin.trace(TRACE_ID_CONTAINER, "adding: " + child);
		}
		super.removeChild(child);

		if (child instanceof CartridgePipelineNode) {
			removeNode((CartridgePipelineNode) child);
		} else if (child instanceof CartridgePipelineTransition) {
			removeTransition((CartridgePipelineTransition) child);
		}
	}

	private void removeTransition(final CartridgePipelineTransition transition) {
		setTransitions(removeAndShrinkArray(transitions, transition));
		removeFromMaps(transition);
	}

	private void removeNode(final CartridgePipelineNode node) {
		setNodes(removeAndShrinkArray(nodes, node));
		removeFromMaps(node);
	}

	/**
	 * Both CHANGE and NO_LABEL_CHANGE events re-index the child before the superclass sees the
	 * event, so name lookups already reflect a new ID.
	 */
	public void childElementChanged(final IBeehiveElementChangeEvent event) {
		if ((event.hasType(IBeehiveElementChangeEvent.CHANGE) || event.hasType(IBeehiveElementChangeEvent.NO_LABEL_CHANGE))
				&& event.getBeehiveElement() instanceof CartridgePipelineChild) {
			handlePipelineChild((CartridgePipelineChild) event.getBeehiveElement());
		}

		super.childElementChanged(event);
	}

	/**
	 * Any subclass of CartridgePipelineNode routes to getNodeByName, while only the exact
	 * CartridgePipelineTransition class routes to getTransitionByName.
	 */
	public BeehiveElement getTypedChildByName(final Class type, final String name) {
		if (CartridgePipelineNode.class.isAssignableFrom(type)) {
			return getNodeByName(name);
		}
		if (CartridgePipelineTransition.class.equals(type)) {
			return getTransitionByName(name);
		}
		return super.getTypedChildByName(type, name);
	}

	/**
	 * Nodes and transitions share childrenByName, so an ID belonging to a node yields null here,
	 * just as an unknown ID does.
	 */
	public CartridgePipelineTransition getTransitionByName(final String id) {
		final Object result = childrenByName.get(id);
		if (result instanceof CartridgePipelineTransition) {
			return (CartridgePipelineTransition) result;
		}
		return null;
	}

	public boolean hasTransition(final String id) {
		return getTransitionByName(id) != null;
	}

	public CartridgePipelineNode getNodeByName(final String id) {
		final Object result = childrenByName.get(id);
		if (result instanceof CartridgePipelineNode) {
			return (CartridgePipelineNode) result;
		}
		return null;
	}

	public boolean hasNode(final String id) {
		return getNodeByName(id) != null;
	}

	public BeehiveElement[] getNodes() {
		return nodes;
	}

	public BeehiveElement[] getTransitions() {
		return transitions;
	}

	PipelineMap getPipelineMap() {
		return pipelineMap;
	}

	/**
	 * A missing node gets NO_TRANSITIONS; otherwise the node's description is created on first
	 * query and reused until removeFromMaps or cleanUpMaps drops it.
	 */
	public CartridgePipelineTransition[] getInTransitions(final CartridgePipelineNode node) {
		if (node.exists()) {
			NodeDescription desc = (NodeDescription) nodeDescriptions.get(node.getNodeID());
			if (desc == null) {
				desc = new NodeDescription(node);
				nodeDescriptions.put(node.getNodeID(), desc);
			}
			return desc.getInTransitions();
		}
		return NO_TRANSITIONS;
	}

	public CartridgePipelineTransition[] getOutTransitions(final CartridgePipelineNode node) {
		if (node.exists()) {
			NodeDescription desc = (NodeDescription) nodeDescriptions.get(node.getNodeID());
			if (desc == null) {
				desc = new NodeDescription(node);
				nodeDescriptions.put(node.getNodeID(), desc);
			}
			return desc.getOutTransitions();
		}
		return NO_TRANSITIONS;
	}

	/**
	 * Inner class, so init reads the enclosing container's current transitions array.
	 */
	class NodeDescription {
		String nodeID;
		boolean inited;
		CartridgePipelineTransition[] inTransitions;
		CartridgePipelineTransition[] outTransitions;

		NodeDescription(final CartridgePipelineNode node) {
			nodeID = node.getNodeID();
		}

		/**
		 * One pass over all transitions; a transition whose from and to IDs both equal nodeID
		 * lands in both lists, and list order follows the transitions array.
		 */
		void init() {
			for (int i = 0; i < transitions.length; ++i) {
				final CartridgePipelineTransition t = (CartridgePipelineTransition) transitions[i];

				if (nodeID.equals(t.getFromNodeID())) {
					if (outTransitions == null) {
						outTransitions = new CartridgePipelineTransition[] { t };
					} else {
						outTransitions = growAndAddToTransitionArray(outTransitions, t);
					}
				}

				if (nodeID.equals(t.getToNodeID())) {
					if (inTransitions == null) {
						inTransitions = new CartridgePipelineTransition[] { t };
					} else {
						inTransitions = growAndAddToTransitionArray(inTransitions, t);
					}
				}
			}
			inited = true;
		}

		CartridgePipelineTransition[] getInTransitions() {
			if (!inited) {
				init();
			}
			return inTransitions != null ? inTransitions : NO_TRANSITIONS;
		}

		CartridgePipelineTransition[] getOutTransitions() {
			if (!inited) {
				init();
			}
			return outTransitions != null ? outTransitions : NO_TRANSITIONS;
		}

		/**
		 * Copies into an array one slot longer: a length-2 array becomes length 3 with the added
		 * transition at index 2.
		 */
		CartridgePipelineTransition[] growAndAddToTransitionArray(
				final CartridgePipelineTransition[] origArray, final CartridgePipelineTransition addedElement) {
			final CartridgePipelineTransition[] newArray = new CartridgePipelineTransition[origArray.length + 1];
			System.arraycopy(origArray, 0, newArray, 0, origArray.length);
			newArray[origArray.length] = addedElement;
			return newArray;
		}
	}
}
