package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveDescribableXMLSource;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.IPathSet;
import com.dralelor.studio.core.common.resource.IResourceHandler;
import com.dralelor.studio.core.common.resource.PathSet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeKeyBinding;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.pipeline.node.DynamicPropertyUtil;
import com.dralelor.studio.core.script.ScriptUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * CartridgePipelineRegistryResourceHandler
 * 
 */
public class CartridgePipelineRegistryResourceHandler extends
        IResourceHandler.ResourceHandlerStub
{

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.resource.IResourceHandler.ResourceHandlerStub
     * #getPathSet(com.dralelor.studio.core.common.BeehiveElement)
     */
    @Override
    public IPathSet getPathSet(BeehiveElement element) throws CoreException
    {
        // A single-entry set: the pipelines directory of the element's cartridge. The pipeline
        // files inside it are not listed.
        IPath path =
                getPipelinesPath(element.getCartridge().getDescriptor());
        return new PathSet(new IPath[]{path});
    }

    /**
     * @see com.dralelor.studio.core.common.resource.IResourceHandler
     *      #getBeehiveElement(org.eclipse.core.resources.IResource)
     * @param resource IResource
     * @return BeehiveElement
     * @throws CoreException
     */
    @Override
    public BeehiveElement getBeehiveElement(IResource resource) throws CoreException
    {
        // Resolves to the cartridge's registry only when the resource is a folder, its full path
        // equals the cartridge's pipelines directory, and the
        // cartridge has a beehive project. Every other case yields null.
        if (IResource.FOLDER == resource.getType() &&
        // Test the last segment first (cheaper)
                resource.getFullPath().lastSegment()
                        .equals(getPipelinesPath().lastSegment()))
        {
            CartridgeDescriptor descriptor =
                    CartridgeManager.getInstance().getCartridgeDescriptor(
                            resource.getProject());

            if (descriptor != null &&
            // Now we know there is a cartridge descriptor, test the full path
                            resource.getFullPath().equals(getPipelinesPath(descriptor)))
            {
                Cartridge cartridge =
                        CartridgeManager.getInstance().getCartridge(
                                descriptor.getCartridgeName());

                if (cartridge != null &&
                // Check if there is a beehive project
                                cartridge.hasBeehiveProject())
                {
                    return getAssociatedRegistry(cartridge);
                }
            }

        }

        // Elsewise
        return null;
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.resource.IResourceHandler.ResourceHandlerStub
     * #resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
    @Override
    public void resourceChanged(IResourceChangeEvent event) throws CoreException {
        // Get all cartridge projects
        BeehiveElement[] projects = CartridgeManager.getInstance().getCartridgeProjects();
        // For each cartridge project the pipelines directory is checked first. The scripts
        // directory is examined only when the pipelines directory has no delta, so one event gives
        // a project either pipeline processing or script processing, never both.
        IPath path = null;

        for (int i = 0; i < projects.length; i++) {
            // Get the path of the pipelines directory
            path = getPipelinesPath(projects[i].getCartridge().getDescriptor());
            // findMember returns null when nothing under this path changed in the event.
            IResourceDelta delta = event.getDelta().findMember(path);
            CartridgePipelineRegistry registry = null;

            if (delta != null) {
                // Get the proper registry implementation for the cartridge
                registry =
                        (CartridgePipelineRegistry) getAssociatedRegistry(projects[i].getCartridge());

                // a registry that is loading (its loadChildren refreshes the folder) reads the
                // refreshed files itself
                if (registry != null && !registry.isLoading()) {
                    processDeltaForPipelines(registry, delta);
                }

            } else {
                path = getScriptsPath(projects[i].getCartridge().getDescriptor());
                delta = event.getDelta().findMember(path);

                if (delta != null) {
                    // Only hook in, if we were able to find the delta on the script-resources
                    registry =
                            (CartridgePipelineRegistry) getAssociatedRegistry(projects[i]
                                    .getCartridge());
                    processDeltaForScripts(registry, delta);
                }
            }
        }
    }

    /**
     * Returns the path to the pipelines directory within given cartridge descriptor
     * 
     * @param descriptor the cartridge descriptor to get path from
     * @return Path to the pipeline directory
     */
    protected IPath getPipelinesPath(CartridgeDescriptor descriptor) {
        return descriptor.getPipelinesDirectory();
    }

    /**
     * Returns the path to the script files directory within given cartridge descriptor
     * 
     * @param descriptor CartridgeDescriptor
     * @return IPath -
     */
    protected IPath getScriptsPath(CartridgeDescriptor descriptor) {
        return descriptor.getScriptFilesDirectory();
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
     * Returns the pipeline base path
     * 
     * @return The base path to the pipeline directories
     */
    protected IPath getPipelinesPath() {
        return CartridgeDescriptor.PIPELINES_DIRECTORY;
    }

    /**
     * Removes key bindings of script nodes whose changed script files no longer
     * declare the bound properties.
     * 
     * @param registry CartridgePipelineRegistry
     * @param delta IResourceDelta
     * @throws CoreException -
     */
    protected void processDeltaForScripts(CartridgePipelineRegistry registry,
            final IResourceDelta delta) throws CoreException
    {
        // Collect the script nodes whose script files have changed
        final Map<CartridgePipelinePipeletNode, IFile> obsoleteBindings =
                new HashMap<CartridgePipelinePipeletNode, IFile>();
        // Only direct children of the scripts directory with kind CHANGED are examined. Added or
        // removed scripts, and files in subfolders, never match a script node here.
        IResourceDelta[] deltas = delta.getAffectedChildren(IResourceDelta.CHANGED);
        int i = 0;

        // For each changed script resource look through the pipelines in the registry
        while (deltas != null && i < deltas.length)
        {
            // Masks out flags which we currently are not interested in
            if ((deltas[i].getFlags() & ~(IResourceDelta.MARKERS | IResourceDelta.SYNC)) != 0)
            {
                // Reached only when some flag besides MARKERS and SYNC is set, so a marker-only
                // change never rescans the pipelines.
                BeehiveElement[] pipelines = registry.getChildrenElements();
                int j = 0;

                while (j < pipelines.length)
                {
                    if (!(pipelines[j] instanceof CartridgePipeline))
                    {
                        // Ignore other types than CartridgePipeline instances
                        j++;
                        continue;
                    }

                    // For each cartridge pipeline holds all pipeline script nodes
                    CartridgePipeline pipeline = (CartridgePipeline) pipelines[j];

                    // Unloaded pipelines are refreshed so the node scan below runs against a
                    // loaded pipeline. Every pipeline of the registry is visited for each changed
                    // script.
                    if (!pipeline.isLoaded())
                    {
                        pipeline.refresh();
                    }

                    // Gets all script nodes that refer to the changed script file

                    BeehiveElement[] scriptNodes =
                            pipeline.getAllTypedChildren(CartridgePipelinePipeletNode.class);

                    int k = 0;

                    while (scriptNodes != null && k < scriptNodes.length)
                    {
                        CartridgePipelinePipeletNode node =
                                (CartridgePipelinePipeletNode) scriptNodes[k];

                        if (ScriptUtil.isScriptNode(node))
                        {
                            IFile scriptFile = ScriptUtil.getScriptFile(node);

                            // Matched by full path string. A node whose script file no longer
                            // exists is not collected.
                            if (scriptFile.exists() &&
                                    scriptFile.getFullPath().toString()
                                            .equals(deltas[i].getFullPath().toString()))
                            {
                                // Keyed by node, so every node using the same script is kept
                                // and checked below.
                                obsoleteBindings.put(node, scriptFile);
                            }
                        }

                        k++;
                    }

                    j++;
                }

            }

            i++;
        }

        Iterator<CartridgePipelinePipeletNode> keys = obsoleteBindings.keySet().iterator();

        while (keys != null && keys.hasNext())
        {
            CartridgePipelinePipeletNode node = keys.next();
            IFile file = obsoleteBindings.get(node);

            final BeehiveElement[] allBindings = node.getKeyBindings();
            // Null bindings count as none, and such a node is skipped.
            int numbOfBindings = allBindings == null ? 0 : allBindings.length;

            if (numbOfBindings > 0)
            {

                // ------------------------
                // Find obsolete bindings by first static properties and afterwards by dynamic ones
                // ------------------------

                // Collection for result purposes (this initially holds all bindings of the node)
                final Map<String, CartridgePipelineNodeKeyBinding> bindingNamesMap =
                        new HashMap<String, CartridgePipelineNodeKeyBinding>();

                for (int j = 0; j < numbOfBindings; j++)
                {
                    // A later binding with the same key replaces an earlier one in the map, so at
                    // most one binding per key can be deleted.
                    bindingNamesMap.put(((CartridgePipelineNodeKeyBinding) allBindings[j]).getKey(),
                            (CartridgePipelineNodeKeyBinding) allBindings[j]);
                }

                // Remove static key bindings from map, once their associated
                // properties are found in the pipelet
                final BeehiveElement[] properties =
                        node.getPipelet().getAllTypedChildren(CartridgePipeletProperty.class);
                int j = 0;

                while (properties != null && j < properties.length)
                {
                    // Binding keys are compared with each property's search name.
                    String propertyName =
                            ((CartridgePipeletProperty) properties[j]).getNameForSearch();

                    // Found a static property, this one seems to be fine (usually)
                    if (bindingNamesMap.get(propertyName) != null)
                    {
                        bindingNamesMap.remove(propertyName);
                    }

                    j++;
                }

                // The script file is parsed only when the static properties leave some binding
                // unmatched.
                if (bindingNamesMap.size() > 0)
                {

                    // There seem to be more remaining bindings, so we parse
                    // the script file and compare its properties to the known bindings

                    // Get the (possibly) dynamically introduced property descriptors
                    DynamicPropertyUtil dpUtil = DynamicPropertyUtil.getInstance();
                    List<?> descriptors = null;

                    try
                    {
                        descriptors = dpUtil.getPropertyDescriptorInfo(file);
                    }
                    catch (IOException other)
                    {
                        // A read failure leaves the dynamic names unknown, so no binding of this
                        // node is deleted.
                        BeehivePlugin.log("Could not read script file '" + file.getFullPath() +
                                "': " + other.getMessage());
                        continue;
                    }

                    // Ok, filter the name and remove found entries from collection
                    j = 0;

                    while (descriptors != null && j < descriptors.size())
                    {
                        // Each descriptor is a map whose "paramName" entry is compared with the
                        // binding keys.
                        String paramName = (String) ((Map<?, ?>) descriptors.get(j)).get("paramName");

                        if (bindingNamesMap.get(paramName) != null)
                        {
                            bindingNamesMap.remove(paramName);
                        }

                        j++;
                    }

                }

                if (bindingNamesMap.size() > 0)
                {
                    // Ok, the remaining bindings are obsolete, remove them from model
                    final WorkspaceJob removeAllObsoleteKeyBindings = new WorkspaceJob(
                            "Remove Obsolete Key Bindings")
                    {
                        @Override
                        public IStatus runInWorkspace(IProgressMonitor monitor)
                                throws CoreException
                        {
                            Iterator<CartridgePipelineNodeKeyBinding> obsolete =
                                    bindingNamesMap.values().iterator();

                            while (obsolete != null && obsolete.hasNext())
                            {
                                obsolete.next().delete();
                            }

                            return Status.OK_STATUS;
                        }
                    };

                    // Deletion runs in a scheduled workspace job rather than inline, because the
                    // workspace cannot be changed while resource change listeners are being
                    // notified. Each job captures its own map, which nothing touches after this
                    // point.
                    removeAllObsoleteKeyBindings.schedule();
                }
            }
        }
    }

    /**
     * Updates the registry for added, removed and changed pipeline files.
     * 
     * @param registry CartridgePipelineRegistry
     * @param delta IResourceDelta
     * @throws CoreException -
     */
    protected void processDeltaForPipelines(CartridgePipelineRegistry registry,
            IResourceDelta delta) throws CoreException
    {
        // Collect the names of added pipeline files
        IResourceDelta[] deltas = delta.getAffectedChildren(IResourceDelta.ADDED);
        // This set first collects added pipeline names. It is replaced by a fresh set for removals
        // below.
        Set<String> removed = new HashSet<String>();

        for (int i = 0; i < deltas.length; i++)
        {
            // A localized file maps to its base pipeline name, so adding a locale file for a known
            // pipeline reloads it instead of creating a second element.
            String pipelineName = getPipelineName(deltas[i].getFullPath());

            // process only it it is a pipeline name
            if (pipelineName != null)
            {
                removed.add(pipelineName);
            }
        }

        Iterator<String> iter = removed.iterator();

        while (iter.hasNext())
        {
            String pipelineName = iter.next();
            CartridgePipeline pipeline = registry.getPipeline(pipelineName);

            if (pipeline != null)
            {
                // An existing pipeline is reloaded to pick up the added file. An unknown name
                // creates a new element.
                pipeline.load();
            }
            else
            {
                registry.createDescribableBaseElement(pipelineName, false);
            }

        }

        // Collect the names of removed pipeline files; removed localized
        // files only mark their pipeline as changed
        deltas = delta.getAffectedChildren(IResourceDelta.REMOVED);
        // Reassigned, so names added above do not count as removed in the changed-name check
        // below.
        removed = new HashSet<String>();
        Set<String> changed = new HashSet<String>();

        for (int i = 0; i < deltas.length; i++)
        {
            IPath deltaPath = deltas[i].getFullPath();
            String pipelineName = getPipelineName(deltaPath);

            // process only it it is a pipeline name
            if (pipelineName != null)
            {
                // file without locale suffix
                if (-1 == deltaPath.lastSegment().indexOf("-"))
                {
                    removed.add(pipelineName);
                }
                else
                {
                    changed.add(pipelineName);
                }
            }
        }

        iter = removed.iterator();

        while (iter.hasNext())
        {
            String pipelineName = iter.next();
            CartridgePipeline pipeline = registry.getPipeline(pipelineName);

            if (pipeline != null)
            {
                pipeline.remove();
            }

        }

        // Collect the names of changed pipeline files
        deltas = delta.getAffectedChildren(IResourceDelta.CHANGED);

        for (int i = 0; i < deltas.length; i++)
        {
            // Masks out flags which we currently are not interested in
            if ((deltas[i].getFlags() & ~(IResourceDelta.MARKERS | IResourceDelta.SYNC)) != 0)
            {
                String pipelineName = getPipelineName(deltas[i].getFullPath());

                // process only it it is a pipeline name
                if (pipelineName != null)
                {
                    changed.add(pipelineName);
                }
            }
        }

        iter = changed.iterator();

        while (iter.hasNext())
        {
            // Removals were applied above. Without the check below, a name whose base file and a
            // locale file both vanished would reach the repair branch and be recreated.
            String pipelineName = iter.next();
            // process only if it was not removed before
            if (!removed.contains(pipelineName))
            {
                CartridgePipeline pipeline = registry.getPipeline(pipelineName);

                if (pipeline != null)
                {
                    // Reloads only when the pipeline reports its resources modified since the last
                    // load. Otherwise the change is ignored.
                    if (pipeline.hasBeenModifiedResourcesSinceLastLoad())
                    {
                        pipeline.load();
                    }

                }
                else
                {
                    // Log error messages and trigger pipeline update
                    BeehivePlugin.log("Pipeline '" + pipelineName +
                            "' is unknown to the model. Try to repair.");
                    // A change for a name the registry does not know creates the element instead
                    // of failing.
                    registry.createDescribableBaseElement(pipelineName, false);
                }
            }
        }
    }

    /**
     * Checks is delta path is valid pipeline path
     * 
     * @param path a delta of the resource changed event or the resource handler (MOVE, ADD REMOVE,
     *            WRITE,...)
     * @return pipeline name extracted from pipeline path or null if not a pipeline name
     */
    protected String getPipelineName(IPath path)
    {
        // For a file that passes the extension test, "A-B-de.xml" becomes "A-B-de" and is then cut
        // at its last hyphen to "A-B". An unlocalized name containing a hyphen is cut the same
        // way.
        if (BeehiveDescribableXMLSource.XML_EXTENSION.endsWith("." + path.getFileExtension()))
        {
            // xml extension
            String fileName = path.lastSegment();
            // cut the extension
            String name = fileName.substring(0, fileName.lastIndexOf('.'));

            // A file name made only of its extension leaves an empty name and yields null.
            if (name.length() > 0)
            {
                // see if there is a locale appended
                int index = name.lastIndexOf("-");

                // has the locale in it
                if (index > 0)
                {
                    // cut it off
                    name = name.substring(0, index);
                }

                // A leading hyphen (index 0) is not treated as a locale separator, so "-de" stays
                // whole.
                return name;
            }
            else
            {
                // no name
                return null;
            }
        }
        else
        {
            // not xml
            return null;
        }
    }

}
