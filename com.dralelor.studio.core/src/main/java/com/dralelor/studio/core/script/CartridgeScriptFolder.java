/*
 * Models a folder of cartridge scripts as a tree element whose children are subfolders and script
 * files mirrored from the workspace. loadChildren(monitor) lists the matching workspace folder
 * through getFolderNames and getFileNames and adds a child for every name not yet known; the
 * lookups by name and the recursive getAllScripts read those children back. Paths are built by
 * walking parents up to the registry, whose own path is empty, so a nested folder's path looks
 * like /lib/sub. createFolder and createFile change the workspace inside a start/finish
 * element-change bracket and then force a reload so the new element can be returned.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.common.tools.ResourceTools;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.IBeehiveElementContainer;
import com.dralelor.studio.core.common.IBeehiveElementFilter;
import com.dralelor.studio.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class CartridgeScriptFolder extends BeehiveElement implements IBeehiveElementContainer
{
	/* ****************************************** BeehiveElement Extensions ****************************************** */
	
	@Override
	public boolean delete()
	{
		return BeehiveElementManager.getInstance().deleteBeehiveElementResourcesAndSelf(this);
	}				
	
    /* ****************************************** AbstractBeehiveElement Extensions ****************************************** */

	@Override
	protected void loadChildren() throws CoreException
	{
		initializeChildrenContainer();
		loadChildrenInJob();
	}

	@Override
	protected void loadChildren(IProgressMonitor monitor) throws CoreException
	{
		try
		{
			CartridgeScriptRegistry registry = getCartridgeScriptRegistry();
			IFolder scriptsFolder = registry.getScriptsFolder();
			if((null != scriptsFolder)&&(scriptsFolder.exists()))
			{
				// getPath is relative to the scripts folder, e.g. /lib/sub for a folder sub inside
				// lib.
				IFolder folder = scriptsFolder.getFolder(getPath());
	
				String[] folderNames = getFolderNames(folder);
				String[] scriptNames = getFileNames(folder);
	
				// add folders not yet known
				for (int i = 0; i < folderNames.length; i++)
				{
					// Only names with no existing child get a new element, so repeated loads add
					// nothing twice; children whose resource has vanished are kept by this pass.
					if(null == getScriptFolderByName(folderNames[i]))
					{
						createChild(registry.getCartridgeScriptFolderClass(), folderNames[i]);
					}
				}
				
				// add scripts not yet known
				for (int i = 0; i < scriptNames.length; i++)
				{
					if(null == getScriptByName(scriptNames[i]))
					{
						createChild(registry.getCartridgeScriptFileClass(), scriptNames[i]);
					}
				}
			}
			else
			{
				// Without an existing scripts folder, every folder and script child is dropped.
				removeTypedChildren(registry.getCartridgeScriptFolderClass());
				removeTypedChildren(registry.getCartridgeScriptFileClass());
			}
		}
		finally
        {
            if (monitor != null)
            {
            	// The monitor is completed even when loading throws.
            	monitor.done();
            }
        }
	}

	public CartridgeScriptRegistry getCartridgeScriptRegistry()
	{								
		// Walks up the parent chain: the registry is the direct parent, or this element itself
		// when its parent is a cartridge, or is found recursively through the parent folder.
		if (getParent() instanceof CartridgeScriptRegistry)
		{
			return (CartridgeScriptRegistry)getParent();				
		}
		if(getParent() instanceof Cartridge)
		{
			return (CartridgeScriptRegistry)this;				
		}
		return ((CartridgeScriptFolder)getParent()).getCartridgeScriptRegistry();				
	}
						
	/* ****************************************** Find Sub Folders & Scripts utility methods ****************************************** */
		
	public String[] getFolderNames(IFolder source)
	{
		if(null != source && source.isAccessible())
		{
			List<String> folderSet = new ArrayList<String>();
			try 
			{
				IResource[] members = source.members();
				if(null != members)
				{
					for (int i = 0; i < members.length; i++)
					{
						IResource member = members[i];
						// Only accessible, non-team-private folders count; a CoreException from
						// members() is logged and yields an empty array.
						if(null != member && IResource.FOLDER == member.getType() && member.isAccessible() && !member.isTeamPrivateMember())
						{
							folderSet.add(member.getName());
						}
					}
				}
				
				return folderSet.toArray(new String[0]);
			} 
			catch (CoreException e)
			{
				BeehivePlugin.getLogger().log("Could not determine members of folder "+source, e);
			}
		}
		
		return new String[0];
	}
	
	public String[] getFileNames(IFolder source)
	{
		if(null != source && source.isAccessible())
		{
			List<String> fileList = new ArrayList<String>();
			
			try
			{
				IResource[] members = source.members();
				if(null != members)
				{					
					for (int i = 0; i < members.length; i++)
					{
						IResource member = members[i];
						// The extension, lowercased, must equal one of the two script suffixes, so
						// util.ds and UTIL.JS both qualify while a file without an extension does
						// not.
						if(null != member && IResource.FILE == member.getType() && member.isAccessible() && null != member.getFileExtension())
						{
							if(member.getFileExtension().toLowerCase().equals(CartridgeScriptRegistry.DW_SCRIPT_SUFFIX)
							  ||member.getFileExtension().toLowerCase().equals(CartridgeScriptRegistry.JS_SCRIPT_SUFFIX))
							{
								fileList.add(member.getName());
							}
						}
					}
				}
				
				return fileList.toArray(new String[0]);
			}
			catch (CoreException e)
			{
				BeehivePlugin.getLogger().log("Could not determine members of folder "+source, e);
			}
		}
		
		return new String[0];
	}

	/* ****************************************** Public APIs ****************************************** */
	
	public String getPath()
	{
		// The registry has no folder parent and so gets the empty path; each level below adds a
		// slash and its name, e.g. registry "" then lib "/lib" then sub "/lib/sub".
		return (null == getCartridgeScriptFolder()) ? ("") : (getCartridgeScriptFolder().getPath()+ '/' +getIdentifyingName());
	}
	
	protected CartridgeScriptFolder getCartridgeScriptFolder()
	{
		BeehiveElement parent = getParent();
		if(parent instanceof CartridgeScriptFolder)
		{
			return (CartridgeScriptFolder)parent;
		}
		return null;
	}
	
	public BeehiveElement[] getCartridgeScriptFolders()
	{
		return getTypedAndCompatibleChildren(getCartridgeScriptRegistry().getCartridgeScriptFolderClass());
	}

	public BeehiveElement[] getCartridgeScriptFiles()
	{
		return getTypedAndCompatibleChildren(getCartridgeScriptRegistry().getCartridgeScriptFileClass());
	}

	protected File getScriptFolderForServerCartridge()
	{
		// Each link from cartridge to descriptor to script directory must be present, otherwise
		// null.
		if(null != getCartridge() && null != getCartridge().getDescriptor() && null != getCartridge().getDescriptor().getScriptFilesDirectory())
		{						
			IPath scriptFolderPath = ResourceTools.getResolvedPath(getCartridge().getDescriptor().getScriptFilesDirectory());
			
			return scriptFolderPath.toFile();
		}
		return null;
	}
	
	public CartridgeScriptFolder getScriptFolderByName(final String name)
	{
		// Names match exactly and case-sensitively; the first matching folder child is returned.
		return (CartridgeScriptFolder)getFirstMatchingElement(getTypedAndCompatibleChildren(getCartridgeScriptRegistry().getCartridgeScriptFolderClass()),
		new IBeehiveElementFilter()
		{
			public boolean accept(BeehiveElement element)
			{
				return element.getIdentifyingName().equals(name);
			}
		});
	}
	
	public DWScript getScriptByName(final String name)
	{
		return (DWScript)getFirstMatchingElement(getTypedAndCompatibleChildren(getCartridgeScriptRegistry().getCartridgeScriptFileClass()),
		new IBeehiveElementFilter()
		{
			public boolean accept(BeehiveElement element)
			{
				return element.getIdentifyingName().equals(name);
			}
		});
	}

	/**
	 * Returns a set of all children scripts for a provided group element. Iterate through folders recursively to add collect all elements.
	 *  
	 * @return (not-null) a group of scripts
	 */
	public BeehiveElement[] getAllScripts()
	{
		// Collects depth first: this folder's own scripts come first, then each subfolder's
		// scripts in the order getCartridgeScriptFolders returns them.
		List <BeehiveElement> set = new ArrayList <BeehiveElement>();
		BeehiveElement[] scripts = getCartridgeScriptFiles();
		if((null != scripts)&&(scripts.length > 0))
		{
			set.addAll(Arrays.asList(scripts));
		}
		
		BeehiveElement[] folders = getCartridgeScriptFolders();
		if((null != folders)&&(folders.length > 0))
		{
			List <BeehiveElement> folderScripts = new ArrayList <BeehiveElement>();
			for(int i = 0; i < folders.length; i++)
			{
				folderScripts.addAll(Arrays.asList(((CartridgeScriptFolder)folders[i]).getAllScripts()));
			}
			
			if(!folderScripts.isEmpty())
			{
				set.addAll(folderScripts);
			}
		}
		
		return set.toArray(new BeehiveElement[set.size()]);
	}
	
	public CartridgeScriptFolder createFolder(String path) throws CoreException
	{
		try
		{
			// Finish is in finally, so the change bracket is closed even when creation fails.
			startBeehiveElementChange();
			testBeehiveProject();
			
			// Folders are created under the cartridge's scripts folder, not under this folder, so
			// path is taken relative to the scripts folder.
			IFolder scriptFolder = getScriptsFolder();
			if(!scriptFolder.exists())
			{
				scriptFolder.create(true, true, newMonitor());
				testMonitorCancelled();
			}
			
			// Repeated slashes are collapsed until none remain, e.g. a///b becomes a//b after one
			// pass and a/b after the next.
			while(path.contains("//"))
			{
				path = path.replaceAll("//", "/");
			}
			
			StringTokenizer tok = new StringTokenizer(path, "/");			
			IFolder ifolder = scriptFolder;
			while(tok.hasMoreTokens())
			{
				String current = tok.nextToken();
							
				ifolder = ifolder.getFolder(current);
				// Existing segments are reused; each newly created one forces a reload so the
				// model sees it.
				if(!ifolder.exists())
				{
					ifolder.create(true, true, newMonitor());
					forceLoading();
				}
			}
			
			// Resolved through the registry by the cleaned path; null if the model does not hold
			// the folder.
			return getCartridgeScriptRegistry().getScriptFolderByPath(path);
		}
		finally 
		{
			finishBeehiveElementChange();
		}
	}
	
	public IFolder getScriptsFolder()
	{
		CartridgeDescriptor descriptor = getCartridge().getDescriptor();
		// Resolves the descriptor's script files directory to a workspace folder.
		return descriptor.getFolder(descriptor.getScriptFilesDirectory());
	}
	
	public DWScript createFile(String scriptName, String content) throws CoreException
	{
		try
		{
			startBeehiveElementChange();
			testBeehiveProject();
			
			IFile file = ((IFolder)getResource()).getFile(scriptName);
			// An existing file is reported as an error rather than overwritten.
			if(file.exists())
			{
				throw new BeehiveCoreException(this, "Cannot create existing file '"+scriptName+"'");
			}
			
			FileUtils.saveBuffer(file, new StringBuffer(content), null, newMonitor());
			forceLoading();
			
			// The new script is found by name among this folder's children after the forced
			// reload.
			return getScriptByName(scriptName);
		}
		finally
		{
			finishBeehiveElementChange();
		}
	}
}
