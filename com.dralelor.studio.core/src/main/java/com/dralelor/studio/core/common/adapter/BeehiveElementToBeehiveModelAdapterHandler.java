/*
 * Adapter factory that turns a BeehiveElement into itself, its cartridge or its Beehive project.
 * For a BeehiveServer request it returns the element's getBeehiveProperties() result.
 * getAdapterList names the five types handled, and any other requested type yields null.
 */
package com.dralelor.studio.core.common.adapter;

import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElement;

import org.eclipse.core.runtime.IAdapterFactory;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BeehiveElementToBeehiveModelAdapterHandler implements IAdapterFactory {

	public BeehiveElementToBeehiveModelAdapterHandler() {
		super();
	}

	public Object getAdapter(Object adaptable, Class adapterType) {
		// An adaptable that is not a BeehiveElement throws ClassCastException here, before any
		// type is checked.
		BeehiveElement element = (BeehiveElement) adaptable;
		if (adapterType == BeehiveElement.class || adapterType == IBeehiveElement.class){
			return element;
		}
		if (adapterType == Cartridge.class) {
			return element.getCartridge();
		}
		if (adapterType == BeehiveProject.class) {
			return element.getBeehiveProject();
		}
		if (adapterType == BeehiveServer.class) {
			return element.getBeehiveProperties();
		}

		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { BeehiveElement.class, IBeehiveElement.class, BeehiveProject.class,
		                     Cartridge.class, BeehiveServer.class };
	}
}
