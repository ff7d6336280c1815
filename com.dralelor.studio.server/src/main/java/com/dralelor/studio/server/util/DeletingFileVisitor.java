package com.dralelor.studio.server.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Deletes a whole directory tree when passed to Files.walkFileTree: each file when it is visited,
 * each directory once its contents are gone.
 */
public class DeletingFileVisitor extends SimpleFileVisitor<Path>
{
	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
	{
		Files.delete(file);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException
	{
		if (exc != null)
		{
			throw exc;
		}
		Files.delete(dir);
		return FileVisitResult.CONTINUE;
	}
}
