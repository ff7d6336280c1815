/*
 * Keeps each cartridge's pipelet registry in step with edits under its Java source directory.
 * resourceChanged visits the delta below that directory and sorts each changed .java and .xml file
 * into added, removed and changed class-name sets. handlePipeletChanges then removes, creates and
 * reloads registry entries, in that order. The sets are fresh for each cartridge, so one
 * cartridge's files never touch another's registry. The element and path-set lookups both return
 * null.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.IPathSet;
import com.dralelor.studio.core.common.resource.IResourceHandler;
import com.dralelor.studio.core.pipelet.java.CartridgePipeletJavaTools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class CartridgePipeletRegistryResourceHandler extends IResourceHandler.ResourceHandlerStub {
	@Override
	public void resourceChanged(IResourceChangeEvent toResourceChangeEvent) throws CoreException {
		BeehiveElement[] cartridgeProjects = CartridgeManager.getInstance().getCartridgeProjects();
		for (int i=0;i<cartridgeProjects.length;i++) {
			IPath javaSourcePath = cartridgeProjects[i].getCartridge().getDescriptor().getJavaSourceDirectory();
			
			// Cartridges with no change below their Java source directory, or with no registry,
			// are skipped before any set is built.
			IResourceDelta delta = toResourceChangeEvent.getDelta().findMember(javaSourcePath);
			if (delta == null) continue;
			
			final CartridgePipeletRegistry registry = CartridgePipeletRegistry.getCartridgePipeletRegistry(cartridgeProjects[i]);
			if (registry==null) continue;
			
			final Set addedPipeletClasses = new HashSet();
			final Set removedPipelets = new HashSet();
			final Set changedPipeletClasses = new HashSet();
			
			delta.accept(new IResourceDeltaVisitor() {
				public boolean visit(IResourceDelta toDelta) throws CoreException {
					IResource resource = toDelta.getResource();
					// Folders return true so the walk descends into them, and files return false.
					// Files without an xml or java extension are passed over.
					if (IResource.FILE == resource.getType()) {
						String extension = toDelta.getFullPath().getFileExtension();
						if (extension != null) {
							if ("xml".equalsIgnoreCase(extension))
								processDeltaForXMLFile(toDelta, (IFile)resource, registry, addedPipeletClasses, removedPipelets, changedPipeletClasses);
							else if ("java".equalsIgnoreCase(extension))
								processDeltaForJavaFile(toDelta, (IFile)resource, registry, addedPipeletClasses, removedPipelets, changedPipeletClasses);				
						}
						return false;
					}
					return true;
				}
			});
			

			handlePipeletChanges(registry, addedPipeletClasses, removedPipelets, changedPipeletClasses);
		}

	}
	
	/**
	 * Works on the class name derived from the file's project-relative path. A new file counts
	 * only if it is recognized as pipelet source, and a deleted one only if the registry holds
	 * that class. An edit to a known class gives changed, or removed if the source is no longer
	 * recognized. An edit to an unknown class that is now recognized gives added.
	 */
	protected void processDeltaForJavaFile(IResourceDelta toDelta, IFile toFile, CartridgePipeletRegistry registry, Set addedPipeletClassNames, Set removedPipelets, Set changedPipeletClassNames) throws CoreException {
		String pipeletClassName = CartridgePipeletJavaTools.getClassName(toFile.getProjectRelativePath());
		
		switch (toDelta.getKind()) {
		case IResourceDelta.ADDED: {
			String pipeletClassNameByDescription = CartridgePipeletJavaTools.getClassNameForPipeletJavaSource(toFile);
			if (pipeletClassNameByDescription != null)
				addedPipeletClassNames.add(pipeletClassName);
			break;
		}
		case IResourceDelta.REMOVED: {
			CartridgePipelet removedPipelet = registry.getPipeletByClassName(pipeletClassName);
			if (removedPipelet!=null)
				removedPipelets.add(pipeletClassName);
			break;
		}
		case IResourceDelta.CHANGED: {
			// ignore changes that only touch sync info or markers
			if (0 != (toDelta.getFlags() & ~(IResourceDelta.SYNC | IResourceDelta.MARKERS))) {
				// Example: flags of MARKERS alone mask to 0 and are skipped, while CONTENT |
				// MARKERS leaves CONTENT and reaches this point.
				if (registry.getPipeletByClassName(pipeletClassName)!=null) {
					if (CartridgePipeletJavaTools.getClassNameForPipeletJavaSource(toFile)!=null)
						changedPipeletClassNames.add(pipeletClassName);
					else
						removedPipelets.add(pipeletClassName);
				}
				else if (CartridgePipeletJavaTools.getClassNameForPipeletJavaSource(toFile)!=null)
					addedPipeletClassNames.add(pipeletClassName);
			}
			break;
		}
		}
	}
	
	/**
	 * A localized description XML is tried first, and whether it is added, deleted or edited it
	 * only marks its pipelet changed. Otherwise the file is tried as the main descriptor, whose
	 * creation adds the pipelet and whose deletion removes it. Unrecognized XML files add nothing.
	 */
	protected void processDeltaForXMLFile(IResourceDelta toDelta, IFile toFile, CartridgePipeletRegistry registry, Set addedPipeletClassNames, Set removedPipelets, Set changedPipeletClassNames) throws CoreException {
		switch (toDelta.getKind()) {
		case IResourceDelta.ADDED: {
			String pipeletClassNameByLocalizedXML  = CartridgePipeletJavaTools.getClassNameForPipeletDescriptionDescriptor(toFile);
			if (pipeletClassNameByLocalizedXML != null)
				changedPipeletClassNames.add(pipeletClassNameByLocalizedXML);
			else {
				String pipeletClassName = CartridgePipeletJavaTools.getClassNameForPipeletDescriptor(toFile);
				if (pipeletClassName != null)
					addedPipeletClassNames.add(pipeletClassName);
			}
			break;
		}
		case IResourceDelta.REMOVED: {
			String pipeletClassNameByLocalizedXML  = CartridgePipeletJavaTools.getClassNameForPipeletDescriptionDescriptor(toFile);
			if (pipeletClassNameByLocalizedXML != null)
				changedPipeletClassNames.add(pipeletClassNameByLocalizedXML);
			else {
				String pipeletClassName = CartridgePipeletJavaTools.getClassNameForPipeletDescriptor(toFile);
				if (pipeletClassName != null)
					removedPipelets.add(pipeletClassName);
			}
			break;
		}
		case IResourceDelta.CHANGED: {
			// ignore changes that only touch sync info or markers
			if (0 != (toDelta.getFlags() & ~(IResourceDelta.SYNC | IResourceDelta.MARKERS))) {
				String pipeletClassName = CartridgePipeletJavaTools.getClassNameForPipeletDescriptionDescriptor(toFile);
				if (pipeletClassName == null)
					pipeletClassName = CartridgePipeletJavaTools.getClassNameForPipeletDescriptor(toFile);
				if (pipeletClassName != null) {
					changedPipeletClassNames.add(pipeletClassName);
				}				
			}
			break;
		}
		}
		
	}
	
	/**
	 * The first two loops also write to the changed set, so the reload loop sees every class that
	 * was kept, created or already present.
	 */
	protected void handlePipeletChanges(CartridgePipeletRegistry toRegistry, Set addedPipeletClassNames, Set removedPipeletClassNames, Set changedPipeletClassNames) throws CoreException {
		if (toRegistry == null || (changedPipeletClassNames.isEmpty() && addedPipeletClassNames.isEmpty() && removedPipeletClassNames.isEmpty()))
			return;
		
		Iterator removedPipeletClassNamesIterator = removedPipeletClassNames.iterator();
		while (removedPipeletClassNamesIterator.hasNext()) {
			String pipeletClassName = (String)removedPipeletClassNamesIterator.next();
			CartridgePipelet pipelet = toRegistry.getPipeletByClassName(pipeletClassName);
			if (pipelet==null)
				continue;
			
			IResource[] associatedResources = pipelet.getAssociatedResources();
			// A pipelet that still has associated resources is kept and reloaded instead. Only one
			// with none left is removed, and it is dropped from the changed set so the reload loop
			// skips it.
			if (associatedResources.length>0) {
				changedPipeletClassNames.add(pipeletClassName);
				continue;
			}
			
			pipelet.remove();
			changedPipeletClassNames.remove(pipeletClassName);
		}
		
		Iterator addedPipeletClassNamesIterator = addedPipeletClassNames.iterator();
		while (addedPipeletClassNamesIterator.hasNext()) {
			String pipeletClassName = (String)addedPipeletClassNamesIterator.next();
			// An added class that the registry already holds is treated as a change. A new one is
			// created and marked changed so the loop below loads it.
			if (toRegistry.getPipeletByClassName(pipeletClassName)!=null) {
				changedPipeletClassNames.add(pipeletClassName);
				continue;
			}
			
			toRegistry.createPipelet(pipeletClassName);
			changedPipeletClassNames.add(pipeletClassName);
		}

		Iterator changedPipeletClassNamesIterator = changedPipeletClassNames.iterator();
		while (changedPipeletClassNamesIterator.hasNext()) {
			String pipeletClassName = (String)changedPipeletClassNamesIterator.next();
			CartridgePipelet pipelet = toRegistry.getPipeletByClassName(pipeletClassName);
			
			// Only pipelets with resources modified since their last load are reloaded. A
			// CoreException from one load is swallowed, so the remaining pipelets are still
			// processed.
			if (pipelet != null && pipelet.hasBeenModifiedResourcesSinceLastLoad()) {
				try { 
					pipelet.load();	// reload pipelet due to changes
				}
				catch (CoreException e) {
					// ignored
				}
			}				
		}
	}

	@Override
	public BeehiveElement getBeehiveElement(IResource toResource) throws CoreException {
		return null;
	}

	@Override
	public IPathSet getPathSet(BeehiveElement toElement) throws CoreException {
		return null;
	}

}
