/*
 * Eclipse UI part that lists the saved server configurations with New, Edit and Remove buttons,
 * all usable only when the com.dralelor.studio.java bundle is installed. Each button opens a
 * ServerConnectionDialog or a confirmation inside a busy indicator, saves or deletes through
 * ConfigMgr at once, and then rebuilds the list. The serverConfig field holds the current
 * configuration: Edit and an accepted New replace it, and Remove clears it when it is the removed
 * one. Every refresh keeps it in the list and selects it. Callers read hasChanged afterwards to
 * learn whether anything was saved or deleted.
 */
package com.dralelor.studio.serversupport.ui;

import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.IListAdapter;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.ListDialogField;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.config.ConfigPlugin;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ConfigsListPart {

    /**
     * Created by createContents. The constructor forces that call, so this is set before any other
     * method uses it.
     */
    ListDialogField configsList;
    private final Composite parent;
    private static final String[] BUTTON_LABELS = new String[] { "New", "Edit", "Remove" };
    private static final int BUTTON_INDEX_NEW = 0;
    private static final int BUTTON_INDEX_EDIT = 1;
    private static final int BUTTON_INDEX_REMOVE = 2;
    /**
     * When set, a double click runs this instead of opening the edit dialog.
     */
    Runnable doubleClickRunnable;

    /**
     * The configuration kept in the list and selected after each refresh, even when ConfigMgr does
     * not return it. It may be null.
     */
    private IServerConfig serverConfig;
    /**
     * Becomes true after a dialog closes with OK or a delete succeeds, and is never reset here.
     */
    boolean hasChanged = false;
    private Control control;

    public ConfigsListPart(Composite parent, IServerConfig serverConfig) {
        this.parent = parent;
        // serverConfig must be assigned before getControl, because building the contents refreshes
        // the list and selects this configuration.
        this.serverConfig = serverConfig;

        // create the server selection control
        if (getControl() == null) {
            throw new IllegalStateException("Could not create the part's control");
        }
    }

    public IServerConfig getServerConfig() {
        return serverConfig;
    }

    public Control getControl() {
        // The contents are built on the first call only, and later calls return the same
        // composite.
        if (control == null) {
            control = createContents(parent);
        }
        return control;
    }

    /**
     * Create the contents
     */
    protected Control createContents(Composite parentComposite) {
        Composite composite = new Composite(parentComposite, SWT.NULL);

        configsList = new ListDialogField(new ConfigsListAdapter(), BUTTON_LABELS, new ServerConfigLabelProvider());
        configsList.setLabelText("Server Configurations:");
        // The default sorter orders the entries by their label text, which is the display name
        // from the label provider.
        configsList.setViewerSorter(new ConfigsListViewerSorter());

        // Nothing is selected yet, so Edit and Remove start disabled in both cases. Without the
        // bundle, New is disabled as well.
        if (Platform.getBundle("com.dralelor.studio.java") == null) {
            configsList.enableButton(BUTTON_INDEX_NEW, false);
            configsList.enableButton(BUTTON_INDEX_EDIT, false);
            configsList.enableButton(BUTTON_INDEX_REMOVE, false);
        } else {
            configsList.enableButton(BUTTON_INDEX_NEW, true);
            configsList.enableButton(BUTTON_INDEX_EDIT, false);
            configsList.enableButton(BUTTON_INDEX_REMOVE, false);
        }

        LayoutUtil.doDefaultLayout(composite, new DialogField[] { configsList }, true);

        refreshConfigsListContent();

        return composite;
    }

    private final class ConfigsListViewerSorter extends ViewerSorter {

        public ConfigsListViewerSorter() {
            super();
        }
    }

    private final class ConfigsListAdapter implements IListAdapter {

        @Override
        public void customButtonPressed(ListDialogField field, int index) {
            switch (index) {
            case BUTTON_INDEX_NEW:
                newConfigurationDialog();
                break;
            case BUTTON_INDEX_EDIT:
                // Edit uses the first selected element and makes it the current configuration, so
                // the refresh after the dialog reselects it.
                if (field.getSelectedElements().size() > 0) {
                    serverConfig = (IServerConfig) field.getSelectedElements().get(0);
                    editConfigurationDialog(serverConfig);
                }
                break;
            case BUTTON_INDEX_REMOVE:
                // Remove is enabled by selectionChanged for any count, including zero. With
                // nothing selected this check turns the press into a no-op, and with several
                // selected only the first is removed.
                if (field.getSelectedElements().size() > 0) {
                    IServerConfig configToRemove = (IServerConfig) field.getSelectedElements().get(0);
                    removeConfiguration(configToRemove);
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void selectionChanged(ListDialogField field) {
            if (Platform.getBundle("com.dralelor.studio.java") == null) {
                configsList.enableButton(BUTTON_INDEX_NEW, false);
                configsList.enableButton(BUTTON_INDEX_EDIT, false);
                configsList.enableButton(BUTTON_INDEX_REMOVE, false);
            } else {
                // Edit needs exactly one selected element. New and Remove stay enabled for any
                // selection when the bundle is present.
                if (field.getSelectedElements().size() == 1) {
                    configsList.enableButton(BUTTON_INDEX_NEW, true);
                    configsList.enableButton(BUTTON_INDEX_EDIT, true);
                    configsList.enableButton(BUTTON_INDEX_REMOVE, true);
                } else {
                    configsList.enableButton(BUTTON_INDEX_NEW, true);
                    configsList.enableButton(BUTTON_INDEX_EDIT, false);
                    configsList.enableButton(BUTTON_INDEX_REMOVE, true);
                }
            }
        }

        @Override
        public void doubleClicked(final ListDialogField field) {
            if (Platform.getBundle("com.dralelor.studio.java") == null) {
                return;
            }
            // Without a supplied runnable, a double click on exactly one IServerConfig opens the
            // edit dialog. Unlike the Edit button, it leaves serverConfig unchanged, so the
            // refresh reselects the previous current configuration.
            if (doubleClickRunnable == null) {
                List selection = field.getSelectedElements();
                if (selection.size() == 1) {
                    Object selectedElement = selection.get(0);
                    if (selectedElement instanceof IServerConfig) {
                        editConfigurationDialog((IServerConfig) selectedElement);
                    }
                }
            } else {
                BusyIndicator.showWhile(getShell().getDisplay(), doubleClickRunnable);
            }
        }

        @Override
        public Object[] getChildren(ListDialogField field, Object element) {
            // A configuration is returned as its own single child, and any other element gets an
            // empty array.
            if (element instanceof IServerConfig) {
                return new Object[] { element };
            }
            return new Object[0];
        }

        @Override
        public Object getParent(ListDialogField field, Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(ListDialogField field, Object element) {
            return false;
        }

        @Override
        public void keyPressed(ListDialogField field, KeyEvent event) {
        }
    }

    /**
     * Label provider for the content of the configurations list
     */
    private static class ServerConfigLabelProvider extends LabelProvider implements ITableLabelProvider {

        /**
         * The icon is shared by every instance of the provider and created the first time either
         * image method asks for it.
         */
        static Image img;

        public ServerConfigLabelProvider() {
            super();
        }

        @Override
        public Image getImage(Object element) {
            if (img == null) {
                img = ConfigPlugin.getImageDescriptor("icons/server_config.gif").createImage();
            }
            return img;
        }

        @Override
        public String getText(Object element) {
            // Every list element must be an IServerConfig; anything else fails this cast.
            IServerConfig config = (IServerConfig) element;
            return ConfigMgr.getDefault().getDisplayName(config);
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            if (img == null) {
                img = ConfigPlugin.getImageDescriptor("icons/server_config.gif").createImage();
            }
            return img;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            IServerConfig config = (IServerConfig) element;
            return ConfigMgr.getDefault().getDisplayName(config);
        }

    }

    /**
     * Open up the dialog to edit an existing configuration
     */
    void editConfigurationDialog(final IServerConfig configuration) {
        // The dialog runs in limited mode, so its OK button only checks that the fields are filled
        // in and does not test the connection. Those field checks copy host, user name and
        // password into the configuration on every OK press, including one that fails. The project
        // name is passed only when ConfigMgr finds a project for the configuration.
        BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
            public void run() {
                IProject project = ConfigMgr.getDefault().getProject(configuration);
                ServerConnectionDialog scd =
                        new ServerConnectionDialog(configuration, getShell(), "Edit Configuration",
                                project == null ? null : project.getName());
                scd.setShowFull(false);
                if (scd.open() == Window.OK) {
                    hasChanged = true;
                    // The list is refreshed before the save and again after it, so the edited
                    // entry shows even if saving throws.
                    refreshConfigsListContent();
                    // Save it immediately
                    try {

                        ConfigMgr.getDefault().saveServerConfig(null, configuration);
                        refreshConfigsListContent();
                    } catch (CoreException e) {
                        // The exception's cause, or the exception itself when it has none, becomes
                        // the detail shown in the error dialog.
                        Status status =
                                new Status(IStatus.ERROR, "com.dralelor.studio.serversupport", IStatus.OK, e.getMessage(),
                                        e.getCause() == null ? e : e.getCause());
                        ErrorDialog.openError(Display.getDefault().getActiveShell(), "Edit Connection Error",
                                "An error occurred while trying to save the server configuration", status,
                                IStatus.ERROR);
                    }

                }
            }
        });
    }

    /**
     * Open up a dialog to create a new configuration
     */
    void newConfigurationDialog() {
        BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
            public void run() {
                // The configuration is created before the dialog opens. It becomes the current one
                // only on OK, and on cancel it is deleted again.
                IServerConfig configuration = ConfigMgr.getDefault().createServerConfig();
                ServerConnectionDialog scd = new ServerConnectionDialog(configuration, getShell(), "New Configuration");
                scd.setShowFull(false);
                if (scd.open() == Window.OK) {
                    serverConfig = configuration;
                    hasChanged = true;

                    refreshConfigsListContent();
                    // Save it immediately
                    try {
                        ConfigMgr.getDefault().saveServerConfig(null, serverConfig);
                        refreshConfigsListContent();
                    } catch (CoreException e) {
                        Status status =
                                new Status(IStatus.ERROR, "com.dralelor.studio.serversupport", IStatus.OK, e.getMessage(),
                                        e.getCause() == null ? e : e.getCause());
                        ErrorDialog.openError(Display.getDefault().getActiveShell(), "Edit Connection Error",
                                "An error occurred while trying to save the server configuration", status,
                                IStatus.ERROR);
                    }
                } else {
                    try {
                        // A failure to delete the abandoned configuration is ignored, and the
                        // cancel still completes.
                        ConfigMgr.getDefault().delete(configuration);
                    } catch (CoreException e) {
                    }
                    // After a cancel the previous current configuration is selected again.
                    if (serverConfig != null) {
                        getSelectionProvider().setSelection(new StructuredSelection(serverConfig));
                    }
                }
            }
        });
    }

    /**
     * Remove a specified configuration.
     */
    void removeConfiguration(final IServerConfig configuration) {
        BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
            public void run() {
                boolean confirmed =
                        MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "Confirm Delete",
                                "Are you sure you want to delete the server configuration? If you delete the configuration, you will not be able to restore it.");

                if (confirmed) {
                    // The current configuration must be cleared before refreshing. Otherwise the
                    // refresh would add it back to the list as a missing current entry.
                    if (configuration.equals(serverConfig)) {
                        serverConfig = null;
                    }
                    try {
                        ConfigMgr.getDefault().delete(configuration);
                        hasChanged = true;
                        refreshConfigsListContent();
                    } catch (CoreException e) {
                        Status status =
                                new Status(IStatus.ERROR, "com.dralelor.studio.serversupport", IStatus.OK, e.getMessage(),
                                        e.getCause() == null ? e : e.getCause());
                        ErrorDialog.openError(Display.getDefault().getActiveShell(), "Edit Connection Error",
                                "An error occurred while trying to delete the server configuration", status,
                                IStatus.ERROR);
                    }
                }

            }
        });

    }

    protected Shell getShell() {
        return parent.getShell();
    }

    /**
     * The list is rebuilt from ConfigMgr, and the current configuration is appended when it is
     * missing. For example, if the manager returns A and B and the current one is an unsaved C,
     * the list shows A, B and C with C selected.
     */
    private void refreshConfigsListContent() {
        configsList.removeAllElements();
        IServerConfig[] serverConfigs = ConfigMgr.getDefault().getServerConfigs();
        boolean foundSelected = false;
        List<IServerConfig> allConfigs = new ArrayList<IServerConfig>();
        if (serverConfigs != null && serverConfigs.length >= 0) {
            for (int i = 0; i < serverConfigs.length; i++) {
                if (serverConfigs[i].equals(serverConfig)) {
                    foundSelected = true;
                }
                allConfigs.add(serverConfigs[i]);
            }
        }
        // If the current server config was not found in the list, add it
        if (!foundSelected && serverConfig != null) {
            allConfigs.add(serverConfig);
        }
        // With nothing to show, setElements is skipped and the list stays empty from the earlier
        // removeAllElements.
        if (allConfigs.size() > 0) {
            configsList.setElements(allConfigs);
        }

        if (serverConfig != null) {
            getSelectionProvider().setSelection(new StructuredSelection(serverConfig));
        }

    }

    public boolean applyChanges() {
        // Nothing is applied here, because each dialog saves or deletes as soon as it closes.
        return true;
    }

    public ISelectionProvider getSelectionProvider() {
        // Selection goes through the list's table viewer, which is also what refresh uses to
        // select the current configuration.
        return configsList.getTableViewer();
    }

    public boolean hasChanged() {
        return hasChanged;
    }

    public void setDoubleClickRunnable(Runnable doubleClickRunnable) {
        this.doubleClickRunnable = doubleClickRunnable;
    }

}
