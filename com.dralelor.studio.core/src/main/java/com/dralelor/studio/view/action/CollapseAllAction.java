package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.view.BeehiveTreeView;
import com.dralelor.studio.view.BeehiveView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * View action with tool bar support. Collapses all nodes when the related tool bar item is
 * triggered.
 */
public class CollapseAllAction extends Action implements IToolBarAction
{
	/** The related view. */
	protected BeehiveView view;

	/** Creates an instance of the action. */
	public CollapseAllAction(BeehiveTreeView view)
	{
		super("Collapse All"); //$NON-NLS-1$
		setDescription("Collapse All"); //$NON-NLS-1$
		setToolTipText("Collapse All"); //$NON-NLS-1$
		setImageDescriptor(BeehivePlugin.getImageDescriptor("collapseall.gif"));	 //$NON-NLS-1$
		this.view = view;

		// This is decided once, at construction. A viewer of another kind leaves the action
		// disabled.
		if (!(view.getViewer() instanceof TreeViewer))
		{
			setEnabled(false);
		}
	}

	/** Collapses all nodes in the viewer. */
	public void run()
	{
		StructuredViewer viewer = view.getViewer();
		// Checked again so that run does nothing when the viewer is not a tree.
		if (viewer instanceof TreeViewer)
		{
			((TreeViewer) viewer).collapseAll();
		}
	}

	/**
	 * Returns the tool bar group this action should be inserted into.
	 * 
	 * @return String <code>"Navigation"</code> for this implementation
	 */
	public String getActionGroup()
	{
		return "Navigation"; //$NON-NLS-1$
	}
}
