/*
 * Wizard page with one text field for the controller's script name. Each edit re-runs
 * validateForm, which checks for an empty name, an existing file in the controllers folder, the
 * script-name rules and workspace path validity. The page is marked complete only when all of
 * these pass. getScriptName and getFullScriptPath turn the field text into the file name and into
 * the path under controllers that the creation wizard uses.
 */
package com.dralelor.studio.wizard.script;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.IDialogFieldListener;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.StringDialogField;
import com.dralelor.studio.common.ui.dialogfields.TreeListDialogField;
import com.dralelor.studio.common.ui.utils.SWTRunnable;
import com.dralelor.studio.common.ui.utils.SWTUtil;
import com.dralelor.studio.core.common.Messages;
import com.dralelor.studio.core.controller.CartridgeControllerRegistry;
import com.dralelor.studio.core.controller.Controller;
import com.dralelor.studio.util.ScriptFileValidator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * This is a wizard page for the majority of the controller resource definitions.
 * 
 * 
 */
public class ControllerGeneralPropertiesPage extends WizardPage
{
    /**
     * Page name, which the wizard also uses to fetch this page with getPage.
     */
    public static final String PAGE_ID = "generalProperties";
    private static final String TITLE = "ControllerGeneralProperties.title";
    private static final String MSG = "ControllerGeneralProperties.message";
    private static final String NAME = "ControllerGeneralProperties.name";
    private static final String ERROR_MISSING = "ControllerGeneralProperties.error.missing";
    private static final String ERROR_EXISTS = "ControllerGeneralProperties.error.exists";

    /**
     * The controller being created. It supplies the cartridge for the message and the registry
     * whose folder is checked for clashes.
     */
    final Controller controller;

    TreeListDialogField folderTreeField;
    StringDialogField scriptNameField;

    /**
     * Constructor for controller.
     */
    public ControllerGeneralPropertiesPage (Controller controller)
    {
        super (PAGE_ID);
        setTitle (Messages.getMessageHandler ().getString (TITLE));
        setMessage (Messages.getMessageHandler ().format (MSG, controller.getCartridge ().getCartridgeId ()));
        this.controller = controller;
        // The page starts incomplete, so Finish stays disabled until validation passes.
        setPageComplete (false);
    }

    /*
     * (non-Javadoc)
     * 
     * @seeorg.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl (Composite parent)
    {
        Composite composite = new Composite (parent, SWT.NONE);
        GridLayout layout = new GridLayout ();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout (layout);

        IDialogFieldListener listener = new IDialogFieldListener()
            {
                public void dialogFieldChanged (DialogField field)
                {
                    // Validating with force on shows the error message as soon as the user edits
                    // the field.
                    ControllerGeneralPropertiesPage.this.validateForm (true);
                }
            };

        Composite resourceComposite = new Composite (composite, SWT.NULL);
        resourceComposite.setLayoutData (new GridData (GridData.FILL_BOTH));

        scriptNameField = new StringDialogField();
        scriptNameField.setLabelText (Messages.getMessageHandler ().getString (NAME));
        scriptNameField.setDialogFieldListener (listener);

        // Lays out the single name field in a grid; its text control grabs the spare horizontal
        // space.
        LayoutUtil.doDefaultLayout (resourceComposite, new DialogField[] { scriptNameField }, false);
        LayoutUtil.setHorizontalGrabbing (scriptNameField.getTextControl (resourceComposite));

        setControl (composite);
        // The first validation runs without force, so the empty field is not marked while the page
        // stays incomplete.
        validateForm (false);
    }

    public String getScriptName ()
    {
        // Reads the field inside SWTUtil.syncExec, keeps only the last path segment and appends
        // .js when there is no extension. For example, foo gives foo.js, lib/bar.ds gives bar.ds,
        // and an empty field gives .js.
        return String.valueOf (SWTUtil.syncExec (new SWTRunnable()
            {
                public Object run ()
                {
                    Path newLibraryPath = new Path (scriptNameField.getText ());
                    // An empty path has no segments, so the empty string is used in place of
                    // lastSegment.
                    String lastSegment = newLibraryPath.segmentCount () == 0 ? "" : newLibraryPath.lastSegment ();

                    // If there is no extension, apply the default one
                    if (newLibraryPath.getFileExtension () == null)
                    {
                        return lastSegment + "." + "js";
                    }
                    else 
                    {
                        return lastSegment;
                    }
                }
            }));
    }

    /**
     * @param force whether an error message is shown
     */
    protected void validateForm (boolean force)
    {
        String message;
        // The checks run in order and stop at the first message: empty name, existing file,
        // script-name rules, then workspace path validation.
        String checkScriptName = scriptNameField.getText ();

        message = null;
        // script name is missing, this is an error
        if (checkScriptName.trim ().length () == 0)
        {
            message = Messages.getMessageHandler ().getString (ERROR_MISSING);
        }

        if (message == null)
        {

            // check if script with exists, this is an error
            CartridgeControllerRegistry controllerRegistry = controller.getCartridgeControllerRegistry ();

            // The registry's resource is taken as a folder, and a null folder skips the existence
            // check.
            IFolder folder = ((IFolder)controllerRegistry.getResource ());
            IPath testLibraryPath = getFullScriptPath ();

            // Remove the controllers segment when its already there.
            if (testLibraryPath.segmentCount () > 1)
            {
                // The full path always holds the controllers prefix plus a non-empty name, so this
                // branch always drops the prefix. For example, foo is looked up as foo.js inside
                // the registry folder.
                testLibraryPath = getScriptPath ();
            }

            if (folder != null && folder.exists (testLibraryPath))
            {
                message = Messages.getMessageHandler ().format (ERROR_EXISTS, testLibraryPath);
            }
            else
            {
                // The raw field text, not the normalized name, is passed to the validator.
                message = ScriptFileValidator.getFileErrorMessage (
                    checkScriptName,
                    false,
                    ScriptFileValidator.Type.CONTROLLER);

                if (message == null)
                {
                    // check if the new constroller is resolvable
                    IPath checkPath = getFullScriptPath ();
                    // For example, foo is checked as /controllers/foo.js and validated as a file
                    // path.
                    IStatus status = BeehivePlugin.getWorkspace ().validatePath (
                        checkPath.makeAbsolute ().toString (),
                        IResource.FILE);
                    if (status.isOK () == false)
                    {
                        message = status.getMessage ();
                    }
                }
            }

        }
        // Completeness follows the message regardless of force; force only decides whether the
        // message is shown.
        setPageComplete (message == null);
        if (message != null && force)
        {
            setErrorMessage (message);
        }
        else
        {
            setErrorMessage (null);
        }
    }

    protected IPath getFullScriptPath ()
    {
        // Prefixes the name from getScriptName with controllers, giving two segments.
        return new Path ("controllers").append (getScriptName ());
    }

    /**
     * @return the script path relative to the controllers folder
     */
    public IPath getScriptPath ()
    {
        // For example, controllers/foo.js becomes foo.js.
        return getFullScriptPath ().removeFirstSegments (1);
    }

    /*
     * (non-Javadoc)
     * 
     * @seeWizardPage#setPageComplete(boolean)
     */
    public void setPageComplete (boolean complete)
    {
        super.setPageComplete (complete);
    }
}
