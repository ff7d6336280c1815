/*
 * Reports with a fixed message that a pipelet's Java source is unavailable, marking the pipelet's
 * base resource.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.core.resources.IResource;

public class CartridgePipeletNoCUProblem extends CartridgePipeletProblem {

	public CartridgePipeletNoCUProblem(CartridgePipelet p, int id) {
		super(p, id);
	}

	public IResource getResource() {
		return getPipelet().getBaseResource();
	}

	public String getMessage() {
		return "The Java source is not available";
	}
}
