/*
 * Reports a missing or invalid pipelet class in the descriptor. It marks the pipelet's base
 * resource instead of the descriptor resource and offers
 * CartridgePipeletICDescriptorProblemSolver.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.core.resources.IResource;

public class CartridgePipeletInvalidClassDescriptorProblem extends CartridgePipeletDescriptorProblem {

	public CartridgePipeletInvalidClassDescriptorProblem(CartridgePipelet pipelet, int id) {
		super(pipelet, id);
	}

	public String getMessage() {
		// A null class gives the "No pipelet class specified" text instead.
		return getPipelet().getDPipelet().getPipeletClass() != null ? "Invalid pipelet class: "
				+ getPipelet().getDPipelet().getPipeletClass() : "No pipelet class specified";
	}

	public IResource getResource() {
		return getPipelet().getBaseResource();
	}

	public Class[] getProblemResolutionActors() {
		return new Class[] { CartridgePipeletICDescriptorProblemSolver.class};
	}

}
