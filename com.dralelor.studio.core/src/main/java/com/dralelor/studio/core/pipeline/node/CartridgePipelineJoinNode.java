package com.dralelor.studio.core.pipeline.node;

public class CartridgePipelineJoinNode extends CartridgePipelineNode {

	public final static String CONNECTION_IN1 = "in1";
	public final static String CONNECTION_IN2 = "in2";
	public final static String CONNECTION_IN3 = "in3";

	/**
	 * There are three alternative inputs, with in1 as the default, and one "next" output. Both
	 * arrays are shared and returned without copying, so callers must not modify them.
	 */
	private static final ConnectionAnchorDescription JOIN_IN[] = {
			new ConnectionAnchorDescription(CONNECTION_IN1, 2, 2, 2),
			new ConnectionAnchorDescription(CONNECTION_IN2, 2, 2, 3),
			new ConnectionAnchorDescription(CONNECTION_IN3, 2, 2, 3), };

	public static final ConnectionAnchorDescription JOIN_OUT[] = { new ConnectionAnchorDescription(
			"next", 2, 1, 1) };

	public ConnectionAnchorDescription[] getInConnectionAnchors() {
		return JOIN_IN;
	}

	public ConnectionAnchorDescription[] getOutConnectionAnchors() {
		return JOIN_OUT;
	}

	public String getDefaultInConnectorName() {
		return CONNECTION_IN1;
	}

	public String getDefaultOutConnectorName() {
		return "next";
	}
}
