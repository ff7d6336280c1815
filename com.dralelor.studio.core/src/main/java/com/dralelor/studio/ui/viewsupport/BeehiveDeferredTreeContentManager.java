/*
 * Extends the workbench DeferredTreeContentManager to keep typed references to the Beehive content
 * provider and tree viewer it was built with, and to hold a list of elements registered for
 * deferred selection. Both constructors pass their arguments straight to the matching superclass
 * constructor.
 */
package com.dralelor.studio.ui.viewsupport;

import java.util.List;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class BeehiveDeferredTreeContentManager extends DeferredTreeContentManager {

	final BeehiveContentProvider contentProvider;
	final AbstractTreeViewer treeViewer;

	List deferredSelection = null;

	public BeehiveDeferredTreeContentManager(BeehiveContentProvider provider, AbstractTreeViewer viewer, IWorkbenchPartSite site) {

		super(provider, viewer, site);

		this.contentProvider = provider;
		this.treeViewer = viewer;
	}

	public BeehiveDeferredTreeContentManager(BeehiveContentProvider provider, AbstractTreeViewer viewer) {

		super(provider, viewer);

		this.contentProvider = provider;
		this.treeViewer = viewer;
	}

	protected BeehiveContentProvider getContentProvider() {

		return this.contentProvider;
	}

	/**
	 * Registers a list of deferred elements for selection
	 * @param selectionElements
	 */
	public void registerDeferredSelection(List selectionElements) {

		// Keeps the caller's list reference and replaces any list registered earlier.
		this.deferredSelection = selectionElements;
	}
}
