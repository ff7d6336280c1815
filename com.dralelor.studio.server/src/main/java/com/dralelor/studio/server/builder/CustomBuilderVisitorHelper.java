/*
 * Mirrors workspace files and folders into a local tree laid out as
 * distDir/projectName/project-relative-path. doCopy builds any missing parent directories and then
 * copies the file over any existing copy. The two doMkdir overloads build the directory for a
 * whole project or for one folder. Directories are made one level at a time with mkdir, so each
 * parent is created before its child, starting with the project directory.
 */
package com.dralelor.studio.server.builder;

import com.dralelor.studio.server.ServerPlugin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class CustomBuilderVisitorHelper
{
	protected File distDir;
	
	public CustomBuilderVisitorHelper(File _distDir)
	{
		distDir = _distDir;
	}
	
	protected void doCopy(IFile _file) throws CoreException
	{
		IPath filePath = _file.getLocation();
		String projectName = _file.getProject().getName();
		File destDir = new File(distDir, projectName);

		if(!destDir.exists())
		{
			destDir.mkdir();
		}

		String [] paths = _file.getProjectRelativePath().segments();

		// The loop stops before the last segment because that segment is the file name: for
		// src/a/b.txt it makes distDir/proj/src and distDir/proj/src/a, then copies to
		// .../src/a/b.txt.
		for(int i = 0; i < paths.length - 1; i++)
		{
			destDir = new File(destDir, paths[i]);
			if(!destDir.exists())
			{
				destDir.mkdir();
			}
		}
		
		Path src = filePath.toFile().toPath();
		Path des = new File(destDir, paths[paths.length - 1]).toPath();
		try
		{
			Files.copy(src, des, StandardCopyOption.REPLACE_EXISTING);
		}
		catch (Exception e) 
		{
			// Any copy failure is wrapped into a CoreException whose message names the target
			// root, not the single file.
			throw ServerPlugin.createException("Exception during File Copy to '" + distDir.getAbsolutePath() + "' : " + e, e);
		}
	}
	
	protected void doMkdir(IProject _project)
	{
		String projectName = _project.getName();
		File destDir = new File(distDir, projectName);

		if(!destDir.exists())
		{
			destDir.mkdir();
		}
	}

	protected void doMkdir(IFolder _folder)
	{
		String projectName = _folder.getProject().getName();
		File destDir = new File(distDir, projectName);
		
		if(!destDir.exists())
		{
			destDir.mkdir();
		}

		String [] paths = _folder.getProjectRelativePath().segments();
		
		// Unlike doCopy, every segment here is a directory, so the loop runs to the end.
		for(int i = 0; i < paths.length; i++)
		{
			destDir = new File(destDir, paths[i]);
			if(!destDir.exists())
			{
				destDir.mkdir();
			}
		}
	}
}
