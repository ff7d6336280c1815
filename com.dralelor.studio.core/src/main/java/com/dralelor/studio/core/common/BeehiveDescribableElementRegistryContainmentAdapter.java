/*
 * Decides whether a target object lies inside a describable element registry. Beehive elements
 * count when they are the registry itself or, depending on the descendant and ancestor flags, when
 * one lies in the other's parent chain. Any other adaptable is adapted to a workspace resource in
 * the registry's project. A file is mapped back to its element and checked against the parent
 * chain. A folder counts when its path is a prefix of some registered element's base resource.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.core.common.resource.BeehiveResourceManager;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IContainmentAdapter;

/**
 * Adapter to check element containment relationship within a describable element registry.
 */
public class BeehiveDescribableElementRegistryContainmentAdapter implements IContainmentAdapter {

	@Override
	public boolean contains(Object givenParent, Object givenTarget, int flags) {
		// The given parent must be a registry; any other type makes this cast throw
		// ClassCastException.
		BeehiveDescribableElementRegistry parent = (BeehiveDescribableElementRegistry) givenParent;

		if (givenTarget instanceof BeehiveElement) {
			BeehiveElement target = (BeehiveElement) givenTarget;
			if (target == parent) {
				return true;
			}
			// CHECK_IF_DESCENDANT: the target lies below the registry.
			if ((flags & CHECK_IF_DESCENDANT) != 0 && target.isInParents(parent)) {
				return true;
			}
			// CHECK_IF_ANCESTOR: the target lies above the registry.
			if ((flags & CHECK_IF_ANCESTOR) != 0 && parent.isInParents(target)) {
				return true;
			}
		} else if (givenTarget instanceof IAdaptable && parent.getProject() != null) {
			IAdaptable adaptableTarget = (IAdaptable) givenTarget;
			IResource target = adaptableTarget.getAdapter(IResource.class);
			if (target != null) {
				IProject parentProject = parent.getProject();
				// Resources from any other project never count as contained.
				if (target.getProject().equals(parentProject)) {
					if (target instanceof IFile) {
						BeehiveElement element = BeehiveResourceManager.getInstance().getBeehiveElement(target);
						if (element != null) {
							if (element.isInParents(parent)) {
								return true;
							}
						}
					} else if (target instanceof IContainer) {
						IContainer targetContainer = (IContainer) target;

						// loop through page elements and see if target path
						// is equal to or a child of any of them
						BeehiveElement[] children = parent.getDescribableElements();
						for (int i = 0; i < children.length; i++) {
							BeehiveDescribableElement page = (BeehiveDescribableElement) children[i];
							IResource pageResource = page.getDescribableBaseElement().getBaseResource();

							if (pageResource != null) {
								// isPrefixOf is also true for equal paths, so a folder /p/pages
								// contains both itself and /p/pages/a.xml.
								if (targetContainer.getFullPath().isPrefixOf(pageResource.getFullPath())) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;

	}

}
