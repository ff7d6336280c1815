/*
 * Maps between workspace resources and the locale-dependent element tree of a registry, and keeps
 * that tree current as resources change. A resource under the registry's base folder is laid out
 * as base/locale/relative-path. getLocaleDependendPath strips the base and locale segments, so
 * every locale variant of a file resolves to the same element, and getBeehiveElement then picks
 * the variant by the locale segment. getPathSet goes the other way, expanding one element into a
 * path per locale folder. resourceChanged finds each project's base-folder delta and hands it to
 * processDelta, which walks it recursively and reloads the affected elements; subclasses supply
 * the registry for a project.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.core.common.resource.IPathSet;
import com.dralelor.studio.core.common.resource.IResourceHandler;
import com.dralelor.studio.core.common.resource.PathSet;
import com.dralelor.studio.view.LocalizedStringPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Customized resource handler to handle the specifics of the Beehive structure.
 * 
 */
public abstract class BeehiveLocaleDependendElementResourceHandler extends IResourceHandler.ResourceHandlerStub
{
	/**
	 * @see IResourceHandler.ResourceHandlerStub#getPathSet(BeehiveElement)
	 */
	public IPathSet getPathSet(BeehiveElement element) throws CoreException
	{
		// A file element is resolved to its owning file so that the registry and relative path
		// come from the file; the original element is still checked below to choose the shape of
		// the result.
		BeehiveLocaleDependendElement localeDependendElement = null;
		if (element instanceof BeehiveLocaleDependendElement)
		{
			localeDependendElement = (BeehiveLocaleDependendElement) element;
		} 
		else if (element instanceof BeehiveLocaleDependendFileElement)
		{
			localeDependendElement = ((BeehiveLocaleDependendFileElement) element).getLocaleDependendFile();
		}
		if (localeDependendElement != null)
		{
			BeehiveLocaleDependendElementRegistry locaDep = localeDependendElement.getLocaleDependendElementRegistry();
			IPath sourceFolderPath = getBaseFolderPath(locaDep);
			// A registry maps to its base folder alone, a single locale variant to one path, and
			// any other element to one path per locale folder.
			if (element instanceof BeehiveLocaleDependendElementRegistry)
			{
				return new PathSet(sourceFolderPath);
			} else if (element instanceof BeehiveLocaleDependendFileElement)
			{
				BeehiveLocaleDependendFileElement fileElement = (BeehiveLocaleDependendFileElement) element;
				// Example: base /proj/src, locale de and a file path of a/b.txt give
				// /proj/src/de/a/b.txt.
				return new PathSet(sourceFolderPath.append(fileElement.getSourceEntry().getLocale()).append(fileElement.getLocaleDependendFile().getPath()));
			} 
			else
			{
				String defaultLocale = LocalizedStringPreferences.getDefaultLocale().toString();
				String[] availableLocaleFolders = locaDep.getLocales();
				IPath[] paths = new IPath[availableLocaleFolders.length];
				// These hold the positions of the folder named default (any case) and of the
				// folder matching the configured default locale, or -1 when absent. Because of the
				// else-if, a folder named default is never taken as the default locale.
				int defaultLocaleIndex = -1;
				int defaultIndex = -1;
				for (int i = 0; i < paths.length; i++)
				{
					paths[i] = sourceFolderPath.append(availableLocaleFolders[i]).append(localeDependendElement.getPath());
					if("default".equalsIgnoreCase(availableLocaleFolders[i]))
					{
						defaultIndex = i;
					}
					else if(defaultLocale.equalsIgnoreCase(availableLocaleFolders[i]))
					{
						defaultLocaleIndex = i;
					}
				}
				// The preferred folder is swapped into position 0, with the generic default folder
				// winning over the configured default locale. Example: locale folders [de,
				// default, en] give defaultIndex 1, so the paths become default, de, en; with [de,
				// en] and default locale en, en moves to the front.
				if((paths.length > 0 && defaultIndex > 0) || defaultLocaleIndex > 0)
				{
					IPath oldPath = paths[0];
					// generic default
					if(defaultIndex > 0)
					{
						paths[0] = paths[defaultIndex];
						paths[defaultIndex] = oldPath;
					}
					else
					{
						// proper default locale
						paths[0] = paths[defaultLocaleIndex];
						paths[defaultLocaleIndex] = oldPath;
					}
				}
				return new PathSet(paths);
			}
		}
		return null;
	}

	/**
	 * The registry's base folder as an IPath is the workspace full path of the source folder for a
	 * cartridge with a project, else the absolute file-system path of the server cartridge folder,
	 * else the relative path "." as a last resort. Every path comparison and segment count in this
	 * class starts from this value.
	 */
	protected IPath getBaseFolderPath(BeehiveLocaleDependendElementRegistry locaDep)
	{
		IPath sourceFolderPath = null;
		if (locaDep.hasBeehiveProject() && locaDep.getSourceFolder() != null)
		{
			sourceFolderPath = locaDep.getSourceFolder().getFullPath();
		}
		else if (locaDep.getSourceFolderForServerCartridge() != null)
		{
			sourceFolderPath = new Path(locaDep.getSourceFolderForServerCartridge().getAbsolutePath());
		} 
		else
		{
			sourceFolderPath = new Path(".");
		}
		return sourceFolderPath;
	}
	
	/**
	 * @see IResourceHandler.ResourceHandlerStub#getBeehiveElement(IResource)
	 */
	public BeehiveElement getBeehiveElement(IResource resource) throws CoreException
	{
		// Only files and folders can map to elements; projects and the workspace root return null.
		if (IResource.FILE == resource.getType() || IResource.FOLDER == resource.getType())
		{
			BeehiveLocaleDependendElementRegistry locaDepref = this.getRegistry(resource.getProject());
			if (locaDepref != null)
			{
				IPath sourceFolderPath = this.getBaseFolderPath(locaDepref);
				IPath resourceFullPath = resource.getFullPath();
				// The base folder itself stands for the registry.
				if (sourceFolderPath.equals(resourceFullPath))
				{
					return locaDepref;
				} 
				else if (resourceFullPath.segmentCount() >= (sourceFolderPath.segmentCount() + 2) && sourceFolderPath.isPrefixOf(resourceFullPath))
				{
					// A resource one segment below the base is a locale folder and maps to
					// nothing, so at least two more segments are needed. Example: base /proj/src
					// and resource /proj/src/en/a/b.txt give locale segment en and relative path
					// a/b.txt, and the en variant of that file is returned.
					String sourceFolderName = resourceFullPath.segment(sourceFolderPath.segmentCount());
					BeehiveElement element = locaDepref.getElementByPath(this.getLocaleDependendPath(locaDepref, resourceFullPath));
					// Only files have per-locale variants; a folder below a locale folder returns
					// null.
					if (element instanceof BeehiveLocaleDependendFile)
					{
						return ((BeehiveLocaleDependendFile) element).getLocaleDependFileElement(sourceFolderName);
					}
				}
			}
		}
		return null;
	}

	/**
	 * @see IResourceHandler.ResourceHandlerStub#resourceChanged(IResourceChangeEvent)
	 */
	public void resourceChanged(IResourceChangeEvent _event) throws CoreException
	{
		// The root delta's children are per-project deltas; projects without a registry are
		// skipped.
		IResourceDelta rootDelta = _event.getDelta();
		IResourceDelta[] projectDeltas = rootDelta.getAffectedChildren();
		for (int i = 0; i < projectDeltas.length; i++)
		{
			BeehiveLocaleDependendElementRegistry registry = this.getRegistry(projectDeltas[i].getResource().getProject());
			if (registry == null)
			{
				continue;
			}
			// The base path is workspace-absolute with the project as its first segment, so
			// removing that segment gives the project-relative path findMember expects. No delta
			// for the base folder means nothing under it changed.
			IResourceDelta sourceFolderDelta = projectDeltas[i].findMember(getBaseFolderPath(registry).removeFirstSegments(1));
			if (sourceFolderDelta != null)
			{
				processDelta(registry, sourceFolderDelta);
			}
		}
	}

	/**
	 * Reloads the elements touched by one delta and, except below removed folders, recurses into
	 * its affected children. Paths are mapped through getLocaleDependendPath, so the base folder
	 * and the locale folders themselves resolve to the registry through an empty relative path.
	 */
	protected void processDelta(BeehiveLocaleDependendElementRegistry localeDependendRegistry, IResourceDelta delta) throws CoreException
	{
		IResource resource = delta.getResource();
		/*
		 * Special handling for Files (multiple levels of contained data)
		 */
		if (IResource.FILE == resource.getType())
		{
			/*
			 * Handle new files (sub-files) cumbersome. The sub-files have to
			 * be added to the already existing Beehive file objects.
			 */
			if (IResourceDelta.ADDED == delta.getKind() || IResourceDelta.REMOVED == delta.getKind())
			{
				BeehiveLocaleDependendElement element = localeDependendRegistry.getElementByPath(this.getLocaleDependendPath(localeDependendRegistry, resource));
				if (element instanceof BeehiveLocaleDependendFile)
				{
					// A removed file reloads its parent folder, which drops the file once no locale
					// variant remains and otherwise updates its variants; an added one reloads the
					// file's children so the new locale variant appears.
					if(IResourceDelta.REMOVED == delta.getKind() && element.getParent() != null)
					{
						element.getParent().reloadChildren();
					}
					else
					{
						((BeehiveLocaleDependendFile)element).reloadChildren();
					}
				}
				else if (element != null)
				{
					// A non-file element found at a file's path only triggers a reload of its
					// parent.
					if (element.getParent() != null)
					{
						element.getParent().reloadChildren();
					}
				}
				else
				{
					// No element exists yet for this path, as with a new file: the containing
					// folder's element is reloaded, or the whole registry when that folder is not
					// known either.
					element = localeDependendRegistry.getElementByPath(this.getLocaleDependendPath(localeDependendRegistry, resource.getParent()));
					if (element != null)
					{
						element.reloadChildren();
					}
					else
					{
						localeDependendRegistry.reloadChildren();
					}
				}
			}
			/*
			 * Handle contained sub-files
			 */
			if(IResourceDelta.CHANGED != delta.getKind() || (delta.getFlags() & ~(IResourceDelta.MARKERS | IResourceDelta.SYNC)) != 0  )
			{
				// This runs for every addition and removal, and for any change other than one
				// touching only markers or sync info, so marker updates cause no reload. An added
				// or removed file is therefore reloaded again after the block above.
				BeehiveLocaleDependendElement element = localeDependendRegistry.getElementByPath(this.getLocaleDependendPath(localeDependendRegistry, resource));
				if (element != null)
				{
					if (element instanceof BeehiveLocaleDependendFile)
					{
						((BeehiveLocaleDependendFile) element).reloadChildren();
					}
					else if (element instanceof BeehiveLocaleDependendFolder)
					{
						((BeehiveLocaleDependendFolder) element).reloadChildren();
					}
				}
			}
		}
		/**
		 * Normal processing (not a file)
		 */
		else
		{
			// Cleared for removals, since the children of a removed folder went with it and need
			// no processing.
			boolean handleChildren = true;
			if (IResourceDelta.ADDED == delta.getKind())
			{
				BeehiveLocaleDependendElement element = localeDependendRegistry.getElementByPath(this.getLocaleDependendPath(localeDependendRegistry, resource));
				// A new folder not yet in the tree gets an element created under its parent's
				// element; a folder already known only reloads its children.
				if (!(element instanceof BeehiveLocaleDependendFolder))
				{
					BeehiveLocaleDependendFolder parent = (BeehiveLocaleDependendFolder) localeDependendRegistry.getElementByPath(this.getLocaleDependendPath(localeDependendRegistry, resource.getParent()));
					parent.createFolderElement(resource.getName());
					parent.reloadChildren();
				}
				else
				{
					((BeehiveLocaleDependendFolder) element).reloadChildren();
				}
			}
			else if (IResourceDelta.REMOVED == delta.getKind())
			{
				handleChildren = false;
				BeehiveLocaleDependendFolder parent = (BeehiveLocaleDependendFolder) localeDependendRegistry.getElementByPath(this.getLocaleDependendPath(localeDependendRegistry,resource.getParent()));
				if (parent != null)
				{
					// The removed folder's element is looked up through getBeehiveElement and
					// taken out of its parent before the parent reloads.
					BeehiveElement element = this.getBeehiveElement(resource);
					parent.removeChild(element);
					parent.reloadChildren();
				}
			}
			if (handleChildren)
			{
				// Depth-first: each child delta is processed after this folder's element is
				// updated, so new folder elements exist before their children are looked up.
				IResourceDelta[] members = delta.getAffectedChildren();
				for (int j = 0; j < members.length; j++)
				{
					processDelta(localeDependendRegistry, members[j]);
				}
			}
		}
	}

	/**
	 * Methods to access a specific locale-based registry.
	 * 
	 * @param project
	 *            The related project.
	 * @return Returns a BeehiveLocaleDependendElementRegistry object.
	 */
	protected abstract BeehiveLocaleDependendElementRegistry getRegistry(IProject project);

	protected String getLocaleDependendPath(BeehiveLocaleDependendElementRegistry locaDep, IResource resource)
	{
		return getLocaleDependendPath(locaDep, resource.getFullPath());
	}

	/**
	 * Drops the base folder's segments plus one for the locale folder. Example: base /proj/src (2
	 * segments) and /proj/src/en/a/b.txt lose 3 segments and give a/b.txt; the base or a locale
	 * folder itself gives an empty path.
	 */
	protected String getLocaleDependendPath(BeehiveLocaleDependendElementRegistry locaDep, IPath resourceFullPath)
	{
		return resourceFullPath.removeFirstSegments(1 + getBaseFolderPath(locaDep).segmentCount()).toString();
	}
}
