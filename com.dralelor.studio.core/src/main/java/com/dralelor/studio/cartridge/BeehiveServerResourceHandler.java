/*
 * Keeps the cartridge model and server project references in step with workspace events for
 * deleted, closed and changed projects. A pre-delete event records the project in the removed list
 * and, for Beehive projects, fires a pre-delete event on its cartridge. The next post-change event
 * uses that list: it clears the server's children, rewrites each server project's references,
 * warns when it looks like a rename, and schedules a job to reload cartridges and link added
 * projects. Pre-close only fires a pre-close event on a Beehive project's cartridge.
 */
package com.dralelor.studio.cartridge;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.resource.IPathSet;
import com.dralelor.studio.core.common.resource.IResourceHandler;
import com.dralelor.studio.core.common.resource.PathSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * This is responsible for handling the events that occur
 * within the Eclipse Workspace.  This will do cleanup
 * as needed for elements
 */
public class BeehiveServerResourceHandler extends IResourceHandler.ResourceHandlerStub
{
	/**
	 * Shared between events: filled by pre-delete events and read, then cleared, by the next event
	 * that is neither pre-delete nor pre-close.
	 */
	private List<IProject> removed = new ArrayList<IProject>();

	
	/**
	 * {@inheritDoc}
	 */
	public IPathSet getPathSet(BeehiveElement element) 
	throws CoreException {
		// The server element covers the whole workspace, so its path set is just the root.
		return new PathSet(Path.ROOT);
	}

	/**
	 * {@inheritDoc}
	 */
	public BeehiveElement getBeehiveElement(IResource resource) 
	throws CoreException
	{
		//The workspace root maps to the server element
		return (IResource.ROOT == resource.getType()) 
			? BeehiveServer.getInstance() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void resourceChanged(IResourceChangeEvent event) 
	throws CoreException
	{
		//If a project is being removed, make sure to clean up the
		//event by removing it from the model.
		if (event.getType() == IResourceChangeEvent.PRE_DELETE)
		{
			IProject project = (IProject) event.getResource();
			
			// Recorded before the nature check, so every deleted project is later removed from
			// server references, Beehive or not.
			this.removed.add(project);
			
			if (!BeehiveProject.hasBeehiveNature(project))
			{
				return;
			}
			
			CartridgeManager.getInstance()
				.getCartridge(project.getName())
				.fireElementChangeEvent(IBeehiveElementChangeEvent.PRE_DELETE);
		}
		else if (event.getType() != IResourceChangeEvent.PRE_CLOSE)
		{
			// Only direct children of the root delta are checked, so only project-level changes
			// are seen here.
			IResourceDelta[] children = event.getDelta().getAffectedChildren();

			boolean hasCartridgeChange = false;
			List<IProject> added = new ArrayList<IProject>();
			for (int i = 0; i < children.length; i++)
			{
				if (children[i].getResource().getType() == IResource.PROJECT)
				{
					IProject project = (IProject)children[i].getResource();
					if (BeehiveProject.hasBeehiveNature(project))
					{
						hasCartridgeChange = true;
						// Any change to a Beehive project marks a cartridge change, but only ADDED
						// projects are kept as candidates for linking and renaming.
						if (children[i].getKind() == IResourceDelta.ADDED)
						{
							added.add(project);
						}
					}
				}
			}
			
			try
			{
				String oldProjectName = null;
				if (this.removed.size() > 0)
				{
					// A single removed project supplies the old name that the rename step needs.
					if (this.removed.size()==1) {
						oldProjectName = this.removed.iterator().next().getName();
					}
					
					BeehiveServer.getInstance().removeChildren();

					// A copy is passed because the jobs scheduled inside removeProjectReferences
					// run later, after the finally block has cleared this.removed.
					List<IProject> list = new ArrayList<IProject>();
					list.addAll(this.removed);
					removeProjectReferences(list, added);
					
					hasCartridgeChange = true;
				}
				
				// Treated as a rename when exactly one Beehive project was added and exactly one
				// project was removed in this event cycle.
				final boolean isRename = (added.size()==1 && removed.size()==1);
				if (isRename) {
					// syncExec blocks this handler until the warning dialog has been closed.
					Display.getDefault().syncExec(new Runnable(){
						public void run() {
							MessageDialog.openWarning(BeehivePlugin.getActiveWorkbenchShell(), "Renaming Cartridges",
									"Renaming Cartridges can cause your site to encounter errors. Make sure to update your Effective Cartridge " +
									"path in the Business Manager to reflect the name change."); //$NON-NLS-1$
						}
					});
				}
				
				if (hasCartridgeChange)
				{
					final CartridgeManager cm = CartridgeManager.getInstance();

					cm.resetLoading();
					
					// Final copies so the anonymous job can read these values.
					final String oldProjectName_final = oldProjectName;
					final List<IProject> addedFinal = added;
					try 
					{
						(new WorkspaceJob("Updating referenced projects") {
							public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException 
							{
								cm.loadCartridges(monitor);
								cm.linkToServers(addedFinal);
								if (isRename) {
									IProject project = addedFinal.iterator().next();
									cm.renameCartridgeDescriptor(project, oldProjectName_final);
								}
								return Status.OK_STATUS;
							}
						}
						).schedule();
					}
					catch (Exception e)
					{
						BeehivePlugin.getLogger().log(
							"Error updating server project references: " + 
							e.getMessage(), e);
					}						
				}
			}
			finally
			{
				// Cleared even when an exception is thrown, so old deletions are never applied to
				// a later event.
				this.removed.clear();
			}
		}
		else
		{
			//Fire an event for the project being closed.
			IProject project = (IProject) event.getResource();
			if (!BeehiveProject.hasBeehiveNature(project))
			{
				return;
			}

			CartridgeManager.getInstance()
				.getCartridge(project.getName()).fireElementChangeEvent(IBeehiveElementChangeEvent.PRE_CLOSE);
		}
	}

	/**
	 * Goes through a list of removed projects and removes those projects from the
	 * referenced projects of every server project, replacing them with added
	 * projects where available.
	 * @param remove the projects to remove from the references
	 * @param add the projects to reference instead
	 */
	private void removeProjectReferences(final List<IProject> remove, final List<IProject> add)
	{
		if (remove.size()==0) {
			return;
		}
		
		IProject[] projects = null;
		try
		{
			projects = BeehiveServer.getDralelorServerProjects();
		}
		catch (CoreException e)
		{
			// If the server projects cannot be listed, nothing is updated.
			projects = new IProject[0];
		}
		
		for (int i = 0; i < projects.length; i++)
		{
			final IProject serverProject = projects[i];
			if (serverProject == null) {
				continue;
			}
			
			try {
				(new WorkspaceJob("Updating referenced projects") {
					public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
						IProjectDescription desc = serverProject.getDescription();
						IProject[] refs = desc.getReferencedProjects();

						int removeCount = 0;
						// addCount runs across all removed projects, so each added project is used once.
						int addCount = 0;
						
						IProject[] newRefs = null;
						// Example: refs [A,B,C], remove [B,C], add [D]; B's slot becomes D
						// (addCount 1), C's slot becomes null (removeCount 1), so newRefs is
						// [A,D].
						for (int j = 0; j < remove.size(); j++)
						{

							IProject check = remove.get(j);
							if (check != null)
							{								
								for (int k = 0; k < refs.length; k++)
								{
									if (refs[k] != null 
											&& refs[k].getName().equals(
													check.getName()))
									{
										refs[k] = null;
										
										// While unused added projects remain, the slot is reused so the
										// reference keeps its position. Otherwise it is nulled and
										// counted for compaction.
										if (addCount < add.size())
										{
											refs[k] = add.get(addCount);
											addCount++;
										}
										else
										{
											removeCount++;
										}
										
										// Only the first matching reference for each removed
										// project is replaced or cleared.
										break; // found, break.
									}
								}
							}
						}
						
						// Builds a shorter array that holds the non-null refs in their original
						// order.
						if (removeCount > 0)
						{
							newRefs = new IProject[refs.length - removeCount];
							int pos = 0;
							for (int k = 0; k < refs.length; k++)
							{
								if (refs[k] != null)
								{
									newRefs[pos++] = refs[k];
								}
							}
						}
						
						if (newRefs != null)
						{
							desc.setReferencedProjects(newRefs);
						}
						else
						{
							// With no removals, refs already contains any replacements made in
							// place, so it is written back as it is.
							desc.setReferencedProjects(refs);
						}
						
						serverProject.setDescription(desc, monitor);
						return Status.OK_STATUS;
					}
				}).schedule();
			}
			catch (Exception e) {
				BeehivePlugin.getLogger().log("Error updating server project references: " + e.getMessage(), e);
			}
		}
	}
	
    /**
	 * {@inheritDoc}
	 */
	public int getEventTypeMask()
	{
    	// With this mask, the middle branch of resourceChanged handles POST_CHANGE events.
    	return  IResourceChangeEvent.PRE_DELETE 
		| IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE;
	}
}
