package com.dralelor.studio.core.common;

import java.io.File;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * Root folder of the locale-dependend elements of a cartridge.
 * Abstract class to handle the display in the view and create all necessary referrenced objects.
 * 
 */

public abstract class BeehiveLocaleDependendElementRegistry extends BeehiveLocaleDependendFolder
{
	/**
	 * Cached source, built lazily by getBeehiveLocaleDependendSource and cleared by refresh so the
	 * next access builds a new one. A folder source built before its folder was in the workspace (a
	 * project opened with a background refresh) is built again on the next access.
	 */
	private BeehiveLocaleDependendSource source = null;
	
	/**
	 * @see BeehiveElement#getPath()
	 */
	public final String getPath()
	{
		// The registry is the root of the locale-dependent tree, so paths below it are relative to
		// it and its own path is empty.
		return "";
	}
	
	public BeehiveLocaleDependendElementRegistry getLocaleDependendElementRegistry()
	{
		return this;
	}
	
	/**
	 * Returns the LocaleDependendElementRegistry which is relevant for the given element.
	 * 
	 * @param element The element to get the registry for.
	 * @return Returns an LocaleDependendElementRegistry.
	 */
	abstract public BeehiveLocaleDependendElementRegistry getLocaleDependendElementRegistry(BeehiveElement element);

	/**
	 * Returns the relevant source for the associated cartridge, null if no source exists.
	 * @return Returns an IBeehiveLocaleDependendSource.
	 */
	public BeehiveLocaleDependendSource getBeehiveLocaleDependendSource()
	{
		if(source == null || source instanceof BeehiveLocaleDependendFolderSource && ((BeehiveLocaleDependendFolderSource) source).getBaseFolder() == null)
		{
			// Cartridges with a workspace project read locales from the source IFolder; the others
			// read them from a plain file-system folder.
			if (getCartridge().getDescriptor().hasProject())
			{
				if(!getCartridge().isOnRightLocation())
				{
					// Nothing is cached here, so a later call checks the location again.
					return null;
				}
				source = new BeehiveLocaleDependendFolderSource(getSourceFolder());
			}
			else
			{
				source = new BeehiveLocaleDependendFileSource(getSourceFolderForServerCartridge());
			}
		}
		return source;
	}
	
	/**
	 * Returns the class to use for display of locale-dependend folders in
	 * locale-dependend source folders.
	 * 
	 * @return Returns <code>BeehiveLocaleDependendFolder</code> or a class
	 *         extending it.
	 * @see BeehiveLocaleDependendFolder
	 */
	public Class getLocaleDependendFolderClass()
	{
		return BeehiveLocaleDependendFolder.class;
	}

	/**
	 * Returns the class to use for display of locale-dependend files in
	 * locale-dependend source folders.
	 * 
	 * @return Returns <code>BeehiveLocaleDependendFile</code> or a class
	 *         extending it.
	 * @see BeehiveLocaleDependendFile
	 */
	public Class getLocaleDependendFileClass()
	{
		return BeehiveLocaleDependendFile.class;
	}

	/**
	 * Returns the class to use for display of locale-dependend file elements in
	 * locale-dependend source folders.
	 * 
	 * @return Returns <code>BeehiveLocaleDependendFileElement</code> or a class
	 *         extending it.
	 * @see BeehiveLocaleDependendFileElement
	 */
	public Class getLocaleDependendFileElementClass()
	{
		return BeehiveLocaleDependendFileElement.class;
	}

	protected abstract IFolder getSourceFolder();

	protected abstract File getSourceFolderForServerCartridge();
	
	/**
	 * Resolves a slash separated path relative to this registry.
	 */
	public BeehiveLocaleDependendElement getElementByPath(String _path)
	{
		if (_path != null)
		{
			/*
			 * Remove leading separator
			 */
			if (_path.startsWith("/"))
			{
				// Only one leading slash is removed, so "/a/b" resolves the same as "a/b".
				_path = _path.substring(1);
			}
			/*
			 * Go through the folder hierarchy
			 */
			BeehiveLocaleDependendFolder result = this;
			// Each pass consumes one folder segment: "a/b/c" walks into folder "a", then "b", and
			// leaves "c" as the element name. A missing folder ends the walk with null.
			while (result != null && _path.indexOf("/") >= 0)
			{
				int index = _path.indexOf("/");
				String folder = _path.substring(0, index);
				_path = _path.substring(index + 1);
				result = result.getLocaleDependendFolderByName(folder);
			}
			if (result != null)
			{
				// A trailing slash leaves an empty rest, so the folder itself is returned.
				if (_path.length() > 0)
				{
					return result.getLocaleDependendElementByName(_path);
				}
				else
				{
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Test if given name is an acceptable file name.
	 */
	public boolean isValidFileName(String _name)
	{
		if (_name != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Test if given name is an acceptable folder name.
	 */
	public boolean isValidFolderName(String _name)
	{
		if (_name != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * @see BeehiveLocaleDependendFolder#getLocales()
	 */
	public String[] getLocales()
	{
		BeehiveLocaleDependendSource localeSource = getBeehiveLocaleDependendSource();
		if (localeSource == null)
		{
			return new String[0];
		}
		return localeSource.getLanguageFolderNames();
	}

	public void refresh() throws CoreException
	{
		// Dropping the cached source makes the next access build a new one for the current
		// cartridge state.
		source = null;
		super.refresh();
	}

	public BeehiveLocaleDependendFolder createFolder(String path, String name)	throws CoreException
	{
		try
		{
			// Paired with finishBeehiveElementChange in the finally block, so the change is closed
			// even when creation throws or is cancelled.
			this.startBeehiveElementChange();
			this.testBeehiveProject();
			IFolder sourceFolder = this.getSourceFolder();
			if (!sourceFolder.exists())
			{
				sourceFolder.create(true, true, this.newMonitor());
				this.testMonitorCancelled();
			}
			// The folder named by name is created under the source folder, then each segment of
			// path below it; name "de" with path "a/b" gives de/a/b.
			IFolder folder = sourceFolder.getFolder(name);
			if (!folder.exists())
			{
				folder.create(true, true, this.newMonitor());
				this.testMonitorCancelled();
			}
			IFolder parent = folder;
			StringTokenizer tokens = new StringTokenizer(path, "/");
			String nextStep = "";
			while (tokens.hasMoreTokens())
			{
				nextStep = tokens.nextToken();
				parent = parent.getFolder(nextStep);
				if (!parent.exists())
				{
					parent.create(true, true, this.newMonitor());
					// Folders already present are not created again, so repeating the call with
					// the same arguments creates nothing.
					this.forceLoading();
				}
			}
			// The result is looked up by path alone, without the name segment.
			return (BeehiveLocaleDependendFolder) this.getElementByPath(path);
		}
		finally
		{
			this.finishBeehiveElementChange();
		}
	}
}
