/*
 * A modal dialog that lists the registered server configurations through ConfigsListPart, with a
 * given configuration as the initial selection. A selection listener copies the current list
 * selection into serverConfig, and callers read it through getServerConfig after open returns.
 * Double-clicking an entry acts like pressing OK while that button is enabled.
 */
package com.dralelor.studio.debug.ui.launching.tabs;

import com.dralelor.studio.common.ui.dialogs.StatusDialog;
import com.dralelor.studio.common.ui.dialogs.StatusInfo;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.ui.ConfigsListPart;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to select from the registered server configurations.
 * 
 */
public class SelectServerConfigurationDialog extends StatusDialog
{
    /**
     * Created in createDialogArea and null until then.
     */
    private ConfigsListPart configsListPart;
    /**
     * Starts as the configuration passed to the constructor and is replaced on each selection
     * change. After OK it holds the last selection, or the initial value if the selection never
     * changed.
     */
    private IServerConfig serverConfig;
    private StatusInfo dialogStatus = new StatusInfo();
    
    /**
     * Creates a new instance of type SelectServerConfigurationDialog.
     * 
     * @param parent The parent shell
     * @param config The server configuration to supply the initial selection
     */
    public SelectServerConfigurationDialog(Shell parent, IServerConfig config)
    {
        super(parent);
        // Blocking means open returns only after the dialog closes, so the caller can read the
        // result right after.
        setBlockOnOpen(true);
        setTitle("Select Server Configuration");

        this.serverConfig = config;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        configsListPart = new ConfigsListPart(dialogArea, serverConfig);

        configsListPart.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener(){
            /** 
             * {@inheritDoc}
             */
            public void selectionChanged(SelectionChangedEvent event)
            {
                // Reads the provider's current selection rather than the event; getFirstElement
                // gives null for an empty selection.
                StructuredSelection selection = (StructuredSelection)configsListPart.getSelectionProvider().getSelection();

                if (selection != null)
                {
                    serverConfig = (IServerConfig)selection.getFirstElement();
                }
                else
                {
                    serverConfig = null;
                }
            }
        });
        
        configsListPart.setDoubleClickRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                // The double-click honours the OK button's state instead of closing the dialog
                // directly.
                if (getButton(IDialogConstants.OK_ID).isEnabled())
                {
                    okPressed();     
                }
            }
        });
        
        return dialogArea;
    }

    /**
     * Gets the selected server configuration
     * 
     * @return the selected server configuration
     */
    public IServerConfig getServerConfig()
    {
        return serverConfig;
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    protected void okPressed()
    {
        // The status is set to OK before the base class closes the dialog.
        dialogStatus.setOK();
        updateStatus(dialogStatus);

        super.okPressed();
    }
}
