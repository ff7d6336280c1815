/*
 * Fills a table from background jobs: a retrieve job gets the root's elements from the content
 * provider, filters and sorts them off the display thread and records the counts, then an update
 * job trims surplus rows and writes each element into the row at its index through syncExec. Adds
 * and removes that arrive during a refresh are queued and replayed when it ends. Column sorting
 * and reversal move the contents of the rows already shown, and a running refresh is restarted
 * instead.
 */
package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.common.BeehiveStatus;
import com.dralelor.studio.ui.model.BeehiveTableViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

public class LazyBeehiveTableViewer extends BeehiveTableViewer {
 
	/**
	 * Set while sortColumn or reverseItemOrder moves row contents; an update job waits for it to
	 * clear before writing rows.
	 */
	private boolean isManipulating = false;
	/**
	 * True makes the next retrieve job a system job with INTERACTIVE priority, hidden from the
	 * progress views; false makes it a LONG user job.
	 */
	private boolean avoidMonitor = false;
 
	private Job childrenRetrieveJob;
	private Job refreshJob;

	Object[] children;
	/**
	 * Monitor of the running job, cleared in each job's finally block; isCancelledRefresh reads
	 * it.
	 */
	IProgressMonitor refreshMonitor;

	Object refreshJobFamily;
	String refreshJobName;
	/**
	 * Attached to each update job, and called with a null event when rows change outside a
	 * refresh.
	 */
	IJobChangeListener updateViewerListener;

	/**
	 * Both counts are -1 while not yet known and are set by the retrieve job, and kept by adds and
	 * removes outside a refresh.
	 */
	int filteredItemsCount = -1;
	int unFilteredItemsCount = -1;
	ISelection currentSelection;
	boolean revealSelection;

	/**
	 * Batches passed to add and remove during a refresh, replayed and emptied by
	 * HandleDeferedUpdates.
	 */
	private List additions = new ArrayList();
	private List removals = new ArrayList();

	HandleDeferedUpdates handleDeferedUpdates = new HandleDeferedUpdates();
	SetRedraw setRedrawTrue = new SetRedraw(true);
	SetRedraw setRedrawFalse = new SetRedraw(false);

	public LazyBeehiveTableViewer(Composite parent, int style, Object refreshFamily, String refreshJobName) {
		super(parent, style);
		this.refreshJobFamily = refreshFamily;
		this.refreshJobName = refreshJobName;
	}
	
	/*
	 * these section deals with the sorting of the table which, because of the
	 * possibility of a very large table, the virtual sort is used.
	 */
	@Override
	public void setSorter(ViewerSorter sorter) {
		assert (sorter == null || sorter instanceof TableSorter) : "Invalid sorter.";
		super.setSorter(sorter);
		// Any sorter set, null included, resets the sort indicator to column 0 ascending.
		getTable().setSortColumn(getTable().getColumn(0));
		getTable().setSortDirection(SWT.UP);
	}

	/**
	 * Sorts the rows already shown: each is snapshotted into a ColumnData, the snapshots are
	 * ordered by ColumnComparator and written back into the same TableItems. During a refresh the
	 * refresh restarts instead and the sort column is not set.
	 */
	public void sortColumn(final int columnIndex, boolean reverseOrder) {
		if ((getSorter() == null) || (1 >= getTable().getItemCount())) {
			return;
		}

		if (isRefreshing()) {
			restartableRefresh();
		} else {
			getTable().setRedraw(false);
			isManipulating = true;

			ISelection selection = getSelection();
			try {
				TableItem[] items = getTable().getItems();

				final TableColumn column = getTable().getColumn(columnIndex);
				getTable().setSortColumn(column);
				getTable().setSortDirection(reverseOrder ? SWT.DOWN : SWT.UP);

				// Snapshots are needed because writing back overwrites the rows they came from.
				ColumnData[] content = new ColumnData[items.length];
				int columnCount = getTable().getColumnCount();
				for (int i = 0; i < items.length; i++) {
					content[i] = new ColumnData(items[i], columnCount);
				}

				Arrays.sort(content, new ColumnComparator(columnIndex, columnCount));

				for (int i = 0; i < items.length; i++) {
					// For reverseOrder the sorted list is written from its end: with 3 rows, item
					// 0 gets content[2] and item 2 gets content[0].
					content[(reverseOrder) ? items.length - i - 1 : i].copyInto(items[i]);
				}
			}
			finally {
				setSelection(selection);
				getTable().setRedraw(true);
				isManipulating = false;
			}
		}
	}

	/**
	 * Swaps row i with row n-1-i over the first half: with 5 rows, 0 with 4 and 1 with 3, while
	 * row 2 stays.
	 */
	public void reverseItemOrder() {
		int itemCount = getTable().getItemCount();
		if (1 >= itemCount) {
			return;
		}

		if (isRefreshing()) {
			restartableRefresh();
		} else {
			isManipulating = true;

			ISelection selection = getSelection();
			getTable().setRedraw(false);
			try {
				int columnCount = getTable().getColumnCount();

				int halfItemCount = itemCount / 2;
				TableItem[] items = getTable().getItems();
				for (int i = 0; i < halfItemCount; i++) {
					TableItem firstItem = items[i];
					TableItem lastItem = items[itemCount - i - 1];

					ColumnData firstColData = new ColumnData(firstItem, columnCount);
					ColumnData lastColData = new ColumnData(lastItem, columnCount);

					firstColData.copyInto(lastItem);
					lastColData.copyInto(firstItem);
				}
				// DOWN becomes UP; any other direction, none included, becomes DOWN.
				getTable().setSortDirection((getTable().getSortDirection() == SWT.DOWN) ? SWT.UP : SWT.DOWN);
			}
			finally {
				setSelection(selection);
				getTable().setRedraw(true);
				isManipulating = false;
			}
		}
	}

	@Override
	public void add(Object[] elements) {
		if (isRefreshing()) {
			additions.add(elements);
		} else {
			super.add(elements);
			// Counts every element given while re-reading the filtered count from the table, so an
			// element the filters hide raises only the unfiltered count.
			itemsChanged(elements.length);
		}
	}

	@Override
	public void remove(Object[] elements) {
		if (isRefreshing()) {
			removals.add(elements);
		} else {
			elements = withoutReloaded(elements);
			super.remove(elements);
			itemsChanged(-elements.length);
		}
	}

	/**
	 * Leaves out the elements whose row holds another element: a refresh may have written there an
	 * element reloaded under the same handle identifier, which the comparer takes for the same.
	 */
	private Object[] withoutReloaded(Object[] elements) {
		List kept = new ArrayList();
		for (Object element : elements) {
			Widget item = testFindItem(element);
			// An element with no row is kept, so it still lowers the unfiltered count in remove.
			if (null == item || item.getData() == element) {
				kept.add(element);
			}
		}
		return kept.toArray();
	}

	/**
	 * Rows added or removed outside a refresh change the counts as a refresh would; the update
	 * listener is told as at the end of a refresh, with no job event.
	 */
	private void itemsChanged(int unfilteredChange) {
		// Example: with counts 100 and 40, removing two shown rows gives 98 and 38.
		unFilteredItemsCount += unfilteredChange;
		filteredItemsCount = getTable().getItemCount();
		if (null != updateViewerListener) {
			updateViewerListener.done(null);
		}
	}

	@Override
	protected void internalRefresh(Object element, boolean updateLabels) {
		// Refreshing the whole input goes through the background jobs; refreshing one element uses
		// the inherited path.
		if (null == element || equals(element, getRoot())) {
			restartableRefresh();
		} else {
			super.internalRefresh(element, updateLabels);
		}
	}

	public void setAvoidMonitor(boolean avoidMonitor) {
		this.avoidMonitor = avoidMonitor;
	}

	/**
	 * True while the retrieve job is in the RUNNING state, or while the update job is scheduled or
	 * running. A retrieve job that is scheduled but not yet started does not count.
	 */
	public boolean isRefreshing() {
		if (null != childrenRetrieveJob && Job.RUNNING == childrenRetrieveJob.getState()
				|| null != refreshJob && Job.NONE != refreshJob.getState()) {
			return true;
		}
		return false;
	}

	public boolean isCancelledRefresh() {
		if (null != refreshMonitor && refreshMonitor.isCanceled()) {
			return true;
		}
		return false;
	}

	public void setUpdateViewerListener(IJobChangeListener listener) {
		this.updateViewerListener = listener;
	}

	/**
	 * Called on the retrieve job's thread with the filtered, sorted elements; it only schedules
	 * the update job, so the retrieve job does not wait for rows to be written.
	 */
	protected void updateViewer(Object[] children) {
		refreshJob = new UpdateThread(children);
		if (null != updateViewerListener) {
			refreshJob.addJobChangeListener(updateViewerListener);
		}
		refreshJob.setPriority(Job.INTERACTIVE);
		refreshJob.setSystem(true);
		refreshJob.schedule();
	}

	public int getUnfilteredItemsCount() {
		return unFilteredItemsCount;
	}

	public int getFilteredItemsCount() {
		return filteredItemsCount;
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		// Recorded so the update job can restore it; RestoreSelection calls this same method,
		// which records it again.
		currentSelection = selection;
		revealSelection = reveal;
		super.setSelection(selection, reveal);
	}

	/**
	 * Cancels any job in flight, waits on the retrieve job and schedules a fresh one; an interrupt
	 * while waiting is ignored and scheduling goes ahead.
	 */
	public void restartableRefresh() {
		try {
			if (null != childrenRetrieveJob) {
				childrenRetrieveJob.cancel();
				childrenRetrieveJob.join();
			}
			if (null != refreshJob) {
				refreshJob.cancel();
				childrenRetrieveJob.join();
				refreshJob = null;
			}
		} catch (InterruptedException e) {
		}
		// Until this job reaches RUNNING, isRefreshing can be false, and adds and removes then
		// apply directly.
		childrenRetrieveJob = new ChildrenRetrieveJob();
		if (avoidMonitor) {
			childrenRetrieveJob.setPriority(Job.INTERACTIVE);
			childrenRetrieveJob.setSystem(true);
			childrenRetrieveJob.schedule();
		} else {
			childrenRetrieveJob.setPriority(Job.LONG);
			childrenRetrieveJob.schedule();
		}
	}

	/*
	 * This is a simple class to hold all the information that we need for each
	 * column of a TableItem.
	 */

	class ColumnData {
		Object element;
		String texts[];
		Image images[];

		Color foregroundColor;
		Color backgroundColor;

		ColumnData(TableItem item, int columnCount) {
			element = item.getData();
			foregroundColor = item.getForeground();
			backgroundColor = item.getBackground();

			texts = new String[columnCount];
			images = new Image[columnCount];
			for (int i = 0; i < columnCount; i++) {
				texts[i] = item.getText(i);
				images[i] = item.getImage(i);
			}
		}

		/**
		 * Colors and images are set only when they differ by identity, texts always; associate
		 * links the element to this item so the viewer's lookup follows the moved row.
		 */
		void copyInto(TableItem item) {
			if (foregroundColor != item.getForeground()) {
				item.setForeground(foregroundColor);
			}
			if (backgroundColor != item.getBackground()) {
				item.setBackground(backgroundColor);
			}
			item.setText(texts);
			for (int i = 0; i < images.length; i++) {
				if (item.getImage(i) != images[i]) {
					item.setImage(i, images[i]);
				}
			}
			associate(element, item);
		}
	}

	/*
	 * Here we are extending a Job, which allows the operation to run in a
	 * non-UI thread and thus not lock up the interface. If a new object is
	 * triggered with the contents to retrieve we pass in the table objects.
	 */

	class ChildrenRetrieveJob extends Job {
		public ChildrenRetrieveJob() {
			super(refreshJobName);
		}

		/**
		 * Three units of work: fetch, filter, sort. Counts reset to -1 first so readers see them
		 * as unknown; a cancel between stages returns CANCEL_STATUS, other failures an error
		 * status.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			refreshMonitor = monitor;
			try {
				monitor.beginTask("Retrieving Children", 3);
				unFilteredItemsCount = -1;
				filteredItemsCount = -1;

				// Asked of the content provider itself: the viewer's getRawChildren marks the viewer
				// busy, and a refresh asked meanwhile on the display thread would be dropped. A viewer
				// disposed meanwhile has no provider and no rows.
				IStructuredContentProvider provider = (IStructuredContentProvider) getContentProvider();
				Object[] children = null == provider || null == getRoot() ? new Object[0] : provider.getElements(getRoot());
				unFilteredItemsCount = children.length;
				monitor.worked(1);

				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}

				// Filters run in order, each on the previous result: 50 elements cut to 20 by one
				// filter and to 5 by the next give a filtered count of 5.
				ViewerFilter filters[] = getFilters();
				if (filters != null) {
					monitor.subTask("filtering...");
					for (int i = 0; i < filters.length; i++) {
						if (monitor.isCanceled()) {
							throw new OperationCanceledException();
						}
						ViewerFilter filter = filters[i];
						if (filter != null) {
							children = filter.filter(LazyBeehiveTableViewer.this, getRoot(), children);
						}
					}
					monitor.worked(1);
				}

				filteredItemsCount = children.length;
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}

				if (null != getSorter()) {
					monitor.subTask("sorting...");
					getSorter().sort(LazyBeehiveTableViewer.this, children);
					monitor.worked(1);
				}

				updateViewer(children);				
			} 
			catch (Throwable e) {
				if (! (e instanceof OperationCanceledException)) {
					return BeehiveStatus.createError("com.dralelor.studio.core", "Problem retrieving table content", e);
				} else {
					return Status.CANCEL_STATUS;
				}
			} finally {
				monitor.done();
				refreshMonitor = null;
			}
			return Status.OK_STATUS;
		}

		public boolean belongsTo(Object family) {
			return family.equals(refreshJobFamily);
		}
	}

	class UpdateThread extends Job {

		Object children[];
		int index;

		UpdateThread(Object children[]) {
			super("Updating view");
			if (null == getControl() || getControl().isDisposed()) {
				this.cancel();
				return;
			} else {
				this.index = 0;
				this.children = children;
			}
		}

		/**
		 * Waits out any row rearrangement, removes rows past the new element count, then writes
		 * element i into row i, creating rows where needed. Example: 8 rows and 5 elements drop
		 * rows 5 to 7 and rewrite 0 to 4; 3 rows and 5 elements rewrite 0 to 2 and add 3 and 4.
		 */
		public IStatus run(IProgressMonitor monitor) {

			Display display = Display.getDefault();
			long lastUpdateTime = System.currentTimeMillis();

			try {
				refreshMonitor = monitor;
				monitor.beginTask("Updating View", 4);

				while (isManipulating) {
					// allow the table manipulation (sorting/reordering) to
					// complete before modifying any of the table's content.
					Thread.sleep(10);
				}
				monitor.subTask("refreshing view.");
				display.syncExec(new RemoveTask(children.length));
				monitor.worked(1);

				TableUpdater updater = new TableUpdater(0);
				// Redraw is switched off on the table's parent composite, not the table, while
				// rows are filled.
				display.syncExec(setRedrawFalse);

				while (index < children.length && !monitor.isCanceled() && !getControl().isDisposed()) {
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}
					// After more than 100 ms, redraw is turned on and the thread pauses 5 ms so
					// the display can paint; redraw is not switched off again afterwards.
					if (100 < System.currentTimeMillis() - lastUpdateTime) {
						display.syncExec(setRedrawTrue);
						Thread.sleep(5);
						lastUpdateTime = System.currentTimeMillis();
					}

					updater.setCurrent(children[index], index);
					// syncExec blocks until the row is written, so reusing one updater and
					// changing its element for the next row does not race.
					display.syncExec(updater);
					index++;
				}
				
			} 
			catch (Throwable e) {
				if (! (e instanceof OperationCanceledException)) {
					return BeehiveStatus.createError("com.dralelor.studio.core", "Problem retrieving table content", e);
				} else {
					return Status.CANCEL_STATUS;
				}
			} finally {
				// Runs however the job ends, so queued adds and removes are replayed unless the
				// display or control is gone.
				if (!display.isDisposed()) {
					display.syncExec(handleDeferedUpdates);
					if (null != currentSelection && !currentSelection.isEmpty()) {
						display.asyncExec(new RestoreSelection(currentSelection, revealSelection));
					}
					// Make sure everything is completely redrawn
					display.asyncExec(setRedrawTrue);
				}
				monitor.done();
				refreshMonitor = null;
			}
			return Status.OK_STATUS;
		}

		public boolean belongsTo(Object family) {
			return family.equals(refreshJobFamily);
		}
	}

	/*
	 * Updates the TableItem at the current index, or creates it if the table
	 * has too few items. Run through the display's syncExec.
	 */

	class TableUpdater implements Runnable {
		Object currentObject;
		int index;
		int itemCount;

		TableUpdater(int count) {
			this.itemCount = count;
		}

		void setCurrent(Object element, int index) {
			this.currentObject = element;
			this.index = index;
		}

		public void run() {
			if (getControl().isDisposed()) {
				return;
			}
			TableItem item = null;
			itemCount = getTable().getItemCount();
			if (index < itemCount) {
				item = getTable().getItem(index);
			} else {
				// Rows are filled in index order after the trim, so a missing row is added at the
				// current end.
				item = new TableItem(getTable(), SWT.NONE, itemCount);
			}
			updateItem(item, currentObject);
		}
	}

	/*
	 * Removes the table items from startIndex on, disassociating their
	 * elements first.
	 */

	class RemoveTask implements Runnable {
		int startIndex;

		RemoveTask(int index) {
			this.startIndex = index;
		}

		public void run() {
			if (getControl().isDisposed()) {
				return;
			}
			int itemCount = getTable().getItemCount();
			if (itemCount <= startIndex) {
				return;
			}

			TableItem[] items = getTable().getItems();

			// Going from the last row down, rows holding an element are disassociated before
			// removal: with 8 rows and startIndex 5, rows 7, 6 and 5, then remove(5, 7).
			for (int i = itemCount; --i >= startIndex;) {
				if (items[i].getData() != null) {
					disassociate(items[i]);
				}
			}

			getTable().setRedraw(false);
			getTable().remove(startIndex, itemCount - 1);
			getTable().setRedraw(true);
		}
	}

	class HandleDeferedUpdates implements Runnable {
		/**
		 * Applies queued additions, then queued removals, each batch in arrival order, dropping
		 * each batch from its queue once applied.
		 */
		public void run() {
			if (!getControl().isDisposed()) {
				if (!additions.isEmpty()) {
					Iterator iterator = additions.iterator();
					while (iterator.hasNext()) {
						Object[] curAdds = (Object[]) iterator.next();
						// The inherited add is called directly because this viewer's add would
						// queue the batch again while the update job still counts as refreshing.
						LazyBeehiveTableViewer.super.add(curAdds);
						iterator.remove();
					}
				}
				if (!removals.isEmpty()) {
					Iterator iterator = removals.iterator();
					while (iterator.hasNext()) {
						// Stale removals skip rows the refresh has already filled with a reloaded
						// element.
						Object[] curRemoves = withoutReloaded((Object[]) iterator.next());
						LazyBeehiveTableViewer.super.remove(curRemoves);
						iterator.remove();
					}
				}
			}
		}
	}

	class RestoreSelection implements Runnable {
		ISelection selection;
		private final boolean reveal;

		RestoreSelection(ISelection selection, boolean reveal) {
			this.selection = selection;
			this.reveal = reveal;
		}

		public void run() {
			if (!getControl().isDisposed()) {
				setSelection(selection, reveal);
			}
		}
	}

	class SetRedraw implements Runnable {
		boolean redraw;

		SetRedraw(boolean redraw) {
			this.redraw = redraw;
		}

		public void run() {
			if (!getControl().isDisposed()) {
				getTable().getParent().setRedraw(redraw);
			}
		}
	}
}
