/*
 * Lazily builds one shared instance that, on construction, reads the core plugin's
 * "beehiveServerProvider" extension point and instantiates the "class" attribute of each
 * contributed element. Only the results that implement the server project provider interface are
 * kept. Callers get the instance through getInstance and then ask it for a provider. Any exception
 * during loading is logged and ends loading, leaving whatever providers were gathered before it.
 */
package com.dralelor.studio.core.common.extensionpoint.server;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.server.IBeehiveServerProjectProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class BeehiveServerProjectManager {

    public static final String BEEHIVE_SERVER_EXTENSION_POINT_ID = "beehiveServerProvider"; //$NON-NLS-1$

    private static BeehiveServerProjectManager instance = null;
    
    private List<IBeehiveServerProjectProvider> beehiveServerProviders = new ArrayList<IBeehiveServerProjectProvider>();

    /**
     * Returns instance
     * 
     * @return BeehiveServerProjectManager
     */
    public static BeehiveServerProjectManager getInstance() {
        // The registry is read only on this first call, so providers contributed later are not
        // seen by this instance.
        if (instance == null) {
            instance = new BeehiveServerProjectManager();
        }

        return instance;
    }

    /**
     * Creates instance and loads the registered server project providers
     */
    private BeehiveServerProjectManager() {
        if (BeehivePlugin.DEBUG_STARTUP) {
            BeehivePlugin.beginTrace("startBeehiveElement Beehive Server Manager", //$NON-NLS-1$
                    "construction started."); //$NON-NLS-1$
        }

        try {
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint point = registry.getExtensionPoint("com.dralelor.studio.core", BEEHIVE_SERVER_EXTENSION_POINT_ID); //$NON-NLS-1$

            IExtension[] extensions = point.getExtensions();
            for (IExtension extension : extensions) {
                IConfigurationElement[] configurationElements = extension.getConfigurationElements();
                for (IConfigurationElement element : configurationElements) {
                    // Contributions whose class does not implement the provider interface are
                    // skipped without any log entry.
                    Object executableExtension = element.createExecutableExtension("class"); //$NON-NLS-1$
                    if (executableExtension instanceof IBeehiveServerProjectProvider) {
                    	beehiveServerProviders.add((IBeehiveServerProjectProvider) executableExtension);
                    }
                }
            }
        }
        catch (Exception ex) {
            // For example, a missing extension point leaves point null, and the resulting
            // exception ends the loop with earlier providers kept.
            BeehivePlugin.log(ex);
        }
    }
    
    public IBeehiveServerProjectProvider getBeehiveServerProjectProvider() {
        if (beehiveServerProviders == null || beehiveServerProviders.size() <= 0) {
            return null;
        }
        // With several providers loaded, the first one in registry order is returned; null is
        // returned when none loaded.
        return beehiveServerProviders.iterator().next();
    }
}
