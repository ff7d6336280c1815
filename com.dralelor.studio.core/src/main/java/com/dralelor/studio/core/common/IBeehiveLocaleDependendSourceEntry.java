/*
 * Describes a locale-bound source entry, reachable both as a workspace resource and as a file,
 * with its name, locale and folder flag.
 */
package com.dralelor.studio.core.common;

import java.io.File;

import org.eclipse.core.resources.IResource;

public interface IBeehiveLocaleDependendSourceEntry {

	public abstract IResource getResource();

	public abstract String getName();

	public abstract boolean isFolder();

	public abstract File getFile();

	public abstract String getLocale();

}
