/*
 * Base for problems found in a pipelet descriptor. It marks the pipelet's resource and gives a
 * generic message that subclasses replace.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.core.resources.IResource;

public abstract class CartridgePipeletDescriptorProblem extends CartridgePipeletProblem {

	public CartridgePipeletDescriptorProblem(CartridgePipelet pipelet, int id) {
		super(pipelet, id);
	}

	public IResource getResource() {
		return getPipelet().getResource();
	}

	public String getMessage() {
		return "Problem in pipelet descriptor";
	}
}
