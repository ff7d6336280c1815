/*
 * Ties a problem to a Cartridge and passes severity and message to BeehiveProblem.
 */
package com.dralelor.studio.cartridge.problems;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.problems.BeehiveProblem;

/**
 * Problem instance that represents a Cartridge / Cartridge-Structure related problem
 */
public class CartridgeProblem extends BeehiveProblem
{

	public CartridgeProblem(Cartridge cartridge, int severity)
	{
		// Builds a default message that names the cartridge's id.
		this(cartridge, severity, "Unknown problem in cartridge '" + cartridge.getCartridgeId() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public CartridgeProblem(Cartridge cartridge, int severity, String message)
	{
		super(cartridge, severity, message);
	}

}
