/*
 * Reports a missing or invalid pipelet name in the descriptor. It marks the pipelet's base
 * resource and offers CartridgePipeletINDescriptorProblemSolver.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.core.resources.IResource;

public class CartridgePipeletInvalidNameDescriptorProblem extends CartridgePipeletDescriptorProblem {

	public CartridgePipeletInvalidNameDescriptorProblem(CartridgePipelet pipelet, int id) {
		super(pipelet, id);
	}

	public String getMessage() {
		// A null name gives the "No pipelet name specified" text instead.
		return getPipelet().getDPipelet().getPipeletName() != null ? "Invalid pipelet name: "
				+ getPipelet().getDPipelet().getPipeletName() : "No pipelet name specified";
	}

	public IResource getResource() {
		return getPipelet().getBaseResource();
	}

	public Class[] getProblemResolutionActors() {
		return new Class[] { CartridgePipeletINDescriptorProblemSolver.class};
	}
}
