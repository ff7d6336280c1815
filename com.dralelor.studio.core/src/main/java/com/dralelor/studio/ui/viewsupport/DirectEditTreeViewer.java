package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.tools.ListenerList;
import com.dralelor.studio.ui.utils.SaveMouseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Tree viewer component for direct editing. Direct editing is:
 * 1) Click on an already selected item renames (starts direct editting) the item
 * The single click has to fall into the time range which is 2/3 of the double-click time
 * 2) Pressing F2 starts direct editing of the selected item.
 */
public class DirectEditTreeViewer extends TreeViewer
{
	/**
	 * The columnproperty of the editable object.
	 */
	public static final String CELL_MODIFIER_PROPERTY = "edit";

	/**
	 * The cell editor.
	 */
	protected CellEditor cellEditor = null;

	/**
	 * The cell modifier.
	 */
	protected ICellModifier cellModifier = null;
	
	/**
	 * The tree item whose value should be modified.
	 */
	protected TreeItem treeItem = null;
	
	/**
	 * The cell editor listener.
	 */	
	protected ICellEditorListener cellEditorListener;

	/**
	 * The focus listener.
	 */	
	protected FocusListener focusListener;

	/**
	 * The mouse listener.
	 */	
	protected MouseListener mouseListener;

	/**
	 * The old selection.
	 */	
	protected TreeItem oldSelection;

	/**
	 * The double click expiration time.
	 */	
	int doubleClickExpirationTime = 0;

	/**
	 * The editor value to apply.
	 */	
	protected boolean isApplying = false;
	
	/**
	 * The listeners.
	 */	
	protected ListenerList listeners = new ListenerList();

	public DirectEditTreeViewer(Composite parent)
	{
		super(parent);
	}

	public DirectEditTreeViewer(Composite parent, int style)
	{
		super(parent, style);
	}

	public DirectEditTreeViewer(Tree tree)
	{
		super(tree);
	}
	
	/**
	 * Return the column proerties.
	 */
	public Object[] getColumnProperties()
	{
		Object[] properties = super.getColumnProperties();
		// Callers always get an array, never null.
		if (properties == null)
			properties = new Object[] {};
		return properties;
	}

	/**
	 * Overridden to add mouse down and key released listeners.
	 */
	protected void hookControl(Control control)
	{
		super.hookControl(control);
			getTree().addMouseListener(new SaveMouseAdapter()
		   {
			   public void handleMouseUp(MouseEvent e)
			   {
				   DirectEditTreeViewer.this.handleMouseUp(e);
			   }

			   public void handleMouseDown(MouseEvent e)
			   {
				   DirectEditTreeViewer.this.handleMouseDown(e);
			   }
		   });

			getTree().addKeyListener(new KeyAdapter()
			   {
				 public void keyReleased(KeyEvent e)
				   {
					   // F2 starts editing only when no modifier key is held.
					   if ((SWT.F2 == e.keyCode) && (SWT.NONE == e.stateMask))
					   {
						   DirectEditTreeViewer.this.activateCellEditor();                           
					   }
				   }
			   });
   }
	
	/**
	 * Handler for mouse down event to set up for a possible double click .
	 */
	public void handleMouseDown(MouseEvent e)
	{
		// only on left button
		if (e.button != 1)
		{
			return;
		}
		
		// This marks when a second press would still count as a double click. For example, a press
		// at 1000 with a double-click time of 500 gives 1500.
		doubleClickExpirationTime = e.time 
			+ Display.getCurrent().getDoubleClickTime();
	}

	/**
	 * Handler for mouse up event to find double clicks, or single click dragging selection
	 */
	public void handleMouseUp(MouseEvent e)
	{
		// only on left button
		if (e.button != 1)
		{
			return;
		}
		
		TreeItem[] selected = getTree().getSelection();
		
		// Respond only to single-selection		
		if (selected.length != 1)
		{	
			treeItem = null;
			cancelEditing();				
			return;
		}

		// If the up is within the double-click time then abort.
		if ((e.time + 2 * Display.getCurrent().getDoubleClickTime() / 3)  <= doubleClickExpirationTime)
		{
			cancelEditing();
		}
		else if (getTree().getItem(new Point(e.x, e.y)) != null && selected[0] == oldSelection)
		{
			treeItem = selected[0];
			activateCellEditor();                                                                     
		}
		else if (treeItem != null)
		{
			treeItem = null;
			cancelEditing();
		}

		oldSelection = selected[0];
	}
	
	/**
	 * Starts the edit for the given column.
	 */
	public void activateCellEditor()
	{
		// Editing needs both an editor and a modifier, and a live control.
		if ((cellEditor == null) || (cellModifier == null) || (getControl().isDisposed()))
		{
			return;
		}

		if (cellEditor.isActivated())
		{
			// An editor that is already active is cancelled, which discards its value, before it
			// restarts.
			cancelEditing();
		}

		Item[] selection = getSelection(getControl());
		if (1 != selection.length)
		{
			return;
		}
		else
		{
			treeItem = (TreeItem)selection[0];
		}
    
		Object element = treeItem.getData();
		
		// check first if the cell modifier accepts
		if (!cellModifier.canModify(element, CELL_MODIFIER_PROPERTY))
		{
			return;
		}
				
		if (cellEditorListener == null)
		{
			initCellEditorListener();
		}
		
		// The editor listener is added on every activation. Apply and cancel remove it, so it is
		// not registered twice.
		cellEditor.addListener(cellEditorListener);
		Object value = cellModifier.getValue(element, CELL_MODIFIER_PROPERTY);
		cellEditor.setValue(value);
	
		// the focus listener is added only once the editor is active
		final Control control = cellEditor.getControl();
		if (control != null)
		{
			// The editor covers the item's bounds and grows to its preferred size if that is
			// larger. For example, a preferred width of 120 over a 90-wide item gives 120.
			Point preferred = control.computeSize(-1, -1);
			Rectangle rect = treeItem.getBounds();
			control.setBounds(rect.x, rect.y, 
				preferred.x > rect.width ? preferred.x : rect.width, 
				preferred.y > rect.height ? preferred.y : rect.height);
			control.setVisible(true);
			cellEditor.activate();
			cellEditor.setFocus();

			if (focusListener == null)
			{
				focusListener = new FocusAdapter()
				{
					public void focusLost(FocusEvent e)
					{
						applyEditorValue();
					}
				};
			}
			control.addFocusListener(focusListener);
			// A press inside the editor before the double-click deadline is the second half of a
			// double click. Editing is cancelled and double-click and open are fired. Any later
			// press only removes this listener.
			mouseListener = new MouseAdapter()
			{
				public void mouseDown(MouseEvent e)
				{
					if (e.time <= doubleClickExpirationTime)
					{
						control.removeMouseListener(mouseListener);
			    	cancelEditing();
						handleDoubleClickEvent();
					} 
					else if (mouseListener != null)
					{
						control.removeMouseListener(mouseListener);
			    }
				}
			};
	
			control.addMouseListener(mouseListener);
		}
	}  


	public CellEditor getCellEditor() 
	{
		return cellEditor;
	}

	public void setCellEditor(CellEditor cellEditor) 
	{
		this.cellEditor = cellEditor;
	}

	public ICellModifier getCellModifier() 
	{
		return cellModifier;
	}

	public void setCellModifier(ICellModifier cellModifier) 
	{
		this.cellModifier = cellModifier;
	}

	public void addCellEditorListener(ICellEditorListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeCellEditorListener(ICellEditorListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Create a new cell editor listener listening to cell editor events 
	 * and forwarding them to the registered listeners.
	 */
	protected void initCellEditorListener()
	{
		cellEditorListener = new ICellEditorListener()
		{
			public void editorValueChanged(boolean oldValid, boolean newValid)
			{
				Object[] lsnrs = listeners.getListeners();
				for (int i = 0; i < lsnrs.length; ++i)
				{
					((ICellEditorListener)lsnrs[i]).editorValueChanged(oldValid, newValid);
				}
			}

			public void cancelEditor()
			{
				// Local editing ends before listeners hear of the cancel.
				cancelEditing();

				Object[] lsnrs = listeners.getListeners();
				for (int i = 0; i < lsnrs.length; ++i)
				{
					((ICellEditorListener)lsnrs[i]).cancelEditor();
				}
			}

			public void applyEditorValue()
			{
				DirectEditTreeViewer.this.applyEditorValue();

				Object[] lsnrs = listeners.getListeners();
				for (int i = 0; i < lsnrs.length; ++i)
				{
					((ICellEditorListener)lsnrs[i]).applyEditorValue();
				}
			}
		};
	}
	
	/**
	 * Fires double click and open events for the current selection.
	 */
	protected void handleDoubleClickEvent()
	{
		fireDoubleClick(new DoubleClickEvent(this, getSelection()));
		fireOpen(new OpenEvent(this, getSelection()));
	}

	/**
	 * Apply the editor value.
	 */
	public void applyEditorValue()
	{	
		// guard against re-entrant calls while the value is being applied
		
		if (isApplying)
		{
			return;
		}
		if (cellEditor == null || !cellEditor.isActivated())
		{
			return;
		}
		// The flag is set before modify runs. The finally block clears it again even if modify
		// throws.
		isApplying = true;
		try
		{
			if (treeItem != null && !treeItem.isDisposed())
			{
				if (cellModifier != null)
				{		
					// The modifier receives the TreeItem here, while canModify and getValue
					// receive its data element.
					cellModifier.modify(treeItem, CELL_MODIFIER_PROPERTY, cellEditor.getValue());
				}
			}
		
			deactivateCellEditor();
		}
		catch (Throwable ex)
		{
			// Failures are logged and not rethrown.
			BeehivePlugin.log(ex);
		}
		finally
		{
			isApplying = false;
		}
	}

	/**
	 * Selects the widget and show
	 */
	protected void setSelectionToWidget(List l, boolean reveal)
	{
		if (l == null)
		{
			// A null list clears the selection.
			setSelection(new ArrayList(0));
		}
		else
		{
			int size = l.size();
			List newSelection = new ArrayList(size);
			for (int i = 0; i < size; ++i)
			{
				// Elements that cannot be reached as an Item are dropped from the selection.
				Widget w = internalExpand(l.get(i), true, l);
				if (w instanceof Item)
				{
					newSelection.add(w);
				}
			}

			setSelection(newSelection);
			if (newSelection.size() > 0 && reveal)
			{
				showItem((Item) newSelection.get(0));
			}
		}
	}

	/**
	 * Expands to the given level to show the element.
	 */
	protected Widget internalExpand(Object elementOrTreePath, boolean expand, List selection)
	{
		if (elementOrTreePath == null)
		{
			return null;
		}

		// When the element has no item yet, this climbs the content provider's parent chain and
		// expands each level until the element appears or the root is reached.
		Widget w = findItem(elementOrTreePath);
		if (w == null)
		{
			Object parent;

			if (equals(elementOrTreePath, getRoot()))
			{
				return null;
			}
			else
			{
				ITreeContentProvider provider = (ITreeContentProvider)getContentProvider();
				if (provider == null)
				{
					return null;
				}
				parent = provider.getParent(elementOrTreePath);
			}

			if (parent != null)
			{
				Widget r = internalExpand(parent, expand, selection);
				if (r != null)
				{
					// Child items must exist before they can be searched for the element.
					createChildren(r);

					// Ensure the children are realized first.
					if (r instanceof Item)
					{
						Item i = (Item)r;

						if (expand)
						{
							setExpanded(i, true);
						}
						
						Item[] items = getChildren(i);
						for (int j = 0; j < items.length; j++)
						{
							Item ti = items[j];
							Object data = ti.getData();
							if (data != null)
							{
								// If several children match, the last one wins.
								if (equals(data, elementOrTreePath))
								{
									w = ti;
								}
							}
						}
					}
				}
			}
		}
		return w;
	}      

	/**
	 * Cancels the edit for the given column.   
	 */
	public void cancelEditing()
	{   
		if (cellEditor != null && cellEditor.isActivated())
		{
			try
			{
				// Cancelling never calls modify, so the edited value is discarded.
				deactivateCellEditor();
			}
			catch (Throwable ex)
			{
				BeehivePlugin.log(ex);
			}
		}
	}

	/**
	 * Detaches the listeners from the cell editor and its control and deactivates it.
	 */
	private void deactivateCellEditor()
	{
		cellEditor.removeListener(cellEditorListener);

		Control control = cellEditor.getControl();
		if (control != null)
		{
			if (mouseListener != null)
			{
				control.removeMouseListener(mouseListener);
			}
			if (focusListener != null)
			{
				control.removeFocusListener(focusListener);
			}
		}

		cellEditor.deactivate();
		oldSelection = null;
	}
}
