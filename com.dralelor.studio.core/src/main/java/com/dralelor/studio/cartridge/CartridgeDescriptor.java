package com.dralelor.studio.cartridge;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.tools.FileTools;
import com.dralelor.studio.common.tools.ResourceTools;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.extensionpoint.server.BeehiveServerProjectManager;
import com.dralelor.studio.core.common.server.IBeehiveServerProject;
import com.dralelor.studio.core.common.server.IBeehiveServerProjectProvider;
import com.dralelor.studio.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.PlatformUI;

/**
 * Represents a cartridge.
 */
@SuppressWarnings("unchecked")
public class CartridgeDescriptor
{
	/**
	 * Holds the linked property value.
	 */
	static final QualifiedName LINKED_PROJECT = new QualifiedName("com.dralelor.studio.core", //$NON-NLS-1$ 
			"linkedProject"); //$NON-NLS-1$

	/**
	 * Holds the name of the cartridge.
	 */
	private String cartridgeName;
	/**
	 * Defines whether the project is a linked Cartridge. This is true if the
	 * corresponding project is tagged as linked project.
	 */
	boolean isLinked;
	/**
	 * Has the status of linked been determined.
	 */
	private boolean linkedStatusDetermined = false;
	/**
	 * The properties for this cartridge. Lazy-initialized.
	 */
	private Properties properties;
	/**
	 * Identifies the main package name (if in a multi-cartridge project)
	 */
	private static final QualifiedName MAIN_PACKAGE_NAME = BeehivePlugin.createQualifiedName("mainPackageName"); //$NON-NLS-1$
	/**
	 * The lib folder.
	 */
	public final static IPath LIB_DIRECTORY = new Path("libs"); //$NON-NLS-1$
	/**
	 * Holds the folder relative to the base directory where the pipelines are.
	 */
	public final static IPath PIPELINES_DIRECTORY =	new Path("pipelines"); //$NON-NLS-1$
	/**
	 * Holds the folder relative to the base directory where the Script files are.
	 */
	public final static IPath SCRIPTS_DIRECTORY = new Path("scripts"); //$NON-NLS-1$
	/**
	 * Holds the folder relative to the base directory where the Controller files are.
	 */
	public final static IPath CONTROLLERS_DIRECTORY = new Path("controllers"); //$NON-NLS-1$
	/**
	 * Holds the folder relative to the base directory where the templates files
	 * are.
	 */
	public final static IPath TEMPLATES_DIRECTORY = new Path("templates"); //$NON-NLS-1$
	/**
	 * Holds the folder relative to the base directory where the staticfile files
	 * are.
	 */
	public final static IPath STATICFILES_DIRECTORY = new Path("staticfiles"); //$NON-NLS-1$
	/**
	 * The name of the properties file for linked Cartridges.
	 */
	final static IPath LINKED_PROPERTIES_FILE = new Path(".cartridge.properties"); //$NON-NLS-1$

	/**
	 * The default build folder.
	 */
	private static final String BUILD = "build"; //$NON-NLS-1$

	/**
	 * The classes folder in a 'classic' Cartridge.
	 */
	private static final String CARTRIDGE_CLASSES = "cartridge/classes"; //$NON-NLS-1$

	/**
	 * The folder of the staticfile files for a studio cartridge. Will be passed
	 * on during deployment.
	 */
	private final static String STATICFILES_CARTRIDGE2 = "staticfiles/cartridge"; //$NON-NLS-1$

	/**
	 * The staticfile root folder.
	 */
	private final static String STATIC = "/static"; //$NON-NLS-1$

	/**
	 * The folder of the StaticFile files for a studio cartridge. Will be passed
	 * on during deployment.
	 */
	private final static String STATICFILES_CARTRIDGE_STATIC = STATICFILES_CARTRIDGE2
			+ STATIC;
	
	/**
	 * The folder of the StaticFile files for a classic cartridge. Will be
	 * passed on during deployment.
	 */
	private final static String CARTRIDGE_STATIC = "cartridge/static"; //$NON-NLS-1$

	/**
	 * The folder of the templates files for a classic cartridge. Will be passed
	 * on during deployment.
	 */
	private final static String CARTRIDGE_TEMPLATES = "cartridge/templates"; //$NON-NLS-1$

	/**
	 * The folder of the templates files for a studio cartridge. Will be passed
	 * on during deployment.
	 */
	private final static String STATICFILES_CARTRIDGE_TEMPLATES = "staticfiles/cartridge/templates"; //$NON-NLS-1$

	/**
	 * The folder of the script files for a classic cartridge. Will be passed on
	 * during deployment.
	 */
	private final static String CARTRIDGE_SCRIPTS = "cartridge/scripts"; //$NON-NLS-1$

	/**
	 * The folder of the scripts files for a studio cartridge. Will be passed on
	 * during deployment.
	 */
	private final static String STATICFILES_CARTRIDGE_SCRIPTS = "staticfiles/cartridge/scripts"; //$NON-NLS-1$

	/**
	 * The folder of the pipeline files for a studio cartridge. Will be passed
	 * on during deployment.
	 */
	private final static String STATICFILES_CARTRIDGE_PIPELINES2 = "/"//$NON-NLS-1$
			+ STATICFILES_CARTRIDGE2+ "/"//$NON-NLS-1$
			+ PIPELINES_DIRECTORY.lastSegment();

	/**
	 * The folder of the pipeline files for a classic cartridge. Will be passed
	 * on during deployment.
	 */
	private final static String CARTRIDGE_PIPELINES = "cartridge/pipelines"; //$NON-NLS-1$

	/**
	 * The folder of the pipeline files for a studio cartridge. Will be passed
	 * on during deployment.
	 */
	private final static String STATICFILES_CARTRIDGE_PIPELINES = STATICFILES_CARTRIDGE2+ "/" + PIPELINES_DIRECTORY.lastSegment(); //$NON-NLS-1$

	/**
	 * The folder for the jar files needed during runtime for a studio cartridge.
	 * Will be passed on during deployment.
	 */
	private final static String RELEASE_LIB2  = "release/lib"; //$NON-NLS-1$

	/**
	 * The extension of the properties file of a studio cartridge.
	 */
	private final static String PROPERTIES2 = ".properties"; //$NON-NLS-1$
	/**
	 * The name of the cartridge folder.
	 */
	private final static String CARTRIDGE = "cartridge/"; //$NON-NLS-1$

	/**
	 * The path to the folder containing all cartridge specific folders of a studio
	 * cartridge.
	 */
	private final static String STATICFILES_CARTRIDGE = STATICFILES_CARTRIDGE2 + "/"; //$NON-NLS-1$

	/**
	 * The folder to store java libraries which need to be passed during deployment.
	 */
	private final static String RELEASE_LIB = "/" + RELEASE_LIB2; //$NON-NLS-1$
	/**
	 * The folder of the server cartridges relative to the server project.
	 */
	private final static String API_SYSTEM_RESOURCES_CARTRIDGES = ".api/system/resources/cartridges/"; //$NON-NLS-1$

	/**
	 * The folder of the java library files for a classic cartridge.
	 */
	private final static String CARTRIDGE_LIB = "cartridge/lib"; //$NON-NLS-1$

	/**
	 * The folder of the java library files for a studio cartridge.
	 */
	private final static String STATICFILES_CARTRIDGE_LIB  = "staticfiles/cartridge/lib"; //$NON-NLS-1$

	
	/**
	 * The folder of the Java Docs for a classic cartridge.
	 */
	private final static String CARTRIDGE_DOCS_API_HTML  = "cartridge/docs/api/html"; //$NON-NLS-1$

	
	/**
	 * The folder of the JavaDocs for a studio cartridge.
	 */
	private final static String RELEASE_DOCS_API_HTML  = "release/docs/api/html"; //$NON-NLS-1$
	
	/**
	 * Constructor for the cartridge descriptor.
	 * 
	 * @param cartridgeName
	 *            The cartridge name.
	 */
	CartridgeDescriptor(String cartridgeName)
	{
		// The linked status is determined right away and then cached for the lifetime of this
		// descriptor.
		this.cartridgeName = cartridgeName;
		determineLinkedStatus();
	}

	/**
	 * Checks the properties whether the cartridge is linked or not.
	 */
	void determineLinkedStatus()
	{
		if (linkedStatusDetermined)
			return;
		// The flag is set before any work, so this runs at most once per instance. It also stops
		// the nested setLinked call from re-entering this method and looping. A project that
		// appears after this point is not re-examined, though isLinked() still checks hasProject()
		// on every call.
		linkedStatusDetermined = true;
		if (hasProject())
		{
			final IProject project = getProject();
			if (project.isAccessible())
			{
				try
				{
					// A stored persistent property wins. Without one, a .cartridge.properties file
					// in the project root marks the project as linked. setLinked then stores
					// "true", so later sessions take the first branch.
					String linked = project.getPersistentProperty(LINKED_PROJECT);
					if (linked != null)
						isLinked = Boolean.valueOf(linked);
					else if (project.getFile(LINKED_PROPERTIES_FILE).exists())
						setLinked(true);
					else
					isLinked = false;
				}
				catch (CoreException e)
				{
					isLinked = false;
				}
			}
			else
			{
				isLinked = false;
			}
		}
		else
		{
			isLinked = false;
		}
	}

	/**
	 * Is the cartridge represented by this CartridgeDescriptor a linked one or
	 * not.
	 * 
	 * @return true, if we are dealing with a linked Cartridge, false otherwise.
	 */
	public boolean isLinked()
	{
		determineLinkedStatus();
		// hasProject() is checked again on every call, so a project removed after the status was
		// cached reads as not linked.
		return hasProject() && isLinked;
	}

	/**
	 * Set the linked flag for the Cartridge. Will ignore this call if the
	 * corresponding project is not accessible.
	 * 
	 * @param linked
	 *            true to flag this as a linked Cartridge, false otherwise.
	 * @throws CoreException
	 */
	void setLinked(boolean linked) throws CoreException
	{
		determineLinkedStatus();
		// This writes only when the flag actually changes. Passing null to setPersistentProperty
		// removes the property, so unlinking leaves no stored value behind.
		if (hasProject() && isLinked != linked)
		{
			final IProject project = getProject();
			if (project.isAccessible())
			{
				project
						.setPersistentProperty(LINKED_PROJECT, linked ? Boolean.toString(true) : null);
				isLinked = linked;
			}
		}
	}

	public IProject getProject()
	{
		// This looks up the workspace project on every call and returns null when no project of
		// that name exists. hasProject() and most getters rely on this.
		IProject linkedProject = ResourcesPlugin.getWorkspace().getRoot().getProject(
				getCartridgeName());
		if (linkedProject.exists())
		{
			return linkedProject;
		}
		else
		{
			return null;
		}
	}

	public IProject getServerProject()
	{
		try
		{
			BeehiveServerProjectManager.getInstance().getBeehiveServerProjectProvider();
			IBeehiveServerProjectProvider provider = BeehiveServerProjectManager.getInstance().getBeehiveServerProjectProvider();
			if(provider == null)
			{
				return null;
			}
			IBeehiveServerProject activeServer = provider.getActiveBeehiveServer();
			if (activeServer == null || activeServer.getProject() == null)
			{
				return null;
			}
			return activeServer.getProject();
		}
		catch (CoreException e)
		{
			// Failure to reach the server project provider is treated like having no active
			// server.
			return null;
		}
	}
	
	/**
	 * Get the cartridge name.
	 * 
	 * @return the cartridge name
	 */
	public String getCartridgeName()
	{
		return cartridgeName;
	}

	/**
	 * Get the properties for this cartridge.
	 * 
	 * @return The properties; never null.
	 * @throws CoreException
	 *             if properties could not completely be read
	 */
	Properties getProperties() throws CoreException
	{
		// This loads lazily on first use. Afterwards, only an explicit readProperties() refreshes
		// the content.
		if (properties == null)
		{
			readProperties();
		}
		return properties;
	}

	/**
	 * This reads the cartridge properties file and fills the properties object.
	 * 
	 * @throws CoreException
	 *             in case of read errors
	 */
	synchronized void readProperties() throws CoreException
	{
		// The existing Properties object is cleared rather than replaced, so references already
		// handed out see the reload. A failed read of the file drops the field again, so the
		// next getProperties() call reads anew instead of returning empty or partial content.
		if (properties != null)
			properties.clear();
		else
			properties = new Properties();
		if (!exists())
			throw new BeehiveCoreException("Cartridge " + getCartridgeName()//$NON-NLS-1$
					+ " does not exist!"); //$NON-NLS-1$
		InputStream is = null;
		try
		{
			is = getPropertiesFileContent();
			// A null stream means there is no project, the project is closed, or the file is
			// missing. In that case the properties stay empty and no error is raised.
			if (is != null)
			{
				is = new BufferedInputStream(is);
				properties.load(is);
			}
		}
		catch (CoreException e)
		{
			properties = null;
			throw e;
		}
		catch (Throwable ex)
		{
			properties = null;
			throw new BeehiveCoreException("The cartridge properties file of cartridge " + //$NON-NLS-1$
					getCartridgeName() + " could not be read!", ex); //$NON-NLS-1$
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
			}
			catch (Throwable ignore)
			{
				// ignore
			}
		}
	}

	/**
	 * Return the stream connected to the cartridge properties file or null if
	 * the file does not exist.
	 * 
	 * @return The file content as a stream or null.
	 * @throws CoreException
	 *             in case of unexpected problems.
	 */
	protected InputStream getPropertiesFileContent() throws CoreException
	{
		try
		{
			if(!hasProject())
			{
				return null;
			}
			if(!isAccessible())
			{
				return null;
			}
			IFile propertiesFile=getPropertiesFile();
			if(propertiesFile==null)
			{
				return null;
			}
			if(!propertiesFile.isAccessible())
			{
				return null;
			}
			// With force set to true, a file that is out of sync with the file system is still
			// read instead of failing.
			return propertiesFile.getContents(true);
		}
		catch (Throwable ex)
		{
			throw new BeehiveCoreException("The cartridge properties file of cartridge " + getCartridgeName()
					+ " could not be read!", ex); //$NON-NLS-1$
		}
	}

	/**
	 * Return the project-relative path to the properties file of this cartridge. For linked
	 * cartridges the properties file is located in the project root, otherwise it is located
	 * in the 'staticfiles/cartridge' folder if present there, else in the 'cartridge' folder.
	 *
	 * @return The path, or null if there is no project.
	 */
	public IPath getPropertiesFilePath()
	{
		if(isLinked())
		{
			return LINKED_PROPERTIES_FILE;
		}
		else if(hasProject())
		{
			// The choice is made by what exists on disk under the project location. For cartridge
			// "app", this returns "staticfiles/cartridge/app.properties" if that file exists, and
			// "cartridge/app.properties" otherwise. The result is relative to the project.
			if(getProject().getLocation().append(STATICFILES_CARTRIDGE+getCartridgeName()+PROPERTIES2).toFile().exists())
			{
				return new Path(STATICFILES_CARTRIDGE+getCartridgeName()+PROPERTIES2);
			}
			else
			{
				return new Path(CARTRIDGE+getCartridgeName()+PROPERTIES2);
			}
		}
		return null;
	}
	/**
	 * Return the properties file of this cartridge within its project.
	 *
	 * @return The file, or null if there is no properties file path.
	 */
	public IFile getPropertiesFile()
	{
		if (getPropertiesFilePath() != null){
			// getProject() is non-null here because a path is only returned for linked cartridges
			// or ones with a project.
			return getProject().getFile(getPropertiesFilePath());
		}
		else 
		{
			return null;
		}
	}

	
	/**
	 * Get the workbench folder resource for the given workspace path.
	 * 
	 * @param folder
	 *            {@link IPath} full path of the folder; may not be null
	 * @return {@link IFolder} folder or null if the cartridge has no project
	 */
	public IFolder getFolder(IPath folder)
	{
		if (!hasProject())
			return null;
		return ResourcesPlugin.getWorkspace().getRoot().getFolder(folder);
	}

	public IPath getLibDirectory()
	{
		if (isLinked())
			return getProject().getFullPath().append(LIB_DIRECTORY);
		else if (hasProject())
		{
			if (getProject().getLocation().append(STATICFILES_CARTRIDGE_LIB).toFile().exists())
			{
				return getProject().getFullPath().append(STATICFILES_CARTRIDGE_LIB);
			}
			else
			{
				return getProject().getFullPath().append(CARTRIDGE_LIB);
			}
		}
		else
		{
			// With a project, the result is a workspace full path; without one, it is a
			// file-system location. For a server project at /ws/srv and cartridge "app", this
			// gives /ws/srv/.api/system/resources/cartridges/app/release/lib. Path.EMPTY is
			// returned when there is no server either.
			IProject serverProject = getServerProject();
			if (serverProject != null){
				return serverProject.getLocation().append(API_SYSTEM_RESOURCES_CARTRIDGES + getCartridgeName() + RELEASE_LIB);
			}
			else
			{
				return Path.EMPTY;
			}
		}
	}

	public IPath getReleaseLibDirectory()
	{

		IPath result = null;
		if (hasProject()) {
			result = getProject().getFullPath().append(
					RELEASE_LIB2);
		}

		return result;
	}

	public IPath getPipelinesDirectory()
	{
		if (isLinked())
		{
			return getProject().getFullPath().append(PIPELINES_DIRECTORY);
		}
		else if (hasProject())
		{
			if(getProject().getLocation().append(STATICFILES_CARTRIDGE_PIPELINES).toFile().exists())
			{
				return getProject().getFullPath().append(STATICFILES_CARTRIDGE_PIPELINES);
			}
			else
			{
				return getProject().getFullPath().append(CARTRIDGE_PIPELINES);
			}
		}
		else
		{ 
			if(getServerProject() != null )
			{
				// For cartridge "app", this is
				// <server>/.api/system/resources/cartridges/app/staticfiles/cartridge/pipelines.
				return getServerProject().getLocation().append(API_SYSTEM_RESOURCES_CARTRIDGES + getCartridgeName()+STATICFILES_CARTRIDGE_PIPELINES2);
			}
			else
			{
				return Path.EMPTY;
			}
		}
	}

	public IPath getScriptFilesDirectory()
	{
		if (isLinked())
			return getProject().getFullPath().append(SCRIPTS_DIRECTORY);
		else if (hasProject())
		{
			if(getProject().getLocation().append(STATICFILES_CARTRIDGE_SCRIPTS).toFile().exists())
			{
				return getProject().getFullPath().append(STATICFILES_CARTRIDGE_SCRIPTS);
			}
			else
			{
				return getProject().getFullPath().append(CARTRIDGE_SCRIPTS);
			}
		}
		else
			return Path.EMPTY;
	}

	public IPath getControllerFilesDirectory()
	{
		if (isLinked())
			return getProject().getFullPath().append(CONTROLLERS_DIRECTORY);
		else if (hasProject())
		{
			// The controllers folder name comes from CONTROLLERS_DIRECTORY, giving
			// "staticfiles/cartridge/controllers" or "cartridge/controllers". Without a project
			// this returns null, unlike the sibling getters, which return Path.EMPTY.
			if(getProject().getLocation().append(STATICFILES_CARTRIDGE+CONTROLLERS_DIRECTORY.lastSegment()).toFile().exists())
			{
				return getProject().getFullPath().append(STATICFILES_CARTRIDGE+CONTROLLERS_DIRECTORY.lastSegment());
			}
			else
			{
				return getProject().getFullPath().append(CARTRIDGE+CONTROLLERS_DIRECTORY.lastSegment());
			}
		}
		else
			return null;
	}

	public IPath getPageFlowDirectory()
	{
		return Path.EMPTY;
	}

	public IPath getTemplatesDirectory()
	{
		if (isLinked())
			return getProject().getFullPath().append(TEMPLATES_DIRECTORY);
		else if (hasProject())
		{
			if(getProject().getLocation().append(STATICFILES_CARTRIDGE_TEMPLATES).toFile().exists())
			{
				return getProject().getFullPath().append(STATICFILES_CARTRIDGE_TEMPLATES);
			}
			else
			{
				return getProject().getFullPath().append(CARTRIDGE_TEMPLATES);
			}
		}
		else
		{
			IProject serverProject = getServerProject();
			if (serverProject != null){
				// For cartridge "app", this is
				// <server>/.api/system/resources/cartridges/app/staticfiles/cartridge/templates.
				return serverProject.getLocation().append(API_SYSTEM_RESOURCES_CARTRIDGES + getCartridgeName() + "/"
						+STATICFILES_CARTRIDGE_TEMPLATES);
			}
			else
			{
				return Path.EMPTY;
			}
		}
	}

	public IPath getStaticFilesDirectory()
	{
		if (isLinked())
			return getProject().getFullPath().append(STATICFILES_DIRECTORY);
		else if (hasProject())
		{
			// Unlike the other getters, this one checks the classic "cartridge/static" first. It
			// falls back to "staticfiles/cartridge/static" without checking that it exists.
			if(getProject().getLocation().append(CARTRIDGE_STATIC).toFile().exists())
			{
				return getProject().getFullPath().append(CARTRIDGE_STATIC);
			}
			else
			{
				return getProject().getFullPath().append(STATICFILES_CARTRIDGE_STATIC);
			}
		}
		else
		{
			if (getServerProject() != null && getServerProject().exists()){
				// For cartridge "app", this is
				// <server>/.api/system/resources/cartridges/app/static.
				return getServerProject().getLocation().append(API_SYSTEM_RESOURCES_CARTRIDGES + getCartridgeName() + STATIC);
			}
			else
			{
				return Path.EMPTY;
			}
		}
	}

	public IPath getJavaSourceDirectory()
	{
		if (hasProject())
		{
			return getProject().getFullPath().append("javasource"); //$NON-NLS-1$
		}
		else
			return Path.EMPTY;
	}

	public IPath getJavaOutputDirectory()
	{
		if (hasProject())
		{
			// The presence of a "staticfiles/cartridge" folder decides the layout. With it,
			// classes go to "release/lib"; without it, they go to "cartridge/classes".
			if(! getProject().getLocation().append(STATICFILES_CARTRIDGE2).toFile().exists())
			{
				return getProject().getFullPath().append(CARTRIDGE_CLASSES);
			}
			else
			{
				return getProject().getFullPath().append(RELEASE_LIB2);
			}
		}
		else
			return Path.EMPTY;
	}

	public IPath getJavaDocDirectory()
	{
		if (hasProject())
		{
			if(! getProject().getLocation().append(RELEASE_DOCS_API_HTML).toFile().exists())
			{
				return getProject().getFullPath().append(CARTRIDGE_DOCS_API_HTML);
			}
			else
			{
				return getProject().getFullPath().append(RELEASE_DOCS_API_HTML);
			}
		}
		else
			return Path.EMPTY;
	}

	public IPath getBaseDirectory()
	{
		IProject project = getProject();
		if (project == null)
		{
			// A cartridge without a workspace project falls back to the active server project.
			// Path.EMPTY is returned rather than null when neither exists.
			project = getServerProject();
		}
		if (project != null)
		{
			return project.getLocation();
		}
		else
		{
			return Path.EMPTY;
		}
	}

	public boolean hasProject()
	{
		if (getProject() != null)
			return true;
		else
			return false;
	}

	public boolean isAccessible()
	{
		IProject project = getProject();
		return project != null ? project.isAccessible() : false;
	}

	public boolean exists()
	{
		// Outside a running workbench, the cartridge is assumed to exist without any check.
		if (!PlatformUI.isWorkbenchRunning())
			return true; // optimistic
		boolean isExisting = hasProject();
		// getBaseDirectory() never returns null, so this test depends only on hasProject().
		if (!isExisting && getBaseDirectory() != null)
		{
			IPath bd = getBaseDirectory();
			if (bd != null)
			{
				IPath resolvedBd = ResourceTools.getResolvedPath(bd);
				if (resolvedBd != null)
				{
					File file = resolvedBd.toFile();
					if (file != null)
						isExisting = file.exists();
				}
			}
		}
		return isExisting;
	}

	/**
	 * Convert a given property to a list of values. Properties may hold
	 * multiple values that are separated by a space, a comma or a semicolon.
	 * 
	 * @param propertyName
	 *            the property
	 * @return list of property values
	 * @throws CoreException
	 */
	public List getPropertyAsList(String propertyName) throws CoreException
	{
		// For example, "a, b;;c" yields [a, b, c]. Runs of delimiters produce no empty tokens.
		return getPropertyAsList(propertyName, " ,;".toCharArray());
	}

	/**
	 * Convert a given property to a list of values. Properties may hold
	 * multiple values that are separated by any of the given delimiters.
	 * 
	 * @param propertyName
	 *            the property
	 * @param delimiters
	 *            the delimiter characters
	 * @return list of property values
	 * @throws CoreException
	 */
	public List getPropertyAsList(String propertyName, char[] delimiters) throws CoreException
	{
		List list = new ArrayList();
		String propValue = getProperty(propertyName);
		// A missing property yields "" and so an empty list. When the workbench is not running,
		// getProperty returns null and the list is empty as well.
		if (propValue == null)
			return list;
		StringTokenizer tokenizer = new StringTokenizer(propValue.trim(), new String(delimiters));
		while (tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			list.add(token);
		}
		return list;
	}

	/**
	 * Return the property for the given property name.
	 * 
	 * @param propertyName
	 *            the name of the property without the cartridge properties
	 *            prefix
	 * @return the property value, or an empty string if not set; null if the
	 *         workbench is not running.
	 * @throws CoreException
	 */
	public String getProperty(String propertyName) throws CoreException
	{
		if (PlatformUI.isWorkbenchRunning())
		{
			// For cartridge "app" and name "classname", the key is
			// "dralelor.cartridges.app.classname".
			return getProperties().getProperty(
					getPropertyPrefix() + "." + propertyName, ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
			return null;
	}

	/**
	 * Return the prefix used for each cartridge property.
	 * 
	 * @return The prefix.
	 */
	protected String getPropertyPrefix()
	{
		return "dralelor.cartridges." + getCartridgeName(); //$NON-NLS-1$
	}

	/**
	 * Sets the value of the given property name. Remember that you'll have to
	 * call saveProperties.
	 * 
	 * @param propertyName
	 *            the name of the property without the cartridge property prefix
	 * @param value
	 *            the new property value
	 */
	public void setProperty(String propertyName, String value)
	{
		Properties properties = null;
		try
		{
			// If the first read throws, the second call reads the file again. When that fails too,
			// the error is logged and the change is dropped, so a later save cannot write it over
			// entries that were not read.
			properties = getProperties();
		}
		catch (CoreException e)
		{
			/*ignore*/
			try
			{
				properties = getProperties();
			}
			catch (CoreException ex)
			{
				BeehivePlugin.log(ex);
			}
		}
		if (properties != null)
		{
			String previousValue = properties.getProperty(getPropertyPrefix() + "." //$NON-NLS-1$
					+ propertyName);
			// The value is stored only when it differs from the current one. A null value with no
			// existing entry leaves the properties unchanged.
			if ((previousValue != null && !previousValue.equals(value)) || (previousValue == null && value != null))
				properties.setProperty(getPropertyPrefix() + "." + propertyName, value); //$NON-NLS-1$
		}
	}

	/**
	 * Removes a property. Remember that you'll have to
	 * call saveProperties.
	 * 
	 * @param propertyName
	 *            the name of the property without the cartridge property prefix
	 */
	public void removeProperty(String propertyName)
	{
		Properties properties = null;
		try
		{
			properties = getProperties();
		}
		catch (CoreException e)
		{
			/*ignore*/
			try
			{
				properties = getProperties();
			}
			catch (CoreException ex)
			{
				BeehivePlugin.log(ex);
			}
		}
		if (properties != null)
		{
			String previousValue = properties.getProperty(getPropertyPrefix() + "." //$NON-NLS-1$
					+ propertyName);
			if (previousValue != null)
				properties.remove(getPropertyPrefix() + "." + propertyName); //$NON-NLS-1$
		}
	}

	
	
	/**
	 * Sets the value of the given property name as a list of values separated
	 * by spaces. Remember that you'll have to call saveProperties.
	 * 
	 * @param propertyName
	 *            the name of the property without the cartridge property prefix
	 * @param values
	 *            a list with the property values
	 */
	public void setProperty(String propertyName, List values)
	{
		setProperty(propertyName, values, ' ');
	}

	/**
	 * Sets the value of the given property name as a list of values. Remember
	 * that you'll have to call saveProperties.
	 * 
	 * @param propertyName
	 *            the name of the property without the cartridge property prefix
	 * @param values
	 *            a list with the property values
	 * @param separator
	 *            the separator between the values
	 */
	public void setProperty(String propertyName, List values, char separator)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.size(); i++)
		{
			if (i > 0)
				sb.append(separator);
			sb.append(String.valueOf(values.get(i)));
		}
		// For [a, b] with ',' this gives "a,b". The result is trimmed, so a space separator cannot
		// leave leading or trailing blanks.
		setProperty(propertyName, sb.toString().trim());
	}

	/**
	 * Write the in-memory properties into the corresponding cartridge
	 * properties file. If the properties file does not exist already, the file
	 * is created.
	 * 
	 * @param monitor
	 *            progress monitor
	 * @throws CoreException
	 *             in case the cartridge properties file can't be saved or is
	 *             not accessible.
	 */
	public synchronized void saveProperties(IProgressMonitor monitor) throws CoreException
	{
		// Server cartridges have no workspace project and are treated as read-only.
		if (!hasProject())
			throw new BeehiveCoreException("Cannot save read-only properties of a server cartridge!"); //$NON-NLS-1$
		if (!isAccessible())
			throw new BeehiveCoreException("Cannot save properties of closed Cartridge!"); //$NON-NLS-1$

		try
		{
			monitor.beginTask("Saving properties...", 500); //$NON-NLS-1$
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// This uses the in-memory field directly, so the properties must already have been
			// loaded through getProperties() or a setProperty call. Properties.store writes the
			// header plus a timestamp comment line.
			properties.store(bout, getPropertiesFileHeader());
			// The 500 work units split into 100 for serializing and 400 for writing the file.
			monitor.worked(100);
			setPropertiesFileContent(new ByteArrayInputStream(bout.toByteArray()),
					new SubProgressMonitor(monitor, 400, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
		}
		catch (CoreException e)
		{
			throw e;
		}
		catch (Throwable ex)
		{
			throw new BeehiveCoreException("The cartridge properties file of cartridge " + //$NON-NLS-1$
					getCartridgeName() + " could not be read!", ex); //$NON-NLS-1$
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * Return the first header line which is written to the cartridge properties
	 * file header.
	 * 
	 * @return The header line.
	 */
	protected String getPropertiesFileHeader()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("# cartridge.properties for cartridge "); //$NON-NLS-1$
		buffer.append(getCartridgeName());
		return buffer.toString();
	}

	/**
	 * Sets the fully qualified classname of the servlet of this cartridge.
	 * 
	 * @param className
	 *            the fully qualified classname of the servlet.
	 */
	public void setCartridgeClassName(String className)
	{
		setProperty("classname", className); //$NON-NLS-1$
	}

	/**
	 * Returns the fully qualified Java classname of the servlet of this
	 * cartridge.
	 * 
	 * @return the classname, or null if the workbench is not running.
	 */
	public String getCartridgeClassName() throws CoreException
	{
		return getProperty("classname"); //$NON-NLS-1$
	}


	/**
	 * Set the content for the cartridge properties file. If the file doesnt
	 * exist, it is created first.
	 * 
	 * @param stream
	 *            The input stream.
	 * @param monitor
	 *            The progress monitor.
	 * @throws CoreException
	 *             in case the properties file can't be saved or is not open.
	 */
	protected void setPropertiesFileContent(InputStream stream, IProgressMonitor monitor)
					throws CoreException
	{
		if (!hasProject())
		{
			throw new BeehiveCoreException("Can't modify properties of a server cartridge."); //$NON-NLS-1$
		}
		if (!isAccessible())
		{
			throw new BeehiveCoreException("Can't modify properties of a closed cartridge."); //$NON-NLS-1$
		}
		try
		{
			monitor.beginTask("Saving ...", 500); //$NON-NLS-1$
			IFile file = getPropertiesFile();
			// The parent folder is created first because the workspace refuses to create a file in
			// a missing folder. The 100 units are reported either way so the total stays at 500.
			if (!file.getParent().exists())
			{
				FileUtils.createFolder(file.getParent(), new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			}
			else
			{
				monitor.worked(100);
			}
			if (!file.exists())
			{
				// A missing file is created with the serialized content.
				file.create(stream, true, new SubProgressMonitor(monitor, 400, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
			}
			else
			{
				// This forces the write even when the file is out of sync, and keeps no local
				// history.
				file.setContents(stream, true, false, new SubProgressMonitor(monitor, 400, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
			}
		}
		catch (Throwable ex)
		{
			throw new BeehiveCoreException("Could not write to the cartridge properties file " +
					"of cartridge " + getCartridgeName() + "!", ex); //$NON-NLS-1$
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * Returns classpath entries for this cartridge. <br>
	 * this simply gathers all JAR dependencies in the corresponding lib
	 * directory of a cartridge (cartridge/lib in case of a classic cartridge).
	 * 
	 * @return the classpath entries (workspace absolute location) for cartridge
	 *         projects
	 * @throws CoreException
	 *             if failure
	 */
	public IPath[] getClasspathEntries() throws CoreException
	{
		List paths = new ArrayList();
		if (hasProject())
		{
			if (isAccessible())
			{
				// In this branch, getLibDirectory() returns a workspace full path, which is what
				// getFolder expects.
				IFolder libFolder = getFolder(getLibDirectory());
				if (libFolder.isAccessible())
				{
					IResource[] files = libFolder.members();
					for (int i = 0; i < files.length; i++)
					{
						IResource f = files[i];
						// Sub-folders are skipped; only direct members of the lib folder are
						// considered.
						if (f.getType() == IResource.FILE
								&& FileTools.isJavaLibrary(f.getName()))
						{
							// Only JAR-type files are listed for projects, as workspace full
							// paths. The lib folder itself is not added.
							paths.add(f.getFullPath());
						}
					}
				}
			}
		}
		else
		{
			// Without a project, the lib directory is a file-system location. The folder itself
			// comes first in the result, followed by one entry per library file found directly in
			// it.
			IPath cp = getLibDirectory();
			File file = ResourceTools.getResolvedPath(cp).toFile();
			if (file.exists() && file.isDirectory())
			{
				// add the folder as classpath
				paths.add(cp);
				// add the files directly
				File files[] = file.listFiles(new FileFilter()
				{
					public boolean accept(File f)
					{
						if (f.isFile() && FileTools.isJavaLibrary(f.getName()))
							return true;
						return false;
					}
				});
				for (int i = 0; i < files.length; i++)
					paths.add(cp.append(files[i].getName()));
			}
		}
		return (IPath[]) paths.toArray(new IPath[paths.size()]);
	}

	/**
	 * Returns the source attachment for the library denoted by the given path.
	 * 
	 * @param libEntry
	 *            the path denoting the library to return the source attachment
	 *            for
	 * @return the java source directory of the cartridge project, or
	 *         {@link Path#EMPTY} if the cartridge has no project
	 */
	public IPath getSourceAttachment(IPath libEntry)
	{
		if (hasProject())
		{
			return getJavaSourceDirectory();
		}
		else
		{
			return Path.EMPTY;
		}
	}

	/**
	 * Returns the source attachment root for the library denoted by the given
	 * path.
	 * 
	 * @param libEntry
	 *            the path denoting the library to return the source attachment
	 *            root for
	 * @return always <code>null</code>
	 */
	public IPath getSourceAttachmentRoot(IPath libEntry)
	{
		if (hasProject())
			return null;
		else
			return null;
	}

	/**
	 * Returns the main package name for a cartridge for a multi cartridge
	 * project setup.
	 * 
	 * @throws CoreException
	 */
	public String getMainPackageName() throws CoreException
	{
		// The package name is stored as a persistent project property, so it survives workspace
		// restarts.
		if (isAccessible())
			return getProject().getPersistentProperty(MAIN_PACKAGE_NAME);
		else
			return null;
	}

	/**
	 * Set the cartridge package name for a multi cartridge setup.
	 * 
	 * @param name
	 * @throws CoreException
	 */
	public void setMainPackage(String name) throws CoreException
	{
		if (isAccessible())
			getProject().setPersistentProperty(MAIN_PACKAGE_NAME, name);
	}

	/**
	 * @return the full path of the build directory in the workspace.
	 */
	public IPath getBuildFilesDirectory()
	{
		// This requires a workspace project; there is no fallback to the server project here.
		final IPath projectPath = getProject().getFullPath();
		return projectPath.append(BUILD);
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("CartridgeDescriptor[ "); //$NON-NLS-1$
		buf.append(cartridgeName);
		// A cartridge without a workspace project is also reported as closed, because
		// isAccessible() is false without a project.
		if (!hasProject())
			buf.append(" (SERVER)"); //$NON-NLS-1$
		if (!isAccessible())
			buf.append(" (CLOSED)"); //$NON-NLS-1$
		if (isLinked())
			buf.append(" (LINKED)"); //$NON-NLS-1$
		buf.append(" ]"); //$NON-NLS-1$
		return buf.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Identity rests on the cartridge name alone, matching equals(). The name must not be
		// null.
		return getCartridgeName().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance never equals a plain descriptor
		// with the same name.
		if (getClass() != obj.getClass())
			return false;
		return getCartridgeName().equals(((CartridgeDescriptor) obj).getCartridgeName());
	}

}
