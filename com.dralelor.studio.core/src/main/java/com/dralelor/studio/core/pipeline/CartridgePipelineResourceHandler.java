package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveDescribableBaseElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.IPathSet;
import com.dralelor.studio.core.common.resource.IResourceHandler;
import com.dralelor.studio.core.common.resource.PathSet;
import com.dralelor.studio.view.LocalizedStringPreferences;

import java.util.Locale;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * CartridgePipelineResourceHandler
 * 
 */
public class CartridgePipelineResourceHandler extends IResourceHandler.ResourceHandlerStub
{
    /**
     * @see com.dralelor.studio.core.common.resource.IResourceHandler.ResourceHandlerStub
     *      #getPathSet(com.dralelor.studio.core.common.BeehiveElement)
     * @param element BeehiveElement
     */
    @Override
    public IPathSet getPathSet(BeehiveElement element) throws CoreException
    {
        // element must be a CartridgePipeline, or the cast throws ClassCastException.
        CartridgePipeline pipeline = (CartridgePipeline) (element);

        IPath pipelinesDirectory =
                getPipelinesDirectory(pipeline.getCartridge().getDescriptor());

        // An empty pipelines directory yields null rather than an empty set.
        if (!Path.EMPTY.equals(pipelinesDirectory))
        {
            Locale[] configuredLocales = LocalizedStringPreferences.getConfiguredLocales();
            // One slot for the base file plus one per configured locale, with the base file first.
            // With base name "Cart" and locales de and fr_FR, this gives Cart.xml, Cart-de.xml and
            // Cart-fr_FR.xml.
            IPath[] paths = new IPath[configuredLocales.length + 1];

            paths[0] =
                    pipelinesDirectory.append(pipeline.getBaseFileName() +
                            ".xml");

            for (int i = 0; i < configuredLocales.length; i++)
            {
                paths[i + 1] =
                        pipelinesDirectory.append(pipeline.getBaseFileName() + "-" +
                                configuredLocales[i] + ".xml");
            }

            return new PathSet(paths);
        }

        return null;
    }

    /**
     * @see com.dralelor.studio.core.common.resource.IResourceHandler#
     *      getBeehiveElement(org.eclipse.core.resources.IResource)
     * @param resource IResource
     * @return BeehiveElement
     */
    @Override
    public BeehiveElement getBeehiveElement(IResource resource) throws CoreException
    {
        // Cheap checks on type, extension and parent folder name run before any cartridge lookup.
        // The full parent path is compared only once the registry is known.
        if (IResource.FILE == resource.getType() &&
                "xml".equals(resource.getFileExtension()) &&
        // Parent name equals current
                        getPipelinesPath().lastSegment()
                                .equals(resource.getParent().getFullPath().lastSegment()))
        {
            // Test if beehive project contains a file in
            // project/cartridge_name/pipelines/*.xml
            CartridgeDescriptor descriptor =
                    CartridgeManager.getInstance().getCartridgeDescriptor(
                            resource.getProject());

            if (descriptor != null)
            {
                // Now try to get cartridge instance by name
                Cartridge cartridge =
                        CartridgeManager.getInstance().getCartridge(
                                descriptor.getCartridgeName());

                if (cartridge != null &&
                // Check if there is a beehive project
                                cartridge.hasBeehiveProject())
                {
                    // now get the registry of the cartridge
                    CartridgePipelineRegistry registry =
                            (CartridgePipelineRegistry) getAssociatedRegistry(cartridge);

                    // Check if registry exists and
                    // we are situated in a pipelines folder
                    if (registry != null &&
                            resource.getParent().getFullPath().equals(
                                    getPipelinesDirectory(descriptor)))
                    {
                        // return describable
                        String baseFileName =
                                resource.getFullPath().removeFileExtension().lastSegment();

                        // if locale present, we need to strip it off...
                        if (baseFileName.indexOf("-") > 0)
                        {
                            // The part before the last hyphen is tried first. If no element has
                            // that name, the full base name is used, so "Cart-de.xml" resolves to
                            // "Cart", while "My-Flow.xml" falls back to "My-Flow" when no "My"
                            // exists. A leading hyphen is never stripped.
                            BeehiveDescribableBaseElement describable =
                                    registry.getDescribableBaseElementByBaseName(baseFileName
                                            .substring(0, baseFileName.lastIndexOf("-")));

                            if (describable != null)
                            {
                                return describable;
                            }
                        }

                        // Null when the registry has no element with this name.
                        return registry.getDescribableBaseElementByBaseName(baseFileName);
                    }
                }
            }
        }

        // Elsewise
        return null;
    }

    /**
     * Returns the pipeline registry associated with the given cartridge
     * 
     * @param cartridge the cartridge to resolve the registry from
     * @return The pipeline registry associated with the given cartridge
     */
    protected BeehiveElement getAssociatedRegistry(Cartridge cartridge) {
        return CartridgePipelineRegistry.getCartridgePipelineRegistry(cartridge);
    }

    /**
     * @param descriptor CartridgeDescriptor
     * @return IPath -
     */
    protected IPath getPipelinesDirectory(CartridgeDescriptor descriptor) {
        return descriptor.getPipelinesDirectory();
    }

    /**
     * Returns the pipeline base path
     * 
     * @return The base path to the pipeline directories
     */
    protected IPath getPipelinesPath() {
        return CartridgeDescriptor.PIPELINES_DIRECTORY;
    }
}
