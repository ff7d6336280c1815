/*
 * Holds a cartridge's pipelines as describable children loaded from XML, read from a workspace
 * folder when a project exists and from the resolved filesystem path otherwise. Pipelines are
 * looked up by name, base name, file, or a Pipeline-StartNode reference. A reference is resolved
 * in this cartridge first and then in its required cartridges. Names with a locale delimiter are
 * left out of the base name set. Loading refreshes an out-of-sync pipeline folder and drops the
 * current children before the superclass reloads them.
 */
package com.dralelor.studio.core.pipeline;

import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.common.tools.ResourceTools;
import com.dralelor.studio.core.common.BeehiveDescribableElementRegistry;
import com.dralelor.studio.core.common.BeehiveDescribableFileXMLSource;
import com.dralelor.studio.core.common.BeehiveDescribableResourceXMLSource;
import com.dralelor.studio.core.common.BeehiveDescribableXMLSource;
import com.dralelor.studio.core.common.BeehiveDigitalObjectLRUCache;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This represents the root element of a cartridge pipeline registry.
 * 
 */

public class CartridgePipelineRegistry extends BeehiveDescribableElementRegistry
{

    /**
     * Static, so one cache is shared by every registry instance; it is created lazily by
     * getDigitalObjectCache with a capacity of 5000.
     */
    private static BeehiveDigitalObjectLRUCache digitalObjectLRUCache = null;

    public final static String EXTENSION_ID = "PipelineRegistry";

    /**
     * Separates a base name from its locale suffix, so a name containing it counts as a localized
     * variant.
     */
    public final static String PIPELINE_LOCALE_DELIMITER = "-";

    @Override
    public void init(Object source) throws CoreException
    {
        super.init(source);

    }

    // ////
    // SEARCH
    // ////

    public BeehiveElement[] getPipelines()
    {
        return getDescribableElements();
    }

    @Override
    public Set< ? > getBaseNames(IProgressMonitor monitor)
    {
        try
        {
            monitor.beginTask("Finding Pipelines...", 100);
            // Names come from a fresh XML source, and half of the 100 work units are reported once
            // they are read.
            String[] baseNames = createXMLSource().getXMLNames();
            monitor.worked(50);
            Set<String> result = new HashSet<String>();
            for (int i = 0; i < baseNames.length; i++)
            {
                // Keeps only names without the source's locale delimiter, which is "-" here: the
                // name Checkout is kept and Checkout-de is dropped.
                if (baseNames[i].indexOf(createXMLSource().getLocaleDelimiter()) < 0)
                {
                    // add this base name
                    result.add(baseNames[i]);
                }
            }
            return result;
        }
        finally
        {
            // Runs even when reading the names throws, so the monitor is always closed.
            monitor.done();
        }
    }

    protected Class< ? > getChildClass()
    {
        return CartridgePipeline.class;
    }

    /**
     * Returns null when the cartridge is not at its expected location; otherwise it returns a
     * workspace-resource source if a project exists, else a plain file source. Both sources use
     * the "-" locale delimiter.
     */
    protected BeehiveDescribableXMLSource createXMLSource()
    {
        if (!getCartridge().isOnRightLocation())
        {
            return null;
        }
        else if (hasBeehiveProject())
        {
            return new BeehiveDescribableResourceXMLSource(this, PIPELINE_LOCALE_DELIMITER, getPipelineFolder());
        }
        else
        {
            return new BeehiveDescribableFileXMLSource(this, PIPELINE_LOCALE_DELIMITER, getPipelineFolderAsFile());
        }
    }

    /**
     * A pipeline supplies its own registry; any other element goes through its cartridge's
     * extension element registered under EXTENSION_ID. Returns null, with a log entry, when there
     * is no cartridge or no registry.
     */
    public static CartridgePipelineRegistry getCartridgePipelineRegistry(BeehiveElement be)
    {
        if (be == null)
        {
            return null;
        }
        CartridgePipelineRegistry cartridgePipelineRegistry;
        if (be instanceof CartridgePipeline)
        {
            cartridgePipelineRegistry = ((CartridgePipeline) be).getCartridgePipelineRegistry();
        }
        else
        {
            Cartridge c = be.getCartridge();
            if (c == null)
            {
                BeehivePlugin.getLogger().log("No cartridge element: " + be);
                return null;
            }
            cartridgePipelineRegistry = (CartridgePipelineRegistry) c.getExtensionElement(EXTENSION_ID);
            if (cartridgePipelineRegistry == null)
            {
                BeehivePlugin.getLogger().log("Could not get pipeline registry from cartridge: " + c);
            }
        }
        return cartridgePipelineRegistry;
    }

    // /////
    // MANAGEMENT
    // /////

    public CartridgePipeline getCartridgePipelineByName(String name)
    {
        return (CartridgePipeline) getTypedChildByName(CartridgePipeline.class, name);
    }

    public CartridgePipelineStartNode getCartridgePipelineStartNodeByPipelineRef(String ref)
    {
        return getCartridgePipelineStartNodeByPipelineRef(ref, false);
    }

    /**
     * Looks up the start node for a pipeline reference, in this cartridge only or also in the required cartridges.
     * 
     * @param ref pipeline reference in the form Pipeline-StartNode
     * @param usePrimaryOnly whether to search this cartridge only
     * @return CartridgePipelineStartNode
     */
    public CartridgePipelineStartNode getCartridgePipelineStartNodeByPipelineRef(String ref, boolean usePrimaryOnly)
    {
        // Without usePrimaryOnly, the wider search over required cartridges runs only when this
        // cartridge finds nothing, so a local pipeline wins over one of the same name elsewhere.
        if (usePrimaryOnly)
        {
            return getCartridgePipelineStartNodeByPipelineRef(ref, BeehiveElementSearchEngine
                    .createCartridgeSearchContext(getCartridge()));
        }
        else
        {
            CartridgePipelineStartNode result = getCartridgePipelineStartNodeByPipelineRef(ref,
                    BeehiveElementSearchEngine.createCartridgeSearchContext(getCartridge()));
            if (result == null)
            {
                result = getCartridgePipelineStartNodeByPipelineRef(ref, BeehiveElementSearchEngine
                        .createCartridgeAndRequiredSearchContext(getCartridge()));
            }
            return result;
        }
    }

    /**
     * Looks up the start node for a pipeline reference within the given search context.
     * 
     * @param ref pipeline reference in the form Pipeline-StartNode
     * @param context the search context
     * @return CartridgePipelineStartNode
     */
    public CartridgePipelineStartNode getCartridgePipelineStartNodeByPipelineRef(String ref,
            BeehiveElementSearchContext context)
    {
        if (context == null || ref == null || ref.length() <= 0)
        {
            return null;
        }
        CartridgePipelineStartNode result = null;
        String pipelineName = ref;
        String startName = "Start";
        // Splits at the first dash. Without a usable dash the whole ref is the pipeline name and
        // the start node defaults to Start. For example, "Cart-Add" gives pipeline Cart and start
        // Add, "Cart-Add-X" gives start "Add-X", and "Cart-" stays the pipeline name with start
        // Start.
        int index = ref.indexOf("-");
        if (index > 0 && ref.length() > index + 1)
        {
            pipelineName = ref.substring(0, index);
            startName = ref.substring(index + 1);
        }
        BeehiveElement[] elements = context.getContextElements();
        for (int i = 0; i < elements.length; i++)
        {
            // Elements whose cartridge is closed are skipped.
            if (!elements[i].getCartridge().isOpen())
            {
                continue;
            }
            CartridgePipeline pipeline = doGetCartridgePipelineRegistry(elements[i])
                    .getCartridgePipelineByName(pipelineName);
            // The first element with a pipeline of that name ends the search: its start node
            // lookup is the result, and later elements are not tried.
            if (pipeline != null)
            {
                result = pipeline.getStartNode(startName);
                break;
            }
        }
        return result;
    }

    public CartridgePipelineRegistry doGetCartridgePipelineRegistry(BeehiveElement ee)
    {
        return getCartridgePipelineRegistry(ee);
    }

    public CartridgePipeline createPipeline(String name, boolean fireCreated) throws CoreException
    {
        DPipeline dPipeline = new DPipeline();
        // Every new pipeline gets the same id, Pipeline1; the name doubles as the base name passed
        // to the registry.
        dPipeline.setId("Pipeline1");
        dPipeline.setName(name);
        return (CartridgePipeline) createDescribableBaseElement(name, dPipeline, fireCreated);
    }

    // //////
    // LOCATION
    // /////

    protected IFolder getPipelineFolder()
    {
        // Null without a project; createXMLSource then uses the file-based folder instead.
        if (getBeehiveProject() != null)
        {
            CartridgeDescriptor descriptor = getCartridge().getDescriptor();
            return descriptor.getFolder(descriptor.getPipelinesDirectory());
        }
        else
        {
            return null;
        }
    }

    protected File getPipelineFolderAsFile()
    {
        CartridgeDescriptor descriptor = getCartridge().getDescriptor();
        return ResourceTools.getResolvedPath(descriptor.getPipelinesDirectory()).toFile();

    }

    /**
     * Compares in lower case, so an upper-case XML extension also matches.
     */
    public static boolean isPipelineFileName(String name)
    {
        if (name == null)
        {
            return false;
        }
        String lowerCaseName = name.toLowerCase();
        return (lowerCaseName.endsWith(BeehiveDescribableXMLSource.XML_EXTENSION));
    }

    public CartridgePipeline getPipeline(String baseName)
    {
        if (baseName == null)
        {
            return null;
        }
        return (CartridgePipeline) getDescribableBaseElementByBaseName(baseName);
    }

    public BeehiveDigitalObjectLRUCache getDigitalObjectCache()
    {
        if (digitalObjectLRUCache == null)
        {
            digitalObjectLRUCache = new BeehiveDigitalObjectLRUCache(5000);
        }
        return digitalObjectLRUCache;
    }

    public CartridgePipeline getPipeline(IFile file)
    {
        String baseName = normalizeBaseFileName(file.getName());
        // Strips any locale suffix after normalizing, so Cart-de becomes Cart. A name that starts
        // with "-" leaves an empty base, and null is returned.
        if (baseName.indexOf("-") >= 0)
        {
            baseName = baseName.substring(0, baseName.indexOf("-"));
        }
        if (baseName.trim().length() == 0)
        {
            return null;
        }
        return getPipeline(baseName);
    }

    @Override
    public synchronized void forceLoading()
    {
        super.forceLoading();
    }

    @Override
    protected void loadChildren() throws CoreException
    {
        IFolder resource = getPipelineFolder();
        // A null folder (no project) or an in-sync folder is not refreshed, and the loaded
        // children are then kept for the superclass load.
        if (resource != null && !resource.isSynchronized(IResource.DEPTH_INFINITE))
        {
            resource.refreshLocal(IResource.DEPTH_INFINITE, null);
            removeChildren(); // children are reloaded from the refreshed folder
        }
        super.loadChildren();
    }

    public void removeChild(BeehiveElement element)
    {
        // Requests to remove a registry element are ignored; any other element is removed by the
        // superclass.
        if (element instanceof CartridgePipelineRegistry)
        {
            return; // ignore
        }
        super.removeChild(element);
    }

}
