/*
 * Creates a new template file in a cartridge through a one-page wizard. createAndInitElement
 * builds a CartridgeTemplate from the cartridge's template registry and stores a starting folder
 * in its folderName property, taken from the current selection. addWizardPages passes that element
 * to a TemplateGeneralPropertiesPage. performFinish reads name, folder and locale from that page,
 * creates the locale folder, renders the initial content from a generation template, creates the
 * file, and opens it in an editor.
 */
package com.dralelor.studio.wizard.template;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFile;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFileElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFolder;
import com.dralelor.studio.core.common.text.GenerationTools;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.core.template.CartridgeTemplateRegistry;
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
 * Wizard to create new templates.
 */
public class TemplateCreationWizard extends BeehiveElementNewResourceWizard
{
    public static final String NEW_TEMPLATE_WIZARD_ID = "com.dralelor.studio.beehiveTemplateCreationWizard";//$NON-NLS-1$
    public static final String PROPERTY_FOLDER_NAME   = "folderName"; //$NON-NLS-1$

    public TemplateCreationWizard()
    {
        setWindowTitle("Create Template");
        // The Previous and Next buttons are shown even though the wizard adds only one page.
        setForcePreviousAndNextButtons(true);
    }

    @Override
    protected void addWizardPages()
    {
        addPage(new TemplateGeneralPropertiesPage((CartridgeTemplate) getBeehiveElement()));
    }

    protected void initializeDefaultPageImageDescriptor()
    {
        setDefaultPageImageDescriptor(BeehivePlugin.getImageDescriptor("new_template_wiz.gif"));
    }

    @Override
    protected BeehiveElement createAndInitElement() throws CoreException
    {
        // The method returns null when there is no cartridge or the cartridge has no template
        // registry.
        if (getCartridge() != null)
        {
            CartridgeTemplateRegistry templateRegistry = CartridgeTemplateRegistry.getCartridgeTemplateRegistry(getCartridge());

            if (templateRegistry != null)
            {
                String folderName = "";

                // initialize the folder if the context of the selected element is a template or a resource folder
                if (!getSelection().isEmpty())
                {
                    Object selected = getSelection().getFirstElement();

                    if (selected instanceof IAdaptable)
                    {
                        IAdaptable adaptable = (IAdaptable) selected;

                        // If no adapter is found, element is null, none of the instanceof tests
                        // match, and folderName stays "".
                        BeehiveElement element = adaptable.getAdapter(BeehiveElement.class);

                        if (element instanceof BeehiveLocaleDependendFolder)
                        {
                            folderName = ((BeehiveLocaleDependendFolder) element).getPath();
                        }
                        else if (element instanceof BeehiveLocaleDependendFile)
                        {
                            folderName = ((BeehiveLocaleDependendFile) element).getLocaleDependendFolder().getPath();
                        }
                        else if (element instanceof BeehiveLocaleDependendFileElement)
                        {
                            BeehiveLocaleDependendFileElement localizableResourceElement = ((BeehiveLocaleDependendFileElement) element);
                            folderName = localizableResourceElement.getLocaleDependendFile().getLocaleDependendFolder()
                                  .getPath();

                        }
                    }
                }

                CartridgeTemplate newTemplate = templateRegistry.createTemplate();
                newTemplate.setProperty(PROPERTY_FOLDER_NAME, folderName);

                return newTemplate;
            }
        }

        return null;
    }

    @Override
    public boolean performFinish()
    {
        try
        {
            // The cast assumes the page named "generalProperties" is the
            // TemplateGeneralPropertiesPage added in addWizardPages.
            TemplateGeneralPropertiesPage mainPage = (TemplateGeneralPropertiesPage) getPage("generalProperties");

            String name = mainPage.getTemplateName();
            String folderName = mainPage.getFolderName();
            String locale = mainPage.getLocaleName();

            CartridgeTemplate template = (CartridgeTemplate) getBeehiveElement();
            // The folder for the chosen path and locale is created before the file, because
            // createFile is called on it.
            BeehiveLocaleDependendFolder folder = template.getLocaleDependendElementRegistry()
                  .createFolder(folderName, locale);

            // Variables used when evaluating the template "com.dralelor.studio.template.new".
            Map variables = new HashMap<String, String>();
            variables.put("template_name", name);
            variables.put("locale", locale);
            variables.put("folder_path", folderName);

            TemplateContextType context = GenerationTools.getInstance().getContextTypeRegistry()
                  .getContextType("template");

            String content = GenerationTools.getInstance().evaluateTemplate(context,
                  "com.dralelor.studio.template.new", variables);

            // The content is rendered before the file exists, so a failing evaluation means no
            // file is created.
            BeehiveLocaleDependendFileElement file = folder.createFile(name, locale, null, content);

            // When no file is returned, the perspective switch, reveal and editor steps are
            // skipped, but the wizard still reports success.
            if (file != null)
            {
                switchToConfiguredPerspective();

                IFile nativeFile = (IFile) file.getAdapter(IFile.class);

                if (nativeFile != null)
                {
                    selectAndReveal(nativeFile);
                }

                EditorUtility.openInEditor(file, true);
            }

            return true;
        }
        catch (PartInitException pie)
        {
            // The file already exists when the editor fails to open, so true still closes the
            // wizard.
            ExceptionHandler.handle(pie, getContainer(), "Create Template", "Could not open template in editor."); //$NON-NLS-1$
            return true;
        }
        catch (CoreException ce)
        {
            ExceptionHandler.handle(ce, getContainer(), "Create Template", "Could not create template."); //$NON-NLS-1$
            // Returning false keeps the wizard open after a creation failure.
            return false;
        }
    }

}
