package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.ui.model.BeehiveUIModel;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * ViewSorter implementation that allows to sort Beehive elements.
 */
public class BeehiveElementSorter extends ViewerSorter implements Comparator {

	/**
	 * Returns a new viewer sorter that uses the default collator to compare the labels of elements.
	 */
	public BeehiveElementSorter() {

		super();
	}

	/**
	 * Returns a new viewer sorter using the given collator to compare the labels of elements.
	 * @param collator
	 */
	public BeehiveElementSorter(Collator collator) {

		super(collator);
	}

	/**
	 * Lower categories sort first: 100 < 1000 < 1010 < 1019 < 1020 < 10000. An element of several
	 * of these types takes the first match in this order.
	 */
	public int category(Object element) {

		// Beehive elements first
		if (element instanceof BeehiveElement) {

			return 100;
		}
		// followed by instances of IProject
		if (element instanceof IProject) {

			return 1000;
		}
		// special adapted IPaths
		if (element instanceof IPath) {

			return 1010;
		}
		// followed by IFolders
		if (element instanceof IFolder) {

			return 1019;
		}
		// followed by IFiles
		if (element instanceof IFile) {

			return 1020;
		}

		return 10000;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {

		// Two elements that are both not label-sortable compare equal, so a stable sort keeps
		// their model order. If only one is sortable, normal comparison applies.
		if (!isSortableOnLabel(e1) && !isSortableOnLabel(e2)) {
		
			return 0;
		}
		
		return super.compare(viewer, e1, e2);
	}
	
	protected boolean isSortableOnLabel(Object element) {
	
		IWorkbenchAdapter workbenchAdapter = BeehiveUIModel.getWorkbenchAdapter(element);
		if (workbenchAdapter != null && workbenchAdapter instanceof BeehiveWorkbenchAdapter) {
		
			return ((BeehiveWorkbenchAdapter)workbenchAdapter).isSortableOnLabel(element);
		}
		
		return true;
	}
	
	/**
	 * Comparator form, used outside a viewer. It takes labels from the model's workbench adapters
	 * instead of the viewer's label provider.
	 */
	public int compare(Object e1, Object e2) {

		if (!isSortableOnLabel(e1) && !isSortableOnLabel(e2)) {
			
			return 0;
		}
		
		int cat1 = category(e1);
		int cat2 = category(e2);

		if (cat1 != cat2) {

			// Categories range from 100 to 10000, so the subtraction cannot overflow. For example,
			// a BeehiveElement against an IFile gives 100 - 1020 = -920.
			return cat1 - cat2;
		}
		
		String name1;
		String name2;

		IWorkbenchAdapter a1 = BeehiveUIModel.getWorkbenchAdapter(e1);
		IWorkbenchAdapter a2 = BeehiveUIModel.getWorkbenchAdapter(e2);
		
		// Adapter labels are used only when both elements have an adapter. Otherwise both sides
		// use String.valueOf, so the two names come from the same source.
		if (a1 != null && a2 != null) {
		
			name1 = a1.getLabel(e1);
			name2 = a2.getLabel(e2);
		}
		else {
		
			name1 = String.valueOf(e1);
			name2 = String.valueOf(e2);
		}

		// Null labels are replaced so the collator never receives null.
		if (name1 == null) {

			name1 = "";//$NON-NLS-1$
		}
		if (name2 == null) {

			name2 = "";//$NON-NLS-1$
		}

		// use the comparator to compare the strings
		return collator.compare(name1, name2);
	}
}
