/*
 * Decides whether an object belongs to a cartridge, ignoring the flags: a BeehiveElement is
 * contained when its owning cartridge is this very instance, while any other adaptable is
 * contained when it adapts to the cartridge's project.
 */
package com.dralelor.studio.cartridge;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IContainmentAdapter;

public class CartridgeContainmentAdapter implements IContainmentAdapter {
	
	@Override
	public boolean contains(Object container, Object candidate, int flags) {
		// The container must be a Cartridge; any other type fails this cast.
		Cartridge cartridge = (Cartridge)container;
		if (candidate instanceof BeehiveElement) {
			// BeehiveElements are contained if they belong to the cartridge
			return ((BeehiveElement)candidate).getCartridge() == cartridge;
		} else if (candidate instanceof IAdaptable) {
			// adaptables are contained if they belong to the same project
			IProject cartridgeProject = cartridge.getProject();
			// A cartridge without a project contains no adaptables.
			if (cartridgeProject == null) {
				return false;
			} else {
				IAdaptable adaptable = (IAdaptable)candidate;
				IProject candidateProject = adaptable.getAdapter(IProject.class);
				if (candidateProject != null) {
					return candidateProject.equals(cartridgeProject);
				} else {
					// An adaptable with no IProject adapter falls back to the project of its
					// IResource adapter.
					IResource resource = adaptable.getAdapter(IResource.class);
					if (resource != null) {
						return resource.getProject().equals(cartridgeProject);
					} else {
						return false;
					}
				}
			}
		} else {
			return false;
		}
	}
}
