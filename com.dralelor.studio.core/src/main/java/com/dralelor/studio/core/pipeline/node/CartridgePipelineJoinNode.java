/*
 * Gives a pipeline join node three center target anchors and one source anchor through fixed
 * static arrays, and names in1 and "next" as its default connectors; it keeps no per-instance
 * state.
 */
package com.dralelor.studio.core.pipeline.node;

public class CartridgePipelineJoinNode extends CartridgePipelineNode {

	/**
	 * These names are also the anchor names in JOIN_IN, where in1 is marked as recommending a
	 * transition and in2 and in3 as optional.
	 */
	public final static String CONNECTION_IN1 = "in1";
	public final static String CONNECTION_IN2 = "in2";
	public final static String CONNECTION_IN3 = "in3";

	/**
	 * There are three alternative inputs, with in1 as the default, and one "next" output. Both
	 * arrays are shared and returned without copying, so callers must not modify them.
	 */
	private static final ConnectionAnchorDescription JOIN_IN[] = {
			new ConnectionAnchorDescription(CONNECTION_IN1, ConnectionAnchorDescription.CENTER, ConnectionAnchorDescription.CONNECTION_TYPE_TARGET, ConnectionAnchorDescription.NEEDS_TRANSITION_RECOMMENDED),
			new ConnectionAnchorDescription(CONNECTION_IN2, ConnectionAnchorDescription.CENTER, ConnectionAnchorDescription.CONNECTION_TYPE_TARGET, ConnectionAnchorDescription.NEEDS_TRANSITION_OPTIONAL),
			new ConnectionAnchorDescription(CONNECTION_IN3, ConnectionAnchorDescription.CENTER, ConnectionAnchorDescription.CONNECTION_TYPE_TARGET, ConnectionAnchorDescription.NEEDS_TRANSITION_OPTIONAL), };

	/**
	 * Unlike JOIN_IN this array is public, and its single "next" anchor is marked as requiring a
	 * transition.
	 */
	public static final ConnectionAnchorDescription JOIN_OUT[] = { new ConnectionAnchorDescription(
			"next", ConnectionAnchorDescription.CENTER, ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE, ConnectionAnchorDescription.NEEDS_TRANSITION_REQUIRED) };

	public ConnectionAnchorDescription[] getInConnectionAnchors() {
		return JOIN_IN;
	}

	public ConnectionAnchorDescription[] getOutConnectionAnchors() {
		return JOIN_OUT;
	}

	public String getDefaultInConnectorName() {
		return CONNECTION_IN1;
	}

	/**
	 * The literal "next" matches the only anchor in JOIN_OUT.
	 */
	public String getDefaultOutConnectorName() {
		return "next";
	}
}
