package com.dralelor.studio.common.tools;

/**
 * File name helpers.
 */
public class FileTools
{
	private FileTools()
	{
	}

	/**
	 * Whether the file name is that of a Java library, that is a .jar or .zip archive (in any
	 * case).
	 */
	public static boolean isJavaLibrary(String fileName)
	{
		String name = fileName.toLowerCase();
		return name.endsWith(".jar") || name.endsWith(".zip"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
