/*
 * Wizard that creates a controller script in a cartridge. createAndInitElement makes a blank
 * controller from the cartridge's controller registry and stores a folder name derived from the
 * current selection. The single general-properties page edits the script name. On finish, a
 * controller template is evaluated with the entered name and written as a new file, which is then
 * revealed and opened in an editor.
 */
package com.dralelor.studio.wizard.script;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.Messages;
import com.dralelor.studio.core.common.text.GenerationTools;
import com.dralelor.studio.core.controller.CartridgeControllerFolder;
import com.dralelor.studio.core.controller.CartridgeControllerRegistry;
import com.dralelor.studio.core.controller.Controller;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.wizard.BeehiveElementNewResourceWizard;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.ui.PartInitException;

/**
 * This is a wizard to create a new controller in a cartridge.
 * 
 * 
 */
public class ControllerCreationWizard extends BeehiveElementNewResourceWizard
{

    /**
     * Message keys resolved through Messages for the window title and the error dialogs.
     */
    private static final String ERROR_CREATE = "ControllerWizard.error.create";
    private static final String ERROR_EDITOR = "ControllerWizard.error.editor";
    private static final String TITLE = "ControllerWizard.title";

    public static final String NEW_SCRIPT_WIZARD_ID = "com.dralelor.studio.beehiveControllerCreationWizard";
    /**
     * Property key under which the selection-derived folder name is stored on the new controller.
     */
    public static final String PROPERTY_FOLDER_NAME = "folderName";

    /**
     * Set by createAndInitElement and returned by getController.
     */
    private Controller controller;

    /**
     * default Constructor
     */
    public ControllerCreationWizard ()
    {
        setWindowTitle (Messages.getMessageHandler ().getString (TITLE));
        setForcePreviousAndNextButtons (true);
    }

    @Override
    protected void addWizardPages ()
    {
        addPage (new ControllerGeneralPropertiesPage ((Controller)getBeehiveElement ()));
    }

    protected void initializeDefaultPageImageDescriptor ()
    {
        setDefaultPageImageDescriptor (BeehivePlugin.getImageDescriptor ("element/controllers-lg2.png"));
    }

    @Override
    protected BeehiveElement createAndInitElement ()
        throws CoreException
    {
        // Without a cartridge or a controller registry, no element is created and null is
        // returned.
        if (getCartridge () == null)
            return null;
        CartridgeControllerRegistry controllerRegistry = CartridgeControllerRegistry.getCartridgeControllerRegistry (getCartridge ());
        if (controllerRegistry == null)
            return null;

        String folderName = ""; //$NON-NLS-1$
        // A selected folder gives its own path, and a selected controller gives its parent
        // folder's path. Any other selection leaves the name empty.
        if (getSelection ().isEmpty () == false)
        {
            Object object = getSelection ().getFirstElement ();
            if (object instanceof IAdaptable)
            {
                BeehiveElement element = ((IAdaptable)object).getAdapter (BeehiveElement.class);
                if (element instanceof CartridgeControllerFolder)
                {
                    folderName = ((CartridgeControllerFolder)element).getPath ();
                }
                else
                {
                    if (element instanceof Controller)
                    {
                        // The parent is cast to CartridgeControllerFolder. When the parent is the
                        // registry itself, meaning the controller sits at the root, the folder
                        // name stays empty.
                        CartridgeControllerFolder parent = (CartridgeControllerFolder)((Controller)element).getParent ();
                        if (parent instanceof CartridgeControllerRegistry == false)
                        {
                            folderName = parent.getPath ();
                        }
                    }
                }
            }
        }
        // The controller is made once the folder is known, and the folder name is attached to it
        // as a property.
        controller = controllerRegistry.createController ();

        controller.setProperty (PROPERTY_FOLDER_NAME, folderName);
        return controller;

    }

    /**
     * @return the controller created by this wizard
     */
    public Controller getController ()
    {
        return controller;
    }

    /*
     * @see IWizard#performFinish()
     */
    @Override
    public boolean performFinish ()
    {
        try
        {
            ControllerGeneralPropertiesPage controllerPage = (ControllerGeneralPropertiesPage)getPage (ControllerGeneralPropertiesPage.PAGE_ID);
            CartridgeControllerFolder folder = ((Controller)getBeehiveElement ()).getCartridgeControllerRegistry ().createFolder (""); //$NON-NLS-1$
            String templateScript = ""; //$NON-NLS-1$

            // run template script
            GenerationTools gentools = GenerationTools.getInstance ();
            TemplateContextType contextType = gentools.getContextTypeRegistry ().getContextType ("controller");
            Map arguments = new HashMap ();
            // For example, a script name of Cart gives controllers/Cart.js, which the next check
            // trims to controllers/Cart for the template's controller_name argument.
            String controllerName = controllerPage.getFullScriptPath ().toString ();

            // Cutting three characters removes the .js or .ds extension; getScriptName supplies
            // .js for names entered without an extension.
            if (controllerName.endsWith ("js") || controllerName.endsWith ("ds")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                controllerName = controllerName.substring (0, controllerName.length () - 3);
            }
            arguments.put ("controller_name", controllerName);
            // Without a registered controller context type, the template is skipped and the file
            // is created empty.
            if (contextType != null)
            {
                String scriptTemplateId = "com.dralelor.studio.controller" + ".new"; //$NON-NLS-1$ //$NON-NLS-2$
                templateScript = gentools.evaluateTemplate (contextType, scriptTemplateId, arguments);
            }

            // The file name is the bare last segment from getScriptName, for example Cart.js.
            Controller dworkController = folder.createFile (controllerPage.getScriptName (), templateScript);

            // A null result skips the perspective switch, the reveal and the editor.
            if (dworkController != null)
            {
                switchToConfiguredPerspective ();
                IFile file = (IFile)dworkController.getAdapter (IFile.class);
                if (file != null)
                {
                    selectAndReveal (file);
                }
                EditorUtility.openInEditor (dworkController, true);
            }
        }
        catch (PartInitException e)
        {
            // Editor failures and creation failures are reported in separate dialogs, keyed by
            // ERROR_EDITOR and ERROR_CREATE.
            ExceptionHandler.handle (e,
                getContainer (),
                Messages.getMessageHandler ().getString (TITLE),
                Messages.getMessageHandler ().getString (ERROR_EDITOR));

        }
        catch (CoreException e)
        {
            ExceptionHandler.handle (e,
                getContainer (),
                Messages.getMessageHandler ().getString (TITLE),
                Messages.getMessageHandler ().getString (ERROR_CREATE));
        }
        return true;
    }

}
