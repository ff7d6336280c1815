/*
 * Loads API metadata from the .jar files of the cartridges, handing each file URL to the inherited
 * JAR-based loading. Jars are taken from the lib directories of all cartridges when a server
 * project exists. Otherwise they come from open Java cartridge projects that contain an api.xml,
 * resolved under the DW_HOME workspace variable. getDeclaredMembers decides on each call whether
 * to reload, either because the search timeout has passed or because the registered server scope
 * listener set a flag, before delegating to the superclass. A reload clears the current members
 * and JAR resources and registers the freshly found files.
 */
package com.dralelor.studio.metadata;

import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.server.BeehiveServerScopeManager;
import com.dralelor.studio.core.common.server.IBeehiveServerScopeListener;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Metadata provider which loads the API metadata from the API JAR files of the cartridges.
 */
public class CoreMetadataProvider extends JavaSpecMetadataProvider implements IBeehiveServerScopeListener
{
	/** path of the API directory within a Dralelor server installation */
	protected static final String RELEASE_LIB_PATH = "release/lib";

	/** name of the workspace path variable pointing to the Dralelor home directory */
	private static final String DW_HOME = "DW_HOME";
	/**
	 * False until loadStandardServerExtensions has registered the jars; clearing it forces a full
	 * reload on the next getDeclaredMembers.
	 */
	protected boolean standardExtensionsLoaded = false;
	/**
	 * Starts at -1 so the first timeout check always passes; it is updated after every jar search.
	 */
	private long lastJarSearch = -1;
	/**
	 * Timeout in milliseconds, compared against System.currentTimeMillis, so jars are searched
	 * again at most about once a minute unless the server scope changes.
	 */
	private long JAR_SEARCH_TIMEOUT = 60000;
	private String lastAPIVersion = "";
	private boolean serverScopeChanged = false;


	/**
	 * Creates an instance of this class.
	 */
	public CoreMetadataProvider()
	{
		BeehiveServerScopeManager.getInstance().addBeehiveServerScopeListener(this);
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.server.IBeehiveServerScopeListener#serverScopeChanged()
	 */
	public void serverScopeChanged()
	{
		// Only raises the flag; the reload itself happens lazily in the next getDeclaredMembers.
		serverScopeChanged = true;
	}

	/**
	 * Returns true if more than JAR_SEARCH_TIMEOUT ms have passed since the last search, for
	 * example 70000 ms later. Otherwise it consumes a pending scope change, returning true once
	 * and resetting the flag so the next call returns false.
	 */
	private boolean doRefresh()
	{
		boolean doRefresh = System.currentTimeMillis() - lastJarSearch > JAR_SEARCH_TIMEOUT;
		if (!doRefresh)
		{
			if (serverScopeChanged)
			{
				doRefresh = serverScopeChanged;
				serverScopeChanged = false;
			}
		}
		return doRefresh;
	}

	public INamedObject[] getDeclaredMembers()
	{
		boolean refreshMetadata = doRefresh();
		// When jars were already loaded and a refresh is due, the jar list is searched again and
		// the loaded flag is cleared in this block, which triggers the reload below.
		if (standardExtensionsLoaded && refreshMetadata)
		{
			File[] files = fetchAPIJarFiles();
			if (getMetadataJarFileCount() != files.length)
			{
				standardExtensionsLoaded = false;
			}
			else if (refreshMetadata)
			{
				standardExtensionsLoaded = false;
			}
			else
			{
				// check the version of the server (in case it was switched)
				if (standardExtensionsLoaded)
				{
					String currAPIVersion = getServerAPIVersion();
					if (this.lastAPIVersion == null)
					{
						this.lastAPIVersion = currAPIVersion;
					}
					else if (!lastAPIVersion.equals(currAPIVersion))
					{
						lastAPIVersion = currAPIVersion;
						standardExtensionsLoaded = false;
					}
				}
			}
		}

		if (!standardExtensionsLoaded)
		{
			// Order matters: the inherited state is marked uninitialized and the members are
			// cleared before new JAR resources are registered, so old and new members never mix.
			setInitialized(false);
			clearDeclaredMembers();
			loadStandardServerExtensions();
		}

		return super.getDeclaredMembers();
	}

	private void loadStandardServerExtensions()
	{
		// Previously registered jars are removed first so a reload does not add the same files
		// twice.
		clearMetadataJarFileResources();
		File[] files = fetchAPIJarFiles();
		for (int i=0, n=files.length; i<n; i++)
		{
			try
			{
				// A file whose path cannot become a URL is skipped after printing the stack trace,
				// and loading continues with the rest.
				this.addMetadataJarFileResource(files[i].toURI().toURL());
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
		}
		standardExtensionsLoaded = true;
	}

	/**
	 * Local jars are only searched when the server project search yields none; either way the
	 * search time is recorded for doRefresh.
	 */
	private File[] fetchAPIJarFiles()
	{
		File[] files = fetchServerProjectJarFiles();
		if (files == null || files.length == 0)
		{
			if (DralelorMetadataPlugin.getDefault().isDebugging("api"))
			{
				DralelorMetadataPlugin.getLogger().log(IStatus.INFO, "fetching api jars locally");
			}
			files = fetchLocalServerJarFiles();
		}
		lastJarSearch = System.currentTimeMillis();
		return files;
	}

	private File[] fetchServerProjectJarFiles()
	{
		List jars = new ArrayList();
		// Falls back to any server project when none is active; the project only gates the search
		// and is logged, since the jars come from every cartridge's lib directory.
		IProject serverProject = getActiveDralelorServerProject();
		if (serverProject==null)
		{
			serverProject = getAnyDralelorServerProject();
		}
		if (serverProject != null)
		{
			if (DralelorMetadataPlugin.getDefault().isDebugging("api"))
			{
				DralelorMetadataPlugin.getLogger().log(IStatus.INFO, "fetching api for server: " + serverProject.getName());
			}
			CartridgeManager cartridgeMgr = CartridgeManager.getInstance();
			BeehiveElement[] elems = cartridgeMgr.getCartridges();
			for (int i = 0; i < elems.length; i++)
			{
				IPath libDir = cartridgeMgr.getCartridgeDescriptor(elems[i].getIdentifyingName()).getLibDirectory();
				jars.addAll(findReleaseLibJarFiles(new File(libDir.toOSString())));
			}
		}
		else
		{
			if (DralelorMetadataPlugin.getDefault().isDebugging("api"))
			{
				DralelorMetadataPlugin.getLogger().log(IStatus.INFO, "could not find dw server project...");
			}
		}
		File[] result = new File[jars.size()];
		jars.toArray(result);
		return result;
	}
	
	private File[] fetchLocalServerJarFiles()
	{
		List jars = new ArrayList();
		CartridgeManager cartridgeMgr = CartridgeManager.getInstance();
		BeehiveElement[] elems = cartridgeMgr.getCartridges();
		for (int i = 0; i < elems.length; i++)
		{
			boolean validJavaSourceProj = false;
			IProject cartridgeProj = elems[i].getProject();
			if ((cartridgeProj != null) && cartridgeProj.isOpen())
			{
				try
				{
					// A cartridge counts only if it is open, has the Java nature and contains the
					// api.xml file; a CoreException leaves it excluded.
					validJavaSourceProj = cartridgeProj.hasNature("org.eclipse.jdt.core.javanature");
					if (validJavaSourceProj)
					{
						IFile apiFile = cartridgeProj.getFile("javasource/resources/scripting/api.xml");
						validJavaSourceProj = (apiFile != null && apiFile.exists());
					}
				}
				catch (CoreException e)
				{
					// do nothing since this is basically a harmless exception
				}
			}
			if (validJavaSourceProj)
			{
				IPath libDir = cartridgeMgr.getCartridgeDescriptor(elems[i].getIdentifyingName()).getReleaseLibDirectory();
				IPathVariableManager pathVarMgr = ResourcesPlugin.getWorkspace().getPathVariableManager();
				IPath dwHomePath = pathVarMgr.getValue(DW_HOME);
				// Without a DW_HOME path variable no local jars are found. Otherwise
				// DW_HOME/target/<release lib dir> is used if it exists, and
				// DW_HOME/server/source/<cartridge name>/dist if it does not.
				if (dwHomePath != null)
				{
					File libDirFile = new File(dwHomePath.toOSString() + "/target/" + libDir.toOSString());
					if (libDirFile.exists())
					{
						jars.addAll(findReleaseLibJarFiles(libDirFile));
					}
					else
					{
						libDirFile = new File(dwHomePath.toOSString() + "/server/source/" + elems[i].getIdentifyingName() + "/dist");
						jars.addAll(findReleaseLibJarFiles(libDirFile));
					}
				}
			}
		}
		File[] result = new File[jars.size()];
		jars.toArray(result);
		return result;
	}
	
	private List<File> findReleaseLibJarFiles(File libDir)
	{
		List<File> jars = new ArrayList<File>();
		// A missing path or a plain file yields an empty list rather than an error.
		if (libDir.isDirectory())
		{
			File[] files = libDir.listFiles(new ApiJarFileFilter());
			for (File file : files)
			{
				jars.add(file);
			}
		}
		return jars;
	}

	static class ApiJarFileFilter implements FileFilter
	{
		public boolean accept(File pathname)
		{
			// The suffix test is case-sensitive, so a file named API.JAR is not picked up.
			return pathname.getName().endsWith(".jar");
		}
	}


}
