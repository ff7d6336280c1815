/*
 * Reports a problem on one pipelet property, keeping the property as its element and naming both
 * it and its owning pipelet in the message. The resource is the owning pipelet's, so the problem
 * is shown on the pipelet.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.core.resources.IResource;

public class CartridgePipeletPropertyProblem extends BeehiveProblem
{

	public CartridgePipeletPropertyProblem( CartridgePipeletProperty p, int status )
	{
		super( p, status,
				"Problem with property " + p.getIdentifyingName() + " in pipelet "
						+ p.getPipelet().getIdentifyingName() );
	}

	public IResource getResource()
	{
		return getPipeletProperty().getPipelet().getResource();
	}

	public CartridgePipeletProperty getPipeletProperty()
	{
		return (CartridgePipeletProperty) getBeehiveElement();
	}

	public String getProblemResolutionContext()
	{
		// The context is the property status and the property name joined by a colon.
		return getPipeletProperty().getPropertyStatus() + ":" + getPipeletProperty().getIdentifyingName();
	}
}
