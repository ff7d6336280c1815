/*
 * Reports a mismatch between a pipelet's declared error connector and whether its code returns
 * PIPELET_ERROR. needsErrorConnector picks one of two messages, and both cases are fixed by the
 * toggle solver.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

public class CartridgePipeletDescriptorErrorConnectorProblem extends CartridgePipeletDescriptorProblem {

	/**
	 * True when the connector is missing, false when it is declared but never used.
	 */
	private boolean needsErrorConnector = false;

	public CartridgePipeletDescriptorErrorConnectorProblem(CartridgePipelet pipelet, int id, boolean needsErrorConnector) {
		super(pipelet, id);
		this.needsErrorConnector = needsErrorConnector;
	}

	public String getMessage() {
		return needsErrorConnector ? "The pipelet does not declare an error connector but returns PIPELET_ERROR"
				: "The pipelet has an error connector but never returns PIPELET_ERROR";
	}

	public Class[] getProblemResolutionActors() {
		return new Class[] { CartridgePipeletDescriptorECProblemSolver.class};
	}
}
