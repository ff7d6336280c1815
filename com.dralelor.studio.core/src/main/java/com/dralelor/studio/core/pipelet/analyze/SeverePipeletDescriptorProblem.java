/*
 * Reports a descriptor problem for a cartridge pipelet, picks its message from the state of the
 * base resource and the corrupt flag, and offers SeverePipeletDescriptorProblemSolver as its only
 * resolution.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.util.ExceptionHandler;

import org.eclipse.core.resources.IResource;

public class SeverePipeletDescriptorProblem extends CartridgePipeletDescriptorProblem
{
	public SeverePipeletDescriptorProblem(CartridgePipelet pipelet, int category)
	{
		super(pipelet, category);
	}

	public String getMessage()
	{
		CartridgePipelet pipelet = getPipelet();
		String message;
		// A null or nonexistent base resource takes precedence over the corrupt flag, which is
		// checked only when the resource exists.
		if (pipelet.getBaseResource() == null || !pipelet.getBaseResource().exists())
		{
			message = "The pipelet descriptor is missing";
		}
		else
		  if (pipelet.isCorrupt())
		  {
		  	message = "The pipelet descriptor is corrupt: " + ExceptionHandler.getActualReason(pipelet.getCorruptException());
		  }
		  else
		  {
      	message = "Unknown error with pipelet descriptor";
		  }
		  return message;
	}

	public Class[] getProblemResolutionActors()
	{
		return new Class[] { SeverePipeletDescriptorProblemSolver.class };
	}

	public IResource getResource()
	{
		// Falls back to the pipelet's base resource when the inherited resource is null; that
		// fallback may itself be null.
		IResource resource = super.getResource();
		if (resource == null)
		{
			resource = getPipelet().getBaseResource();
		}
		return resource;
	}
}
