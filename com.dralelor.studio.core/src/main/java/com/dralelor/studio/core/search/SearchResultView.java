/*
 * Matches reported through the search UI interface are grouped by their group-by key, one Entry
 * per key, each holding its markers. A searchStarted variant resets the entries and stores the
 * labels, label provider and goto action for the new search. addMatch() fills the shared map under
 * its own lock, and searchFinished() copies the entries and hands the table update to the display
 * thread. The expected order is searchStarted, any number of addMatch calls, then searchFinished.
 * That last call uses the viewer, so createPartControl must have run before it.
 */
package com.dralelor.studio.core.search;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.search.ui.IActionGroupFactory;
import org.eclipse.search.ui.IContextMenuContributor;
import org.eclipse.search.ui.IGroupByKeyComputer;
import org.eclipse.search.ui.ISearchResultView;
import org.eclipse.search.ui.ISearchResultViewEntry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The search result view of the search operations (id <code>org.eclipse.search.SearchResultView</code>,
 * which the host's SearchUI shows and returns; the host no longer has a view under that id). Each
 * match is a search marker; the matches are listed one entry per group-by key, labelled by the
 * operation's label provider, and a double click runs the operation's goto action.
 */
public class SearchResultView extends ViewPart implements ISearchResultView
{
	/**
	 * Null until createPartControl runs, which is why getSelection() checks it.
	 */
	TableViewer viewer;

	/**
	 * Insertion order of first-seen keys becomes the row order of the table; every access goes
	 * through synchronized(entries).
	 */
	private final Map entries = new LinkedHashMap();

	private ILabelProvider labelProvider;

	/**
	 * May be null, and a double click then does nothing.
	 */
	private IAction gotoAction;

	private String singularLabel;

	/**
	 * Formatted with MessageFormat, with the entry count as argument {0}.
	 */
	private String pluralLabel;

	public void createPartControl(Composite parent)
	{
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		// The input is an Object[] of Entry, one row each; SWT.SINGLE allows one selected row.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.addDoubleClickListener(event -> {
			if (gotoAction != null)
				gotoAction.run();
		});
		// Makes the selected Entry the selection of the part's site.
		getSite().setSelectionProvider(viewer);
	}

	public void setFocus()
	{
		viewer.getControl().setFocus();
	}

	public void searchStarted(IActionGroupFactory groupFactory, String singularLabel, String pluralLabel, ImageDescriptor imageDescriptor,
			String pageId, ILabelProvider labelProvider, IAction gotoAction, IGroupByKeyComputer groupByKeyComputer, IRunnableWithProgress operation)
	{
		synchronized (entries)
		{
			// Only the map is cleared here; the table keeps showing the previous result until
			// searchFinished posts the new one.
			entries.clear();
		}
		this.singularLabel = singularLabel;
		this.pluralLabel = pluralLabel;
		this.labelProvider = labelProvider;
		this.gotoAction = gotoAction;
	}

	public void searchStarted(String pageId, String label, ImageDescriptor imageDescriptor, IContextMenuContributor contributor,
			ILabelProvider labelProvider, IAction gotoAction, IGroupByKeyComputer groupByKeyComputer, IRunnableWithProgress operation)
	{
		// The single label serves as both the singular and the plural label; no action group
		// factory is passed.
		searchStarted(null, label, label, imageDescriptor, pageId, labelProvider, gotoAction, groupByKeyComputer, operation);
	}

	public void searchStarted(String pageId, String singularLabel, String pluralLabel, ImageDescriptor imageDescriptor,
			IContextMenuContributor contributor, ILabelProvider labelProvider, IAction gotoAction, IGroupByKeyComputer groupByKeyComputer,
			IRunnableWithProgress operation)
	{
		searchStarted(null, singularLabel, pluralLabel, imageDescriptor, pageId, labelProvider, gotoAction, groupByKeyComputer, operation);
	}

	public void addMatch(String description, Object groupByKey, IResource resource, IMarker marker)
	{
		synchronized (entries)
		{
			// The first match of a key creates the Entry with that match's resource; later matches
			// of the same key only add their markers, so the first resource stays.
			Entry entry = (Entry)entries.get(groupByKey);
			if (entry == null)
			{
				entry = new Entry(groupByKey, resource);
				entries.put(groupByKey, entry);
			}
			entry.markers.add(marker);
		}
	}

	/**
	 * Shows the matches collected since the search started; the matches come from the thread of the
	 * search operation.
	 */
	public void searchFinished()
	{
		final Object[] found;
		synchronized (entries)
		{
			// The copy is taken under the lock, so the display-thread runnable never reads the map
			// while matches are still being added.
			found = entries.values().toArray();
		}
		viewer.getControl().getDisplay().asyncExec(() -> {
			// The view may have been closed before the runnable runs.
			if (viewer.getControl().isDisposed())
				return;
			if (labelProvider != null)
				viewer.setLabelProvider(labelProvider);
			viewer.setInput(found);
			// The count is of entries, not markers: one entry shows the singular label, while 3
			// entries with "{0} matches" give "3 matches" and 0 entries give "0 matches".
			setContentDescription(found.length == 1 ? singularLabel : MessageFormat.format(pluralLabel, Integer.valueOf(found.length)));
		});
	}

	public ISelection getSelection()
	{
		// Before the control exists, an empty selection is returned.
		return viewer != null ? viewer.getSelection() : StructuredSelection.EMPTY;
	}

	public ILabelProvider getLabelProvider()
	{
		return labelProvider;
	}

	/**
	 * The matches of one group-by key.
	 */
	static class Entry implements ISearchResultViewEntry
	{
		private final Object groupByKey;

		private final IResource resource;

		/**
		 * Filled by addMatch while the entries lock is held.
		 */
		final List markers = new ArrayList(1);

		Entry(Object groupByKey, IResource resource)
		{
			this.groupByKey = groupByKey;
			this.resource = resource;
		}

		public Object getGroupByKey()
		{
			return groupByKey;
		}

		public IResource getResource()
		{
			return resource;
		}

		public int getMatchCount()
		{
			return markers.size();
		}

		public IMarker getSelectedMarker()
		{
			// An Entry is only created in addMatch, which adds a marker right away, so index 0
			// exists and holds the first match of the key.
			return (IMarker)markers.get(0);
		}
	}
}
