/*
 * Refreshes each selected object inside one forked, cancelable operation run through
 * BeehiveOperationManager. For each object it first looks for an IRefreshable adapter. Failing
 * that, it refreshes an adapted IResource from disk at full depth and takes an adapted
 * BeehiveElement as the refreshable; as a last resort it uses the object itself if it implements
 * IRefreshable. CoreExceptions are wrapped in InvocationTargetException, then reported with
 * handleException and logged, while a cancellation ends the run silently.
 */
package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.common.IRefreshable;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionFactory;

public class RefreshAction extends SelectionDispatchAction implements IGlobalActionHandler, IMenuGroup, IToolBarAction,
        IHelpAssigned
{

    /**
     * Help context id returned by getHelpID.
     */
    public static final String HELP_ID = "com.dralelor.studio.core.refreshAction";

    public RefreshAction(IWorkbenchSite site)
    {
        super(site);
        setText("Refresh");
        setId("BeehiveElementRefresh");
        setImageDescriptor(BeehivePlugin.getImageDescriptor("refresh.gif"));
        setDisabledImageDescriptor(BeehivePlugin.getImageDescriptor("disabled/refresh.gif"));
        setToolTipText("Refresh selected elements.");
    }

    public void run(final IStructuredSelection selection)
    {

        // The work is wrapped in a runnable so the operation manager can run it with a progress
        // monitor and cancellation.
        IRunnableWithProgress op = new IRunnableWithProgress()
        {

            public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException
            {

                try
                {
                    // The budget is two units per object. Objects that already adapt to
                    // IRefreshable, or are not IAdaptable, use only the final unit. For example,
                    // three resource-backed objects use 6 units, but three objects with
                    // IRefreshable adapters use 3 of the 6.
                    pm.beginTask("Refreshing..", 2 * selection.size());

                    for (Iterator it = selection.iterator(); it.hasNext();)
                    {
                        // Cancellation is checked before each object. The InterruptedException it
                        // throws is swallowed by the outer run method.
                        if (pm.isCanceled())
                        {
                            throw new InterruptedException();
                        }
                        Object o = it.next();
                        IRefreshable refreshable = null;
                        if (o instanceof IAdaptable)
                        {
                            // Try to refresh with IRefreshable interface.
                            refreshable = ((IAdaptable) o).getAdapter(IRefreshable.class);

                            // This fallback runs only when no IRefreshable adapter exists.
                            if (refreshable == null)
                            {
                                // If this is not implemented, alternatively:
                                // If this object adapts to IResource, refresh local on that resource.
                                IResource resource;
                                try
                                {
                                    resource = ((IAdaptable) o).getAdapter(IResource.class);

                                    if (resource != null)
                                    {
                                        // Refreshes the whole resource subtree from the file
                                        // system, using one unit of the parent monitor through the
                                        // sub-monitor.
                                        resource.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(pm, 1,
                                                SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                                        // Checked again right after the deep refresh, so a cancel
                                        // during it stops the loop before the element refresh
                                        // below.
                                        if (pm.isCanceled())
                                        {
                                            throw new InterruptedException();
                                        }
                                    }
                                    else
                                    {
                                        // Just increment here, so that we make sure that we're handling information
                                        // gracefully when adaption goes wrong.
                                        pm.worked(1);
                                    }

                                    // Check if it may be a beehive element.
                                    BeehiveElement be = ((IAdaptable) o)
                                            .getAdapter(BeehiveElement.class);
                                    // An object that adapts to both IResource and BeehiveElement
                                    // gets the resource refresh and then the element refresh
                                    // below.
                                    if (be != null)
                                    {
                                        refreshable = be;

                                    }
                                }
                                catch (CoreException e)
                                {
                                    // Wrapped to fit the runnable's signature; the catch around
                                    // the operation run reports it.
                                    throw new InvocationTargetException(e);
                                }
                            }
                        }

                        // We can also refresh from the object itself.
                        if (refreshable == null)
                        {
                            // Reached when an object is not IAdaptable or none of its adapters
                            // produced a refreshable. The object is then used directly if it
                            // implements IRefreshable.
                            if (o instanceof IRefreshable)
                            {
                                refreshable = (IRefreshable) o;
                            }
                        }

                        // only refresh if this object has something else than an IResource that can be refreshed.
                        if (refreshable != null)
                        {
                            try
                            {
                                refreshable.refresh();
                            }
                            catch (CoreException e)
                            {
                                throw new InvocationTargetException(e);
                            }
                        }

                        // The second unit for each object is counted whether or not anything was
                        // refreshed.
                        pm.worked(1);
                    }
                }
                finally
                {
                    // done() runs even on cancel or failure, which closes the monitor's task.
                    pm.done();
                }
            }

            public String toString()
            {
                // Describes the operation by its selection plus the default identity of the
                // anonymous runnable.
                return "RefreshAction: " + selection + " (" + super.toString() + ")";
            }

        };

        try
        {
            // The flags are OR-ed into a single bit set that describes how the manager runs the
            // operation, including the fork and cancel options.
            BeehiveOperationManager.getInstance().run(op, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_FORK | BeehiveOperationManager.STATUS_CANCELABLE);
        }
        catch (InvocationTargetException e)
        {
            // The error is shown to the user and also written to the plugin log.
            handleException("Could not refresh item.", e);
            BeehivePlugin.log(e);
        }
        catch (InterruptedException e)
        {
            // fail gracefully.
        }
    }

    public String getGlobalActionID()
    {
        return ActionFactory.REFRESH.getId();
    }

    protected void selectionChanged(IStructuredSelection selection)
    {
        // Any non-empty selection enables the action, even if no item can be refreshed; such items
        // are only counted as worked.
        this.setEnabled(selection.isEmpty() == false);
    }

    public String getGroupName()
    {
        return "group.build";
    }

    /**
     * The toolbar group matches the menu group, so refresh appears in the build group in both
     * places.
     */
    public String getActionGroup()
    {
        return "group.build";
    }

    public String getHelpID()
    {
        return HELP_ID;
    }
}
