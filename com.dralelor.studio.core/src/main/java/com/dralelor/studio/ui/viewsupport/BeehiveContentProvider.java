package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.utils.ViewerUpdater;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.BeehiveOptionsListener;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Standard structured content provider for the Beehive element hierarchy.
 */
public class BeehiveContentProvider extends BeehiveBaseContentProvider implements ITreeContentProvider {

	/**
	 * Used as a flag to tell the content provider to track
	 * events in the elements and update the view accordingly. The
	 * event tracking happens by adding listeners to the corresponding
	 * hiveElement
	 */
	public static final int TRACK_ELEMENT_CHANGES = 0x02;

	/**
	 * Used as a flag to tell the conent provider to ignore
	 * working copies
	 */
	public static final int IGNORE_WORKING_COPIES = 0x04;

	/**
	 * Array of element classes that will be treated as not expandables
	 */
	final Class[] unexpandableElements;

	/**
	 * Created on the first register after construction or after unregister. It is removed on every
	 * unregister, so only one is registered per input.
	 */
	private BeehiveOptionsListener optionsListener;

	/**
	 * The hive element change listener
	 */
	final IBeehiveElementChangeListener changeListener = new IBeehiveElementChangeListener() {

		public void elementChange(IBeehiveElementChangeEvent event) {

			if (!isListenToElementChanges()) {

				return;
			}

			/* Check if the received event affects this content provider, either
			 * directly or through any of its children events
			 */
			if (isAffected(event)) {

				if (BeehivePlugin.DEBUG_BEEHIVE_CONTENT_PROVIDER) {

					BeehivePlugin.beginTrace(
						"BeehiveContentProvider#elementChange",
						BeehiveContentProvider.this + " begin processing event"
					);
				}
				processElementChange(event);
				if (BeehivePlugin.DEBUG_BEEHIVE_CONTENT_PROVIDER) {

					BeehivePlugin.endTrace(
						"BeehiveContentProvider#elementChange",
						BeehiveContentProvider.this + " finished processing event"
					);
				}
			}
		}
	};

	/**
	 * Keep track of the elements for wich children are beeing requested
	 */
	private final List fetching = new ArrayList(3);

	/**
	 * Default is to track element changes
	 */
	public BeehiveContentProvider() {

		// Default flags TRACK_ELEMENT_CHANGES: element tracking on, deferred mode and working-copy
		// filtering off.
		this(TRACK_ELEMENT_CHANGES);
	}

	public BeehiveContentProvider(int flags) {

		this(flags, null);
	}

	/**
	 * Creates a content provider for Beehive elements.
	 *
	 * @param flags Defines the properties of the content provider
	 * @param unexpandableElements An array of classes for which the provider should not ask for children
	 */
	public BeehiveContentProvider(int flags, Class[] unexpandableElements) {

		super(flags);

		// Null means no element class is treated as unexpandable.
		this.unexpandableElements = unexpandableElements;
	}

	/**
	 * Whether or not the content provider is listening to changes
	 */
	protected boolean isListenToElementChanges() {

		return TRACK_ELEMENT_CHANGES == (this.flags & TRACK_ELEMENT_CHANGES);
	}

	@Override
	protected boolean isUsingDeferredMode() {

		if (DEFERRED_MODE == (this.flags & DEFERRED_MODE)) {

			return true;
		}
		else {

			return false;
		}
	}

	/**
	 * Whether or not the content provider should ignore working copies
	 * @return If working copies are to be ignored.
	 */
	protected boolean isIgnoringWorkingCopies() {

		return IGNORE_WORKING_COPIES == (this.flags & IGNORE_WORKING_COPIES);
	}

	@Override
	public void dispose() {

		if (this.optionsListener != null) {

			BeehiveOptions.removeOptionsListener(this.optionsListener);
		}

		super.dispose();
	}

	@Override
	protected void register(Object hiveElement) {

		// initialize options listener
		if (this.optionsListener == null) {

			this.optionsListener = new BeehiveOptionsListener() {

				@Override
				protected void optionChanged(String optionName, Object oldValue, Object newValue) {

					// Only these three options trigger a refresh, which is posted with a null
					// element. All other option changes are ignored.
					if ("com.dralelor.studio.options.locale.default".equals(optionName)
						|| "com.dralelor.studio.options.general.showGroups".equals(optionName)
						|| "com.dralelor.studio.options.general.showDisplayNames".equals(optionName)) {

						ViewerUpdater viewerUpdater = getViewerUpdater();
						if (viewerUpdater != null) {

							viewerUpdater.postRefresh(null);
						}
					}
				}
			};

			BeehiveOptions.addOptionsListener(this.optionsListener);
		}

		// watch out for element changes
		if (!isListenToElementChanges()) {

			return;
		}

		// Inputs that are neither a BeehiveElement nor adaptable to one get no change listener.
		BeehiveElement beehiveElement = getBeehiveElement(hiveElement);
		if (beehiveElement != null) {

			beehiveElement.addElementChangeListener(this.changeListener);
		}
	}

	@Override
	protected void unregister(Object hiveElement) {

		// Removed on every input change. The following register call installs a fresh one.
		BeehiveOptions.removeOptionsListener(this.optionsListener);
		this.optionsListener = null;

		BeehiveElement beehiveElement = getBeehiveElement(hiveElement);
		if (beehiveElement != null) {

			beehiveElement.removeElementChangeListener(this.changeListener);
		}
	}

	/**
	 * Whether the event or any of its children events is relevant for this content provider.
	 */
	protected boolean isAffected(IBeehiveElementChangeEvent event) {

		// any changes
		if (event.hasType(IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.DELETE | IBeehiveElementChangeEvent.OPEN | IBeehiveElementChangeEvent.CLOSE | IBeehiveElementChangeEvent.CHILDREN)
			|| event.hasChildrenEventType(IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.DELETE | IBeehiveElementChangeEvent.GROUP)) {

			return true;
		}
		// check children
		else {

			Object[] childEvents = event.getChildrenEvents().toArray();

			for(int i = 0; i < childEvents.length; i++) {

				if (this.isAffected((IBeehiveElementChangeEvent)childEvents[i])) {

					return true;
				}
			}
		}

		return false;
	}

	protected BeehiveElement getBeehiveElement(
		Object element
	) {

		if (element instanceof BeehiveElement) {

			return (BeehiveElement)element;
		}
		else if (element instanceof IAdaptable) {

			// When the adapter is null, null is returned and callers skip the element.
			return ((IAdaptable)element).getAdapter(BeehiveElement.class);
		}
		return null;
	}

	/**
	 * Event handler for element changes.
	 * @param event
	 */
	protected void processElementChange(
		final IBeehiveElementChangeEvent event
	) {

		// Working-copy filtering is applied twice: first on the event type, then below on the
		// element itself.
		if (isIgnoringWorkingCopies() && event.hasType(IBeehiveElementChangeEvent.WORKING_COPY_CHANGE)) {

			return;
		}

		final ViewerUpdater viewerUpdater = getViewerUpdater();
		// Without an updater no viewer is attached, so the event is dropped.
		if (viewerUpdater == null) {

			return;
		}

		final BeehiveElement beehiveElement = event.getBeehiveElement();

		// The event must carry an element, because it is dereferenced here without a null check.
		if (isIgnoringWorkingCopies() && beehiveElement.isWorkingCopy()) {

			return;
		}

		// beehive element is being fetched: ignore its events
		if (fetching.contains(beehiveElement)) {

			if (BeehivePlugin.DEBUG_BEEHIVE_CONTENT_PROVIDER) {

				BeehivePlugin.trace("ignoring events for element beeing fetched: " + beehiveElement.toStringElement());
			}
			return;
		}
		// element was exported
		if (event.hasType(IBeehiveElementChangeEvent.OPEN | IBeehiveElementChangeEvent.CLOSE | IBeehiveElementChangeEvent.PROJECT)) {

			viewerUpdater.postRefresh(beehiveElement, true);
			return;
		}
		// elements are added as children: refresh element
		if (getViewer() instanceof AbstractTreeViewer) {

			// element child was added/removed: refresh element
			if (event.hasChildrenEventType(IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.DELETE)) {

				if (BeehivePlugin.DEBUG_BEEHIVE_CONTENT_PROVIDER) {

					BeehivePlugin.trace("child element added/removed; refreshing: " + beehiveElement.toStringElement());
				}

				viewerUpdater.postRefresh(beehiveElement);
				return;
			}
			// a child element changed its container: refresh element
			if (event.hasChildrenEventType(IBeehiveElementChangeEvent.GROUP)) {

				if (BeehivePlugin.DEBUG_BEEHIVE_CONTENT_PROVIDER) {

					BeehivePlugin.trace("child element changed its container; refreshing: " + beehiveElement.toStringElement());
				}

				viewerUpdater.postRefresh(beehiveElement);
				return;
			}
		}
		else {

			// element was removed: remove it from the viewer
			if (event.hasType(IBeehiveElementChangeEvent.DELETE)) {

				if (BeehivePlugin.DEBUG_BEEHIVE_CONTENT_PROVIDER) {

					BeehivePlugin.trace("removing: " + beehiveElement.toStringElement());
				}

				viewerUpdater.postRemove(beehiveElement);
				return;
			}
			// added: add at null (resul in add as root element)
			if (event.hasType(IBeehiveElementChangeEvent.ADD)) {

				if (BeehivePlugin.DEBUG_BEEHIVE_CONTENT_PROVIDER) {

					BeehivePlugin.trace("adding: " + beehiveElement.toStringElement());
				}

				viewerUpdater.postAdd(null, beehiveElement);
				return;
			}
		}

		// fine grained children events
		if (event.hasType(IBeehiveElementChangeEvent.CHILDREN)) {

			// With more than one child event, one refresh covers them all. With exactly one, it is
			// processed recursively so the rules above apply to the child, including the
			// working-copy and fetching checks. With none, nothing happens.
			IBeehiveElementChangeEvent[] childrenEvents = (IBeehiveElementChangeEvent[])event.getChildrenEvents().toArray(new IBeehiveElementChangeEvent[event.getChildrenEvents().size()]);

			// multiple children changed: refresh root
			if (childrenEvents.length > 1) {

				if (BeehivePlugin.DEBUG_BEEHIVE_CONTENT_PROVIDER) {

					BeehivePlugin.trace("two or more children changed; refreshing: " + beehiveElement.toStringElement());
				}

				viewerUpdater.postRefresh(beehiveElement);
			}
			// one child changed, same behavior suffices
			else {

				for(int i = 0; i < childrenEvents.length; i++) {

					this.processElementChange(childrenEvents[i]);
				}
			}
		}
	}

	@Override
	protected boolean isUnexpandable(Object element) {

		// A null element or no class list means the element counts as expandable.
		if (element == null || unexpandableElements == null) {

			return false;
		}
		else {

			for (int i = 0; i < unexpandableElements.length; i++) {

				// isAssignableFrom also matches subclasses. Listing BeehiveElement.class, for
				// example, makes every BeehiveElement subclass unexpandable.
				if (unexpandableElements[i].isAssignableFrom(element.getClass())) {

					return true;
				}
			}
		}

		return false;
	}
}
