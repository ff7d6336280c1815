/*
 * Flags a pipelet property whose declared type is missing or invalid, and offers
 * CartridgePipeletPropertyTypeProblemSolver to pick a type.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

public class CartridgePipeletPropertyTypeProblem extends CartridgePipeletPropertyProblem
{

	public CartridgePipeletPropertyTypeProblem( CartridgePipeletProperty p, int status )
	{
		super( p, status );
	}

	@Override
	public String getMessage()
	{
		// A null class gives the "not set" message; any other value is reported as invalid and
		// quoted in the message.
		String clz = getPipeletProperty().getDProperty().getPropertyClass();
		return clz == null ? "No property type is set" : "The property type '" + clz + "' is invalid";
	}

	@Override
	public Class[] getProblemResolutionActors()
	{
		return new Class[] { CartridgePipeletPropertyTypeProblemSolver.class };
	}
}
