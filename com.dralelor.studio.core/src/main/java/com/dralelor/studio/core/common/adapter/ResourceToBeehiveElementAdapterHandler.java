/*
 * Adapter factory that maps a workspace resource to Beehive model objects. It returns the
 * resource's BeehiveElement from BeehiveResourceManager, a BeehiveProject created from its
 * project, or the cartridge registered under its project's name. Other requested types give null.
 */
package com.dralelor.studio.core.common.adapter;

import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ResourceToBeehiveElementAdapterHandler implements IAdapterFactory {

	public ResourceToBeehiveElementAdapterHandler() {
		super();
	}

	public Object getAdapter(Object adaptable, Class adapterType) {
		// An adaptable that is not an IResource throws ClassCastException here.
		IResource resource = (IResource) adaptable;
		
		if (adapterType == BeehiveElement.class) {
			return BeehiveResourceManager.getInstance().getBeehiveElement(resource);
		}
		if (adapterType == BeehiveProject.class){
			return BeehiveProject.create(resource.getProject());
		}
		if (adapterType == Cartridge.class){
			// The cartridge is found by project name alone, so every resource in a project adapts
			// to the same cartridge; e.g. a file in project "core" looks up cartridge "core".
			String autoDiscoveredCartridge = resource.getProject().getName();
			return CartridgeManager.getInstance().getCartridge(autoDiscoveredCartridge);
		}

		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { BeehiveElement.class, BeehiveProject.class, Cartridge.class };
	}
}
