package com.dralelor.studio.vpm.editor.layout;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.vpm.editor.edit.commands.PipelineNodeLayoutHelper;

import java.util.Iterator;

import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.DirectedGraphLayout;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.NodeList;

/**
 * Automatically lays out a pipeline using the eclipse draw2d graph framework
 * 
 */
public class PipelineLayouter {

	private CartridgePipeline pipeline;

	/**
	 * Lays out the pipeline as a side effect of construction. All location, bend point and
	 * orientation changes sit inside one element change, and the finally block ends that change
	 * even if a step throws.
	 */
	public PipelineLayouter(CartridgePipeline pipeline) {
		this.pipeline = pipeline;

		DirectedGraph graph = constructGraph();

		// have draw2d calculate new positions
		new DirectedGraphLayout().visit(graph);

		// apply new positions
		this.pipeline.startBeehiveElementChange();
		try
		{

			for (Iterator iterator = graph.nodes.iterator(); iterator.hasNext();) {
				Node node = (Node) iterator.next();

				// Only the virtual start node has null data. It has no pipeline counterpart, so it
				// is skipped.
				if (node.data != null) {
					CartridgePipelineNode pipeNode = (CartridgePipelineNode) node.data;
					DPoint nodePosition = new DPoint();
					// Graph nodes are 10 units square, so dividing by 10 gives pipeline
					// coordinates. Integer division truncates: x 135 becomes 13.
					nodePosition.setX(node.x / 10);
					nodePosition.setY(node.y / 10);

					pipeNode.setLocation(nodePosition);
				}
			}

			for (Iterator iterator = graph.edges.iterator(); iterator.hasNext();) {
				Edge edge = (Edge) iterator.next();

				// Edges from the virtual start node carry no transition, so they are skipped.
				if (edge.data != null) {
					CartridgePipelineTransition pipeTransition = (CartridgePipelineTransition) edge.data;
					// Clearing first keeps bend points from piling up when the layout runs again.
					pipeTransition.removeTransitionBendPoints();

					if (edge.vNodes != null) {
						// draw2d inserts virtual nodes where an edge spans several ranks. Each
						// becomes a bend point, indexed in order along the edge.
						for (int s = 0; s < edge.vNodes.size(); s++) {
							Node bendNode = (Node) edge.vNodes.get(s);
							DPoint bendPosition = new DPoint();
							bendPosition.setX(bendNode.x / 10);
							bendPosition.setY(bendNode.y / 10);

							pipeTransition.addTransitionBendPoint(bendPosition, 0, s);
						}

					}
				}
			}

			BeehiveElement[] nodes = this.pipeline.getNodes();

			// Orientation is set only after every node and bend point has its new position.
			for (int i = 0; i < nodes.length; i++) {
				CartridgePipelineNode pipeNode = (CartridgePipelineNode) nodes[i];

				pipeNode.setOrientation(PipelineNodeLayoutHelper.getBestOrientation(pipeNode));
			}
		}
		finally
		{
			this.pipeline.finishBeehiveElementChange();
		}
	}

	/**
	 * Creates a graph from the pipeline that can be used by draw2d to layout
	 * the pipeline
	 * 
	 * @return DirectedGraph to do the layout with
	 */
	private DirectedGraph constructGraph() {
		DirectedGraph graph = new DirectedGraph();
		graph.setDefaultPadding(new Insets(1));

		// Zero-sized root with null data; it exists only to anchor entry nodes.
		Node startNode = new Node();
		startNode.height = 0;
		startNode.width = 0;

		graph.nodes.add(startNode);

		BeehiveElement[] nodes = this.pipeline.getNodes();
		BeehiveElement[] transitions = this.pipeline.getTransitions();

		for (int i = 0; i < nodes.length; i++) {
			Node graphNode = new Node(nodes[i]);
			graphNode.width = 10;
			graphNode.height = 10;

			graph.nodes.add(graphNode);
		}

		// virtual start node for all nodes without input transitions
		for (int i = 0; i < nodes.length; i++) {
			CartridgePipelineNode pipeNode = (CartridgePipelineNode) nodes[i];

			// Nodes with no incoming transition get an edge from the virtual root, so every entry
			// node shares one predecessor in the graph.
			if (pipeNode.getInTransitions().length == 0)
				graph.edges.add(new Edge(startNode, getNode(graph.nodes, pipeNode)));
		}

		for (int i = 0; i < transitions.length; i++) {
			CartridgePipelineNode sourceNode = ((CartridgePipelineTransition) transitions[i]).getFromNode();
			CartridgePipelineNode targetNode = ((CartridgePipelineTransition) transitions[i]).getToNode();

			graph.edges.add(new Edge(transitions[i], getNode(graph.nodes, sourceNode), getNode(graph.nodes, targetNode)));
		}
		return graph;
	}

	/**
	 * Finds the graph node in the given node list whose data is the given element.
	 * 
	 * @param graphNodes
	 *            where to search for the node
	 * @param pipeNode
	 *            element to search in graph for
	 * @return graph node that corresponds to pipeNode, or null if there is none
	 */
	private Node getNode(NodeList graphNodes, BeehiveElement pipeNode) {
		// Matches by identity, not equals, with a linear scan.
		for (Iterator iterator = graphNodes.iterator(); iterator.hasNext();) {
			Node possibleNode = (Node) iterator.next();

			if (possibleNode.data == pipeNode)
				return possibleNode;
		}

		return null;
	}
}
