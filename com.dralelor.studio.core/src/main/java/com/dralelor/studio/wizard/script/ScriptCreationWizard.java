/*
 * Wizard that creates a dwscript in a cartridge. createAndInitElement makes a blank script from
 * the cartridge's script registry and stores a folder derived from the selection. On finish, the
 * folder name from the general-properties page picks the target folder and the dwscript template
 * fills the new file. The file is then revealed and opened in an editor.
 */
package com.dralelor.studio.wizard.script;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFile;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFileElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFolder;
import com.dralelor.studio.core.common.Messages;
import com.dralelor.studio.core.common.text.GenerationTools;
import com.dralelor.studio.core.script.CartridgeScriptFolder;
import com.dralelor.studio.core.script.CartridgeScriptRegistry;
import com.dralelor.studio.core.script.DWScript;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.wizard.BeehiveElementNewResourceWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.ui.PartInitException;

/**
 * This is a wizard to create a new dwscript in a cartridge.
 * 
 * 
 */
public class ScriptCreationWizard extends BeehiveElementNewResourceWizard
{

    /**
     * Message keys looked up through Messages for the window title and the two error dialogs.
     */
    private static final String ERROR_CREATE = "ScriptWizard.error.create";
    private static final String ERROR_EDITOR = "ScriptWizard.error.editor";
    private static final String TITLE = "ScriptWizard.title";

    public static final String NEW_SCRIPT_WIZARD_ID = "com.dralelor.studio.beehiveScriptCreationWizard";
    /**
     * Property key for the selection-derived folder, set on the new script in
     * createAndInitElement.
     */
    public static final String PROPERTY_FOLDER_NAME = "folderName";

    /**
     * Holds the blank script after createAndInitElement and the created file after performFinish.
     */
    private DWScript script;

    /**
     * default Constructor
     */
    public ScriptCreationWizard ()
    {
        setWindowTitle (Messages.getMessageHandler ().getString (TITLE));
        setForcePreviousAndNextButtons (true);
    }

    @Override
    protected void addWizardPages ()
    {
        addPage (new ScriptGeneralPropertiesPage ((DWScript)getBeehiveElement ()));
    }

    protected void initializeDefaultPageImageDescriptor ()
    {
        setDefaultPageImageDescriptor (BeehivePlugin.getImageDescriptor ("new_script_wiz.gif"));
    }

    @Override
    protected BeehiveElement createAndInitElement ()
        throws CoreException
    {
        // A missing cartridge or script registry yields null and no element.
        if (getCartridge () == null)
            return null;
        CartridgeScriptRegistry scriptRegistry = CartridgeScriptRegistry.getCartridgeScriptRegistry (getCartridge ());
        if (scriptRegistry == null)
            return null;

        String folderName = ""; //$NON-NLS-1$
        // A selected folder gives its own path, and a selected file gives its folder's path. An
        // element inside a file gives the path of that file's folder. Any other selection leaves
        // the name empty.
        if (getSelection ().isEmpty () == false)
        {
            Object object = getSelection ().getFirstElement ();
            if (object instanceof IAdaptable)
            {
                BeehiveElement element = ((IAdaptable)object).getAdapter (BeehiveElement.class);
                if (element instanceof BeehiveLocaleDependendFolder)
                {
                    folderName = ((BeehiveLocaleDependendFolder)element).getPath ();
                }
                else
                {
                    if (element instanceof BeehiveLocaleDependendFile)
                    {
                        folderName = ((BeehiveLocaleDependendFile)element).getLocaleDependendFolder ().getPath ();
                    }
                    else if (element instanceof BeehiveLocaleDependendFileElement)
                    {
                        folderName = ((BeehiveLocaleDependendFileElement)element).getLocaleDependendFile ()
                            .getLocaleDependendFolder ()
                            .getPath ();
                    }
                }
            }
        }
        // Created once the folder name is known, and the folder name is then set on it as a
        // property.
        script = scriptRegistry.createScript ();

        script.setProperty (PROPERTY_FOLDER_NAME, folderName);
        return script;

    }

    /**
     * @return the script created by this wizard
     */
    public DWScript getScript ()
    {
        return script;
    }

    /*
     * @see IWizard#performFinish()
     */
    @Override
    public boolean performFinish ()
    {
        try
        {
            // The page is looked up by the name generalProperties and cast to
            // ScriptGeneralPropertiesPage.
            ScriptGeneralPropertiesPage scriptPage = (ScriptGeneralPropertiesPage)getPage ("generalProperties");
            // The target folder comes from the page's folder name, not directly from the stored
            // property.
            CartridgeScriptFolder scriptFolder = ((DWScript)getBeehiveElement ()).getCartridgeScriptRegistry ().createFolder (
                scriptPage.getFolderName ());
            String templateScript = ""; //$NON-NLS-1$

            // run template script
            GenerationTools gentools = GenerationTools.getInstance ();
            TemplateContextType contextType = gentools.getContextTypeRegistry ().getContextType ("dwscript");
            // Without a dwscript context type, the template step is skipped and the file starts
            // empty.
            if (contextType != null)
            {
                String scriptTemplateId = "com.dralelor.studio.dwscript" + ".new"; //$NON-NLS-1$ //$NON-NLS-2$
                // The template is evaluated with null arguments, unlike the controller template,
                // which receives controller_name.
                templateScript = gentools.evaluateTemplate (contextType, scriptTemplateId, null);
            }

            // Overwrites the script field with the created file. If that file is null, the check
            // below skips revealing and opening.
            script = scriptFolder.createFile (scriptPage.getScriptName (), templateScript);

            if (script != null)
            {
                // Switches the perspective first, then reveals the file and opens the script in an
                // editor.
                switchToConfiguredPerspective ();
                IFile file = (IFile)script.getAdapter (IFile.class);
                if (file != null)
                {
                    selectAndReveal (file);
                }
                EditorUtility.openInEditor (script, true);
            }
        }
        catch (PartInitException e)
        {
            // Editor failures and creation failures get separate messages, and in each case
            // performFinish still returns true.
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
