/*
 * Adapter factory that maps a BeehiveElement to Eclipse UI types: persistable element and element
 * factory, metadata, and editor input. An editor input is searched for in a fixed order. It tries
 * the element's own BeehiveEditorInput, then a FileEditorInput for an existing workspace file,
 * then an ExternalFileEditorInput for an existing local file, then the nearest ancestor that
 * adapts to IEditorInput. Other requested types give null.
 */
package com.dralelor.studio.core.common.adapter;

import com.dralelor.studio.core.common.BeehiveEditorInput;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementFactory;
import com.dralelor.studio.core.common.ExternalFileEditorInput;
import com.dralelor.studio.core.common.IMetaData;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BeehiveElementToEclipseModelAdapterHandler implements IAdapterFactory {

	public BeehiveElementToEclipseModelAdapterHandler() {
		super();
	}

	public Object getAdapter(Object adaptable, Class adapterType) {
		BeehiveElement element = (BeehiveElement) adaptable;

		// the factory serves both as persistable element and as element factory
		if (adapterType == IPersistableElement.class || adapterType == IElementFactory.class) {
			// A new factory object wrapping the element is created on each request.
			return new BeehiveElementFactory((BeehiveElement) adaptable);
		}
		if (adapterType == IMetaData.class) {
			return element.getMetaData();
		}
		if (adapterType == IEditorInput.class) {
			// A BeehiveEditorInput supplied by the element wins over every file-based input below.
			BeehiveEditorInput beehiveEditorInput = (BeehiveEditorInput)element.getAdapter(BeehiveEditorInput.class);
			if (beehiveEditorInput != null){
				return beehiveEditorInput;
			}
			
			// A workspace file that no longer exists falls through to the external-file and parent
			// checks.
			IFile file = ((IAdaptable) adaptable).getAdapter(IFile.class);
	        if (file != null && file.exists())
	            return new FileEditorInput(file);
	        else {
	            File externalFile = (File)element.getAdapter(File.class);
	            // isFile() rejects directories and missing paths, so an element backed by a folder
	            // goes on to its parents.
	            if (externalFile != null && externalFile.isFile()){
	            	return new ExternalFileEditorInput(externalFile);
	            }

	            IEditorInput editorInput = null;
               // Climbs parents until one adapts to an editor input.
               // Returns null once the root is passed without a match.
               while (editorInput == null && element.getParent() != null){
               	element = element.getParent();
               	editorInput = (IEditorInput)element.getAdapter(IEditorInput.class);
               }
               return editorInput;
	        }
		}

		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { IMetaData.class, IEditorInput.class, IPersistableElement.class,
		                     IElementFactory.class };
	}
}
