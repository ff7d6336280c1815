/*
 * Deletes the elements chosen in a view. Both `run` and `selectionChanged` first ask
 * `canDelegateToWorkbenchAction`: if the selection holds only projects, a fresh workbench
 * `DeleteResourceAction` does the work or decides enablement. Otherwise
 * `getSelectedBeehiveElements` turns the selection into elements, and `getNoneReadOnlyElements`
 * keeps the deletable ones. The user confirms, and confirms a second time if some elements were
 * dropped. The surviving list is then deleted inside a progress runnable run by
 * `BeehiveOperationManager`. There, a failed delete stops the loop, and a cancel is checked after
 * each element.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IBeehiveElementContainer;
import com.dralelor.studio.core.common.IDeleteHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Deletes the selected Beehive elements. A selection consisting only of
 * projects is handed to the workbench delete action.
 * 
 */
public class DeleteAction extends SelectionDispatchAction implements IGlobalActionHandler, IMenuGroup
{

	/**
	 * Display confirmation dialog to verify element removal.
	 * @param elements the list of <code>BeehiveElement</code> to remove
	 * @param shell the <code>Shell</code> used as parent for dialog
	 * @return true if the selected elements can be deleted, false otherwise
	 */
	public static boolean confirmDeleteElements(List elements, Shell shell)
	{
		String dialogTitle = "Confirm Delete";
		String dialogMessage = null;

		if (elements.size() == 1)
		{
			// Retrieve the name of element
			Object element = elements.get(0);
			String name;

			// Every entry must be a `BeehiveElement`, or these casts throw. The label from the
			// workbench adapter takes precedence over the identifying name.
			IWorkbenchAdapter adapter = (IWorkbenchAdapter) ((BeehiveElement) element).getAdapter(IWorkbenchAdapter.class);
			if (adapter != null)
			{
				name = adapter.getLabel(element);
			}
			else
			{
				// no name supplied
				name = ((BeehiveElement) element)
						.getIdentifyingName();
			}

			String typeName = "";
			// With metadata named `Pipelet` and the label `Foo`, the message reads "Are you sure
			// you want to delete Pipelet 'Foo'?". The trailing space keeps the words apart.
			// Without metadata the type prefix is empty.
			if (((BeehiveElement) element).getMetaData() != null)
			{
				typeName = ((BeehiveElement) element).getMetaData()
						.getName()
						+ " ";
			}
			dialogMessage = "Are you sure you want to delete " + typeName + "'" + name + "'?";
		}
		else
		{
			// Any size other than one takes this branch, so three elements give "delete 3
			// elements?" and an empty list gives "delete 0 elements?".
			dialogMessage = "Are you sure you want to delete " + elements.size() + " elements?";
		}

		return MessageDialog.openQuestion(shell, dialogTitle, dialogMessage);
	}

	/**
	 * Returns the element itself when it implements the interface, otherwise its adapter. This may
	 * be null, and callers then fall back to the element's own read-only flag and `delete`.
	 */
	static IDeleteHandler getDeleteHandler(BeehiveElement element)
	{
		if (element instanceof IDeleteHandler)
		{
			return ((IDeleteHandler) element);
		}
		else
		{
			return (IDeleteHandler) element.getAdapter(IDeleteHandler.class);
		}
	}

	/**
	 * A `BeehiveElement` is judged by its `IResource` adapter. Any other object is tested
	 * directly, and a null adapter yields false.
	 */
	static boolean isProject(Object object)
	{
		if (object instanceof BeehiveElement)
		{
			object = ((BeehiveElement) object).getAdapter(IResource.class);
		}
		return object instanceof IProject;
	}

	/**
	 * Create action instance.
	 * @param site IWorkbenchSite
	 */
	public DeleteAction(IWorkbenchSite site)
	{
		super(site);

		this.setId("BeehiveElementDelete");
		// JFace treats the text after '@' as the accelerator text shown beside the label.
		this.setText("Delete@Delete");
		this.setToolTipText("Delete the selected elements");
		this.setImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		this.setDisabledImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));

	}

	boolean confirmDeleteElements(List elements)
	{
		return confirmDeleteElements(elements, this.getShell());
	}

	/**
	 * Asked only after the first confirmation, when filtering removed some selected elements.
	 * Answering no cancels the whole deletion, not just the skipped part.
	 */
	private boolean confirmReadonlyElementsSelected()
	{
		return MessageDialog
				.openQuestion(
						getShell(),
						"Confirm Delete",
						"Some selected elements cannot be deleted. Do you want to continue?");
	}

	/**
	 * @see com.dralelor.studio.view.action.IGlobalActionHandler#getGlobalActionID()
	 */
	public String getGlobalActionID()
	{
		// Lets the view bind this action to the workbench's global Delete command.
		return ActionFactory.DELETE.getId();
	}

	/**
	 * @see com.dralelor.studio.view.action.IMenuGroup#getGroupName()
	 */
	public String getGroupName()
	{
		return "group.reorganize";
	}

	/**
	 * Return only those elements from input list which are not read-only.
	 * @param elements list of <code>BeehiveElement</code>
	 * @return list of <code>BeehiveElement</code>
	 */
	protected List getNoneReadOnlyElements(List elements)
	{
		// Input order is kept. A delete handler's `canDelete` decides when one exists; otherwise
		// only `isReadOnly` counts.
		List result = new ArrayList();
		for (Iterator it = elements.iterator(); it.hasNext();)
		{
			BeehiveElement element = (BeehiveElement) it.next();
			IDeleteHandler deleteHandler = getDeleteHandler(element);
			if (deleteHandler != null)
			{
				if (deleteHandler.canDelete(element))
				{
					result.add(element);
				}
			}
			else
			{
				if (!element.isReadOnly())
				{
					result.add(element);
				}
			}
		}
		return result;
	}

	protected List getSelectedBeehiveElements(IStructuredSelection selection)
	{
		// Items that are not `IAdaptable`, or that adapt to no element, are skipped. A container
		// is replaced by its direct children only, one level deep.
		List result = new ArrayList();
		for (Iterator it = selection.iterator(); it.hasNext();)
		{
			Object item = it.next();
			BeehiveElement element = null;
			if (item instanceof IAdaptable)
			{
				if (item instanceof BeehiveElement)
				{
					element = (BeehiveElement) item;
				}
				else
				{
					element = ((IAdaptable) item).getAdapter(BeehiveElement.class);
				}
				if (element != null)
				{
					if (element instanceof IBeehiveElementContainer)
					{
						BeehiveElement[] children = element.getChildrenElements();
						if (children.length > 0)
						{
							result.addAll(Arrays.asList(children));
						}
						else
						{
							// if the parent does not give any children (but
							// obviously is supposed to), we assume it can
							// process its own deletion
							result.add(element);
						}
					}
					else
					{
						result.add(element);
					}
				}
			}
		}
		return result;
	}

	/**
	 * @see SelectionDispatchAction#run(IStructuredSelection)
	 */
	public void run(IStructuredSelection selectionParam)
	{
		// A new workbench action is built on every call, so it always sees the current selection.
		if (canDelegateToWorkbenchAction(selectionParam))
		{
			IAction workbenchAction = createWorkbenchAction(selectionParam);
			workbenchAction.run();
			return;
		}
		List selectedBeehiveElements = getSelectedBeehiveElements(selectionParam);
		// Final, because the anonymous runnable below reads it.
		final List bElements = getNoneReadOnlyElements(selectedBeehiveElements);
		// The prompt describes the filtered list. For example, five selected elements with two
		// read-only ones ask about "3 elements" and then trigger the second question.
		boolean confirm = confirmDeleteElements(bElements);
		if (confirm)
		{
			boolean deleteReadonlyElements = true;
			// Filtering only removes entries, so unequal sizes mean at least one element is not
			// deletable.
			if (selectedBeehiveElements.size() != bElements.size())
			{
				deleteReadonlyElements = confirmReadonlyElementsSelected();
			}
			if (deleteReadonlyElements)
			{
				IRunnableWithProgress op = new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						// One unit of work per element, reported by `worked(1)` after each
						// deletion.
						monitor.beginTask("Delete...", bElements.size());
						try
						{
							Iterator itr = bElements.iterator();
							while (itr.hasNext())
							{
								BeehiveElement element = (BeehiveElement) itr.next();
								IDeleteHandler deleteHandler = getDeleteHandler(element);
								if (deleteHandler != null)
								{
									// `canDelete` is checked again at run time. An element that
									// has become undeletable is skipped silently, while a false
									// result from `delete` aborts the remaining elements; earlier
									// deletions stay done.
									if (deleteHandler.canDelete(element) && !deleteHandler.delete(element))
									{
										throw new InvocationTargetException(new BeehiveCoreException("Could not delete element: " + element));
									}
								}
								else
								{
									if (!element.delete())
									{
										throw new InvocationTargetException(new BeehiveCoreException("Could not delete element: " + element));
									}
								}
								// Make it cancelable.
								if (monitor.isCanceled())
								{
									// Cancel is checked only after the current element has been
									// deleted. The exception is caught below in `run` and ignored.
									throw new InterruptedException();
								}
								monitor.worked(1);
							}
						}
						catch (CoreException e)
						{
							// Wrapped so that core failures reach the same error dialog and log as
							// failed deletions.
							throw new InvocationTargetException(e);
						}
						finally
						{
							// Runs on success, failure and cancel alike, so the monitor is always
							// ended.
							monitor.done();
						}
					}

					public String toString()
					{
						return "DeleteAction: " + bElements + " (" + super.toString() + ")";
					}
				};

				try
				{
					// Runs the runnable with the combined status flags. Failures come back as
					// `InvocationTargetException`, and cancellation as `InterruptedException`.
					BeehiveOperationManager.getInstance().run(op, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_FORK | BeehiveOperationManager.STATUS_CANCELABLE);
				}
				catch (InvocationTargetException ex)
				{
					handleException("Deletion Problem.", ex);
					BeehivePlugin.log(ex);
				}
				catch (InterruptedException ex)
				{
					// Don't do anything. This indicates a cancelation.
				}
			}
		}
	}

	/**
	 * @see SelectionDispatchAction#selectionChanged(IStructuredSelection)
	 */
	protected void selectionChanged(IStructuredSelection selection)
	{
		// Project-only selections copy the workbench action's enablement. Anything else is enabled
		// only when at least one element is deletable.
		if (canDelegateToWorkbenchAction(selection))
		{
			IAction workbenchAction = createWorkbenchAction(selection);
			setEnabled(workbenchAction.isEnabled());
			return;
		}
		List selectedElements = getSelectedBeehiveElements(selection);
		setEnabled(!getNoneReadOnlyElements(selectedElements).isEmpty());
	}

	private boolean canDelegateToWorkbenchAction(IStructuredSelection selection)
	{
		List selectionList = selection.toList();
		// An empty selection stays on this action's own path, where it yields an empty list and so
		// disables the action.
		if (selectionList.isEmpty())
		{
			return false;
		}
		// A mix of projects and other objects stays with this action.
		Iterator iterator = selectionList.iterator();
		while (iterator.hasNext())
		{
			if (!isProject(iterator.next()))
			{
				// only a selection made up entirely of projects goes to the workbench delete action
				return false;
			}
		}
		return true;
	}

	private IAction createWorkbenchAction(IStructuredSelection selection)
	{
		DeleteResourceAction workbenchAction = new DeleteResourceAction(getShell());
		// Feeding the selection sets both the delete action's targets and its enabled state.
		workbenchAction.selectionChanged(selection);
		return workbenchAction;
	}
}
