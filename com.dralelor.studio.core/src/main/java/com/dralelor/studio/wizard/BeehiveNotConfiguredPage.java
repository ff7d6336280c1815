package com.dralelor.studio.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Error page that informs the user that the system is not properly configured in order for the user to create the
 * artifact for which this page has been added.
 */
public class BeehiveNotConfiguredPage extends WizardPage
{

    public BeehiveNotConfiguredPage(String pageName)
    {
        super(pageName);
        setTitle("Configuration Error");
        setErrorMessage("This wizard cannot be used because your system is not properly configured.");
        // The page stays incomplete for its whole life, which keeps Finish disabled.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent)
    {

        Composite container = new Composite(parent, SWT.NONE);
        // FillLayout stretches the single label over the whole page.
        container.setLayout(new FillLayout());

        Label l = new Label(container, SWT.NONE);
        l.setText("You must create a Digital Server connection to proceed.");

        setControl(container);

    }

}
