/*
 * Keeps a cartridge's require script registry in step with the workspace. getPathSet turns
 * registry, folder and script elements into workspace paths, and getBeehiveElement maps files and
 * folders back to registry elements. resourceChanged walks each changed project, finds the delta
 * for the registry's base folder and hands it to processDelta. processDelta recurses through child
 * deltas, removing, creating or reloading registry children as files and folders are added or
 * removed. Paths inside the registry are the resource's full path with the base folder's leading
 * segments removed.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.IPathSet;
import com.dralelor.studio.core.common.resource.IResourceHandler;
import com.dralelor.studio.core.common.resource.PathSet;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

public class CartridgeRequireScriptElementResourceHandler extends IResourceHandler.ResourceHandlerStub {
	
	/**
	 * List of folders within physical cartridges that are not associatable with the require script registry.
	 */
	private static List<String> ignoredFolders = Arrays.asList(
			"cartridge/forms", //$NON-NLS-1$
			"cartridge/pipelines", //$NON-NLS-1$
			"cartridge/scripts", //$NON-NLS-1$
			"cartridge/static", //$NON-NLS-1$
			"cartridge/templates", //$NON-NLS-1$
			"cartridge/webreferences", //$NON-NLS-1$
			"cartridge/webreferences2"); //$NON-NLS-1$
	
    public IPathSet getPathSet(BeehiveElement element)
    throws CoreException
    {
    	// The registry maps to its base folder path, "/" plus the cartridge name.
    	if (element instanceof CartridgeRequireScriptRegistry)
    	{
    		IPath basePath = getBaseFolderPath((CartridgeRequireScriptRegistry)element);
    		return new PathSet(basePath);
    	}
    	else if (element instanceof CartridgeRequireScriptFolder)
    	{
    		IPath basePath = getBaseFolderPath(((CartridgeRequireScriptFolder)element).getCartridgeRequireScriptRegistry());
    		String path = ((CartridgeRequireScriptFolder)element).getPath();
    		return new PathSet(basePath.append(path));
    	}
    	else if (element instanceof DWRequireScript)
    	{
    		// Names are gathered from the script upward and then popped root-first. For example,
    		// script util.js in folder lib, with parents leading up to cartridge app, pushes
    		// util.js, lib, app and builds /app/lib/util.js.
    		Stack<String> segments = new Stack<String>();
    		segments.push(((DWRequireScript)element).getIdentifyingName());
    		BeehiveElement parent = element.getParent();
    		while (parent != null)
    		{
    			if (parent instanceof CartridgeRequireScriptFolder)
    			{
    				// The registry is itself a CartridgeRequireScriptFolder, but it adds no
    				// segment; the walk stops at the first ancestor that is not a folder.
    				if (!(parent instanceof CartridgeRequireScriptRegistry))
    					segments.push(parent.getIdentifyingName());
    				parent = parent.getParent();
    			}
    			else
    				break;
    		}
    		
    		// A non-Cartridge ancestor, or no ancestor at all, adds nothing, and the path then
    		// starts at the top-most folder collected.
    		if (parent instanceof Cartridge)
    		{
    			segments.push(((Cartridge)parent).getIdentifyingName());
    		}
    		
    		IPath resPath = null;
    		while (!segments.isEmpty())
    		{
    			if (resPath == null)
    			{
    				// Only the first, root-most segment gets the leading slash that makes the path
    				// absolute.
    				resPath = new Path("/" + segments.pop()); //$NON-NLS-1$
    			}
    			else
    			{
    				resPath = resPath.append(segments.pop());
    			}
    		}
    		return new PathSet(resPath);
    	}
    	else
    		return null;
    }


    public BeehiveElement getBeehiveElement(IResource resource)
    throws CoreException
    {
    	// Projects and the workspace root never map to an element; only files and folders are
    	// looked up.
    	if (IResource.FILE == resource.getType() || IResource.FOLDER == resource.getType())
    	{
    		CartridgeRequireScriptRegistry registry = getRegistry(resource.getProject());
    		if (registry != null)
    		{
            	IPath basePath = registry.getRequireScriptsFolder();
            	IPath resourcePath = resource.getFullPath();
            	// The require scripts folder itself stands for the whole registry.
            	if (basePath.equals(resourcePath))
            	{
            		return registry;
            	}
            	else if (basePath.isPrefixOf(resourcePath))
            	{
            		// The test is on the raw string end, so any file path ending in "ds" or "js" is
            		// looked up as a script. All others are looked up as folders, relative to the
            		// require scripts folder.
            		if (IResource.FILE == resource.getType() && (resourcePath.toString().endsWith("ds") || resourcePath.toString().endsWith("js"))) //$NON-NLS-1$ //$NON-NLS-2$
            		{
            			return registry.getScriptByPath(
            					resourcePath.removeFirstSegments(basePath.segmentCount()).toString());
            		}
            		else
            		{
            			return registry.getScriptFolderByPath(
            					resourcePath.removeFirstSegments(basePath.segmentCount()).toString());
            		}
            	}
    		}
    	}
    	return null; 
    }
    
	/**
	 * Base paths are a single absolute segment built from the cartridge's name; segment counts
	 * taken from this path decide how many leading segments are stripped elsewhere.
	 */
	protected IPath getBaseFolderPath(CartridgeRequireScriptRegistry element)
	{
		return new Path("/" + element.getCartridge().getIdentifyingName()); //$NON-NLS-1$
	}

	

    public void resourceChanged(IResourceChangeEvent event)
    throws CoreException
    {
    	IResourceDelta delta = event.getDelta();
    	IResourceDelta[] projectChanges = delta.getAffectedChildren();
    	IPath basePath;
    	IResourceDelta memberDelta;
    	
    	for (int i = 0; i < projectChanges.length; i++)
    	{
    		// The root delta's affected children are the changed projects.
    		IProject project = projectChanges[i].getResource().getProject();
    		// An open Java-nature project whose location has no "cartridge" folder is logged and
    		// skipped, and its delta is never processed.
    		try {
    			//figure out if project is an internal project.  If it is, then we don't want to include it
        		if (project != null && project.isOpen() && project.hasNature("org.eclipse.jdt.core.javanature")) { //$NON-NLS-1$
    				File location = project.getLocation().toFile();
    				File cartridgeFolder = new File(location, "cartridge"); //$NON-NLS-1$
    				if (!cartridgeFolder.exists())
    				{
    					BeehivePlugin.getLogger().log(IStatus.INFO, "Project '" + project.getName() + "' is not a candidate for the Require Script registry because it is an internal project."); //$NON-NLS-1$ //$NON-NLS-2$
    					continue;
    				}
	    		}
    		} catch(Exception e) {
    			// A failure here ends the whole event, so projects later in the array are not
    			// processed either.
    			BeehivePlugin.getLogger().log(IStatus.ERROR, "An error occurred while processing project for require script registry."); //$NON-NLS-1$
    			return;
    		}
    		
    		// Projects with no cartridge registry produce no registry updates.
    		CartridgeRequireScriptRegistry registry = getRegistry(project);
    		if (registry != null)
    		{
    			basePath = this.getBaseFolderPath(registry);
        		// Dropping the leading name segment leaves a project-relative path, which
        		// findMember needs because this delta is already the project's.
        		basePath = basePath.removeFirstSegments(1);
   				if ((memberDelta = projectChanges[i].findMember(basePath)) != null)
   				{
   		    		processDelta(registry, memberDelta);
   				}
    		}
    	}
    }
    
    protected void processDelta(CartridgeRequireScriptRegistry registry, IResourceDelta delta)
    throws CoreException
    {
    	IResource resource = delta.getResource();

		// Recursion into child deltas is on by default; only a removed folder turns it off.
		boolean recurse = true;
		if (IResource.FILE == resource.getType())
		{
			if (IResourceDelta.ADDED == delta.getKind() || IResourceDelta.REMOVED == delta.getKind())
			{
				// Added and removed files are first matched by their registry-relative path, for
				// example "lib/util.js".
				DWRequireScript script = registry.getScriptByPath(
						this.getScriptResourcePath(registry, resource));
				if (script != null)
				{
					CartridgeRequireScriptFolder parent;
					parent = (CartridgeRequireScriptFolder)script.getParent();
					if (IResourceDelta.REMOVED == delta.getKind())
					{
						// A removed script is taken out of its parent directly, while an added one
						// makes the parent reload its children.
						parent.removeChild(script);
					}
					else
					{
						parent.reloadChildren();
					}
				}
				
				// When the file is not a known script, the containing folder reloads, or the whole
				// registry reloads if that folder is unknown too.
				if (script == null)
				{
					CartridgeRequireScriptFolder folder = registry.getScriptFolderByPath(
							this.getScriptResourcePath(registry, resource.getParent()));
					if (folder != null)
					{
						folder.reloadChildren();
					}
					else
					{
						registry.reloadChildren();
					}
				}
			}
			else if (IResourceDelta.CHANGED == delta.getKind())
			{
				// This branch is empty, so content edits leave the registry as it is.
				if ((delta.getFlags() & IResourceDelta.CONTENT) != 0)
				{
					//content changes of a script file need no registry update
				}
			}
		}
		else
		{
			if (IResourceDelta.ADDED == delta.getKind())
			{
				// The check uses the parent's path. With a one-segment base, adding
				// /app/cartridge/scripts/util gives "cartridge/scripts", which is on the list, so
				// no folder is created. Folders nested deeper, such as under
				// "cartridge/scripts/a", are not skipped.
				String resourcePath = getScriptResourcePath(registry, resource.getParent());
				//check to see if the resource path is contained in our ignored list and
				//if so then skip it
				if (resourcePath != null && resourcePath.length() >= 0 && !ignoredFolders.contains(resourcePath))
				{

					CartridgeRequireScriptFolder folder = registry.getScriptFolderByPath(resourcePath);
					// The name check stops a folder that the registry already holds from being
					// created twice.
					if (folder != null && folder.getScriptFolderByName(resource.getName()) == null)
					{
						folder.createChild(registry.getCartridgeRequireScriptFolderClass(), 
								resource.getName());
						folder.reloadChildren();
					}
				}
			}
			else if (IResourceDelta.REMOVED == delta.getKind())
			{
				CartridgeRequireScriptFolder folder = registry.getScriptFolderByPath(
						getScriptResourcePath(registry, resource.getParent()));
				if (folder != null)
				{
					folder.removeChild(getBeehiveElement(resource));
				}
				// Child deltas of a removed folder are not visited, because its element has
				// already been taken out of the parent.
				recurse = false;
			}
		}
		
		if (recurse)
		{
			// Every other delta kind, including CHANGED folders, passes down to its children, so
			// nested changes are still seen.
			IResourceDelta[] changes = delta.getAffectedChildren();
			for (int idx = 0; idx < changes.length; idx++)
			{
				processDelta(registry, changes[idx]);
			}
		}
    }
    
    protected CartridgeRequireScriptRegistry getRegistry(IProject project)
    {
		// Returns the registry of the project's cartridge; callers check for null before using it.
		return CartridgeRequireScriptRegistry.getCartridgeRequireScriptRegistry(
				CartridgeManager.getInstance().getCartridge(project));
    }


    protected String getScriptResourcePath(CartridgeRequireScriptRegistry registry, IResource resource)
    {
    	return this.getScriptResourcePath(registry, resource.getFullPath());	
    }
    
    protected String getScriptResourcePath(CartridgeRequireScriptRegistry registry, IPath resourcePath)
    {
    	// Strips as many leading segments as the base folder path has, so /app/lib/util.js with
    	// base /app becomes "lib/util.js".
    	return resourcePath.removeFirstSegments(
    			this.getBaseFolderPath(registry).segmentCount()).toString();
    }
}
