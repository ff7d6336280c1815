/*
 * Shows a modal dialog holding a single-selection tree, built from the caller's content provider,
 * label provider and input, and reports the chosen element through getResult. Selection and
 * double-click listeners on the tree copy the current element into the selected field and refresh
 * the OK button, which is enabled only while that field is non-null. A double-click on an element
 * closes the dialog with OK directly. setInitialSelection must be called before the tree is built,
 * since it is read only then, and the providers are disposed when the dialog closes.
 */
package com.dralelor.studio.view.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TreeViewerSelectionDialog extends Dialog {
	private ITreeContentProvider contentProvider;
	private ILabelProvider labelProvider;
	private Object input;
	/**
	 * Last element picked in the tree; it stays null until a listener runs, and it is what
	 * getResult returns and what decides whether OK is enabled.
	 */
	Object selected = null;
	Object initialSelected = null;
	int widthHint = 300;
	int heightHint = 300;

	private TreeViewer treeViewer;

	public TreeViewerSelectionDialog(Shell shell, ITreeContentProvider contentProvider,
			ILabelProvider labelProvider, Object input) {
		// Width is used as pixels but height as character rows, so this default gives a tree 300
		// pixels wide and about 30 lines tall.
		this(shell, contentProvider, labelProvider, input, 300, 30);
	}

	public TreeViewerSelectionDialog(Shell shell, ITreeContentProvider contentProvider,
			ILabelProvider labelProvider, Object input, int widthHint, int heightHint) {
		super(shell);
		this.contentProvider = contentProvider;
		this.labelProvider = labelProvider;
		this.input = input;
		this.widthHint = widthHint;
		this.heightHint = heightHint;
	}

	/**
	 * Handles creation of dialog objects.
	 * 
	 * @param parent
	 *            parent object for created ui.
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// The OK button exists only after super.createContents has built the button bar, so its
		// starting enabled state can be set here but not in createDialogArea.
		updateButtonState();
		return contents;
	}

	/**
	 * Creates and returns the contents of the upper part of this dialog (above the button bar).
	 * 
	 * @param parent
	 *            parent container for constructed components.
	 * @return constructed composite.
	 * 
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		treeViewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER);
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(labelProvider);
		treeViewer.setInput(input);
		// Each post-selection event recomputes selected, so clearing the selection disables OK
		// again.
		treeViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				selected = getSelected();
				updateButtonState();
			}
		});

		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				selected = getSelected();
				// A double-click that yields no single element leaves the dialog open.
				if (null != getResult()) {
					setReturnCode(Dialog.OK);
					close();
				}
			}
		});
		initializeDialogUnits(composite);

		GridData gridData = new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		// heightHint counts character rows, converted with the font metrics that
		// initializeDialogUnits set up just above; widthHint goes in unchanged as pixels.
		gridData.heightHint = convertHeightInCharsToPixels(heightHint);
		gridData.widthHint = widthHint;

		getTreeViewer().getControl().setLayoutData(gridData);

		if (null != this.initialSelected) {
			// Passing true reveals the element, expanding its parents and scrolling it into view.
			getTreeViewer().setSelection(new StructuredSelection(this.initialSelected), true);
		}
		
		return composite;
	}

	protected void setReturnCode(int code) {
		super.setReturnCode(code);
	}

	public void setInitialSelection(Object obj) {
		this.initialSelected = obj;
	}

	public TreeViewer getTreeViewer() {
		return this.treeViewer;
	}

	public void setInput(Object input) {
		this.input = input;
		// getTreeViewer is null until createDialogArea runs, so this must be called only once the
		// dialog area exists.
		getTreeViewer().setInput(this.input);
	}

	@Override
	public boolean close() {
		boolean doClose = super.close();
		if (doClose) {
			// The providers are disposed only when the window really closed, so they belong to
			// this dialog and cannot be reused after it.
			labelProvider.dispose();
			contentProvider.dispose();
		}
		return doClose;
	}

	public Object getResult() {
		return this.selected;
	}

	protected Object getSelected() {
		IStructuredSelection selection = (IStructuredSelection) getTreeViewer().getSelection();
		// The tree uses SWT.SINGLE, so only zero or one element is expected; an empty selection
		// gives null.
		if (1 == selection.size()) {
			return selection.getFirstElement();
		}

		return null;
	}

	protected void updateButtonState() {
		// getButton returns null before the button bar exists, for example when a selection event
		// fires while the dialog area is still being built.
		if (getButton(Dialog.OK) != null) {
			getButton(Dialog.OK).setEnabled(null != getResult());
		}
	}

}
