/*
 * Wizard page that shows a caller-given title and error message in the page header and a single
 * label with caller-given text in its body. It is marked incomplete, so a standard JFace wizard
 * cannot move past it.
 */
package com.dralelor.studio.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page to return an error message
 */
public class ErrorPage extends WizardPage
{
    /**
     * The "error" default is always replaced by the constructor argument, even when that argument
     * is null.
     */
    private String controlMessage = "error";    
   
    public ErrorPage(String pageName, String pageTitle, String pageMessage, String controlMessage) 
    {
        super(pageName);
        setTitle(pageTitle);
        setErrorMessage(pageMessage);
        setPageComplete(false);
        this.controlMessage = controlMessage;
    }
    

    public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new FillLayout());

        Label l = new Label(container, SWT.NONE);
        // controlMessage must be non-null by this point, because SWT rejects null label text.
        l.setText(controlMessage);        
        
        setControl(container);
        
    }    
}
