/*
 * Models a placeholder node that stands in for a pipelet named only by a proposed name. It exposes
 * one default incoming anchor and two outgoing ones, "next" and an east-side "error". It reads and
 * writes the proposed name on the wrapped DPlaceholderNode and fires a change event only when the
 * value actually changes.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.common.DObject;
import com.dralelor.beehive.core.rapi.pipeline.DPlaceholderNode;

/**
 * Object Model for a placeholder pipeline node
 * 
 */
public class CartridgePipelinePlaceHolderNode extends CartridgePipelineNode {
    public static final String EVENT_ID_PROPOSED_PIPELET_NAME = "proposedPipeletName";
    /**
     * Out anchors are the default next anchor plus an "error" source anchor on the EAST side. The
     * one array is shared by all instances.
     */
    private static final ConnectionAnchorDescription[] OUT_WITH_ERROR = new ConnectionAnchorDescription[] {
            ConnectionAnchorDescription.DEFAULT_NEXT, new ConnectionAnchorDescription("error", ConnectionAnchorDescription.EAST,
                    ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE, ConnectionAnchorDescription.NEEDS_TRANSITION_RECOMMENDED, false) };

    @Override
    public ConnectionAnchorDescription[] getOutConnectionAnchors() {
        return OUT_WITH_ERROR;
    }

    @Override
    public ConnectionAnchorDescription[] getInConnectionAnchors() {
        return ConnectionAnchorDescription.DEFAULT_IN_ARRAY;
    }

    @Override
    public void setDigitalObject(DObject object) {
        // Only a DPlaceholderNode may be wrapped, since getDPlaceholderNode casts without
        // checking.
        assert object instanceof DPlaceholderNode;
        super.setDigitalObject(object);
    }

    public DPlaceholderNode getDPlaceholderNode() {
        return (DPlaceholderNode) getDigitalObject();
    }

    /**
     * Get name of proposed pipelet.
     * 
     * @return Proposed pipelet name.
     */
    public String getProposedPipeletName() {
        // A missing name reads as the empty string, so callers never see null.
        return getDPlaceholderNode().getProposedPipeletName() != null ? getDPlaceholderNode()
                .getProposedPipeletName() : "";
    }

    /**
     * Set proposed pipelet name.
     * 
     * @param name
     *            Pipelet name.
     */
    public void setProposedPipeletName(String name) {
        String oldProposedPipeletName = getProposedPipeletName();
        // Setting the current value is a no-op with no event. A null name differs from the stored
        // text, so it is written, and it then reads back as "".
        if (!oldProposedPipeletName.equals(name)) {
            getDPlaceholderNode().setProposedPipeletName(name);
            // The event carries the previous name so listeners can compare the old and new values.
            fireElementChangeEvent(EVENT_ID_PROPOSED_PIPELET_NAME, oldProposedPipeletName);
        }
    }
}
