/*
 * Acts as the root controller folder of a cartridge and is meant to sit only under a Cartridge. It
 * finds its source folder lazily and resolves slash-separated paths to controllers or subfolders
 * by walking folder names down from itself. It creates new controller working copies and refuses
 * to remove itself as a child. A cartridge's instance is fetched as the extension element stored
 * under the ControllerRegistry id.
 */
package com.dralelor.studio.core.controller;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.NoBeehiveProjectException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

@SuppressWarnings({"unchecked"})
public class CartridgeControllerRegistry extends CartridgeControllerFolder 
{
	private static final String EXTENSION_ID = "ControllerRegistry";

	public static final String SCRIPT_SUFFIX = "js";
	
	private IFolder source = null;
	
	public CartridgeControllerRegistry()
	{}
	
	@Override
	public void setParent(BeehiveElement parent)
	{
		assert parent instanceof Cartridge : "Parent of CartridgeControllerRegistry must be of type Cartridge!";
		super.setParent(parent); //ParentRule: Cartridge
	}
	
	public IFolder getCartridgeRegistrySource()
	{
		// The folder is cached only once resolved. While it is still null, for instance with no
		// project or a wrong location, each call checks again and returns null.
		if (source == null && getCartridge().getDescriptor().hasProject()) // We know, that we have a project!
		{
			if (!getCartridge().isOnRightLocation()) return null;
			source = getControllersFolder();
		}
		
		return source;
	}

	public Class<CartridgeControllerFolder> getCartridgeControllerFolderClass()
	{
		return CartridgeControllerFolder.class;
	}

	public Class<Controller> getCartridgeControllerFileClass()
	{
		return Controller.class;
	}

	public static CartridgeControllerRegistry getCartridgeControllerRegistry(BeehiveElement element)
	{
		if (element == null) return null;
		Cartridge cartridge = element.getCartridge();
		
		return (cartridge != null) ? ((CartridgeControllerRegistry)cartridge.getExtensionElement(EXTENSION_ID)) : null;
	}
	
	public Controller getControllerByPath(String path)
	{
		if (path == null) return null;
		if (path.startsWith("/")) // NOT: File.sepatator! PATH ALWAYS TAKES '/' AS SEPERATOR !
		{
			path = path.substring(1);
		}
		
		CartridgeControllerFolder folder = this;
		int slash = 0;
		String currPart = "";
		
		// Example: "/a/b/ctrl" loses its leading slash, the loop descends into a and then b, and
		// ctrl is looked up as a controller in b. A missing folder stops the loop with null, and a
		// trailing slash leaves an empty name, which also gives null.
		while (folder != null && path.indexOf("/") >= 0)
		{
			slash = path.indexOf("/");
			currPart = path.substring(0, slash);
			
			folder = folder.getControllerFolderByName(currPart);
			path = path.substring(slash + 1);
		}
		
		return (folder != null && path.length() > 0) ? folder.getControllerByName(path) : null;
	}
	
	// Return Controllerfolder By given path. If path is empty, return this as root folder
	public CartridgeControllerFolder getControllerFolderByPath(String path)
	{
		if (path != null && !path.isEmpty()) // Exit here, if path is empty!
		{
			if (path.startsWith("/"))
			{
				path = path.substring(1);
			}
			
			CartridgeControllerFolder folder = null;
			
			// A single name is resolved directly on this folder. The loop below handles deeper
			// paths, and like the single case it yields null when any segment is missing.
			if (path.indexOf("/") < 0)		// Only one part left?
			{
				folder = getControllerFolderByName(path);
			}
			else
			{								// Starting the descent at current level.
				folder = this;
				int slash = 0;
				String currPart = null;
	
				// Example: "a/b/" resolves a, then b, then stops because the remainder is empty,
				// so it returns folder b.
				while (folder != null && path != null && !path.isEmpty()) // Stop, if key not found or last part reached
				{
					slash = path.indexOf("/");
					currPart = null;
					
					if (slash >= 0)
					{
						currPart = path.substring(0, slash);
						path = path.substring(slash + 1);
					}
					else
					{
						currPart = path;
						path = null;
					}
					
					folder = folder.getControllerFolderByName(currPart);
				}
			}
			
			return folder;
		}

		// Null paths land here as well as empty ones.
		return this;
	}
	
	public Controller createController() throws CoreException
	{
		// Without a Beehive project no working copy is made and NoBeehiveProjectException is
		// thrown instead.
		if(hasBeehiveProject())
		{
			return (Controller) createWorkingCopyChild(Controller.class, "");
		}
		else
		{
			throw new NoBeehiveProjectException(this);
		}
	}

	/** 
	 * Overridden. ControllerRegistry cannot be removed as a child. 
	 */
	@Override
	public void removeChild(BeehiveElement element)
	{
		if (element instanceof CartridgeControllerRegistry)
		{
			return;
		}
		
		super.removeChild(element);
	}
}
