package com.dralelor.studio.server.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Informational wizard page stating that a Digital Server connection already exists. It holds a
 * single label and no input.
 */
public class WizardAlreadyExistsPage extends WizardPage {

    /** Simple constructor to create a page with the specified name */
    public WizardAlreadyExistsPage(String pageName) {
        super(pageName);
    }

    public void createControl(Composite parent) {

        // Create the top level composite
        Composite topLevel = new Composite(parent, SWT.NONE);
        topLevel.setFont(parent.getFont());

        // Set dialog units used to control the sizing of the page.
        initializeDialogUnits(parent);

        // create the first section of the page
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        topLevel.setLayout(layout);
        topLevel.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL));

        Label dsConnectionLabel = new Label(topLevel, SWT.NONE);
        // The embedded newline forces the line break in the label.
        dsConnectionLabel
                .setText("A Digital Server connection already exists in the workspace. Only \none Digital Server connection can be created at the time.");
        dsConnectionLabel.setFont(parent.getFont());

        setControl(topLevel);
    }

    /**
     * Never complete, which keeps Finish disabled under the default wizard rule that every page
     * must be complete.
     */
    @Override
    public boolean isPageComplete() {
        return false;
    }

}
