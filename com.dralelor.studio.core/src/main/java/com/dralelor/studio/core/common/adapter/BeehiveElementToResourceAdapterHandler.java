/*
 * Adapter factory that exposes a BeehiveElement as workspace resources or as a java.io.File.
 * IResource, File and IProject come straight from the element's accessors. IFile and IFolder reuse
 * the IResource branch through a recursive call and keep the result only when it has the matching
 * type. Any other requested type gives null.
 */
package com.dralelor.studio.core.common.adapter;

import com.dralelor.studio.core.common.BeehiveElement;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;

@SuppressWarnings("rawtypes")
public class BeehiveElementToResourceAdapterHandler implements IAdapterFactory {

    public BeehiveElementToResourceAdapterHandler() {

    }

    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adapterType == IResource.class) {
            return ((BeehiveElement) adaptableObject).getResource();
        }

        if (adapterType == File.class) {
            return ((BeehiveElement) adaptableObject).getFile();
        }

        if (adapterType == IFile.class) {
            // Example: for an element whose resource is a folder, this branch returns null, while
            // an IFolder request returns that folder.
            Object adaptedObject = getAdapter(adaptableObject, IResource.class);
            return adaptedObject instanceof IFile ? adaptedObject : null;
        }
        if (adapterType == IFolder.class) {
            Object adaptedObject = getAdapter(adaptableObject, IResource.class);
            return adaptedObject instanceof IFolder ? adaptedObject : null;
        }
        if (adapterType == IProject.class) {
            return ((BeehiveElement) adaptableObject).getProject();
        }
        return null;
    }

    public Class[] getAdapterList() {
        return new Class[] { IResource.class, IPath.class, IFile.class, IFolder.class, IProject.class, File.class };
    }
}
