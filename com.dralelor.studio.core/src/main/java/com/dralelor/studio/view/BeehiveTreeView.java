package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.ui.DelegateToPropertySourceCellModifier;
import com.dralelor.studio.ui.celleditor.DelegateToPropertySourceCellEditor;
import com.dralelor.studio.ui.viewsupport.DirectEditTreeViewer;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.action.BeehiveTreeViewNavigationActionGroup;
import com.dralelor.studio.view.action.BeehiveViewNavigationActionGroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.DrillDownAdapter;

/**
 * A tree view widget that is able to cooperate with the page-based properties-view
 *
 */
public abstract class BeehiveTreeView extends BeehiveView {
	public static final String MEMENTO_VISIBLE = "visible";
	public static final String MEMENTO_EXPANDED = "expanded";

	/**
	 * @return The tree viewer associated with this view
	 */
	public TreeViewer getTreeViewer() {
		// Subclasses that override createViewer must still return a TreeViewer, or this cast
		// throws a ClassCastException.
		return ((TreeViewer)getViewer());
	}

	/**
	 * Creates the core content of the view
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		// This needs getTreeViewer() to return the viewer, so it runs after the base part control
		// has been created.
		DrillDownAdapter drillDownAdapter = new DrillDownAdapter(getTreeViewer());
		drillDownAdapter.addNavigationActions(
			this.getViewSite().getActionBars().getToolBarManager()
		);
	}

	/**
	 * Creates the configured viewer
	 */
	public StructuredViewer createViewer(Composite container) {
		// SWT.MULTI lets the tree select several elements at once.
		return new DirectEditTreeViewer(container, SWT.MULTI | SWT.BORDER);
	}

	protected void initViewer() {
		super.initViewer();

		// initialize the cell editing support
		if(useMainPropertySourceCellEditor() && getTreeViewer() instanceof DirectEditTreeViewer) {
			((DirectEditTreeViewer)getTreeViewer()).setCellEditor(
		   		new DelegateToPropertySourceCellEditor(
		   			null,
		   			getTreeViewer().getTree()
		   		)
		   	);

			// "edit" is the only column property, and it is also the property the modifier
			// delegates, so the two arguments must stay in step.
			List properties = new ArrayList();
		   	properties.add("edit");
		   	((DirectEditTreeViewer)getTreeViewer()).setCellModifier(
		   		new DelegateToPropertySourceCellModifier(
		   			properties,
		   			"edit"
		   		)
		   	);
		}
	}

	/**
	 * This method is called when a double click is triggered
	 */
	protected void handleDoubleClick(DoubleClickEvent event) {
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
		Object selectedElement = selection.getFirstElement();
		BeehiveElement element = SelectionUtils.getBeehiveElementFromSelection(selection);

		// The node is toggled when items are not opened by double click, or when there is nothing
		// openable to open. Otherwise the double click is left to open the element.
		if(OpenStrategy.getOpenMethod() != OpenStrategy.DOUBLE_CLICK ||
			element == null ||
			element.getOpenableBeehiveElement() == null
		) {
			TreeViewer viewer = getTreeViewer();

			// expand/collapse selected element
			if(viewer.isExpandable(selectedElement)) {
				// This flips the current state, so a double click on an expanded node collapses
				// it.
				viewer.setExpandedState(selectedElement, !viewer.getExpandedState(selectedElement));
			}
		}
	}

	protected void handleGlobalSelection(IStructuredSelection selection) {
		// given that a global selection for an unprocessable selection was
		// triggered, we end up here with a selection change containing a null
		// object. In that case we do nothing here, but could there do some
		// clean up to hide cell editors or so.
		if(BeehivePlugin.DEBUG_BEEHIVE_SELECTION_HANDLING) {
			BeehivePlugin.log(IStatus.INFO, new StringBuilder("BeehiveTreeView#handleGlobalSelection(IStructuredSelection): ").append(selection.getFirstElement()).toString());
		}
		// Any handling added after this check can rely on a non-null first element.
		if(selection.getFirstElement() == null) {
			return;
		}
	}

	/**
	 * This method implements for the TreeView the delegation of the action
	 * create anonymous action group. this default implementation replaced
	 * the default view navigation action group with the tree view specific.
	 */
	protected void createActionGroups(List actionGroups) {
		super.createActionGroups(actionGroups);
		// The group is replaced at the same index, so the order of the action groups is kept.
		for(int i=0; i<actionGroups.size(); i++) {
			if(actionGroups.get(i) instanceof BeehiveViewNavigationActionGroup) {
				((BeehiveViewNavigationActionGroup)actionGroups.get(i)).dispose();
				actionGroups.set(i, new BeehiveTreeViewNavigationActionGroup(this));
			}
		}
	}

	/**
	 * Delegates to the base implementation only when no memento is given.
	 */
	protected void restoreState(IMemento memento) {
		// A non-null memento is ignored here, so the base restore runs only when there is no saved
		// state.
		if (memento != null)
			return;
		
		super.restoreState(memento);
	}

	/**
	 * Stores the visible expanded elements, or the first child of expanded
	 * elements that are not persistable themselves.
	 */
	public void saveState(IMemento memento) {
		super.saveState(memento);

		Object[] elements = ((TreeViewer)getViewer()).getVisibleExpandedElements();
		IPersistableElement resource;
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof IAdaptable) {
				// Elements that are not IAdaptable are skipped and leave no entry in the memento.
				resource= ((IAdaptable) elements[i]).getAdapter(IPersistableElement.class);
				if (resource != null) {
					resource.saveState(memento.createChild(MEMENTO_EXPANDED));
				} else {
					// If the expanded element cannot be persisted, only its first child is tried,
					// under the "visible" tag. If that child has no persistable adapter either,
					// nothing is saved for the element.
					Object[] children= ((ITreeContentProvider)((TreeViewer)getViewer()).getContentProvider()).getChildren(elements[i]);
					if (children.length > 0 && children[0] instanceof IAdaptable) {
						resource= ((IAdaptable) children[0]).getAdapter(IPersistableElement.class);
						if (resource != null) {
							resource.saveState(memento.createChild(MEMENTO_VISIBLE));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns if the view supports to use the main property source cell
	 * editor or not. The default implementation returns always true. You
	 * can overwrite this method to manage it dependencing of selected
	 * elements.
	 * 
	 * @return true when this view supports the usage of the main property source
	 *         cell editor.
	 */
	protected boolean useMainPropertySourceCellEditor() {
		return true;
	}
}
