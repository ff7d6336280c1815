/*
 * Maintains the set of Cartridge elements held as children of the BeehiveServer singleton, and
 * tracks which cartridge is current in the workbench. Loading is lazy: the getters call
 * loadCartridges, which runs internalLoadCartridges once. That step gathers cartridge names from
 * each server project's cartridgelist.properties and from workspace projects with the beehive
 * nature, then internalLoadCartridge creates, updates or removes one Cartridge child per name.
 * Static part, selection and window listeners feed fireCurrentCartridgeChanged, which notifies
 * ICurrentCartridgeListener instances. The isLoaded/isLoading flags, the registered-name
 * collections and the descriptor cache are instance state, shared by loading, resetLoading and
 * reloadRegisteredCartridges; linkToServers adds cartridge projects to server project references
 * after asking the user.
 */
package com.dralelor.studio.cartridge;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.common.tools.ListenerList;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.IBeehiveElementFilter;
import com.dralelor.studio.core.common.Messages;
import com.dralelor.studio.core.common.extensionpoint.server.BeehiveServerProjectManager;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.core.common.server.IBeehiveServerProject;
import com.dralelor.studio.core.common.server.IBeehiveServerProjectProvider;
import com.dralelor.studio.ui.dialog.AssignCartridgeToServerDialog;
import com.dralelor.studio.util.SelectionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Singleton whose load state lives in instance fields, while the current cartridge and its
 * listeners are static; it registers itself with BeehiveServer so a LOAD event carrying the home
 * detail refreshes the loaded cartridges.
 */
public class CartridgeManager implements IBeehiveElementChangeListener
{
    /**
     * Message keys resolved through Messages.getMessageHandler(), either with getString or with
     * format when the text takes arguments such as project names or an exception message.
     */
    private static final String AVAILABLE_MSG = "CartridgeManager.available.msg"; //$NON-NLS-1$
    private static final String LOADING_MSG = "CartridgeManager.loading.msg"; //$NON-NLS-1$
    private static final String RENAME_MSG = "CartridgeManager.rename.msg"; //$NON-NLS-1$
    private static final String RENAME_TITLE = "CartridgeManager.rename.title"; //$NON-NLS-1$
    private static final String ATTACH_ERROR_MSG = "CartridgeManager.attach.error.msg"; //$NON-NLS-1$
    private static final String ATTACH_ERROR_TITLE = "CartridgeManager.attach.error.title"; //$NON-NLS-1$
    private static final String ATTACH_SERVERS_MSG = "CartridgeManager.attach.servers.msg"; //$NON-NLS-1$
    private static final String ATTACH_SERVERS_TITLE = "CartridgeManager.attach.servers.title"; //$NON-NLS-1$
    private static final String ATTACH_SERVER_MSG = "CartridgeManager.attach.server.msg"; //$NON-NLS-1$
    private static final String ATTACH_SERVER_TITLE = "CartridgeManager.attach.server.title"; //$NON-NLS-1$
    private static final String ATTACH_QUESTION_SINGLE = "CartridgeManager.attach.question.single"; //$NON-NLS-1$
    private static final String ATTACH_LABEL_SINGLE = "CartridgeManager.attach.label.single"; //$NON-NLS-1$
    private static final String ATTACH_QUESTION_MULTIPLE = "CartridgeManager.attach.question.multiple"; //$NON-NLS-1$
    private static final String ATTACH_LABEL_MULTIPLE = "CartridgeManager.attach.label.multiple"; //$NON-NLS-1$
    private static final String ATTACH_QUESTION = "CartridgeManager.attach.question"; //$NON-NLS-1$
    private static final String ATTACH_LABEL = "CartridgeManager.attach.label"; //$NON-NLS-1$

    /**
     * Trace key used by loadCartridges for its begin and end trace; it is package-visible.
     */
    static final String TRACE_CARTRIDGE_LOAD = "CartridgeManager#loadCartridges"; //$NON-NLS-1$

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees the reference
     * assigned inside createInstance.
     */
    private static volatile CartridgeManager instance = null;

    /**
     * Replaced only by fireCurrentCartridgeChanged and only with a non-null value, so once set it
     * stays non-null for the rest of the session.
     */
    private static Cartridge currentCartridge = null;

    /**
     * Holds the listeners that fireCurrentCartridgeChanged notifies; each entry is cast to
     * ICurrentCartridgeListener there.
     */
    private static ListenerList currentCartridgeListeners = new ListenerList();

    /**
     * Added to the workbench in createInstance; for each window opened afterwards it attaches the
     * selection and part listeners below.
     */
    protected static IWindowListener CURRENT_CARTRIDGE_WINDOW_LISTENER = new CurrentCartridgeWindowListener();

    protected static ISelectionListener CURRENT_CARTRIDGE_SELECTION_LISTENER = new CurrentCartridgeSelectionListener();

    protected static IPartListener CURRENT_CARTRIDGE_PART_LISTENER = new CurrentCartridgePartListener();

    /**
     * Appended after a cartridge folder to form RegisteredCartridge.libPath, e.g. name "core"
     * gives ".api/system/resources/cartridges/core/release/lib" under the server project location.
     */
    private static final String RELEASE_LIB = "/release/lib"; //$NON-NLS-1$

    /**
     * Folder, relative to a server project location, whose existence getRegisteredCartridgePaths
     * checks.
     */
    private final static String API_SYSTEM_RESOURCES_CARTRIDGES = ".api/system/resources/cartridges";//$NON-NLS-1$

    /**
     * Properties file, relative to a server project location, whose "cartridges" key lists the
     * cartridge names registered by that server.
     */
    private final static String API_SYSTEM_RESOURCES_CARTRIDGES_CARTRIDGELIST_PROPERTIES = ".api/system/resources/cartridges/cartridgelist.properties";//$NON-NLS-1$

    /**
     * Starts as the shared immutable empty list; determineRegisteredCartridges replaces it with a
     * new ArrayList on every call.
     */
    private List registeredCartridgeNames = Collections.EMPTY_LIST;

    /**
     * Maps each registered cartridge name to the server project whose list named it; if two server
     * projects list the same name, the one read later wins.
     */
    private Map<String, String> registeredCartridgeToProject = new HashMap<String, String>();

    /**
     * Set in the finally block of internalLoadCartridges, so it becomes true even when loading
     * fails or is cancelled; only resetLoading and reloadRegisteredCartridges clear it.
     */
    private boolean isLoaded = false;

    /**
     * True only while internalLoadCartridges runs; loadCartridges, resetLoading and
     * reloadRegisteredCartridges do nothing while it is set.
     */
    private boolean isLoading = false;

    /**
     * When an editor on a workspace file becomes active, that file's Cartridge adapter becomes the
     * current cartridge.
     */
    private static class CurrentCartridgePartListener implements IPartListener
    {
        public void partActivated(IWorkbenchPart part)
        {
            if (part instanceof IEditorPart)
            {
                IEditorInput editorInput = ((IEditorPart) part).getEditorInput();
                if (editorInput instanceof IFileEditorInput)
                {
                    // A file with no Cartridge adapter yields null, which
                    // fireCurrentCartridgeChanged ignores, so the previous current cartridge
                    // stays.
                    fireCurrentCartridgeChanged(((IFileEditorInput) editorInput).getFile().getAdapter(
                            Cartridge.class));
                }
            }
        }

        public void partBroughtToTop(IWorkbenchPart part)
        {
            // nothing to do here
        }

        public void partClosed(IWorkbenchPart part)
        {
            // nothing to do here
        }

        public void partDeactivated(IWorkbenchPart part)
        {
            // nothing to do here
        }

        public void partOpened(IWorkbenchPart part)
        {
            // nothing to do here
        }

    }

    /**
     * Derives the current cartridge from any selection, except in parts that implement
     * INoCurrentCartridgeProvider, whose selections never change it.
     */
    private static class CurrentCartridgeSelectionListener implements ISelectionListener
    {
        public void selectionChanged(IWorkbenchPart part, ISelection selection)
        {
            if (!(part instanceof INoCurrentCartridgeProvider))
            {
                fireCurrentCartridgeChanged(SelectionUtils.getCartridgeFromSelection(selection));
            }
        }

    }

    /**
     * Only windowOpened acts; the other callbacks are empty.
     */
    private static class CurrentCartridgeWindowListener implements IWindowListener
    {
        public void windowActivated(IWorkbenchWindow window)
        {
            // nothing to do here
        }

        public void windowClosed(IWorkbenchWindow window)
        {
            // nothing to do here
        }

        public void windowDeactivated(IWorkbenchWindow window)
        {
            // nothing to do here
        }

        public void windowOpened(IWorkbenchWindow window)
        {
            // register for notification of changes to selection and part focus

            window.getSelectionService().addSelectionListener(CURRENT_CARTRIDGE_SELECTION_LISTENER);
            window.getPartService().addPartListener(CURRENT_CARTRIDGE_PART_LISTENER);
        }
    }

    /**
     * Cache of CartridgeDescriptor by cartridge name, filled on demand by getCartridgeDescriptor
     * and emptied per name by expireCartridgeDescriptorMap or entirely by
     * reloadRegisteredCartridges.
     */
    @SuppressWarnings("rawtypes")
    private Map descriptors = new HashMap();

    /**
     * Private so instances come only from createInstance; registering here makes elementChange run
     * for every BeehiveServer change event from then on.
     */
    private CartridgeManager()
    {
        BeehiveServer.getInstance().addElementChangeListener(this);
    }

    public static CartridgeManager getInstance()
    {
        // the instance is created outside of a synchronized block here;
        // createInstance() checks again under its own lock
        if (instance == null)
        {
            createInstance();
        }
        return instance;
    }

    /**
     * The second null check under the class lock means that if two threads both saw null in
     * getInstance, only the first constructs the manager.
     */
    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            if (BeehivePlugin.DEBUG_STARTUP)
            {
                BeehivePlugin.beginTrace("cartridgeManager", "creation started."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            instance = new CartridgeManager();
            // The window listener is added only when the workbench is running, so without a
            // workbench no part or selection changes ever reach fireCurrentCartridgeChanged.
            if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench() != null)
            {

                PlatformUI.getWorkbench().addWindowListener(CURRENT_CARTRIDGE_WINDOW_LISTENER);
            }
            if (BeehivePlugin.DEBUG_STARTUP)
            {
                BeehivePlugin.endTrace("cartridgeManager", "creation finished."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Ignores null and the same instance (compared by identity); otherwise stores the new
     * cartridge and passes old and new to each listener. Example: selecting cartridge A, then A
     * again, then an element with no cartridge fires once, with old null and new A, and A stays
     * current.
     */
    protected static void fireCurrentCartridgeChanged(Cartridge newCartridge)
    {
        if ((newCartridge != null) && (currentCartridge != newCartridge))
        {
            Cartridge oldCartridge = currentCartridge;
            currentCartridge = newCartridge;

            Object[] listener = currentCartridgeListeners.getListeners();
            for (int i = 0; i < listener.length; i++)
            {
                ((ICurrentCartridgeListener) listener[i]).currentCartridgeChanged(oldCartridge, currentCartridge);
            }
        }
    }

    /**
     * The list is static, so this registration applies to the one shared current cartridge,
     * whichever window it came from.
     */
    public void addCurrentCartridgeListener(ICurrentCartridgeListener listener)
    {
        currentCartridgeListeners.add(listener);
    }

    public void removeCurrentCartridgeListener(ICurrentCartridgeListener listener)
    {
        currentCartridgeListeners.remove(listener);
    }

    /**
     * Does nothing until cartridges are loaded; only a LOAD event whose details include the
     * Beehive home ID starts a forked, cancelable refresh of every loaded cartridge.
     */
    @SuppressWarnings("unchecked")
    public void elementChange(IBeehiveElementChangeEvent event)
    {
        if (!isLoaded())
        {
            return;
        }

        if (event.hasType(IBeehiveElementChangeEvent.LOAD))
        {
            if (event.hasEventDetailWithID(BeehiveServer.EVENT_ID_BEEHIVE_HOME))
            {
                IRunnableWithProgress operation = new IRunnableWithProgress()
                {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                    {
                        try
                        {
                            // Cartridges are already loaded at this point, so this call returns
                            // the existing children without loading again.
                            BeehiveElement[] cartridges = getCartridges();

                            // Allots 100 units per cartridge: a project-backed one spends 50
                            // through the sub-monitor while closing and 50 after refresh, a
                            // library one all 100 at once; 3 cartridges give 300 units.
                            monitor.beginTask("Update cartridges..", 100 * cartridges.length); //$NON-NLS-1$
                            for (int i = 0; i < cartridges.length; i++)
                            {
                                Cartridge cartridge = (Cartridge) cartridges[i];
                                // Unloaded cartridges are skipped and report no work.
                                if (!cartridge.isLoaded())
                                {
                                    continue;
                                }

                                if (cartridge.getBeehiveProject() != null)
                                {
                                    try
                                    {
                                        // Markers are removed from a cartridge that is not at its
                                        // expected location before its project is closed and the
                                        // cartridge refreshed.
                                        if (!cartridge.isOnRightLocation())
                                        {
                                            BeehiveMarkerManager.deleteAllBeehiveMarkers(cartridge);
                                        }

                                        monitor.subTask("Closing cartridge " + cartridge.getIdentifyingName()); //$NON-NLS-1$
                                        // Closes the Eclipse project behind the descriptor, then
                                        // refreshes the cartridge model.
                                        cartridge.getDescriptor().getProject().close(new SubProgressMonitor(monitor, 50));
                                        monitor.subTask("Refreshing cartridge " + cartridge.getIdentifyingName()); //$NON-NLS-1$
                                        cartridge.refresh();

                                        monitor.worked(50);
                                    }
                                    catch (CoreException e)
                                    {
                                        // Wrapped because run may only throw
                                        // InvocationTargetException or InterruptedException; the
                                        // caller below logs the cause.
                                        throw new InvocationTargetException(e);
                                    }
                                    // Cancellation is checked only after a project-backed
                                    // cartridge, so library cartridges keep refreshing until the
                                    // next such check.
                                    if (monitor.isCanceled())
                                    {
                                        throw new InterruptedException();
                                    }
                                }
                                else
                                {

                                    monitor.subTask("Refreshing cartridge " + cartridge.getIdentifyingName()); //$NON-NLS-1$
                                    cartridge.refresh();
                                    monitor.worked(100);
                                }
                            }
                        }
                        catch (CoreException ex)
                        {
                            // Covers CoreException thrown outside the inner try, e.g. by refresh
                            // of a library cartridge.
                            throw new InvocationTargetException(ex);
                        }
                        finally
                        {
                            // In finally so the monitor is ended on success, cancellation and
                            // error alike.
                            monitor.done();
                        }
                    }
                };
                try
                {
                    // Runs as a forked, cancelable Beehive and workspace operation; a cancel
                    // (InterruptedException) is swallowed and any wrapped failure is logged by its
                    // cause.
                    BeehiveOperationManager.getInstance().run(operation, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_FORK | BeehiveOperationManager.STATUS_CANCELABLE);
                }
                catch (InterruptedException ex)
                {
                    // nothing to do here
                }
                catch (InvocationTargetException e)
                {
                    BeehivePlugin.log(e.getCause());
                }
            }
        }
    }

    /**
     * Loads on first use; while another thread is loading, loadCartridges returns at once and only
     * the children present so far are returned.
     */
    public BeehiveElement[] getCartridges()
    {
        if (!isLoaded)
        {
            loadCartridges(null);
        }
        return BeehiveServer.getInstance().getTypedChildren(Cartridge.class);
    }

    /**
     * Keeps only cartridges that the BEEHIVE_PROJECT_ELEMENTS_ONLY filter accepts.
     */
    public BeehiveElement[] getCartridgeProjects()
    {
        return getCartridges(IBeehiveElementFilter.BEEHIVE_PROJECT_ELEMENTS_ONLY);
    }

    /**
     * The copy into a Cartridge array works because getCartridges(filter) returns only elements it
     * has cast to Cartridge.
     */
    public Cartridge[] getOpenCartridgeProjects()
    {
        return Arrays.asList(getCartridges(IBeehiveElementFilter.BEEHIVE_NON_CLOSED_PROJECT_ELEMENTS_ONLY)).toArray(new Cartridge[0]);
    }

    /**
     * Keeps the order of getCartridges(); every child is cast to Cartridge before the filter sees
     * it, and the filter must not be null.
     */
    public BeehiveElement[] getCartridges(IBeehiveElementFilter filter)
    {
        Collection collection = Arrays.asList(getCartridges());
        Collection result = new ArrayList(collection.size());

        for (Iterator it = collection.iterator(); it.hasNext();)
        {
            Cartridge element = (Cartridge) it.next();
            if (filter.accept(element))
            {
                result.add(element);
            }
        }
        return (BeehiveElement[]) result.toArray(new BeehiveElement[0]);
    }

    /**
     * Picks the project-backed cartridges for the given projects that were not just created by the
     * wizard, then asks later on the UI thread whether to link them to server projects. The method
     * returns before the user answers.
     */
    public void linkToServers(List<IProject> projects)
    {
        try
        {
            if ((projects == null) || (projects.size() == 0))
            {
                return;
            }

            // Cartridges to offer for linking to the server projects.
            final List<Cartridge> cartsToAdd = new ArrayList<Cartridge>();

            for (int i = 0; i < projects.size(); ++i)
            {
                // getCartridge(IProject) gives null for a project without a project-backed
                // cartridge, and such projects are left out.
                final Cartridge cartridge = getCartridge(projects.get(i));

                if (cartridge != null)
                {
                    CartridgeDescriptor descriptor = cartridge.getDescriptor();
                    String createdByWizard = descriptor.getProperty("wizard.created"); //$NON-NLS-1$

                    // Don't prompt to link the project with servers if
                    // the project was just created by the project wizard.

                    if ((createdByWizard != null) && (!createdByWizard.isEmpty()))
                    {
                        // but remove the "wizard.created" property so that further additions to a server will prompt."
                        descriptor.removeProperty("wizard.created"); //$NON-NLS-1$
                        descriptor.saveProperties(new NullProgressMonitor());
                    }
                    else
                    {
                        cartsToAdd.add(cartridge);
                    }
                }
            }

            // Returns before fetching server projects when every project was skipped or was
            // wizard-created.
            if (cartsToAdd.size() == 0)
            {
                // Nothing to link.
                return;
            }

            // Server projects are fetched now and captured as final for the deferred dialog code.
            final IProject[] serverProjects = BeehiveServer.getDralelorServerProjects();

            // No server projects to link to.
            if ((serverProjects == null) || (serverProjects.length == 0))
            {
                return;
            }

            // Runs later on the display thread, so dialogs open on the UI thread; any Throwable
            // inside, including CoreException from linking, becomes an error dialog.
            Display.getDefault().asyncExec(new Runnable()
            {

                public void run()
                {
                    try
                    {
                        // only one cartridge was added, and there was only one server project
                        if ((cartsToAdd.size() == 1) && (serverProjects.length == 1))
                        {
                            IProject addedProject = cartsToAdd.get(0).getProject();

                            String title = Messages.getMessageHandler().getString(ATTACH_LABEL);
                            String question = Messages.getMessageHandler().format(ATTACH_QUESTION,
                                            addedProject.getName(), serverProjects[0].getName());

                            // In the one-cartridge, one-server case a single yes links directly
                            // and no selection dialog is shown.
                            if (MessageDialog.openQuestion(BeehivePlugin.getActiveWorkbenchShell(), title, question))
                            {
                                linkCartridgeToServer(addedProject, serverProjects[0]);
                            }
                            return;
                        }

                        String title;
                        String question;

                        // Several cartridges use the multiple texts whatever the server count; one
                        // cartridge with several servers falls to the single texts.
                        if (cartsToAdd.size() > 1)
                        {
                            title = Messages.getMessageHandler().getString(ATTACH_LABEL_MULTIPLE);
                            question = Messages.getMessageHandler().getString(ATTACH_QUESTION_MULTIPLE);
                        }
                        else
                        {
                            // only one cartridge was added, but there was more than one server projects
                            title = Messages.getMessageHandler().getString(ATTACH_LABEL_SINGLE);
                            question = Messages.getMessageHandler().getString(ATTACH_QUESTION_SINGLE);
                        }

                        // Declining the first question ends the process with nothing linked.
                        if (!MessageDialog.openQuestion(BeehivePlugin.getActiveWorkbenchShell(), title, question))
                        {
                            return;
                        }

                        String choiceMessage;
                        String choiceTitle;

                        // The selection dialog names the server when there is exactly one,
                        // otherwise it uses the generic multi-server text.
                        if (serverProjects.length == 1)
                        {
                            String projectName = serverProjects[0].getName();
                            choiceTitle = Messages.getMessageHandler().getString(ATTACH_SERVER_TITLE);
                            choiceMessage = Messages.getMessageHandler().format(ATTACH_SERVER_MSG, projectName);
                        }
                        else
                        {
                            choiceTitle = Messages.getMessageHandler().getString(ATTACH_SERVERS_TITLE);
                            choiceMessage = Messages.getMessageHandler().getString(ATTACH_SERVERS_MSG);
                        }

                        List serverList = new ArrayList();

                        for (int i = 0; i < serverProjects.length; i++)
                        {
                            serverList.add(serverProjects[i]);
                        }

                        // The dialog gets every offered cartridge and every server project, so the
                        // user decides per server which cartridges to link.
                        AssignCartridgeToServerDialog dialog =
                        new AssignCartridgeToServerDialog(BeehivePlugin.getActiveWorkbenchShell(), choiceTitle,
                                        choiceMessage, cartsToAdd, serverList, null);

                        if (dialog.open() == Window.OK)
                        {
                            // For each server, the cartridges checked under its name are linked
                            // one by one, so a cartridge checked for two servers is referenced by
                            // both.
                            for (int j = 0; j < serverProjects.length; j++)
                            {
                                IProject serverProjectToAttachCartridgeTo = serverProjects[j];

                                List checkedCartridges =
                                                dialog.getCheckedCartridges(serverProjectToAttachCartridgeTo.getName());
                                if (checkedCartridges != null && checkedCartridges.size() > 0)
                                {
                                    for (int c = 0; c < checkedCartridges.size(); c++)
                                    {
                                        Cartridge checkedCartridge = (Cartridge) checkedCartridges.get(c);
                                        IProject carridgeProject = checkedCartridge.getProject();

                                        linkCartridgeToServer(carridgeProject, serverProjectToAttachCartridgeTo);
                                    }

                                }
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        MessageDialog.openError(BeehivePlugin.getActiveWorkbenchShell(), Messages.getMessageHandler()
                                        .getString(ATTACH_ERROR_TITLE),
                                        Messages.getMessageHandler().format(ATTACH_ERROR_MSG, t.getMessage()));
                    }
                }
            });

        }
        catch (CoreException e)
        {
            // Reached by CoreException from saving a descriptor or from fetching server projects,
            // before any deferred work was scheduled.
            MessageDialog.openError(BeehivePlugin.getActiveWorkbenchShell(), Messages.getMessageHandler().getString(
                            ATTACH_ERROR_TITLE), Messages.getMessageHandler().format(ATTACH_ERROR_MSG, e.getMessage()));
        }
    }

    /**
     * Looks for "<destination>.properties" first in the "cartridge" folder, then at the project
     * root. If one is found, it writes id = project name and multipleLanguageStorefront = true
     * into the descriptor cached under the project name, saves it, and deletes the found file.
     * Example: project "shop" with destination "old" checks "cartridge/old.properties", then
     * "old.properties".
     */
    public void renameCartridgeDescriptor(IProject project, String destination)
    {
        try
        {
            // look for the old descriptor, first in the "cartridge" folder,
            // then at the project root

            IResource cartridgeDescriptor = project.findMember("cartridge" + File.separator + destination //$NON-NLS-1$
                            + ".properties"); //$NON-NLS-1$

            if (cartridgeDescriptor == null)
            {
                cartridgeDescriptor = project.findMember(destination + ".properties"); //$NON-NLS-1$
            }

            if (cartridgeDescriptor != null)
            {
                // Uses the singleton rather than this, which is the same object because the
                // constructor is private.
                CartridgeManager manager = CartridgeManager.getInstance();

                // Set the project name as id on the cartridge descriptor
                // and save it.

                CartridgeDescriptor toRename = manager.getCartridgeDescriptor(project.getName());
                toRename.setProperty("id", project.getName()); //$NON-NLS-1$
                toRename.setProperty("multipleLanguageStorefront", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                toRename.saveProperties(new NullProgressMonitor());

                // Remove old descriptor
                cartridgeDescriptor.delete(true, null);
            }
        }
        catch (Exception ex)
        {
            // Any failure, including save or delete errors, is shown in an error dialog with the
            // exception message.
            MessageDialog.openError(BeehivePlugin.getActiveWorkbenchShell(), Messages.getMessageHandler().getString(
                            RENAME_TITLE), Messages.getMessageHandler().format(RENAME_MSG, ex.getMessage()));
        }

    }

    /**
     * Links the given cartridge project to the given server project.
     *
     * @param cartridgeProject
     *            - The cartridge to add onto the server project.
     * @param serverProject
     *            - The server project to attach the cartridge project.
     * @throws CoreException
     */
    private void linkCartridgeToServer(IProject cartridgeProject, IProject serverProject) throws CoreException
    {
        // Copies the server's existing project references into an array one slot longer and puts
        // the cartridge last; with 2 existing references the cartridge lands at index 2 of 3.
        IProjectDescription projectDescription = serverProject.getDescription();
        IProject[] referencedProjects = projectDescription.getReferencedProjects();
        IProject[] newReferencedProjects = new IProject[referencedProjects.length + 1]; // add one item

        for (int k = 0; k < referencedProjects.length; k++)
        {
            newReferencedProjects[k] = referencedProjects[k];
        }

        newReferencedProjects[newReferencedProjects.length - 1] = cartridgeProject;

        // Marks the cartridge as a referenced project of this server
        projectDescription.setReferencedProjects(newReferencedProjects);
        // Writing the description back is what makes the new reference take effect; a
        // CoreException goes to the caller.
        serverProject.setDescription(projectDescription, null);
    }

    /**
     * Entry point for lazy loading; it skips the work while a load runs or after one has finished,
     * and traces either way when cartridge-manager debugging is on.
     */
    public void loadCartridges(IProgressMonitor monitor)
    {
        if (BeehivePlugin.DEBUG_CARTRIDGE_MANAGER)
        {
            BeehivePlugin.beginTrace(TRACE_CARTRIDGE_LOAD, "loading cartridges"); //$NON-NLS-1$
        }

        if (!isLoading () &&  !isLoaded ())
        {
            //prevent multiple load operations
            internalLoadCartridges(monitor);
        }
        if (BeehivePlugin.DEBUG_CARTRIDGE_MANAGER)
        {
            BeehivePlugin.endTrace(TRACE_CARTRIDGE_LOAD, "done loading"); //$NON-NLS-1$
        }
    }

    /**
     * Synchronized and re-checking isLoaded, so a thread that waited for the lock returns after
     * the first load instead of loading twice. The whole load is wrapped in one LOAD element
     * change on BeehiveServer, and each cartridge also gets its own nested change.
     */
    @SuppressWarnings("unchecked")
    private synchronized void internalLoadCartridges(IProgressMonitor monitor)
    {
        if (isLoaded)
        {
            return;
        }
        try
        {
            isLoading = true;
            if (monitor == null)
            {
                monitor = new NullProgressMonitor();
            }
            // Of the 10000 units, 100 cover name discovery and the rest are split evenly by
            // integer division; 3 names get 3300 each (9900 total), 4 names get 2475 each. With no
            // names the loop body never runs, so the division is never reached.
            final int WORKUNITS = 10000;
            monitor.beginTask(Messages.getMessageHandler().getString(LOADING_MSG), WORKUNITS);

            // The load runs only while isLoaded is false, so no "reload" detail is passed.
            BeehiveServer.getInstance().startBeehiveElementChange(IBeehiveElementChangeEvent.LOAD, null, null);
            // start to load
            monitor.subTask(Messages.getMessageHandler().getString(AVAILABLE_MSG));
            BeehiveServer.getInstance().getAllTypedChildren(Cartridge.class);
            // Registered server names come first, then the remaining beehive workspace projects.
            List newElementNames = findAllCartridgeNames();
            monitor.worked(100);
            monitor.subTask("loading "); //$NON-NLS-1$
            for (int i = 0; i < newElementNames.size(); i++)
            {
                String name = (String) newElementNames.get(i);
                internalLoadCartridge(name, new SubProgressMonitor(monitor, (WORKUNITS - 100) / newElementNames.size(),
                                SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
            }
            if (BeehivePlugin.DEBUG_CARTRIDGE_MANAGER)
            {
                BeehivePlugin.trace("CartridgeManager#loadCartridges", "load successful"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        finally
        {
            // internal load completed or stopped by cancel
            isLoaded = true;
            isLoading = false;

            BeehiveServer.getInstance().finishBeehiveElementChange();
            monitor.done();
        }
    }

    /**
     * Decides one cartridge's state. If the descriptor's project is open and has the beehive
     * nature, a missing child is created and an existing one gets a BeehiveProject. Otherwise a
     * missing child is created as a library cartridge, a child no longer registered is removed,
     * and a still-registered one loses its project. Each call brackets its work in its own element
     * change.
     */
    void internalLoadCartridge(String cartridgeName, IProgressMonitor monitor)
    {
        Cartridge task = (Cartridge) BeehiveServer.getInstance().getTypedChildByName(Cartridge.class, cartridgeName);
        try
        {

            final int WORKUNITS = 1000;
            BeehiveServer.getInstance().startBeehiveElementChange();
            monitor.beginTask("loading " + cartridgeName, WORKUNITS); //$NON-NLS-1$
            // Creates and caches a descriptor even for a name without a workspace project; its
            // project may then be null.
            CartridgeDescriptor cartDescriptor = getCartridgeDescriptor(cartridgeName);
            IProject p = cartDescriptor.getProject();
            if ((p != null) && p.isOpen() && p.hasNature("com.dralelor.studio.core.beehiveNature")) //$NON-NLS-1$
            {
                if (task == null)
                {
                    if (BeehivePlugin.DEBUG_CARTRIDGE_MANAGER)
                    {
                        BeehivePlugin.trace("CartridgeManager#loadCartridges", "new workspace cartridge: " + cartridgeName); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    task = createCartridge(cartridgeName);
                }
                else
                {
                    if (task.getBeehiveProject() == null)
                    {
                        if (BeehivePlugin.DEBUG_CARTRIDGE_MANAGER)
                        {
                            BeehivePlugin.trace("CartridgeManager#loadCartridges", "server to workspace cartridge: " + cartridgeName); //$NON-NLS-1$ //$NON-NLS-2$
                        }

                    }
                    // Assigned on every load, even when the cartridge already had a project,
                    // replacing the previous BeehiveProject.
                    task.setBeehiveProject(BeehiveProject.create(cartDescriptor.getProject()));
                }
            }
            else
            {
                if (task == null)
                {
                    if (BeehivePlugin.DEBUG_CARTRIDGE_MANAGER)
                    {
                        BeehivePlugin.trace("CartridgeManager#loadCartridges", "new server library cartridge: " + cartridgeName); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    task = createCartridge(cartridgeName);
                    String displayName = task.getDisplayName();

                    // lets add the project name that defines the cartridge to the display name, so that people can tell
                    // which project is the "real" definition!
                    if ((displayName == null || displayName.isEmpty())
                                    && registeredCartridgeToProject.get(cartridgeName) != null)
                    {
                        task.setDisplayName(task.getIdentifyingName() + " (" //$NON-NLS-1$
                                        + registeredCartridgeToProject.get(cartridgeName) + ")"); //$NON-NLS-1$
                    }
                }
                else if (!getRegisteredCartridgeNames().contains(cartridgeName))
                {
                    // this cartridge is not published anymore
                    if (BeehivePlugin.DEBUG_CARTRIDGE_MANAGER)
                    {
                        BeehivePlugin.trace("CartridgeManager#loadCartridges", "removed cartridge: " + cartridgeName); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    task.remove();
                }
                else
                {
                    if (task.getBeehiveProject() != null)
                    {
                        if (BeehivePlugin.DEBUG_CARTRIDGE_MANAGER)
                        {
                            BeehivePlugin.trace("CartridgeManager#loadCartridges", "workspace to server cartridge: " + cartridgeName); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    task.setBeehiveProject(null);
                }
            }
        }
        catch (CoreException e)
        {
            // The error is logged and loading continues with the next name, because the caller's
            // loop is outside this try.
            BeehivePlugin.getLogger().log("Error loading cartridge " + cartridgeName + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        finally
        {
            // Runs even after a failure, so the monitor is ended and the nested element change is
            // closed.
            monitor.done();
            BeehiveServer.getInstance().finishBeehiveElementChange();
        }
    }

    /**
     * Adds a new Cartridge child with the given name to the BeehiveServer singleton.
     */
    private Cartridge createCartridge(String cartridgeName) throws CoreException
    {
        return (Cartridge) BeehiveServer.getInstance().createChild(Cartridge.class, cartridgeName);
    }

    /**
     * Builds the list that drives loading. The list from getRegisteredCartridgeNames is the same
     * object as registeredCartridgeNames, so workspace names added here also land in that field
     * until the next refresh. Example: registered "a b", beehive projects "b" and "c" give [a, b,
     * c]. A project whose hasNature throws is skipped.
     */
    @SuppressWarnings("unchecked")
    private List findAllCartridgeNames()
    {
        List result = getRegisteredCartridgeNames();
        IProject[] projects = BeehivePlugin.getWorkspace().getRoot().getProjects();
        for (int i = 0; i < projects.length; i++)
        {
            try
            {
                if (!result.contains(projects[i].getName()) && projects[i].isAccessible()
                                && projects[i].hasNature("com.dralelor.studio.core.beehiveNature")) //$NON-NLS-1$
                {
                    result.add(projects[i].getName());
                }
            }
            catch (CoreException ex)
            {
            }
        }
        // Returned read-only, but it wraps the list that registeredCartridgeNames still points to.
        return Collections.unmodifiableList(result);
    }

    /**
     * Recomputes both registered-name collections on every call; if a nature check throws, the
     * error is logged and the collections built up to that point are returned.
     */
    public List getRegisteredCartridgeNames()
    {
        try
        {
            // determine registered cartridges as main assumption
            determineRegisteredCartridges();
        }
        catch (CoreException ex)
        {
            BeehivePlugin.log(ex);
        }

        return registeredCartridgeNames;
    }

    /**
     * Reads the map from the last recomputation; null for names not registered or before any
     * recomputation.
     */
    public String getRegisterdCartridgeProjectName(String cartridgeName)
    {
        return registeredCartridgeToProject.get(cartridgeName);
    }

    /**
     * Starts both collections afresh. Without a provider it reads every accessible workspace
     * project with the server nature. With a provider it reads only the active server, or, when
     * there is none or it has no project, every provider server whose project is accessible and
     * has the server nature. A CoreException from a nature check propagates and leaves partial
     * results.
     */
    private void determineRegisteredCartridges() throws CoreException
    {
        registeredCartridgeNames = new ArrayList();
	registeredCartridgeToProject = new HashMap<String, String>();

        IBeehiveServerProjectProvider provider = BeehiveServerProjectManager.getInstance().getBeehiveServerProjectProvider();

        if (provider == null)
        {
            IProject[] projects = BeehivePlugin.getWorkspace().getRoot().getProjects();
            for (IProject project : projects)
            {
                if (project.isAccessible() && project.hasNature("com.dralelor.studio.server.serverProjectNature")) //$NON-NLS-1$
                {
                    populateRegisteredCartridges(project);
                }
            }
        }
        else
        {
            IBeehiveServerProject project = provider.getActiveBeehiveServer();
            if (project == null || project.getProject() == null)
            {
                IBeehiveServerProject[] beehiveServers = provider.getBeehiveServers();
                for (IBeehiveServerProject beehiveServerProject : beehiveServers)
                {
                	if (beehiveServerProject.getProject() != null && beehiveServerProject.getProject().isAccessible() && beehiveServerProject.getProject().hasNature("com.dralelor.studio.server.serverProjectNature")) //$NON-NLS-1$
                    {
                        populateRegisteredCartridges(beehiveServerProject.getProject());
                    }
        		}
            }
            else
            {
                populateRegisteredCartridges(project.getProject());
            }
        }
    }

    /**
     * Reads the "cartridges" key, split on whitespace, from the project's
     * cartridgelist.properties; "cartridges=core app_sf" adds "core" and "app_sf", each mapped to
     * this project's name. A missing file adds nothing.
     */
    private void populateRegisteredCartridges(IProject project)
    {
        File cartridgeConfig = project.getLocation().append(API_SYSTEM_RESOURCES_CARTRIDGES_CARTRIDGELIST_PROPERTIES).toFile();
        if (!cartridgeConfig.exists())
        {
            return;
        }

        Properties properties = new Properties();
        try
        {
            InputStream is = null;
            try
            {
                is = new BufferedInputStream(new FileInputStream(cartridgeConfig));
                properties.load(is);
            }
            finally
            {
                // The stream is closed in finally whether loading succeeded or not, and any error
                // while closing is ignored.
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (Throwable ex2)
                    {
                        // ignored
                    }
                }
            }

            StringTokenizer tokenizer = new StringTokenizer(properties.getProperty("cartridges", "")); //$NON-NLS-1$ //$NON-NLS-2$
            while (tokenizer.hasMoreTokens())
            {
                String cartridgename = tokenizer.nextToken();
                registeredCartridgeNames.add(cartridgename);
	        registeredCartridgeToProject.put(cartridgename, project.getName()); // add the project name, so that people can tell which project defines the given cartridge name
            }
        }
        catch (Throwable e)
        {
            BeehivePlugin.getLogger().log("Error reading properties file: " + cartridgeConfig.getPath(), e); //$NON-NLS-1$
            // On any read or parse error it logs the file path and clears
            // registeredCartridgeNames, while registeredCartridgeToProject keeps its entries.
            registeredCartridgeNames.clear();
        }
    }

    /**
     * Returns the cartridges folders that exist on disk. Without a provider it checks every
     * accessible server-nature project. With a provider it checks only the active server and
     * returns an empty array when none is active, unlike determineRegisteredCartridges, which
     * falls back to all servers.
     */
    public IPath[] getRegisteredCartridgePaths() throws CoreException
    {
        List result = new ArrayList();

        IBeehiveServerProjectProvider provider = BeehiveServerProjectManager.getInstance().getBeehiveServerProjectProvider();

        if (provider == null)
        {
            IProject[] projects = BeehivePlugin.getWorkspace().getRoot().getProjects();
            for (int i = 0; i < projects.length; i++)
            {
                if (projects[i].isAccessible() && projects[i].hasNature("com.dralelor.studio.server.serverProjectNature")) //$NON-NLS-1$
                {
                    IPath cartridgesPath = projects[i].getLocation().append(API_SYSTEM_RESOURCES_CARTRIDGES);
                    if (cartridgesPath.toFile().exists())
                    {
                        result.add(cartridgesPath);
                    }
                }
            }
        }
        else
        {
            IBeehiveServerProject project = provider.getActiveBeehiveServer();
            if (project != null && project.getProject() != null)
            {
                IPath cartridgesPath = project.getProject().getLocation().append(API_SYSTEM_RESOURCES_CARTRIDGES);
                if (cartridgesPath.toFile().exists())
                {
                    result.add(cartridgesPath);
                }
            }
        }
        return (IPath[]) result.toArray(new IPath[0]);
    }

    /**
     * Loads on first use, then looks up the child by name; null when no cartridge has that name.
     */
    public Cartridge getCartridge(String cartridgeName)
    {
        if (!isLoaded)
        {
            loadCartridges(null);
        }
        return (Cartridge) BeehiveServer.getInstance().getTypedChildByName(Cartridge.class, cartridgeName);
    }

    /**
     * Returns a cartridge only when it has a workspace project; a null project, an unknown name or
     * a library-only cartridge give null.
     */
    public Cartridge getCartridge(IProject project)
    {
        if (project != null)
        {
            Cartridge cartridge = getCartridge(project.getName());
            if (cartridge != null && cartridge.hasBeehiveProject())
            {
                return cartridge;
            }
        }
        return null;
    }

    public boolean isLoading()
    {
        return isLoading;
    }

    /**
     * Acts only when no load is running; clearing both flags makes the next getter run a full
     * load, while names, descriptors and existing children stay.
     */
    public void resetLoading()
    {
        if (!isLoading())
        {
            synchronized (this)
            {
                isLoading = false;
                isLoaded = false;
            }
        }
    }

    /**
     * Null until a non-null cartridge has first been fired.
     */
    public Cartridge getCurrentCartridge()
    {
        return CartridgeManager.currentCartridge;
    }

    /**
     * Hosts a factory that builds a Cartridge under a newly constructed BeehiveServer named
     * "TempParent" rather than the getInstance one, so it lies outside the tree getCartridges
     * reads. The object is created through Cartridge.create with Cartridge.class.
     */
    private static class DummyCartridge extends Cartridge
    {

        public static Cartridge createDummyCartridge(String cartridgeName) throws CoreException
        {
            BeehiveElement dummyParent = new BeehiveServer();
            dummyParent.setIdentifyingName("TempParent"); //$NON-NLS-1$

            return (Cartridge) Cartridge.create(Cartridge.class, cartridgeName, dummyParent);
        }

    }

    public static Cartridge createDummyCartridge() throws CoreException
    {
        return DummyCartridge.createDummyCartridge("[dummy]"); //$NON-NLS-1$
    }

    /**
     * Returns the cached descriptor for a name, creating and caching one on a miss, so repeated
     * calls give the same object until it is expired or cleared; a null name gives null.
     */
    public CartridgeDescriptor getCartridgeDescriptor(String cartridgeName)
    {
        if (cartridgeName != null)
        {
            CartridgeDescriptor desc = (CartridgeDescriptor) descriptors.get(cartridgeName);
            if (desc == null)
            {
                desc = new CartridgeDescriptor(cartridgeName);
                descriptors.put(cartridgeName, desc);
            }
            return desc;
        }
        return null;
    }

    /**
     * The next getCartridgeDescriptor call for this name builds a new descriptor.
     */
    public void expireCartridgeDescriptorMap(String name)
    {
        descriptors.remove(name);
    }

    /**
     * Gives null unless the project has the beehive nature; getNature throws CoreException for a
     * closed or missing project, which is also mapped to null.
     */
    public CartridgeDescriptor getCartridgeDescriptor(IProject project)
    {
        try
        {
            if (project.getNature("com.dralelor.studio.core.beehiveNature") == null) //$NON-NLS-1$
            {
                return null;
            }
            return getCartridgeDescriptor(project.getName());
        }
        catch (CoreException e)
        {
            return null;
        }
    }

    public boolean isLoaded()
    {
        return isLoaded;
    }

    /**
     * When no load is running, it clears flags, registered names, the project map and descriptors,
     * and drops registered cartridges from BeehiveServer under the lock. It then loads outside the
     * block, where internalLoadCartridges takes the same lock itself.
     */
    public void reloadRegisteredCartridges(IProgressMonitor monitor)
    {
        if (!isLoading())
        {
            synchronized(this)
            {
                isLoading =false;
                isLoaded = false;
                registeredCartridgeNames.clear();
				registeredCartridgeToProject.clear();
                descriptors.clear();
                BeehiveServer.getInstance().removeRegisteredCartridges();
            }
           loadCartridges(monitor);
        }

    }

    /**
     * Holds a registered name and its release/lib path from getRegisteredCartridges; as a
     * non-static inner class, each instance also references the manager.
     */
    public class RegisteredCartridge
    {
        public String name;

        public IPath libPath;
    }

    /**
     * Method to determine the cartridges which are registered within the server project.
     * This method neither checks the workspace nor triggers any import.
     * @param project the server project that provides the list of the registered cartridges
     */
    public List<RegisteredCartridge> getRegisteredCartridges(IProject project)
    {
        // Reads only the given project's cartridgelist.properties and builds one entry per listed
        // name, leaving the manager's fields untouched. Example: name "core" gets libPath <project
        // location>/.api/system/resources/cartridges/core/release/lib.
        List<RegisteredCartridge> result = new ArrayList<RegisteredCartridge>();

        File cartridgeConfig = null;
        try
        {
            cartridgeConfig = project.getLocation().append(API_SYSTEM_RESOURCES_CARTRIDGES_CARTRIDGELIST_PROPERTIES).toFile();
            if (!cartridgeConfig.exists())
            {
                // A missing list file gives an empty result with nothing logged.
                return result;
            }

            Properties properties = new Properties();
            InputStream is = null;
            try
            {
                is = new BufferedInputStream(new FileInputStream(cartridgeConfig));
                properties.load(is);
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (Throwable ex2)
                    {
                        // ignored
                    }
                }
            }

            StringTokenizer tokenizer = new StringTokenizer(properties.getProperty("cartridges", "")); //$NON-NLS-1$ //$NON-NLS-2$
            while (tokenizer.hasMoreTokens())
            {
                String cartridgeName = tokenizer.nextToken();
                RegisteredCartridge cartridge = new RegisteredCartridge();
                cartridge.name = cartridgeName;
                cartridge.libPath = project.getLocation().append(API_SYSTEM_RESOURCES_CARTRIDGES + "/" + cartridgeName + RELEASE_LIB); //$NON-NLS-1$
                result.add(cartridge);
            }
        }
        catch (Throwable e)
        {
            BeehivePlugin.getLogger().log("Error reading properties file: " + cartridgeConfig.getPath(), e); //$NON-NLS-1$
            // On any failure it logs the path and returns an empty list instead of partial
            // entries.
            result.clear();
        }

        return result;
    }
}
