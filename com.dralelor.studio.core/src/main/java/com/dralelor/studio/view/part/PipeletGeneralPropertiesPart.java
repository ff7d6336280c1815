/*
 * Adds an error-and-transaction group below the general description controls of a pipelet property
 * page, and moves two pipelet flags between its checkboxes and the pipelet. createControl must run
 * before init or synchronizeProperties, because both use the checkboxes it creates. init copies
 * the pipelet's error-connector and transaction-required status into the checkboxes.
 * synchronizeProperties lets the superclass save its own fields, then writes the current checkbox
 * selections back to the pipelet.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Property page for pipelet descriptors.
 */
public class PipeletGeneralPropertiesPart extends DescribableGeneralPropertiesPart implements IHelpAssigned
{

    public static final String HELP_ID = "com.dralelor.studio.core.pipeletGeneralPropertiesPart";

    /**
     * Checked when the pipelet requires a transaction; init reads it from
     * FLAG_TRANSACTION_REQUIRED and synchronizeProperties writes it back.
     */
    protected Button transactionTypeCheckbox;
    /** Checkbox to indicate that an additional error exit node should be added to this pipelet */
    protected Button errorConnectorCheckbox;


    public PipeletGeneralPropertiesPart(Composite parent, IRunnableContext runnableContext)
    {
        super(parent, runnableContext);
    }


    public void createControl(Composite parent)
    {
        // The superclass builds its controls in the same parent first, so this group appears after
        // them.
        super.createControl(parent);
        GridData gd;
        gd = new GridData(GridData.FILL_HORIZONTAL);
        Group grp = new Group(parent, SWT.NONE);
        grp.setText(Messages.getString("PipeletGeneralPropertiesPart.Error_And_Transaction_Control"));
        grp.setLayoutData(gd);

        GridLayout grpLayout = new GridLayout();
        grp.setLayout(grpLayout);
        // Two columns put each label and its checkbox on one row.
        grpLayout.numColumns = 2;

        Label lbl = new Label(grp, SWT.NONE);
        lbl.setText(Messages.getString("PipeletGeneralPropertiesPart.Has_Error_Connector"));
        errorConnectorCheckbox = new Button(grp, SWT.CHECK);

        lbl = new Label(grp, SWT.NONE);
        lbl.setText(Messages.getString("PipeletGeneralPropertiesPart.Transaction_Required"));
        transactionTypeCheckbox = new Button(grp, SWT.CHECK);
    }


    public void synchronizeProperties()
    {
        super.synchronizeProperties();
        getPipelet().setTransactionRequired(transactionTypeCheckbox.getSelection());
        getPipelet().setErrorConnector(errorConnectorCheckbox.getSelection());
    }


    public void init()
    {
        super.init();
        transactionTypeCheckbox.setSelection(getPipelet().hasPipeletStatus(CartridgePipelet.FLAG_TRANSACTION_REQUIRED));
        errorConnectorCheckbox.setSelection(getPipelet().hasPipeletStatus(CartridgePipelet.FLAG_ERROR_CONNECTOR));
    }


    protected CartridgePipelet getPipelet()
    {
        // Throws ClassCastException if the described element is not a CartridgePipelet.
        return (CartridgePipelet) getDescribableElement();
    }


    public String getHelpID()
    {
        return PipeletGeneralPropertiesPart.HELP_ID;
    }

}
