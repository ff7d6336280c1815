/*
 * Maps script-model elements to workspace paths and back, and keeps the model in step with
 * workspace resource changes. getPathSet and getBeehiveElement both work from the base folder
 * chosen by getBaseFolderPath, with model paths relative to it; getScriptResourcePath strips that
 * base by segment count. resourceChanged finds, for each changed project that has a script
 * registry, the delta under the scripts folder and hands it to processDelta. processDelta walks
 * that delta recursively and reloads, creates or removes the registry's folder and script
 * children.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.IPathSet;
import com.dralelor.studio.core.common.resource.IResourceHandler;
import com.dralelor.studio.core.common.resource.PathSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CartridgeScriptElementResourceHandler extends IResourceHandler.ResourceHandlerStub
{	
	/* ****************************************** IResourceHandler API ****************************************** */

	@Override
	public IPathSet getPathSet(BeehiveElement element) throws CoreException
	{
		if(element instanceof CartridgeScriptRegistry)
		{
			IPath basePath = getBaseFolderPath((CartridgeScriptRegistry)element);
			
			return new PathSet(basePath);
		}
		else if(element instanceof CartridgeScriptFolder)
		{
			// Folder paths are relative to the registry and start with a slash, e.g. /lib/sub,
			// which IPath.append treats as relative to the base.
			IPath basePath = getBaseFolderPath(((CartridgeScriptFolder)element).getCartridgeScriptRegistry());
			String path = ((CartridgeScriptFolder)element).getPath();
			
			return new PathSet(basePath.append(path));
		}
		else if(element instanceof DWScript)
		{
			String relativePath = null;
			
			BeehiveElement parentElement = ((DWScript)element).getParent();
			IPath basePath;
			if(parentElement instanceof CartridgeScriptRegistry)
			{
				basePath = getBaseFolderPath((CartridgeScriptRegistry)parentElement);
			}
			else
			{
				basePath = getBaseFolderPath(((CartridgeScriptFolder)parentElement).getCartridgeScriptRegistry());
			}
			// The parent is the registry or a folder; the registry is a CartridgeScriptFolder too,
			// so this cast holds for both, and it contributes an empty path because its parent is
			// a cartridge.
			basePath = basePath.append(((CartridgeScriptFolder)parentElement).getPath());
			
			relativePath = ((DWScript)element).getIdentifyingName();
			
			return new PathSet(basePath.append(relativePath));
		}
		
		return null;
	}

	@Override
	public BeehiveElement getBeehiveElement(IResource resource) throws CoreException 
	{
		// Only folders and files can map to script elements; other resource types give null.
		if((IResource.FOLDER == resource.getType()) || (IResource.FILE == resource.getType()))
		{
			CartridgeScriptRegistry registry = getRegistry(resource.getProject());
			if(null != registry)
			{
				IPath basePath = registry.getScriptsFolder().getFullPath();
				IPath resourcePath = resource.getFullPath();
		
				// The scripts folder itself maps to the registry.
				if(basePath.equals(resourcePath))
				{
					return registry;
				}
				else if(basePath.isPrefixOf(resourcePath))
				{
					String path = resourcePath.toString();
					// Paths that, lowercased, end in neither script suffix are looked up as
					// folders and all others as scripts, each relative to the base, e.g.
					// /p/c/scripts/lib/util.ds under /p/c/scripts becomes lib/util.ds.
					if((!path.toLowerCase().endsWith(CartridgeScriptRegistry.DW_SCRIPT_SUFFIX))&&(!path.toLowerCase().endsWith(CartridgeScriptRegistry.JS_SCRIPT_SUFFIX)))
					{
						return registry.getScriptFolderByPath(resourcePath.removeFirstSegments(basePath.segmentCount()).toString());
					}
					else
					{
						return registry.getScriptByPath(resourcePath.removeFirstSegments(basePath.segmentCount()).toString());
					}
				}
						
			}
		}
		
		return null;
	}

	/* ****************************************** Ressource Tools API ****************************************** */

	protected IPath getBaseFolderPath(CartridgeScriptRegistry registry)
	{
		IPath basePath = null;
		// Prefers the workspace scripts folder when the registry has a project, then the server
		// cartridge's script directory as an absolute file-system path, and otherwise the relative
		// path ".".
		if((registry.hasBeehiveProject())&&(null != registry.getScriptsFolder()))
		{
			basePath = registry.getScriptsFolder().getFullPath();
		}
		else if(null != registry.getScriptFolderForServerCartridge())
		{
			basePath = new Path(registry.getScriptFolderForServerCartridge().getAbsolutePath());
		}
		else
		{
			basePath = new Path(".");
		}
		
		return basePath;
	}
	
	/* ****************************************** Ressource Event Handling API ****************************************** */

	@Override
	public void resourceChanged(IResourceChangeEvent event) throws CoreException
	{
        IResourceDelta root = event.getDelta();
        IResourceDelta[] projectDeltas = root.getAffectedChildren();

        for (int i = 0; i < projectDeltas.length; i++)
        {
            // quickly check if this project as a registry associated to it.
        	CartridgeScriptRegistry registry = getRegistry(projectDeltas[i].getResource().getProject());
        	if(null != registry)
        	{
        		// Dropping the first segment, the project name in a workspace full path, makes the
        		// path relative to the project delta so findMember can find it.
        		IPath scriptsSegment = getBaseFolderPath(registry).removeFirstSegments(1);
        		
        		// calculate the delta on real Scripts folder
        		IResourceDelta scriptsPathDelta = projectDeltas[i].findMember(scriptsSegment);
        		
        		if(null != scriptsPathDelta)
        		{
        			processDelta(registry, scriptsPathDelta);
        		}
        	}        
        }
	}
	
	/**
	 * Processes the incoming delta parts recursively. It is called only for a corresponding folder (pointing into the denoted path)
	 * Based on the incoming delta parts it will find out which part of the structure changed (scripts or folders).
	 * 
	 *  @param delta (not-null) the incoming delta
	 *  @throws CoreException 
	 */
	protected void processDelta(CartridgeScriptRegistry registry, IResourceDelta delta) throws CoreException
	{
		IResource resource = delta.getResource();

		// For files, only additions and removals change the model.
		if(IResource.FILE == resource.getType()) // either SCRIPT ADDED, CHANGED or REMOVED
		{
			if((IResourceDelta.ADDED == delta.getKind())||(IResourceDelta.REMOVED == delta.getKind()))
			{
				// A removed file's script may still be in the model, so it is looked up by its
				// relative path and detached from its parent.
				String scriptPath = getScriptResourcePath(registry, resource);
				DWScript script = registry.getScriptByPath(scriptPath);
				
				if(null != script)
				{
					CartridgeScriptFolder scriptParentFolder = (CartridgeScriptFolder)script.getParent();
					if(IResourceDelta.ADDED == delta.getKind())
					{
						scriptParentFolder.reloadChildren();
					}
					else // IResourceDelta.REMOVED
					{
						scriptParentFolder.removeChild(script);
					}
				}

				// For a file directly in the scripts folder the parent's relative path is empty
				// and resolves to the registry, so the registry-wide reload is only reached when
				// the parent folder is unknown.
				if(null == script) // if script still not in the registry, we should try find the parent folder in the registry and update its children
				{
					CartridgeScriptFolder scriptFolder = registry.getScriptFolderByPath(getScriptResourcePath(registry, resource.getParent()));
					if(null != scriptFolder)
					{
						scriptFolder.reloadChildren();
					}
					else
					{
						registry.reloadChildren(); // get folder in root of registry
					}
				}
			}
			
			if(IResourceDelta.CHANGED == delta.getKind())
			{
				delta.getFlags();
			}
		}
		else
		{
			boolean deeperChanges = true;
			
			if(IResourceDelta.ADDED == delta.getKind())
			{
				String scriptPath = getScriptResourcePath(registry, resource.getParent());
				if((null != scriptPath)&&(scriptPath.length() >= 0))
				{
					CartridgeScriptFolder scriptFolder = registry.getScriptFolderByPath(scriptPath);
					// if the parent folder is known in the registry but the added folder is not, create it
					if((null != scriptFolder)&&(null == scriptFolder.getScriptFolderByName(resource.getName())))
					{
						// A folder named scripts directly under the registry reloads the registry
						// and returns, so its contents are not walked.
						if(resource.getName().equals("scripts")&&(scriptFolder instanceof CartridgeScriptRegistry))
						{
							scriptFolder.reloadChildren();
							
							// skip inspecting the delta for the scripts directory
							return;
						}
						else
						{
							// Other new folders are created under their known parent before it
							// reloads; the recursion below then handles their contents.
							scriptFolder.createChild(registry.getCartridgeScriptFolderClass(), resource.getName());
							scriptFolder.reloadChildren();
						}
					}
				}
			}
			else if(IResourceDelta.REMOVED == delta.getKind())
			{
				CartridgeScriptFolder scriptFolder = registry.getScriptFolderByPath(getScriptResourcePath(registry, resource.getParent()));
				if(null != scriptFolder)
				{
					// The removed folder is mapped to its model element through getBeehiveElement
					// and detached; its children are not visited.
					scriptFolder.removeChild(getBeehiveElement(resource));
				}
				deeperChanges = false;
			}
			
			// recurse into the children unless the folder was removed
			if(deeperChanges)
			{
				for (IResourceDelta child : delta.getAffectedChildren())
				{
					processDelta(registry, child);
				}
			}
		}
	}
	
	/* ****************************************** Utility methods ****************************************** */
	
	protected CartridgeScriptRegistry getRegistry(IProject project)
	{
		// Null when the project's cartridge has no script registry.
		return CartridgeScriptRegistry.getCartridgeScriptRegistry(CartridgeManager.getInstance().getCartridge(project));
	}
	
	protected String getScriptResourcePath(CartridgeScriptRegistry registry, IResource resource)
	{
		return getScriptResourcePath(registry, resource.getFullPath());
	}
	
	protected String getScriptResourcePath(CartridgeScriptRegistry registry, IPath resourcePath)
	{
		// With base /p/c/scripts (3 segments), /p/c/scripts/lib/a.ds becomes lib/a.ds and the base
		// itself becomes the empty string.
		int segmentsToRemove = getBaseFolderPath(registry).segmentCount();
		return resourcePath.removeFirstSegments(segmentsToRemove).toString();
	}
}
