package com.dralelor.studio.core.common;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.util.FileUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

public class BeehiveDescribableRegistryPasteHelper {

	/**
	 * Returns normally only when every item fits the target registry, and throws
	 * CannotPasteException otherwise. A category target is checked through its parent registry.
	 */
	public static void testCanPaste(BeehiveElement paster, BeehiveElement[] pasteItems, boolean rejectSameCartridge) throws CannotPasteException {
		if(pasteItems.length == 0 ||  paster == null)
		{
			throw new CannotPasteException();
		}
		
		//paste target can be a category or a registry
		if(paster instanceof BeehiveDescribableCategoryElement){
			paster = paster.getParent();
		}
		
		if(!(paster instanceof BeehiveDescribableElementRegistry)){
			throw new CannotPasteException();
		}
		
		BeehiveDescribableElementRegistry registry = (BeehiveDescribableElementRegistry) paster;
		
		for(int i = 0; i < pasteItems.length; i++){
			if(pasteItems[i] == null){
				//Can not paste the null object
				throw new CannotPasteException();
			}
			if(pasteItems[i] instanceof BeehiveDescribableCategoryElement){
				//test the children of this category
				BeehiveElement[] children = ((BeehiveDescribableCategoryElement)pasteItems[i]).getChildrenElements();
				// A category passes only if it is non-empty and its first child's class equals the
				// registry's child class. Only that first child is checked.
				if (children.length != 0 && children[0].getClass() == registry.getChildClass()){
					//if it's Category and it's children are of the correct type, continue
				}else{
					throw new CannotPasteException();
				}
			}else{
				//otherwise the paste element must be the same as the registries children type
				if(registry.getChildClass() != pasteItems[i].getClass()){
					throw new CannotPasteException();
				}
				
				// With rejectSameCartridge set, items whose cartridge is the registry's own,
				// compared by identity, are refused. Category items skip this check.
				if(rejectSameCartridge && 
				   pasteItems[i].getAdapter(Cartridge.class) == registry.getCartridge()){
					
					throw new CannotPasteException();
				}
			}
		}		
	}
	
	static class CannotPasteException extends Exception{
		private static final long serialVersionUID = 3832620698873967153L;
	}

	/**
	 * Copies every non-XML file to the same project-relative path in the project, creating missing
	 * parent folders. Files already present are left as they are. The "xml" test is
	 * case-sensitive, and non-file resources are skipped.
	 */
	public static void pasteNonXMLResources(BeehiveDescribableBaseElement newBaseElement, IProject project) throws CoreException {
		IResource[] resources = newBaseElement.getAssociatedResources();
		
		for(int i = 0; i < resources.length; i++){
			//If the file is not an xml file, copy it over
			if(!(resources[i] instanceof IFile) || 
				(resources[i].getFileExtension()!=null && 
				 resources[i].getFileExtension().equals("xml"))){ //$NON-NLS-1$
				continue;
			}
			
			//If the parent of the new location does not exist, make it (folders)

			IPath folderPath = resources[i].getParent().getProjectRelativePath();
			
			if(!project.getFolder(folderPath).exists()){
				FileUtils.createFolder(project.getFolder(folderPath));
			}
			
			IPath projectLocation = project.getFullPath();
			//copy the file to the project if it is not there yet
			if(!project.getFile(resources[i].getProjectRelativePath()).exists()){
				IPath newLocation = projectLocation.append(resources[i].getProjectRelativePath());
				resources[i].copy(newLocation, true, new NullProgressMonitor());
			}
		}
	}
}
