/*
 * Lets the user pick a registered server configuration and, when the site selector is enabled, a
 * site, and stores them in a launch configuration as the server config ID and site name
 * attributes. doInitializeFrom reads both attributes, resolves the ID through ConfigMgr and fills
 * the fields. The button handlers built in createControl change the shared serverConfiguration and
 * siteName fields, and performApply writes them back. Before listing sites from the server, the
 * site handler checks the stored password and validates the connection. isValid requires a server
 * configuration, and also a site name whenever the site field exists.
 */
package com.dralelor.studio.debug.ui.launching.tabs;

import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.IDialogFieldListener;
import com.dralelor.studio.common.ui.dialogfields.IStringButtonAdapter;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.StringButtonDialogField;
import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.debug.services.Site;
import com.dralelor.studio.debug.services.SiteReporter;
import com.dralelor.studio.debug.ui.DebugUIImages;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Remote Debugging configuration tab.
 * 
 */
public class RemoteServerSupportLaunchConfigurationTab extends AbstractMultiSiteLaunchConfigurationTab
{
    /**
     * Set by doInitializeFrom to the configuration being loaded, and read only there.
     */
    ILaunchConfiguration launchConfiguration;
    /**
     * Current selection, with null meaning none; written by doInitializeFrom, the server button
     * handler and the password refresh in the site handler, then read by performApply and isValid.
     */
    IServerConfig serverConfiguration;
    /**
     * Follows the site field text through its change listener; performApply stores it as it is,
     * even when empty.
     */
    String siteName;
    /**
     * Stays null when needsSite is false, which is why every use checks it for null first.
     */
    StringButtonDialogField siteNameButtonField;
    StringButtonDialogField serverConfigField;
    /**
     * Read in createControl to decide whether the site field is built at all.
     */
    boolean needsSite = true;
    boolean isScriptDebugger = false;
    String defaultSite;
    String siteLabel;
    
    /**
     * 
     * Creates a new server support launch configuration tab.
     * 
     * @param siteSelector Whether or not to include the site selector field
     * @param defaultSite The default site
     * @param siteLabel The label to use on the site selector
     * @param isScriptDebugger Whether the tab belongs to the script debugger
     */
    public RemoteServerSupportLaunchConfigurationTab(boolean siteSelector, String defaultSite, String siteLabel, boolean isScriptDebugger)
    {
        super();
    
        needsSite = siteSelector;
        this.defaultSite = defaultSite;
        // A null label falls back to "Site:".
        this.siteLabel = (siteLabel != null ? siteLabel : "Site:");
        this.isScriptDebugger = isScriptDebugger;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    protected void doInitializeFrom(ILaunchConfiguration configuration)
    {
        launchConfiguration = configuration;
        // Reset before reading, so a missing attribute or a failed lookup leaves no selection from
        // a previously loaded configuration.
        this.serverConfiguration = null;
        this.siteName = "";

        try
        {
            // The attribute holds a server config ID and defaults to an empty string when absent.
            String serverConfigID = launchConfiguration.getAttribute("com.dralelor.studio.debug.SERVER_CONFIGURATION", "");

            if (serverConfigID != null && !serverConfigID.isEmpty())
            {
                // A null result means the ID is no longer registered; the site is then left empty
                // and both fields are blanked below.
                this.serverConfiguration = ConfigMgr.getDefault().getServerConfig(serverConfigID);
                if (this.serverConfiguration != null)
                {
                    this.siteName = launchConfiguration.getAttribute("com.dralelor.studio.debug.SITE_ID", "");
                }
            }

            // The fields are null if this runs before createControl, so only the state is loaded.
            if (serverConfigField != null)
            {
                if (this.serverConfiguration != null)
                {
                    serverConfigField.setText(ConfigMgr.getDefault().getDisplayName(this.serverConfiguration));
                }
                else
                {
                    serverConfigField.setText("");
                }
            }

            if (this.siteNameButtonField != null)
            {
                if (this.serverConfiguration != null)
                {
                    this.siteNameButtonField.setText(this.siteName);
                }
                else
                {
                    this.siteNameButtonField.setText("");
                }
            }
            
            // enableSiteSelector reads the server field text, so it must run after that text has
            // been set above.
            if (needsSite)
                enableSiteSelector();
            
            if (serverConfigField != null)
                serverConfigField.enableButton(true);
        }
        catch (final CoreException e)
        {
            // The status carries the exception's cause when there is one, otherwise the exception
            // itself.
            final Status status = new Status(IStatus.ERROR, "com.dralelor.studio.debug", Status.OK, e.getMessage(), e.getCause() == null ? e : e.getCause());

            // asyncExec posts the error dialog to run later on the UI thread instead of inside
            // this call, so loading still reaches setDirty(false).
            Display.getCurrent().asyncExec(new Runnable()
            {
                public void run()
                {
                    ErrorDialog.openError(Display.getCurrent().getActiveShell(), "Launch Error", "An error occurred while loading the launch configuration.", status, IStatus.ERROR);
                }
            });

            DebugCore.getLogger().log(e);
        }
        // Runs last, so a freshly loaded tab is not reported as changed by anything the field
        // updates above did.
        setDirty(false);
    }

    /**
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent)
    {
    	// Parent for every field and the tab's top-level control.
    	Composite comp = new Composite(parent, SWT.NONE);
    	
        setControl(comp);

        serverConfigField = new StringButtonDialogField(new IStringButtonAdapter()
        {

            /*
             * (non-Javadoc)
             * 
             * @see com.dralelor.studio.common.ui.dialogfields.IStringButtonAdapter#changeControlPressed(com.dralelor.studio.common.ui.dialogfields.DialogField)
             */
            public void changeControlPressed(DialogField field)
            {
                // let's first do a test
                if (serverConfiguration != null)
                {
                    // If the current selection is no longer registered, or the lookup fails, the
                    // dialog opens with no initial selection.
                    try
                    {
                        if (ConfigMgr.getDefault().getServerConfig(serverConfiguration.getID()) == null)
                            serverConfiguration = null;
                    }
                    catch (CoreException e)
                    {
                        serverConfiguration = null;
                    }
                }

                SelectServerConfigurationDialog dialog = new SelectServerConfigurationDialog(getShell(), serverConfiguration);

                // The selection dialog blocks, so getServerConfig is read only after it closes
                // with OK.
                if (dialog != null && dialog.open() == SelectServerConfigurationDialog.OK)
                {
                    IServerConfig config = dialog.getServerConfig();

                    // A null config means OK was pressed with nothing selected.
                    if (config != null)
                    {
                        String name = ConfigMgr.getDefault().getDisplayName(config);
                        serverConfigField.setText(name);
                        
                        try {
                            // The config is saved through ConfigMgr right away, and only when it
                            // differs by equals from the current one. The selection is kept even
                            // if the save fails.
                            if (serverConfiguration == null || !serverConfiguration.equals(config)) {
                                serverConfiguration = config;
                                // persist the newly selected configuration
                                ConfigMgr.getDefault().saveServerConfig(null, config);
                            }
                        } catch (CoreException e) {
                            final Status status = new Status(IStatus.ERROR, "com.dralelor.studio.debug", Status.OK, e.getMessage(), e);

                            Display.getCurrent().asyncExec(new Runnable()
                            {
                                public void run()
                                {
                                    ErrorDialog.openError(Display.getCurrent().getActiveShell(), "Save Error", "An error occurred while saving the server configuration.", status, IStatus.ERROR);
                                }
                            });

                            DebugCore.getLogger().log(e);
                        }

                        // Marking the tab dirty and refreshing the dialog makes the launch dialog
                        // run isValid again with the new selection.
                        setDirty(true);
                        updateLaunchConfigurationDialog();

                        // The field text now holds a display name, so the site selector becomes
                        // enabled.
                        enableSiteSelector();
                    }
                    else {
                        // OK with nothing selected clears the field text, which disables the site
                        // selector. serverConfiguration is cleared to match.
                        serverConfiguration = null;
                        serverConfigField.setText("");
                        setDirty(true);
                        updateLaunchConfigurationDialog();
                        
                        enableSiteSelector();
                    }
                }
            }
        }, true);

        serverConfigField.setLabelText("Server Configuration:");
        serverConfigField.setButtonLabel("Select...");
        serverConfigField.setText("");
        
        if (needsSite)
        {
            siteNameButtonField = new StringButtonDialogField(new IStringButtonAdapter()
            {
                // A one-element array, so the background runnable can hand the fetched site list
                // back to this handler.
                final Object sites[] = new Object[1];
    
                /*
                 * (non-Javadoc)
                 * 
                 * @see com.dralelor.studio.common.ui.dialogfields.IStringButtonAdapter#changeControlPressed(com.dralelor.studio.common.ui.dialogfields.DialogField)
                 */
                public void changeControlPressed(DialogField field)
                {
                    // Shows each Site by its name with no image; disposed in the finally block
                    // below.
                    LabelProvider labelProvider = new LabelProvider()
                    {
                        public Image getImage(Object element)
                        {
                            return null;
                        }
    
                        public String getText(Object element)
                        {
                            return ((Site) element).getSiteName();
                        }
                    };
    
                    // Stays null when the password is already valid or the update throws; the
                    // handler then goes straight on to connection validation.
                    final Boolean[] updated = new Boolean[1];
    
                    // let's first ensure that we have a valid password stored
                    final boolean isValid = ConfigMgr.isPasswordValid(serverConfiguration);
                    if (!isValid)
                    {
                        // syncExec blocks until the password update has run on the UI thread, so
                        // updated[0] is set before it is read below.
                        Display.getDefault().syncExec(new Runnable()
                        {
                            public void run()
                            {
                                try
                                {
                                    IProject project = ConfigMgr.getDefault().getProject(serverConfiguration);
                                    boolean ret = ConfigMgr.getDefault().updatePasswordIfNecessary(serverConfiguration, project, Display.getDefault(), "remote launch");
                                    updated[0] = new Boolean(ret);
                                }
                                catch (CoreException e)
                                {
                                }
                            }
                        });
                    }
    
                    if (updated[0] != null)
                    {
                        // A false result from updatePasswordIfNecessary ends the handler without
                        // contacting the server.
                        if (updated[0] == false)
                            return;
                        else
                        {
                            try
                            {
                                // Reloads the configuration so the updated password is used; if
                                // the reload fails, the old object is kept.
                                serverConfiguration = ConfigMgr.getDefault().getServerConfig(serverConfiguration.getID());
                            }
                            catch (CoreException e1)
                            {
                            }
                        }
                    }
    
                    // we actually have to also do a validation
                    final Status status = ConfigMgr.getDefault().validateConnection(serverConfiguration);
    
                    if (status != null)
                    {
                        Display.getCurrent().asyncExec(new Runnable()
                        {
                            public void run()
                            {
                                ErrorDialog.openError(Display.getCurrent().getActiveShell(), "Server Access Error", "An error occurred while connecting to the server.", status, IStatus.ERROR);
                            }
                        });
    
                        return;
                    }
    
                    try
                    {
                        // Forked and cancelable: the sites are fetched off the UI thread behind a
                        // progress dialog. Failures come back as InvocationTargetException, and a
                        // cancel comes back as InterruptedException.
                        new ProgressMonitorDialog(getShell()).run(true, true, new IRunnableWithProgress()
                        {
    
                            /*
                             * (non-Javadoc)
                             * 
                             * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
                             */
                            public void run(IProgressMonitor progMon) throws InvocationTargetException, InterruptedException
                            {
                                SiteReporter reporter = new SiteReporter(serverConfiguration);
    
                                try
                                {
                                    sites[0] = reporter.getAllSites(progMon);
    
                                    // A cancel noticed after the fetch becomes an
                                    // InterruptedException, which is caught silently below, so no
                                    // selection list is shown.
                                    if (progMon.isCanceled())
                                    {
                                        throw new InterruptedException();
                                    }
                                }
                                catch (CoreException e)
                                {
                                    // The CoreException is wrapped so it can leave run(); it is
                                    // unwrapped for the error dialog below.
                                    throw new InvocationTargetException(e);
                                }
                            }
                        });
    
                        ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), labelProvider);
                        dialog.setElements((Object[]) sites[0]);
                        dialog.setAllowDuplicates(false);
                        dialog.setTitle("Site Selection");
                        dialog.setMessage("Please select a site.");
                        dialog.setMultipleSelection(false);
                        // Pre-fills the filter text with "Sites-", so the list first shows only
                        // sites whose names match that prefix.
                        dialog.setFilter("Sites-");
    
                        if (dialog.open() == ElementListSelectionDialog.OK)
                        {
                            Site selSite = (Site) dialog.getFirstResult();
    
                            if (selSite != null)
                            {
                                // siteName is not set here; it follows the field text through the
                                // change listener registered below.
                                siteNameButtonField.setText(selSite.getSiteName());
                            }
                        }
                    }
                    catch (final InvocationTargetException e)
                    {
                        Display.getCurrent().asyncExec(new Runnable()
                        {
                            public void run()
                            {
                                // The cause, which is the wrapped CoreException, usually carries
                                // the more useful message.
                                String message = e.getMessage();
                                if (e.getCause() != null)
                                {
                                    message = e.getCause().getMessage();
                                }
    
                                Status status = new Status(IStatus.ERROR, "com.dralelor.studio.debug", message);
                                ErrorDialog.openError(Display.getCurrent().getActiveShell(), "Server Access Error", "An error occurred while connecting to the server.", status, IStatus.ERROR);
                            }
                        });
                    }
                    catch (InterruptedException e)
                    {
                    }
                    finally
                    {
                        labelProvider.dispose();
                    }
                }
            });
    
            siteNameButtonField.setLabelText(siteLabel);
            siteNameButtonField.setButtonLabel("Select...");
            siteNameButtonField.setText("");
    
            // doInitializeFrom may already have loaded a site name before the controls existed, so
            // it is shown here.
            if (siteName != null)
            {
                siteNameButtonField.setText(siteName);
            }
    
            siteNameButtonField.setDialogFieldListener(new IDialogFieldListener()
            {
                /*
                 * (non-Javadoc)
                 * 
                 * @see com.dralelor.studio.common.ui.dialogfields.IDialogFieldListener#dialogFieldChanged(com.dralelor.studio.common.ui.dialogfields.DialogField)
                 */
                public void dialogFieldChanged(DialogField field)
                {
                    // Keeps siteName in step with both typed and selected text, which is what
                    // performApply and isValid read.
                    siteName = siteNameButtonField.getText();
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            });

            // we need a layout
            LayoutUtil.doDefaultLayout(comp, new DialogField[] {serverConfigField, siteNameButtonField}, true);
        }

        // we need a layout
        LayoutUtil.doDefaultLayout(comp, new DialogField[] {serverConfigField}, true);

        // Lets the server config text box take the extra horizontal space.
        LayoutUtil.setHorizontalGrabbing(serverConfigField.getTextControl(comp));

        // Gives the launch dialog a first validation pass once the controls exist.
        updateLaunchConfigurationDialog();

        if (siteNameButtonField != null)
        {
            // The tooltip gives the expected site identifier form for users who type the name by
            // hand.
            siteNameButtonField.getTextControl(null).setToolTipText("Use 'Sites-<site_name>-Site' where '<site_name>' is the name of the site to debug.");
        }
    }
    
    /**
     * Enables the site selector when a server configuration is selected.
     */
    protected void enableSiteSelector()
    {
        // Does nothing when the site selector was never created.
        if (siteNameButtonField == null)
            return;

        // Decided from the displayed server text rather than serverConfiguration; the handlers
        // update both together.
        if (((serverConfigField.getText() != null) && (!serverConfigField.getText().isEmpty())))
        {
            siteNameButtonField.setEnabled(true);
            siteNameButtonField.enableButton(true);
        }
        else
        {
            siteNameButtonField.setEnabled(false);
            siteNameButtonField.enableButton(false);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy wc)
    {
        // Null values clear both attributes, so a new configuration starts with no server and no
        // site.
        wc.setAttribute("com.dralelor.studio.debug.SERVER_CONFIGURATION", (String) null);
        wc.setAttribute("com.dralelor.studio.debug.SITE_ID", (String) null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy wc)
    {
        // Only the ID is stored; doInitializeFrom resolves it again through ConfigMgr.
        wc.setAttribute("com.dralelor.studio.debug.SERVER_CONFIGURATION", serverConfiguration != null ? serverConfiguration.getID() : null);
        // Written even when no site field exists, in which case it holds whatever doInitializeFrom
        // loaded.
        wc.setAttribute("com.dralelor.studio.debug.SITE_ID", siteName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#getImage()
     */
    @Override
    public Image getImage()
    {
        // The script debugger variant of the tab uses its own icon.
        if (this.isScriptDebugger)
            return DebugUIImages.get("dw_script_debug.gif");
        return DebugUIImages.get("remote_dralelor.gif");
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#getName()
     */
    @Override
    public String getName()
    {
        return "Remote Server";
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public boolean isValid(ILaunchConfiguration config)
    {
        // Previous messages are cleared first, so a message from an earlier failed check does not
        // stay visible.
        setErrorMessage(null);
        setMessage(null);

        // let the base tab validate first
        if (!super.isValid(config))
        {
            return false;
        }

        // Checks run in order: base tab, then server configuration, then site. For example, with
        // needsSite false, a selected server configuration is enough.
        if (serverConfiguration == null)
        {
            setErrorMessage("Please select a server configuration.");
            return false;
        }

        if (siteNameButtonField != null && (siteName == null || siteName.isEmpty()))
        {
            setErrorMessage("Please select or enter the site to use.");
            return false;
        }

        return true;
    }
    
    /**
     * Returns the base tab's shell, which the button handlers use as the parent for their dialogs.
     */
    @Override
    protected Shell getShell()
    {
        return super.getShell();
    }
}
