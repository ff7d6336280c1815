/*
 * Acts as the root script folder of one cartridge, registered on it as an extension element and
 * parented by the cartridge itself. Besides the inherited folder loading, it resolves
 * slash-separated paths relative to the scripts folder into folders and scripts by looking up one
 * name per segment, and it creates new script working copies.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.NoBeehiveProjectException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * Holds a fast accessible registry of the scripts/js for a cartridge.  
 */
public class CartridgeScriptRegistry extends CartridgeScriptFolder
{
	/**
	 * Key under which the cartridge keeps its registry extension element.
	 */
	private static final String EXTENSION_ID = "ScriptRegistry";
	
	/**
	 * Script file extensions, compared against lowercased names and paths.
	 */
	public static final String DW_SCRIPT_SUFFIX = "ds";
	public static final String JS_SCRIPT_SUFFIX = "js";

	/**
	 * Scripts folder cached lazily by getCartridgeRegistrySource.
	 */
	private IFolder source = null;
	
	
	/* ****************************************** BeehiveElement Extensions ****************************************** */

	@Override
	public void setParent(BeehiveElement parent)
	{
		// Checked only when assertions are enabled.
		assert(parent instanceof Cartridge): "Parent of CartridgeScriptRegistry must be of type Cartridge!";
		
		super.setParent(parent);
	}

    /* ****************************************** BeehiveFolder Extensions ****************************************** */

	public IFolder getCartridgeRegistrySource()
	{
		// A cartridge in the wrong location returns null without caching, so the check is repeated
		// on later calls.
		if(null == source && getCartridge().getDescriptor().hasProject())
		{
			// No Source for cartridges in the wrong location
			if(!getCartridge().isOnRightLocation())
			{
				return null;
			}
						
			source = getScriptsFolder();
		}
		
		return source;
	}

	public Class<CartridgeScriptFolder> getCartridgeScriptFolderClass()
	{	
		return CartridgeScriptFolder.class;
	}

    public Class<DWScript> getCartridgeScriptFileClass()
    {
        return DWScript.class;
    }
    
	/* ****************************************** Public Registry APIs ****************************************** */
	
	public static CartridgeScriptRegistry getCartridgeScriptRegistry(BeehiveElement element)
	{
		if (element == null)
		{
			return null;
		}
		
		Cartridge cartridge = element.getCartridge();
		if (cartridge != null)
		{
			return (CartridgeScriptRegistry)cartridge.getExtensionElement(EXTENSION_ID);
		}

		return null;
	}
	
	public DWScript getScriptByPath(String path)
	{
		if(null != path)
		{
			// The leading slash of paths like /lib/util.ds is dropped; the walk then enters lib
			// and looks up util.ds there, and an unknown folder on the way or an empty final name
			// gives null.
			if(path.startsWith("/"))
			{
				path = path.substring(1);
			}
			
			CartridgeScriptFolder actFolder = this;
			
			while((null != actFolder) && (path.indexOf("/") >= 0))
			{
				int slashIndex = path.indexOf("/");
				String subFolder = path.substring(0, slashIndex);
				
				actFolder = actFolder.getScriptFolderByName(subFolder);
				
				path =  path.substring(slashIndex+1);
			}
			
			if((null != actFolder)&&(path.length() > 0))
			{
				return actFolder.getScriptByName(path);
			}
		}
		
		return null;
	}
	
	public CartridgeScriptFolder getScriptFolderByPath(String path)
	{
		// A null or empty path means the registry itself; a single name is a direct child lookup,
		// and a multi-segment path descends one folder per segment, e.g. lib/sub resolves lib,
		// then sub inside it.
		if(null != path && !path.isEmpty())
		{
			if(path.startsWith("/"))
			{
				path = path.substring(1);
			}
			String name = null;
			CartridgeScriptFolder returnFolder = null;
			
			if (!(path.indexOf("/") < 0))
			{
				CartridgeScriptFolder actFolder = this;
				
				while((null != actFolder)&&(null != path)&&(!path.isEmpty()))
				{
					int slashIndex = path.indexOf("/");
					name = null;
					if(slashIndex >= 0)
					{
						name = path.substring(0, slashIndex);
						path = path.substring(slashIndex+1);
					}
					else
					{
						name = path; 
						path = null;
					}
					
					actFolder = actFolder.getScriptFolderByName(name);
				}
				returnFolder = actFolder;
			}
			else
			{
				returnFolder = path.isEmpty() ? this : getScriptFolderByName(path);
			}

			return returnFolder;
		}
		
		return this;
	}
	
	public DWScript createScript() throws CoreException
	{
		if(hasBeehiveProject())
		{
			// The working copy child starts with an empty name.
			return (DWScript)createWorkingCopyChild(DWScript.class, "");
		}
			
		throw new NoBeehiveProjectException(this);
	}
	
    @Override
    public void removeChild(BeehiveElement child) {
        // Requests to remove a registry are ignored.
        if (child instanceof CartridgeScriptRegistry) {
            // a registry is never removed as a child
            return;
        }
        super.removeChild(child);
    }
}
