/*
 * Wizard page used as an error stop, with a fixed configuration-error title, a fixed header error
 * message and an empty body. It starts incomplete.
 */
package com.dralelor.studio.wizard;

import com.dralelor.studio.cartridge.Cartridge;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The invalid source folder page.
 */
public class InvalidSourceFolderPage extends WizardPage
{

    /**
     * Constructor.
     * 
     * @param pageName
     * @param cartridge
     */
    public InvalidSourceFolderPage(String pageName, Cartridge cartridge)
    {
        super(pageName);
        setTitle("Configuration Error");
        setErrorMessage("Invalid Source Folder Page"); // TODO: FIXME to find an
        // error message
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout());

        // The empty container is still set as the page control, because the wizard container needs
        // a control in order to display the page.
        setControl(container);

    }
}
