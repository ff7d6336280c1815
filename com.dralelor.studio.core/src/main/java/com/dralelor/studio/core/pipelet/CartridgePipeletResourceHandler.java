/*
 * Getting from a file to a pipelet goes through the project's cartridge descriptor, the cartridge
 * and its pipelet registry, then a lookup by class name, and stops with null at the first missing
 * link. getPathSet goes the other way and builds the file paths of a pipelet from its base file
 * name and the configured locales.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.IPathSet;
import com.dralelor.studio.core.common.resource.IResourceHandler;
import com.dralelor.studio.core.common.resource.PathSet;
import com.dralelor.studio.core.pipelet.java.CartridgePipeletJavaTools;
import com.dralelor.studio.view.LocalizedStringPreferences;

import java.util.Locale;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Maps a pipelet's Java and XML files to its registry entry, and a pipelet to the files that make it up.
 */
public class CartridgePipeletResourceHandler extends IResourceHandler.ResourceHandlerStub {

	@Override
	public BeehiveElement getBeehiveElement(IResource toResource) throws CoreException {
		// Resolves the Java and XML files inside a non-empty Java source directory of a cartridge with a
		// Beehive project; anything else gives null.
		if (IResource.FILE == toResource.getType() && ("xml".equals(toResource.getFileExtension()) || "java".equals(toResource.getFileExtension()))) {
			CartridgeDescriptor cartridgeDescriptor = CartridgeManager.getInstance().getCartridgeDescriptor(toResource.getProject());
			if (cartridgeDescriptor != null) {
				IPath javaSourceDirectoryPath = cartridgeDescriptor.getJavaSourceDirectory();
				if (!Path.EMPTY.equals(javaSourceDirectoryPath) && javaSourceDirectoryPath.isPrefixOf(toResource.getFullPath())) {
					Cartridge cartridge = CartridgeManager.getInstance().getCartridge(cartridgeDescriptor.getCartridgeName());
					if (cartridge != null && cartridge.hasBeehiveProject()) {
						CartridgePipeletRegistry registry = CartridgePipeletRegistry.getCartridgePipeletRegistry(cartridge);
						if (registry != null) {						
							// The registry may hold no pipelet of that class name, in which case
							// null is returned here as well.
							return registry.getPipeletByClassName(CartridgePipeletJavaTools.getClassName(toResource.getProjectRelativePath()));
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public IPathSet getPathSet(BeehiveElement toElement) throws CoreException {
		// Expects a CartridgePipelet, and any other element fails this cast. An empty Java source
		// directory gives null instead of a path set.
		CartridgePipelet pipelet = (CartridgePipelet)toElement;
		IPath javaSourcePath = pipelet.getCartridge().getDescriptor().getJavaSourceDirectory();
		if (!Path.EMPTY.equals(javaSourcePath)) {
			Locale[] configuredLocales = LocalizedStringPreferences.getConfiguredLocales();
			
			// Example: base file name Foo with configured locales de and fr, in Locale.toString
			// form, gives four paths under the Java source directory: Foo.java, Foo.xml,
			// Foo_de.xml and Foo_fr.xml. With no configured locales only the first two are built.
			IPath[] paths = new IPath[2 + configuredLocales.length];
			paths[0] = javaSourcePath.append(new StringBuilder().append(pipelet.getBaseFileName()).append(".java").toString());
			paths[1] = javaSourcePath.append(new StringBuilder().append(pipelet.getBaseFileName()).append(".xml").toString());
			for (int i=0; i<configuredLocales.length;i++) {
				paths[i+2] = javaSourcePath.append(new StringBuilder().append(pipelet.getBaseFileName()).append("_").append(configuredLocales[i]).append(".xml").toString());
			}
			return new PathSet(paths);
		}
		return null;
	}

}
