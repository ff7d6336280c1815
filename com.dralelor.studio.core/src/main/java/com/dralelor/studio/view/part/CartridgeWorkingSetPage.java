package com.dralelor.studio.view.part;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.ui.model.BeehiveUIModel;
import com.dralelor.studio.ui.viewsupport.BeehiveContentProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveElementSorter;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.dialogs.IWorkingSetPage;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Displays a wizard page to create or edit working sets. Allows to select
 * cartridge and cartridge elements that make up the working set.
 * 
 *
 */

@SuppressWarnings("restriction")
public class CartridgeWorkingSetPage extends WizardPage implements IWorkingSetPage
{
	/**
	 * Height hint in pixels for the element tree, so the page opens with about 200 pixels of tree.
	 */
	private static final int SIZING_SELECTION_WIDGET_HEIGHT = 200;

	/**
	 * Composite to contain the cartridge elements tree view.
	 */
	protected CheckboxTreeViewer treeViewer;
	protected Button includeAllRequiredCartridges;
	private Text text;

	// Set when a working set is loaded, so that the next validation is skipped.
	private boolean firstCheck = false;

	/**
	 * Becomes true once the name field has lost focus; until then an empty check selection only
	 * leaves the page incomplete and shows no error.
	 */
	protected boolean doInformMissingChecked = false;

	protected IWorkingSet workingSet;

	/**
	 * Content provider which works with cartridges.
	 */
	class WorkingSetContentProvider extends BeehiveContentProvider
	{

		/**
		 * Shared result for elements that have no workbench adapter.
		 */
		Object[] EMPTY_CHILDREN = new Object[] {};

		/**
		 * Lists only children that adapt to IPersistableElement; other children are hidden and so
		 * can never be checked into the working set.
		 */
		public Object[] getChildren(Object element)
		{
			IWorkbenchAdapter adapter = BeehiveUIModel.getWorkbenchAdapter(element);
			if (adapter != null)
			{
				Object[] children = adapter.getChildren(element);
				List<Object> elements = new ArrayList<Object>();
				for (int i = 0; i < children.length; i++)
				{
					if (children[i] instanceof IAdaptable && ((IAdaptable) children[i]).getAdapter(IPersistableElement.class) != null)
						elements.add(children[i]);
				}
				return elements.toArray();
			}
			return EMPTY_CHILDREN;
		}

		/**
		 * Cartridges and the server always report children without asking the adapter, so they
		 * show an expand arrow even if getChildren later returns none; every other element is a
		 * leaf.
		 */
		public boolean hasChildren(Object element)
		{
			// create the nodes to build the structure 
			if (element instanceof Cartridge)
			{
				return true;
			} else if (element instanceof BeehiveServer)
			{
				return true;
			}

			return false;
		}
	}

	/**
	 * Constructor of the working set page to display and edit given
	 * working set.
	 */
	public CartridgeWorkingSetPage() {
		super("cartridgeWorkingSetPage", "Cartridge Working Set", //$NON-NLS-1$ //$NON-NLS-2$
			BeehivePlugin.getImageDescriptor("cartridge_workingset_wiz.gif"));
		setDescription("Enter a working set name and select the working set elements.");
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		Font font = parent.getFont();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		setControl(composite);

		Label label = new Label(composite, SWT.WRAP);
		label.setText("Working set name:");
		GridData data = new GridData(GridData.FILL_HORIZONTAL
			| GridData.VERTICAL_ALIGN_CENTER);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		label.setFont(font);

		text = new Text(composite, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		text.setLayoutData(data);
		text.setFont(font);
		text.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent e)
			{
				validateInput();
			}
		});
		text.addFocusListener(new FocusAdapter()
		{

			public void focusLost(FocusEvent e)
			{
				doInformMissingChecked = true;
			}
		});
		text.setFocus();

		// create tree view that shows cartridge elements that can be included in the  working set
		treeViewer = new CheckboxTreeViewer(composite);
		// Check and gray states are read and set per element many times; hash lookup keeps finding
		// the item for an element fast.
		treeViewer.setUseHashlookup(true);
		treeViewer.setContentProvider(new WorkingSetContentProvider());
		treeViewer.setLabelProvider(new BeehiveLabelProvider());
		// The server singleton is the root; finish() casts this input to BeehiveElement and
		// collects checked elements from it.
		treeViewer.setInput(BeehiveServer.getInstance());
		treeViewer.setSorter(new BeehiveElementSorter());

		Tree tree = treeViewer.getTree();
		tree.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				final BeehiveElement element = (BeehiveElement) ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
				if (element == null) includeAllRequiredCartridges.setEnabled(false);
			}
		});

		data = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL);
		data.heightHint = SIZING_SELECTION_WIDGET_HEIGHT;
		data.grabExcessHorizontalSpace = true;
		treeViewer.getControl().setLayoutData(data);
		treeViewer.getControl().setFont(font);

		Composite buttonComposite = new Composite(composite, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		// With pack off, the buttons in the vertical column all get the same size.
		layout.pack = false;
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		includeAllRequiredCartridges = new Button(buttonComposite, SWT.PUSH);
		includeAllRequiredCartridges.setFont(font);
		includeAllRequiredCartridges.setText("Select Required");
		includeAllRequiredCartridges.setToolTipText("Includes all cartridges that the selected one requires directly or indirectly into this working set.");
		includeAllRequiredCartridges.setEnabled(false);
		includeAllRequiredCartridges.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				final BeehiveElement element = (BeehiveElement) ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
			}
		});

		treeViewer.addCheckStateListener(new ICheckStateListener()
		{
			public void checkStateChanged(final CheckStateChangedEvent event)
			{
				handleCheckStateChange(event);
			}
		});

		treeViewer.addTreeListener(new ITreeViewerListener()
		{
			public void treeCollapsed(TreeExpansionEvent event)
			{
			}

			public void treeExpanded(TreeExpansionEvent event)
			{
				final Object element = event.getElement();
				// A grayed element is partially selected, so its children keep their own states;
				// only a fully checked or unchecked element passes its state down.
				if (treeViewer.getGrayed(element)) return;
				BusyIndicator.showWhile(getShell().getDisplay(), new Runnable()
				{
					public void run()
					{
						// Passing false skips the collapsed-element shortcut, so newly created
						// child items receive the parent's check state.
						setSubtreeChecked((BeehiveElement) element, treeViewer.getChecked(element), false);
					}

				});
			}
		});

		// Must run after setInput so that tree items exist for the stored elements.
		initializeCheckedState();

		// Setting the text fires the modify listener, which runs validateInput.
		if (workingSet != null) text.setText(workingSet.getName());

		// Runs after that validation, so the page always starts incomplete until the next
		// validation.
		setPageComplete(false);
	}

	/**
	 * Initializes the receiver's selection states.
	 *
	 */
	private void initializeCheckedState()
	{
		// A new working set has no stored state to restore.
		if (workingSet == null) return;

		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable()
		{

			public void run()
			{
				// initialize the check state
				IAdaptable[] items = workingSet.getElements();
				// Checks the stored elements first, then derives each ancestor's gray state from
				// them.
				treeViewer.setCheckedElements(items);

				for (int i = 0; i < items.length; i++)
				{
					BeehiveElement element = (BeehiveElement) items[i];
					updateParentState(element);
				}
			}
		});
	}

	/**
	 * Returns all checked resources in the given node's subtree.
	 *
	 * @param result
	 *            result accumulator
	 * @param node
	 *            subtree to consider
	 */
	protected void findCheckedResources(List result, BeehiveElement node)
	{
		BeehiveElement[] children = node.getChildrenElements();
		for (int i = 0; i < children.length; i++)
		{
			// A grayed node is partially selected, so its checked descendants are collected one by
			// one; a fully checked node is added alone, without its children.
			if (treeViewer.getGrayed(children[i]))
			{
				findCheckedResources(result, children[i]);
			}
			else if (treeViewer.getChecked(children[i]))
			{
				result.add(children[i]);
			}
		}
	}

	/**
	 * Notifies this page that the wizard has been
	 * finished.
	 */
	public void finish()
	{
		List<BeehiveElement> list = new ArrayList<BeehiveElement>(10);
		findCheckedResources(list, (BeehiveElement) treeViewer.getInput());
		// No working set was supplied, so a new one is created; otherwise the given one is renamed
		// and its elements replaced.
		if (workingSet == null) // in case of we create a working set
		{
			workingSet = WorkbenchPlugin.getDefault().getWorkingSetManager().createWorkingSet(
				getWorkingSetName(), list.toArray(new IAdaptable[list.size()]));
		}
		else
		{
			workingSet.setName(getWorkingSetName());
			workingSet.setElements(list.toArray(new IAdaptable[list.size()]));
		}
	}

	/**
	 * Implements IWorkingSetPage
	 */
	public IWorkingSet getSelection()
	{
		return workingSet;
	}

	/**
	 * Implements IWorkingSetPage.setSelection()
	 * @param workingSet
	 */
	public void setSelection(IWorkingSet workingSet)
	{
		this.workingSet = workingSet;
		// Before createControl there is no shell or text field; only the field is stored and
		// createControl restores it.
		if (getShell() != null && text != null)
		{
			// Makes the validation triggered by setText below skip the empty-name and
			// empty-selection checks once.
			firstCheck = true;
			initializeCheckedState();
			text.setText(workingSet.getName());
		}
	}

	/**
	 * @return the workingset name entered into the text field.
	 */
	private String getWorkingSetName()
	{
		return text.getText();
	}

	/**
	 * Applies a changed check state to the element's subtree and its parents
	 * and validates the input afterwards.
	 * @param event the check state change
	 */
	protected void handleCheckStateChange(final CheckStateChangedEvent event)
	{
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable()
		{
			public void run()
			{
				BeehiveElement element = (BeehiveElement) event.getElement();
				boolean state = event.getChecked();
				// Clears the gray state so the clicked element is fully checked or fully
				// unchecked.
				treeViewer.setGrayed(element, false);
				setSubtreeChecked(element, state, true);
				updateParentState(element);
				validateInput();
			}

		});
	}

	/**
	 * Updates the selection state of all parents of the given element based
	 * on the selection state of the element's siblings.
	 * <p>
	 * If any of the parent's children is checked or grayed, the parent is
	 * gray checked, otherwise it is unchecked.
	 * @param child the element to start from
	 */
	protected void updateParentState(BeehiveElement child)
	{
		// Stops at the root, whose parent is null.
		if (child == null || child.getParent() == null)
		{
			return;
		}
		BeehiveElement parent = child.getParent();

		boolean anyChecked = false;
		BeehiveElement[] children = parent.getChildrenElements();
		for (int i = 0; i < children.length; i++)
		{
			// Any checked or grayed child marks the parent gray-checked, even when every child is
			// checked, so finish() then stores the children rather than the parent.
			if (treeViewer.getChecked(children[i]) || treeViewer.getGrayed(children[i]))
			{
				anyChecked = true;
				break;
			}
		}
		treeViewer.setGrayChecked(parent, anyChecked);
		// recursively adjust parent
		updateParentState(parent);
	}

	/**
	 * Validates the input
	 */
	protected void validateInput()
	{
		String errorMessage = null;
		String workingSetName = text.getText();
		// Surrounding spaces are reported first and do not consume firstCheck.
		if (!workingSetName.equals(workingSetName.trim()))
		{
			errorMessage = "The name must not start or end with space.";
		}
		else if (firstCheck)
		{
			firstCheck = false;
			return;
		}
		// Compared after the trim check, so a name of only spaces gets the surrounding-space
		// error.
		if (workingSetName.equals("")) errorMessage = "The name must not be empty";

		// finally we check that at least one element was selected
		if (treeViewer.getCheckedElements().length == 0)
		{
			if (doInformMissingChecked)
			{
				errorMessage = "At least one element should be included in the working set.";
			}
			else
			{
				setPageComplete(false);
			}
		}

		setErrorMessage(errorMessage);
		setPageComplete(errorMessage == null && treeViewer.getCheckedElements().length > 0);
	}

	/**
	 * Sets the checked state of the given cartridge element subtree.
	 */
	protected void setSubtreeChecked(BeehiveElement element, boolean state, boolean checkUpdateState)
	{
		// Checking a collapsed element leaves its children alone; treeExpanded applies the state
		// when it is opened. Unchecking always descends.
		boolean unExpanded = (!treeViewer.getExpandedState(element) && state && checkUpdateState);
		if (unExpanded) return;

		BeehiveElement[] children = element.getChildrenElements();
		for (int i = 0; i < children.length; i++)
		{
			// Read before the state changes, so it reflects the child's earlier selection.
			boolean wasSelected = treeViewer.getGrayed(children[i]) || treeViewer.getChecked(children[i]);
			if (state)
			{
				treeViewer.setChecked(children[i], true);
				treeViewer.setGrayed(children[i], false);
			}
			else
			{
				treeViewer.setGrayChecked(children[i], false);
			}
			// When unchecking, only branches that held a checked or grayed child are walked;
			// untouched branches are skipped.
			if (state || wasSelected)
			{
				setSubtreeChecked(children[i], state, true);
			}
		}
	}
}
