/*
 * Finds cartridges on the server that match none of the given projects and lets the user choose
 * which of them to delete. syncProjects takes the names from getCartridgeMap and drops the empty
 * name, every project name and ".apiversion". handleDelete then posts a selection dialog to the UI
 * thread asynchronously, so syncProjects returns before the user answers. The names the user picks
 * are deleted one by one with doDelete on a background thread, under a progress dialog that can't
 * be cancelled. Errors are only logged.
 */
package com.dralelor.studio.server.builder;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class OrphanDeleteProcessor extends WebDAVUploader
{
	IProgressMonitor monitor = null;

	public OrphanDeleteProcessor(IProgressMonitor _monitor, IServerConfig _config)
	{
		super(_config);
		monitor = _monitor;
	}

	public void syncProjects(IProject [] _projects) throws CoreException
	{
		Map cartridgeMap = getCartridgeMap();
		
		cartridgeMap.remove(""); //$NON-NLS-1$
		
		for(int i = 0; i < _projects.length; i++)
		{
			// Only exact name matches are removed: server names {"", "a", "b", ".apiversion"} with
			// projects ["a"] leave the list ["b"].
			cartridgeMap.remove(_projects[i].getName());
		}
		
		List list = new ArrayList();
		for(Iterator iter = cartridgeMap.keySet().iterator(); iter.hasNext();)
		{
			Object name = iter.next();
			// Hack to ignore the '.apiversion' entry
			if (name.equals(".apiversion"))
				continue;
			list.add(name);
		}

		// No dialog is shown when no orphan is left.
		if(list.size() > 0)
		{
			handleDelete(list, monitor);
		}
	}

	private void handleDelete(final List list, final IProgressMonitor monitor)
	{
		// The dialog is built inside Display.asyncExec because SWT widgets may only be touched on
		// the display thread, and syncProjects can be called from elsewhere.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run() {
				LabelProvider labelProvider = new LabelProvider()
				{
					public String getText(Object element) {
						// The list holds only map keys, which are cast here to String for display.
						return (String) element;
					}
				};

				IStructuredContentProvider contentProvider = new IStructuredContentProvider()
				{
					public Object[] getElements(Object inputElement)
					{
						return ((List) inputElement).toArray();
					}
					public void dispose()
					{
					}
					public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
					{
					}
				};

				ListSelectionDialog dialog =
					new ListSelectionDialog(BeehivePlugin.getActiveWorkbenchShell(),
										list, contentProvider, labelProvider, "The following Cartridges are on the server but they \n" +
							"are not in your workspace. \n\n" +
							"If you want to delete a Cartridge on the server,\n" +
							"select it and then select OK");
				dialog.setTitle("Delete Server Cartridges"); //$NON-NLS-1$

					// dialog.getResult() holds the checked names; pressing Cancel deletes nothing.
					if (dialog.open() == ListSelectionDialog.OK)
					{
							try {
								ProgressMonitorDialog progress = new ProgressMonitorDialog(dialog.getShell());
								// Passing fork=true runs the deletes off the UI thread, and
								// cancelable=false leaves no way to stop them once started.
								progress.run(true, false, new DeleteCartridgesRunnable(dialog.getResult()));
							} catch (Exception e) {
								String msg = "An error occurred while deleting cartridges: " + e.getMessage();
								BeehivePlugin.getLogger().log(msg, e);
							}
					}
			}
		});
	}

	class DeleteCartridgesRunnable implements IRunnableWithProgress
		{
				private Object[] result;

			DeleteCartridgesRunnable(Object[] _result)
			{
					result = _result;
			}

			public void run(IProgressMonitor monitorParam)
			{
				// A null or empty selection skips beginTask, so done is never called without a
				// matching beginTask.
				if (result != null && result.length > 0)
				{
					monitorParam.beginTask("Deleting Cartridges", result.length);
					try
					{
							// The first CoreException ends the loop, so the names after it are not
							// deleted; the error is logged rather than rethrown.
							for (int i = 0; i < result.length; i++)
							{
								monitorParam.subTask("Deleting remote folder .../" + result[i]); //$NON-NLS-1$
								doDelete((String) result[i]);
								monitorParam.worked(1);
							}
					}
					catch (CoreException e)
					{
							String msg = "An error occurred while deleting cartridges: " + e.getMessage();
							BeehivePlugin.getLogger().log(msg, e);
					}
					finally
					{
						monitorParam.done();
					}
				}
			}
	}
}
