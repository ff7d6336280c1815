package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.common.ui.utils.ViewerUpdater;
import com.dralelor.studio.ui.model.BeehiveUIModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;

/**
 * Base content provider class for Beehive views
 */
public class BeehiveBaseContentProvider implements ITreeContentProvider {

	/**
	 * Used as a flag to activate deferred mode
	 */
	public static final int DEFERRED_MODE = 0x01;

	/**
	 * A single shared empty array is returned for every element without children.
	 */
	public static final Object[] NO_CHILDREN = new Object[0];

	/**
	 * The parameters used to construct this content provider
	 */
	final int flags;

	/* Stores the current structured viewer. It is updated whenever the input
	 * of the viewer changes, see #setViewer(StructuredViewer)
	 */
	private StructuredViewer structuredViewer = null;

	/**
	 * Created on the first non-null viewer in setViewer. After that it is re-pointed, never
	 * recreated, until dispose drops it.
	 */
	private ViewerUpdater viewerUpdater = null;
	private DeferredTreeContentManager deferredTreeContentManager;

	private Object input = null;

	/**
	 * Keep track of the elements for wich children are beeing requested
	 */
	private final List fetching = new ArrayList(3);

	/**
	 * Creates a content provider for Beehive views.
	 *
	 */
	public BeehiveBaseContentProvider() {

		this.flags = 0;
	}

	/**
	 * Creates a content provider for Beehive views.
	 *
	 * @param flags Defines the properties of the content provider
	 */
	public BeehiveBaseContentProvider(int flags) {

		this.flags = flags;
	}

	@Override
	public Object[] getChildren(
		Object element
	) {

		// Unexpandable elements get no children, and neither the deferred manager nor the model is
		// asked.
		if (isUnexpandable(element)) {

			return NO_CHILDREN;
		}

		final DeferredTreeContentManager manager = getDeferredTreeContentManager();
		if (manager != null) {

			// A null result means the manager does not handle this element, so the model is asked
			// synchronously below.
			Object[] children = manager.getChildren(element);
			if (children != null) {

				return children;
			}
		}

		// The element stays in fetching only while the model call runs. The finally removes it
		// even if the call throws. Because fetching is a list, nested requests for the same
		// element add duplicates, and each remove drops one of them.
		try {

			/* Save the fact that the given object is beeing loaded. This can be used to
			 * ignore events produced by loading children of the element
			 */
			fetching.add(element);

			Object[] children = BeehiveUIModel.getChildren(element);

			// A null from the model is reported as no children, never as null.
			return children != null ? children : NO_CHILDREN;
		}
		finally {

			fetching.remove(element);
		}
	}

	@Override
	public Object getParent(
		Object element
	) {

		try {

			fetching.add(element);
			return BeehiveUIModel.getParent(element);
		}
		finally {

			fetching.remove(element);
		}
	}

	public boolean hasChildren(
		Object element
	) {

		if (isUnexpandable(element)) {

			return false;
		}

		final DeferredTreeContentManager manager = getDeferredTreeContentManager();
		// Only elements the manager adapts are answered by mayHaveChildren. All others fall
		// through to the model.
		if (manager != null && manager.isDeferredAdapter(element)) {

			return manager.mayHaveChildren(element);
		}

		try {

			fetching.add(element);

			return BeehiveUIModel.hasChildren(element);
		}
		finally {

			fetching.remove(element);
		}
	}

	public Object[] getElements(
		Object inputElement
	) {

		// Roots are the children of the input, so the unexpandable and deferred rules also apply
		// at the top level.
		return getChildren(inputElement);
	}

	@Override
	public void dispose() {

		if (deferredTreeContentManager != null) {

			// Pending deferred work for the current input is cancelled before input is cleared
			// below. getInput() would return null after that.
			deferredTreeContentManager.cancel(getInput());
			deferredTreeContentManager = null;
		}

		if (viewerUpdater != null) {

			viewerUpdater.setViewer(null);
			viewerUpdater = null;
		}

		this.structuredViewer = null;
		this.input = null;
	}

	public void inputChanged(
		Viewer viewer,
		Object oldInput,
		Object newInput
	) {

		// The viewer and updater are set first so that register, called last, already sees them.
		if (viewer instanceof StructuredViewer) {

			setViewer((StructuredViewer)viewer);
		}
		else {

			setViewer(null);
		}

		if (deferredTreeContentManager != null) {

			if (oldInput != null) {

				deferredTreeContentManager.cancel(oldInput);
			}

			// A manager is kept only for tree viewers. getDeferredTreeContentManager creates a new
			// one if a tree viewer is set later.
			if (!(viewer instanceof AbstractTreeViewer)) {

				deferredTreeContentManager = null;
			}
		}

		this.input = newInput;

		if (oldInput != null) {

			unregister(oldInput);
		}

		// Entries belong to loads for the old input, so they are dropped before the new input is
		// registered.
		fetching.clear();

		if (newInput != null) {

			register(newInput);
		}
	}

	/**
	 * Called after a new input object has been set.
	 * See {@link #inputChanged(Viewer, Object, Object)}
	 */
	protected void register(
		Object hiveElement
	) {}

	/**
	 * Called just after the current input object is replaced.
	 * See {@link #inputChanged(Viewer, Object, Object)}
	 */
	protected void unregister(
		Object hiveElement
	) {}

	/**
	 * Sets the current structured viewer for the element
	 * @param structuredViewer
	 */
	protected void setViewer(
		StructuredViewer structuredViewer
	) {

		this.structuredViewer = structuredViewer;

		// An existing updater is re-pointed even to a null viewer. A new one is only created for a
		// non-null viewer.
		if (viewerUpdater != null) {

			viewerUpdater.setViewer(this.structuredViewer);
		}
		else if (this.structuredViewer != null) {

			viewerUpdater = new ViewerUpdater(this.structuredViewer);
		}
	}

	/**
	 * Gets the current viewer
	 */
	protected StructuredViewer getViewer() {

		return structuredViewer;
	}

	protected ViewerUpdater getViewerUpdater() {

		return viewerUpdater;
	}

	protected Object getInput() {

		return this.input;
	}

	/**
	 * For logging purposes only.
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer();

		// simple class name
		sb.append(this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.') + 1));

		// include viewer, if any
		if (this.structuredViewer != null) {

			sb.append("[");
			// simple class name
			sb.append(structuredViewer.getClass().getName().substring(structuredViewer.getClass().getName().lastIndexOf('.') + 1));
			sb.append(", ");
			sb.append(structuredViewer.getInput());
			sb.append("]");
		}
		// no viewer?
		else {

			sb.append(" [NO VIEWER]");
		}

		return sb.toString();
	}

	/**
	 * Returns true if the content provider is in deferred mode.
	 *
	 * @return If true then the deferred mode is being used, false otherwise.
	 */
	protected boolean isUsingDeferredMode() {

		// Bit test. For example, flags 0x03 & DEFERRED_MODE = DEFERRED_MODE, so deferred mode is
		// on. Flags 0x02 & DEFERRED_MODE = 0, so it is off.
		if (DEFERRED_MODE == (this.flags & DEFERRED_MODE)) {

			return true;
		}
		else {

			return false;
		}
	}

	/**
	 * Gets the <code>DeferredTreeContentManager</code> for the
	 * Beehive viewer.
	 *
	 * @return A <code>DeferredTreeContentManager</code>
	 * for the viewer associated with this content provider.
	 */
	protected DeferredTreeContentManager getDeferredTreeContentManager() {

		// Created lazily, and only when deferred mode is set and the viewer is a tree viewer.
		// Otherwise the current field, possibly null, is returned.
		if (isUsingDeferredMode()
			&& this.deferredTreeContentManager == null
			&& getViewer() instanceof AbstractTreeViewer) {

			this.deferredTreeContentManager = createDeferredTreeContentManager();
		}
		return this.deferredTreeContentManager;
	}

	protected boolean isFetching(Object element) {

		return this.fetching.contains(element);
	}

	/**
	 * Returns true if this element is never expandable.
	 *
	 * @param element The element to check
	 */
	protected boolean isUnexpandable(Object element) {

		return false;
	}

	/**
	 * Create a new <code>DeferredTreeContentManager</code> for this
	 * content provider. Subclasses may override.
	 */
	protected DeferredTreeContentManager createDeferredTreeContentManager() {

		// The cast relies on callers having checked that the viewer is an AbstractTreeViewer, as
		// getDeferredTreeContentManager does.
		return new DeferredTreeContentManager(this, (AbstractTreeViewer)getViewer());
	}
}
