/*
 * Each viewer gets a selection listener and a focus listener when the mediator is built, and both
 * reach the registered listeners only through fireSelectionChanged. The shared field viewerInFocus
 * decides whose events pass on and which viewer getSelection and setSelection act on.
 */
package com.dralelor.studio.view;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Selection provider over several viewers of one part: the selection is that of the viewer that
 * last had the focus (the first viewer at the start), and its selection changes are passed on.
 */
public class SelectionProviderMediator implements ISelectionProvider
{
	private final Viewer[] viewers;
	/**
	 * Null only when the array is empty; then getSelection returns the empty selection and
	 * setSelection does nothing.
	 */
	private Viewer viewerInFocus;
	private final ListenerList listeners = new ListenerList();

	public SelectionProviderMediator(Viewer[] viewers)
	{
		this.viewers = viewers;
		this.viewerInFocus = viewers.length > 0 ? viewers[0] : null;
		for (int i = 0; i < viewers.length; i++)
		{
			final Viewer viewer = viewers[i];
			viewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event)
				{
					// Changes in viewers without focus are dropped, so listeners only hear about
					// the selection that getSelection reports.
					if (viewer == viewerInFocus)
						fireSelectionChanged();
				}
			});
			// The control is fetched right away, so each viewer's control must exist before the
			// mediator is built.
			viewer.getControl().addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e)
				{
					// Refocusing the same viewer fires nothing; switching viewers fires even if
					// both hold equal selections.
					if (viewer != viewerInFocus)
					{
						viewerInFocus = viewer;
						fireSelectionChanged();
					}
				}
			});
		}
	}

	private void fireSelectionChanged()
	{
		// The event carries the focused viewer's selection at firing time, not the one from the
		// viewer's own event.
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		Object[] l = listeners.getListeners();
		for (int i = 0; i < l.length; i++)
			((ISelectionChangedListener)l[i]).selectionChanged(event);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		listeners.remove(listener);
	}

	public ISelection getSelection()
	{
		return viewerInFocus != null ? viewerInFocus.getSelection() : StructuredSelection.EMPTY;
	}

	public void setSelection(ISelection selection)
	{
		if (viewerInFocus != null)
			viewerInFocus.setSelection(selection);
	}
}
