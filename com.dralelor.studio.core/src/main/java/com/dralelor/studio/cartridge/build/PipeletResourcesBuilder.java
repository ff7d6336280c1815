/*
 * Produces a generated file that lists every pipelet class named in a project's descriptors. A
 * full build walks the whole project with a PipeletDescriptorVisitor and writes one class name per
 * line. The result is stored as resources/<project name>/pipeline/pipelets.resource under the Java
 * output location, and missing folders are created first. Other build kinds run the same visitor
 * over the delta and redo the full generation only when it reports a descriptor or a removed XML
 * file, or when there is no delta.
 */
package com.dralelor.studio.cartridge.build;

import com.dralelor.studio.BeehivePlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaCore;

public class PipeletResourcesBuilder extends IncrementalProjectBuilder
{

	public final static String BUILDER_ID = "com.dralelor.studio.core.pipeletsResourceBuilder"; //$NON-NLS-1$
	
	
	protected void startupOnInitialize()
	{
		/*
		 * add builder init-time stuff here if you need (e.g. for services or state object)
		 */
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IncrementalProjectBuilder#clean(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void clean(IProgressMonitor monitor) throws CoreException
	{
		
		// call common build clean method
		super.clean(monitor);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.resources.IncrementalProjectBuilder#build(int, java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException
	{
		// full clean build
		if (kind == IncrementalProjectBuilder.FULL_BUILD)
		{
			buildPipeletResources(monitor);
		}
	
		// incremental
		else
		{
			incrementalBuild(monitor);
		}
		// Null names no other projects for the platform to track.
		return null;
	}
	
	
	
	/**
	 * Regenerates the whole file from scratch on every call; no single entry is ever updated in
	 * place. IOExceptions from writing or closing streams are wrapped in a CoreException.
	 */
	protected void buildPipeletResources(IProgressMonitor progressMonitor) 
	throws CoreException
	{
		try
		{
      // log start
			if (BeehivePlugin.getInstance().getBooleanDebugOption("pipelet_resource_builder"))
				BeehivePlugin.getLogger().log(IStatus.INFO, "Performing full pipelet resource build");
      
			// create pipelet resource visitor
			PipeletDescriptorVisitor pipeletVisitor = new PipeletDescriptorVisitor();
			
			// visit all project resources
			getProject().accept(pipeletVisitor);
			
			// generate pipelet resources content
			ByteArrayOutputStream pipeletResourcesContentStream = new ByteArrayOutputStream();

			// Uses the platform default charset; each name is followed by a single newline, in the
			// set's iteration order.
			OutputStreamWriter writer = new OutputStreamWriter(pipeletResourcesContentStream);
			for (Iterator iterator = pipeletVisitor.pipelets.iterator(); iterator.hasNext();)
			{
				String value = (String) iterator.next();
				writer.write(value);
				writer.write("\n"); //$NON-NLS-1$
			}
			// Closing flushes the writer into the byte buffer, which must happen before
			// toByteArray is read.
			writer.close();
			
			// locate the output resource file
			IPath outputLocation = JavaCore.create(getProject()).getOutputLocation();
			// Example: an output location of /P/bin for project P gives
			// /P/bin/resources/P/pipeline/pipelets.resource.
			IPath resourcePath = outputLocation.append("resources/" + getProject().getName() + "/pipeline/pipelets.resource"); //$NON-NLS-1$ //$NON-NLS-2$
			// Resolved from the workspace root because the output path starts at the workspace,
			// not the project.
			IFile out = ResourcesPlugin.getWorkspace().getRoot().getFile(resourcePath);
			
			
			// generate output file
			ByteArrayInputStream pipeletResourceContentsInputStream = new ByteArrayInputStream(pipeletResourcesContentStream.toByteArray());
			// An existing file is overwritten with force and local history kept; a new file needs
			// its parent folders to exist first.
			if (out.exists())
			{
				out.setContents(pipeletResourceContentsInputStream, true, true, progressMonitor);
			}
			else
			{
				// create folders up to target file 
				mkdirs((IFolder) out.getParent(),progressMonitor);
				out.create(pipeletResourceContentsInputStream, true, progressMonitor);
			}
			
			// close streams
			pipeletResourceContentsInputStream.close();
			pipeletResourcesContentStream.close();
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR,"com.dralelor.studio.core",0,"Exception while writing piplets.resources: "+e,e));
		}
		
		
	}
	
	protected void incrementalBuild(IProgressMonitor progressMonitor) 
	throws CoreException
	{
		IResourceDelta delta = getDelta(getProject());
		// A null delta means no delta is available, so the file is regenerated in full.
		if (delta != null)
		{
			PipeletDescriptorVisitor pipeletVisitor = new PipeletDescriptorVisitor();
			delta.accept(pipeletVisitor);
			
			// Regeneration happens only when the visitor saw a descriptor or a removed XML file.
			if (pipeletVisitor.containsDesc)
				buildPipeletResources(progressMonitor);
		}
		else
		{
			buildPipeletResources(progressMonitor);
		}
	}

	/**
	 * Creates the folder and any missing folder ancestors, outermost first, stopping at the first
	 * ancestor that is not a folder, such as the project. Folders that already exist are left
	 * alone.
	 */
	private void mkdirs(IFolder folder, IProgressMonitor progressMonitor) throws CoreException
	{
		if (!folder.exists())
		{
			if (folder.getParent() instanceof IFolder)
			{
				if (!folder.getParent().exists())
				{
					mkdirs((IFolder) folder.getParent(),progressMonitor);
				}
			}
			folder.create(true, true, progressMonitor);
		}
		
	}
	
	
}
