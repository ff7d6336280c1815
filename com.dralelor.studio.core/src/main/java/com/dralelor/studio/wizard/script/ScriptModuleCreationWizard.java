/*
 * Creates a new script module in a cartridge and opens it in an editor. createAndInitElement picks
 * a starting folder from the current selection, creates a DWRequireScript through the cartridge's
 * require-script registry, and stores that folder as the script's "folderName" property. The
 * single page collects the folder and name. performFinish renders the module template with the
 * module name, uses the folder prefix to choose the controllers registry, the scripts registry or
 * the require-script registry, creates the folder and file there, and then reveals the file and
 * opens it.
 */
package com.dralelor.studio.wizard.script;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFile;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFileElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFolder;
import com.dralelor.studio.core.common.Messages;
import com.dralelor.studio.core.common.text.GenerationTools;
import com.dralelor.studio.core.controller.CartridgeControllerRegistry;
import com.dralelor.studio.core.script.CartridgeRequireScriptRegistry;
import com.dralelor.studio.core.script.CartridgeScriptRegistry;
import com.dralelor.studio.core.script.DWRequireScript;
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
 * The Class ScriptModuleCreationWizard.
 */
public class ScriptModuleCreationWizard extends BeehiveElementNewResourceWizard
{

	private static final String CARTRIDGE_CONTROLLERS = "cartridge/controllers"; //$NON-NLS-1$

	private static final String CARTRIDGE_SCRIPTS = "cartridge/scripts"; //$NON-NLS-1$

	private static final String ERROR_CREATE = "ScriptModuleCreationWizard.error.create";
	private static final String ERROR_EDITOR = "ScriptModuleCreationWizard.error.editor";

	private static final String TITLE = "ScriptModuleCreationWizard.title";

	/** The new wizard id */
	public static final String NEW_SCRIPT_WIZARD_ID = "com.dralelor.studio.beehiveScriptModuleCreationWizard";

	/** The Constant PROPERTY_FOLDER_NAME. */
	public static final String PROPERTY_FOLDER_NAME = "folderName";

	private DWRequireScript module;

	/**
	 * Instantiates a new script module creation wizard.
	 */
	public ScriptModuleCreationWizard()
	{
		// initialize the dialog
		setWindowTitle(Messages.getMessageHandler().getString(TITLE));
		setForcePreviousAndNextButtons(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void addWizardPages()
	{
		addPage(new ScriptModuleGeneralPropertiesPage((DWRequireScript) getBeehiveElement()));
	}

	/**
	 * Sets the default page image.
	 */
	protected void initializeDefaultPageImageDescriptor()
	{
		setDefaultPageImageDescriptor(BeehivePlugin.getImageDescriptor("new_script_wiz.gif")); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected BeehiveElement createAndInitElement() throws CoreException
	{

		// Stays null when there is no cartridge or the cartridge has no require-script registry.
		BeehiveElement result = null;
		if (getCartridge() != null)
		{
			CartridgeRequireScriptRegistry controllerRegistry = CartridgeRequireScriptRegistry.getCartridgeRequireScriptRegistry(getCartridge());

			if (controllerRegistry != null)
			{
				String folderName = ""; //$NON-NLS-1$
				// A selected folder supplies its own path, a file supplies its folder's path, and
				// a file element supplies its file's folder's path; any other selection leaves the
				// folder empty.
				if (!getSelection().isEmpty())
				{
					Object selectedElements = getSelection().getFirstElement();
					if (selectedElements instanceof IAdaptable)
					{
						BeehiveElement beehiveElement = ((IAdaptable) selectedElements).getAdapter(BeehiveElement.class);
						if (beehiveElement instanceof BeehiveLocaleDependendFolder)
						{
							folderName = ((BeehiveLocaleDependendFolder) beehiveElement).getPath();
						}
						else if (beehiveElement instanceof BeehiveLocaleDependendFile)
						{
							folderName = ((BeehiveLocaleDependendFile) beehiveElement).getLocaleDependendFolder().getPath();
						}
						else if (beehiveElement instanceof BeehiveLocaleDependendFileElement)
						{
							folderName = ((BeehiveLocaleDependendFileElement) beehiveElement).getLocaleDependendFile().getLocaleDependendFolder()
									.getPath();
						}
					}
				}

				// Kept in the field so getScript can return it; getScript gives null until this
				// runs.
				result = module = controllerRegistry.createScript();
				module.setProperty(PROPERTY_FOLDER_NAME, folderName);
			}

		}

		return result;
	}

	/**
	 * Gets the script created by this wizard.
	 * 
	 * @return The script.
	 */
	public DWRequireScript getScript()
	{
		return module;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean performFinish()
	{

		try
		{

			// Fetched by the base page's id and cast to the module page type, so that page must
			// register under this id.
			ScriptModuleGeneralPropertiesPage page = (ScriptModuleGeneralPropertiesPage) getPage(ScriptGeneralPropertiesPage.PAGE_ID);

			DWRequireScript cartridgeRequireScript = (DWRequireScript) getBeehiveElement();

			// create the content
			String content = ""; //$NON-NLS-1$
			GenerationTools tools = GenerationTools.getInstance();
			// Without this template context type, the file is created with empty content.
			TemplateContextType contextType = tools.getContextTypeRegistry().getContextType("dwscriptmodule");
			if (contextType != null)
			{
				Map<String, Object> properties = new HashMap<String, Object>();
				String moduleName = page.getFullScriptPath().toString();
				// Removes a three-character extension such as ".ds". For example,
				// "scripts/lib/util.ds" becomes module name "scripts/lib/util".
				if (moduleName.endsWith("js") || moduleName.endsWith("ds"))
				{
					moduleName = moduleName.substring(0, moduleName.length() - 3);
				}
				properties.put("module_name", moduleName);

				content = tools.evaluateTemplate(contextType, "com.dralelor.studio.dwscriptmodule.new", properties);
			}

			BeehiveElement result = null;
			CartridgeRequireScriptRegistry cartridgeRequireScriptRegistry = cartridgeRequireScript.getCartridgeRequireScriptRegistry();
			String folderName = page.getFolderName();
			// the folder name can start with cartridge/controllers or cartridge/scripts
			if (folderName.startsWith(CARTRIDGE_CONTROLLERS))
			{
				// look for the cartridge/controllers registry
				BeehiveElement[] children = cartridgeRequireScriptRegistry.getCartridge().getAllTypedAndCompatibleChildren(
						CartridgeControllerRegistry.class);
				if (children != null && children.length == 1 && children[0] instanceof CartridgeControllerRegistry)
				{
					folderName = folderName.substring(CARTRIDGE_CONTROLLERS.length());
					result = ((CartridgeControllerRegistry) children[0]).createFolder(folderName).createFile(page.getScriptName(), content);
				}
			}
			else if (folderName.startsWith(CARTRIDGE_SCRIPTS))
			{
				// look for the cartridge/scripts registry
				BeehiveElement[] children = cartridgeRequireScriptRegistry.getCartridge().getAllTypedAndCompatibleChildren(
						CartridgeScriptRegistry.class);
				if (children != null && children.length == 1 && children[0] instanceof CartridgeScriptRegistry)
				{
					folderName = folderName.substring(CARTRIDGE_SCRIPTS.length());
					result = ((CartridgeScriptRegistry) children[0]).createFolder(folderName).createFile(page.getScriptName(), content);
				}
			}
			else
			{
				// Folders without either prefix are created unchanged under the require-script
				// registry.
				result = cartridgeRequireScriptRegistry.createFolder(folderName).createFile(page.getScriptName(), content);
			}

			// open the editor
			if (result != null)
			{
				// Switches to the configured perspective, reveals the file when it adapts to
				// IFile, and opens the element in an editor.
				switchToConfiguredPerspective();
				IFile file = (IFile) result.getAdapter(IFile.class);
				if (file != null)
				{
					selectAndReveal(file);
				}
				EditorUtility.openInEditor(result, true);
			}

		}
		catch (PartInitException e)
		{
			ExceptionHandler.handle(e, getContainer(), Messages.getMessageHandler().getString(TITLE),
					Messages.getMessageHandler().getString(ERROR_EDITOR));
		}
		catch (CoreException e)
		{
			ExceptionHandler.handle(e, getContainer(), Messages.getMessageHandler().getString(TITLE),
					Messages.getMessageHandler().getString(ERROR_CREATE));
		}
		// Returns true in every case, so the wizard closes even after an error has been reported.
		return true;
	}

}
