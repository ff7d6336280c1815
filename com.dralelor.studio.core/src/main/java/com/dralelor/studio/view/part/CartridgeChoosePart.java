/*
 * Lists, in a sortable table, the elements that BeehiveContentProvider yields for the
 * BeehiveServer instance, and keeps track of which cartridges are selected. The constructor stores
 * the table options and sets the server instance as the part's input. createControl builds the
 * table, passes it that input and registers it under CARTRIDGES_TABLE. A selection listener keeps
 * the cartridges field and the part status in step, and getCartridges reads that field.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.common.ui.dialogs.StatusInfo;
import com.dralelor.studio.ui.model.BeehiveTableViewer;
import com.dralelor.studio.ui.viewsupport.BeehiveContentProvider;
import com.dralelor.studio.ui.viewsupport.BeehiveElementSorter;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.view.BeehiveViewPart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CartridgeChoosePart extends BeehiveViewPart
	{
	/**
	 * Key under which createControl registers the table with setWidget, so other code can look it
	 * up.
	 */
	public static final String CARTRIDGES_TABLE = "cartridgesTable";

	private boolean multiSelect;
	private ViewerFilter filter;

	/**
	 * Null until the first selection event, and set back to null when a selection holds no
	 * Cartridge; package-private, so the anonymous listener and getCartridges share it.
	 */
	Cartridge[] cartridges;
	private IDoubleClickListener doubleClickListener;

	public CartridgeChoosePart(Composite parent, boolean mulitSelect, ViewerFilter filter, IDoubleClickListener doubleClickListener, IRunnableContext context)
		{
		super(parent, context);

		this.multiSelect = mulitSelect;
		this.filter = filter;
		this.doubleClickListener = doubleClickListener;
		// The server instance becomes the part's input here, and createControl later hands the
		// same input to the table.
		this.setInput(BeehiveServer.getInstance());
		}

	@Override
	public void createControl(Composite parent)
		{

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);

		// setup for the cartridge table
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.widthHint = 300;
		layoutData.heightHint = 400;
		int swtStyle = SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;
		int tableStyle;
		// multiSelect, taken from the constructor's mulitSelect argument, adds SWT.MULTI to allow
		// several rows to be selected, or SWT.SINGLE for one row.
		if (multiSelect)
			{
			tableStyle = swtStyle | SWT.MULTI;
			}
		else
			{
			tableStyle = swtStyle | SWT.SINGLE;
			}

		BeehiveTableViewer cartridgesTable = new BeehiveTableViewer(composite, tableStyle);
		cartridgesTable.getControl().setLayoutData(layoutData);
		cartridgesTable.setLabelProvider(new BeehiveLabelProvider());
		cartridgesTable.setContentProvider(new BeehiveContentProvider());
		cartridgesTable.setSorter(new BeehiveElementSorter());
		// The filter is optional; with null, every element the content provider returns is shown.
		if (filter != null)
			{
			cartridgesTable.addFilter(filter);
			}
		cartridgesTable.setInput(getInput());
		cartridgesTable.addSelectionChangedListener(new ISelectionChangedListener()
			{
			public void selectionChanged(SelectionChangedEvent event)
				{
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection)
					{
					// Only Cartridge elements are kept. For example, a selection of one cartridge
					// and one other element yields an array of length 1.
					List<Cartridge> cartList = new ArrayList<Cartridge>();
					IStructuredSelection structSelection = (IStructuredSelection) selection;
					Iterator<?> iter = structSelection.iterator();
					while (iter.hasNext())
						{
						Object element = iter.next();
						if (element instanceof Cartridge)
							{
							cartList.add((Cartridge) element);
							}
						}
					if (!cartList.isEmpty())
						{
						// The array is sized exactly to the list and replaces any earlier
						// selection.
						cartridges = cartList.toArray(new Cartridge[cartList.size()]);
						setStatus(new StatusInfo());
						}
					else
						{
						cartridges = null;
						// An empty or cartridge-free selection clears the stored array, and this
						// error status asks the user to pick one.
						setStatus(new StatusInfo(IStatus.ERROR, "Please select a cartridge!"));
						}
					}
				}
			});
		// Double-click handling is optional and is attached only when a listener was given.
		if (doubleClickListener != null)
			{
			cartridgesTable.addDoubleClickListener(doubleClickListener);
			}
		setWidget(CARTRIDGES_TABLE, cartridgesTable);

		}

	@Override
	protected boolean useLateControlCreation()
		{
		return true;
		}

	public Cartridge[] getCartridges()
		{
		// Returns the stored array itself, or null when no cartridge is currently selected.
		return cartridges;
		}
	}
