/*
 * Models a pipeline node that calls another pipeline's start node and offers that pipeline's end
 * nodes as named out connections beside the default "next". End nodes are found from the
 * referenced start node through the pipeline tool. The free-name and display methods compare those
 * names with the connectors of the node's out transitions. The display is always made a call-node
 * display, whose custom out connectors are rebuilt from the out transitions.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DCallNode;
import com.dralelor.beehive.core.rapi.pipeline.DCallNodeDisplay;
import com.dralelor.beehive.core.rapi.pipeline.DCustomConnector;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay;
import com.dralelor.studio.core.common.BeehiveElement;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CartridgePipelineCallNode extends PipelineRefOwnerNode implements IMultipleOutputNode {

    public DCallNode getDCallNode() {
        return (DCallNode) getDNode();
    }

    public CartridgePipelineStartNode getCallToStartNode() {
        return getReferencedStartNode();
    }

    /**
     * With a null or "next" connector, returns the end nodes whose name no out transition uses
     * yet; any other connector returns the end nodes with exactly that name. Example: end nodes
     * "ok" and "error" with one transition from "error" give {ok} for "next" and {error} for
     * "error". An end node with a null name is never in the used-name set, so it always shows up
     * in the "next" result.
     */
    public Set getEndNodes(String aFromConnectorName) {
        Set lEndNodes = getEndNodes();
        if (!lEndNodes.isEmpty()) {
            Set lResult = new HashSet(2);
            if (aFromConnectorName == null || aFromConnectorName.equals("next")) {
                Set lAlreadyUsedEndNodeNames = new HashSet();

                // get names from all used transitions
                BeehiveElement[] lTransitions = getOutTransitions();

                for (int i = 0; i < lTransitions.length; i++) {
                    CartridgePipelineTransition lTransition = (CartridgePipelineTransition) lTransitions[i];
                    // Null and "next" connectors are skipped, so only end-node names count as
                    // used.
                    if (lTransition.getFromConnectorName() != null
                            && !"next".equals(lTransition.getFromConnectorName())) {
                        lAlreadyUsedEndNodeNames.add(lTransition.getFromConnectorName());
                    }
                }

                for (Iterator it = lEndNodes.iterator(); it.hasNext();) {
                    CartridgePipelineEndNode lFoundEnd = (CartridgePipelineEndNode) it.next();
                    if (!lAlreadyUsedEndNodeNames.contains(lFoundEnd.getEndNodeName())) {
                        lResult.add(lFoundEnd);
                    }
                }
            }
            else {
                for (Iterator it = lEndNodes.iterator(); it.hasNext();) {
                    CartridgePipelineEndNode lFoundEndNode = (CartridgePipelineEndNode) it.next();
                    if (aFromConnectorName.equals(lFoundEndNode.getEndNodeName())) {
                        lResult.add(lFoundEndNode);
                    }
                }
            }
            return lResult;
        }
        // The shared empty set is immutable, so callers must not add to it.
        return Collections.EMPTY_SET;
    }

    /**
     * Returns all reachable end-nodes with paths including only one jump.
     * 
     * @return
     */
    public Set getEndNodes() {
        // Without a resolvable start node there is nothing to search.
        CartridgePipelineStartNode lStart = getCallToStartNode();
        if (lStart != null) {
            return lStart.getPipeline().getPipelineTool().getReachableNodes(lStart,
                                                                            CartridgePipelineEndNode.class,
                                                                            1);
        }
        return Collections.EMPTY_SET;
    }

    /**
     * Returns all reachable end-nodes names with paths including only one jump.
     * 
     * @return
     */
    public Set<String> getEndNodeNames() {
        // Null names are dropped and equal names collapse, so the result can be smaller than the
        // end-node set.
        Set lEndNodes = getEndNodes();
        Set lEndNodeNames = new HashSet();
        for (Iterator e = lEndNodes.iterator(); e.hasNext();) {
            CartridgePipelineEndNode lEndNode = (CartridgePipelineEndNode) e.next();
            if (lEndNode.getEndNodeName() != null) {
                lEndNodeNames.add(lEndNode.getEndNodeName());
            }
        }
        return lEndNodeNames;
    }

    /**
     * Returns all end-node names plus "next", minus each connector an out transition already uses.
     * Example: end nodes ok and error, with transitions from next and error, leave ["ok"]. The
     * array order follows HashSet iteration and is not fixed.
     */
    public String[] getFreeOutConnectionNames() {
        Set lEndNodeNames = getEndNodeNames();
        // Adding here is harmless because getEndNodeNames builds a new set on each call.
        lEndNodeNames.add("next");
        BeehiveElement[] lTransitions = getOutTransitions();
        for (int i = 0; i < lTransitions.length; i++) {
            lEndNodeNames.remove(((CartridgePipelineTransition) lTransitions[i]).getDTransition().getFromConnector());
        }
        return (String[]) lEndNodeNames.toArray(new String[0]);
    }

    public String getPipelineRef() {
        return getDCallNode().getStartNameRef();
    }

    public void setPipelineRef(String aString) {
        getDCallNode().setStartNameRef(aString);
    }

    public String getDynamicPipelineRef() {
        return getDCallNode().getStartNameKey();
    }

    public void setDynamicPipelineRef(String aString) {
        getDCallNode().setStartNameKey(aString);
    }

    public ConnectionAnchorDescription[] getInConnectionAnchors() {
        return ConnectionAnchorDescription.DEFAULT_IN_ARRAY;
    }

    public ConnectionAnchorDescription[] getOutConnectionAnchors() {
        return getDynamicOutConnectionAnchors();
    }

    /**
     * TransitionLayouter.findPath returns at once for such a source, so transitions from this node
     * get no routed waypoints. They get only a final bend point, and only when their target is not
     * a node center.
     */
    public boolean supportsNamedOutConnections() {
        return true;
    }

    /**
     * This getter has side effects. A missing display is created, and one of another type is
     * replaced by a call-node display keeping the old center, orientation and size. Both cases are
     * stored on the DCallNode. A null center becomes a new DPoint and a null size becomes 1 by 1.
     */
    public DNodeDisplay getNodeDisplay() {
        DNodeDisplay lDisplay = getDCallNode().getDisplay();
        if (lDisplay == null) {
            lDisplay = new DCallNodeDisplay();
            getDCallNode().setDisplay(lDisplay);
        }
        else if (!(lDisplay instanceof DCallNodeDisplay)) {
            // replace the non-call-node-display with a new call-node-display
            DNodeDisplay lNewDisplay = new DCallNodeDisplay();
            lNewDisplay.setCenter(lDisplay.getCenter());
            lNewDisplay.setOrientation(lDisplay.getOrientation());
            lNewDisplay.setSize(lDisplay.getSize());
            lDisplay = lNewDisplay;
            getDCallNode().setDisplay(lDisplay);
        }
        if (lDisplay.getCenter() == null) {
            lDisplay.setCenter(new DPoint());
        }
        if (lDisplay.getSize() == null) {
            DPoint lSize = new DPoint();
            lSize.setX(1);
            lSize.setY(1);
            lDisplay.setSize(lSize);
        }
        return lDisplay;
    }

    public void setNodeDisplay(DNodeDisplay aDisplay) {
        try {
            // The conversion, the store and the connector rebuild form one element change, and the
            // finally block ends it even if a step throws.
            this.startBeehiveElementChange();
            if (!(aDisplay instanceof DCallNodeDisplay)) {
                DNodeDisplay lNewDisplay = new DCallNodeDisplay();
                lNewDisplay.setCenter(aDisplay.getCenter());
                lNewDisplay.setOrientation(aDisplay.getOrientation());
                lNewDisplay.setSize(aDisplay.getSize());
                aDisplay = lNewDisplay;
            }
            super.setNodeDisplay(aDisplay);
            updateNodeDisplay();
        }
        finally {
            this.finishBeehiveElementChange();
        }
    }

    /**
     * Clearing first drops connectors of removed transitions. Then one custom connector is added
     * per out transition not using "next". The cast holds because getNodeDisplay always returns a
     * call-node display.
     */
    public void updateNodeDisplay() {
        DCallNodeDisplay lNodeDisplay = (DCallNodeDisplay) getNodeDisplay();
        lNodeDisplay.outConnectors.clear();
        BeehiveElement[] lTransitions = getOutTransitions();
        for (int i = 0; i < lTransitions.length; i++) {
            String lFromConnector = ((CartridgePipelineTransition) lTransitions[i]).getDTransition().getFromConnector();
            if (!"next".equals(lFromConnector)) {
                DCustomConnector lCustomConnector = new DCustomConnector();
                lCustomConnector.setName(lFromConnector);
                lNodeDisplay.addToOutConnectors(lCustomConnector);
            }
        }
    }
}
