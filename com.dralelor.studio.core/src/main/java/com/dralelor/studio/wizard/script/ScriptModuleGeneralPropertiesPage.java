/*
 * Collects the folder and file name for a new script module and re-checks them after each edit.
 * The folder can be typed or picked in a tree rooted at the project of the module's registry.
 * Picking a folder copies its project-relative path into the folder text field, and both text
 * fields share one listener that calls validateForm. validateForm runs its checks in a fixed
 * order, keeps only the first error, and uses the result to set whether the page is complete. The
 * getters read widget text through SWTUtil.syncExec runnables, and createControl must run before
 * them because it creates the fields.
 */
package com.dralelor.studio.wizard.script;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.IDialogFieldListener;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.StringDialogField;
import com.dralelor.studio.common.ui.dialogfields.TreeListAdapter;
import com.dralelor.studio.common.ui.dialogfields.TreeListDialogField;
import com.dralelor.studio.common.ui.utils.SWTRunnable;
import com.dralelor.studio.common.ui.utils.SWTUtil;
import com.dralelor.studio.core.common.Messages;
import com.dralelor.studio.core.script.CartridgeRequireScriptRegistry;
import com.dralelor.studio.core.script.DWRequireScript;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.util.ScriptFileValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The three dialog fields stay null until createControl builds them, so getters and validateForm
 * must not run earlier.
 */
public class ScriptModuleGeneralPropertiesPage extends WizardPage
{
    /** The ID on which this page can be accessed. */
    public static final String PAGE_ID = "generalProperties";

    /** The title of the page. */
    private static final String TITLE = "ScriptModuleGeneralProperties.title";

    /** The informational message of the page. */
    private static final String MSG = "ScriptModuleGeneralProperties.message";

    /** Name of the script module. */
    private static final String NAME = "ScriptModuleGeneralProperties.name";

    /** Label of the folder tree. */
    private static final String FOLDER = "ScriptModuleGeneralProperties.folder";

    /** The folder message. */
    private static final String FOLDER_MSG = "ScriptModuleGeneralProperties.folder.message";

    /** Error displayed when some data is missing. */
    private static final String ERROR_MISSING = "ScriptModuleGeneralProperties.error.missing";

    /** Error displayed when a script module with the same name already exists. */
    private static final String ERROR_EXISTS = "ScriptModuleGeneralProperties.error.exists";

    /** Error displayed when the folder lies inside an ignored cartridge path. */
    private static final String ERROR_FOLDER = "ModuleFile.error.folder";

    /** list of cartridge path, where script files must not be located */
    private static final List<String> ignoreList = Collections.unmodifiableList(
          Arrays.asList("cartridge/controllers", "cartridge/pipelines", "cartridge/templates", "cartridge/webreferences",
                "cartridge/webreferences2", "cartridge/forms"));

    /** The new script module. */
    final DWRequireScript module;

    /** For editing the new folder name. */
    StringDialogField folderField;

    /** For selecting the folder. */
    TreeListDialogField folderTreeField;

    /** For editing the script name. */
    StringDialogField scriptNameField;

    /**
     * Instantiates a new script module general properties page.
     * 
     * @param module
     *           the module to create
     */
    public ScriptModuleGeneralPropertiesPage(DWRequireScript module)
    {
        super(PAGE_ID);

        setTitle(Messages.getMessageHandler().getString(TITLE));

        // The module and its cartridge are dereferenced here, so a null module or a module with no
        // cartridge fails during construction.
        setMessage(Messages.getMessageHandler().format(MSG, module.getCartridge().getCartridgeId()));

        this.module = module;

        // The page starts incomplete and only becomes finishable once validateForm finds no error.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite mainForm = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;

        mainForm.setLayout(layout);

        // Two inner composites are used: form fills both directions for the folder field and tree,
        // and form2 fills only horizontally for the name field.
        Composite form = new Composite(mainForm, SWT.NONE);
        form.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Listen to dialog field changes
        IDialogFieldListener listener = new IDialogFieldListener()
        {
            public void dialogFieldChanged(DialogField field)
            {
                // User edits revalidate with errors shown, unlike the silent first pass at the end
                // of createControl.
                validateForm(true);
            }
        };

        // Folder text field
        folderField = new StringDialogField();
        folderField.setLabelText(Messages.getMessageHandler().getString(FOLDER_MSG));
        // String.valueOf turns an absent folderName property into the text "null" instead of an
        // empty field.
        folderField.setText(String.valueOf(module.getProperty("folderName")));
        folderField.setDialogFieldListener(listener);

        // Folder tree
        folderTreeField = new TreeListDialogField(new TreeListAdapter()
        {
            @Override
            public Object[] getChildren(TreeListDialogField field, Object element)
            {
                List<Object> result = new ArrayList<Object>();

                // A project lists only its direct subfolders. If members() throws, members stays
                // null and the node gets no children.
                if (element instanceof IProject)
                {
                    IProject p = (IProject) element;

                    IResource[] members = null;

                    try
                    {
                        members = p.members();
                    }
                    catch (CoreException nse)
                    {
                    }

                    if (members != null)
                    {
                        for (IResource member : members)
                        {
                            if (member instanceof IFolder)
                            {
                                result.add(member);
                            }
                        }
                    }
                }
                else if (element instanceof IFolder)
                {
                    IFolder f = (IFolder) element;

                    /* show sub folders whose first two cartridge path segments are not in the ignore list */
                    IResource[] members = null;

                    try
                    {
                        members = f.members();
                    }
                    catch (CoreException nse)
                    {
                    }

                    if (members != null)
                    {
                        for (IResource member : members)
                        {
                            if (member instanceof IFolder)
                            {
                                // The project segment and everything past the second cartridge
                                // segment are stripped before the ignore-list check. For example,
                                // /proj/cartridge/controllers/sub becomes cartridge/controllers
                                // and is hidden, while /proj/cartridge becomes cartridge and is
                                // shown.
                                IPath fullPath = member.getFullPath();

                                if (fullPath.segmentCount() > 1)
                                {
                                    fullPath = fullPath.removeFirstSegments(1);
                                }

                                if (fullPath.segmentCount() > 2)
                                {
                                    fullPath = fullPath.removeLastSegments(fullPath.segmentCount() - 2);
                                }

                                String relative = fullPath.toString();

                                if (!ignoreList.contains(relative))
                                {
                                    result.add(member);
                                }
                            }
                        }
                    }
                }

                // Elements that are neither a project nor a folder get an empty array, which makes
                // them leaves.
                return result.toArray();
            }

            @Override
            public void selectionChanged(TreeListDialogField field)
            {
                List selection = folderTreeField.getSelectedElements();

                // Only a single selection updates the text, so an empty or multiple selection
                // leaves the folder field as it was. Selecting a non-folder such as the project
                // root writes an empty string, which means the project root.
                if (1 == selection.size())
                {
                    String newFolderName = "";
                    Object el = selection.get(0);

                    if (el instanceof IFolder)
                    {
                        IFolder folder = (IFolder) el;
                        newFolderName = folder.getProjectRelativePath().toString();
                    }

                    folderField.setText(newFolderName);
                }
            }
        }, null, new ScriptModuleLabelProvider(BeehiveLabelProvider.LOCAL));
        folderTreeField.setLabelText(Messages.getMessageHandler().getString(FOLDER));

        // set the project as root for folder tree
        List<Object> roots = new ArrayList<Object>(1);
        // The tree has exactly one root, the project of the registry that belongs to this module.
        roots.add(CartridgeRequireScriptRegistry
              .getCartridgeRequireScriptRegistry(module).getProject());

        folderTreeField.setElements(roots);
        // A plain ViewerSorter orders siblings by their label text.
        folderTreeField.setViewerSorter(new ViewerSorter());

        LayoutUtil.doDefaultLayout(form, new DialogField[] {
              folderField, folderTreeField }, true);

        // Horizontal grabbing lets the folder text and the tree widen with the dialog.
        LayoutUtil.setHorizontalGrabbing(folderField.getTextControl(form));
        LayoutUtil.setHorizontalGrabbing(folderTreeField.getTreeControl(form));

        Composite form2 = new Composite(mainForm, SWT.NONE);
        form2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        scriptNameField = new StringDialogField();
        scriptNameField.setLabelText(Messages.getMessageHandler().getString(NAME));
        scriptNameField.setDialogFieldListener(listener);

        LayoutUtil.doDefaultLayout(form2, new DialogField[] { scriptNameField }, false);
        LayoutUtil.setHorizontalGrabbing(scriptNameField.getTextControl(form2));

        setControl(mainForm);

        // The first validation only sets page completeness, so an empty page does not open with an
        // error message.
        validateForm(false);
    }

    /**
     * Gets the folder name.
     * 
     * @return the folder name
     */
    public String getFolderName()
    {
        // The runnable's result is cast to String, which assumes getText returns a String.
        return (String) SWTUtil.syncExec(new SWTRunnable()
        {
            @Override
            public Object run()
            {
                return folderField.getText();
            }
        });
    }

    /**
     * Gets the name of this new script module.
     * 
     * @return the script module's name
     */
    public String getScriptName()
    {
        // Only the last path segment is kept, and ".js" is added when there is no extension. For
        // example, "lib/util" gives "util.js" and "util.ts" stays "util.ts". Blank text gives
        // ".js", which validateForm reports as missing before this value matters.
        return String.valueOf(SWTUtil.syncExec(new SWTRunnable()
        {
            public Object run()
            {
                IPath path = new Path(scriptNameField.getText());
                String name = path.segmentCount() == 0 ? "" : path.lastSegment();

                if (path.getFileExtension() == null)
                {
                    return name + ".js";
                }

                return name;
            }
        }));
    }

    /**
     * Validates the form and updates the error message.
     * 
     * @param showErrors
     *           <code>true</code> if errors should be shown
     */
    protected void validateForm(boolean showErrors)
    {
        // Each check runs only while errorMessage is still null, so the first failure wins. The
        // order is folder syntax, ignore list, blank name, existing file, name syntax, then
        // workspace path rules.
        String errorMessage = null;
        String folderName = getFolderName();

        errorMessage = ScriptFileValidator.getFolderErrorMessage(folderName);

        if (errorMessage == null)
        {
            errorMessage = getFolderPathErrorMessage(folderName);
        }

        // The raw text is used here, not getScriptName, so the blank test and the name validator
        // see the text without the added ".js".
        String scriptName = scriptNameField.getText();

        // A blank name is reported as missing; whitespace-only names count as blank.
        if ((errorMessage == null) && (scriptName.trim().length() == 0))
        {
            errorMessage = Messages.getMessageHandler().getString(ERROR_MISSING);
        }

        if (errorMessage == null)
        {
            IProject project = (IProject) module
                  .getCartridgeRequireScriptRegistry().getResource();
            // The path is project-relative. For example, folder "cartridge/scripts" with name
            // "util" gives cartridge/scripts/util.js.
            IPath scriptPath = getScriptPath(project);

            // A null project skips the existence test and goes straight to the name validation in
            // the else branch.
            if ((project != null) && project.exists(scriptPath))
            {
                errorMessage = Messages.getMessageHandler().format(ERROR_EXISTS, scriptPath);
            }
            else
            {
                // The name validator runs only when no file already exists at scriptPath.
                errorMessage = ScriptFileValidator.getFileErrorMessage(scriptName, false,
                      ScriptFileValidator.Type.MODULE);
            }
        }

        if (errorMessage == null)
        {
            // The project's full path is prefixed to the relative script path, giving for example
            // /proj/cartridge/scripts/util.js, which is then checked as a file path.
            IProject project = (IProject) module.getCartridgeRequireScriptRegistry().getResource();
            // Checks the project, folder and file path against the workspace's path rules for a
            // file.
            IStatus status = BeehivePlugin.getWorkspace().validatePath(project.getFullPath().append(getScriptPath(project)).toString(),
                  IResource.FILE);

            if (!status.isOK())
            {
                errorMessage = status.getMessage();
            }
        }

        // Completeness does not depend on showErrors, so the page can be unfinishable while no
        // message is displayed.
        setPageComplete(errorMessage == null);

        if ((errorMessage != null) && showErrors)
        {
            setErrorMessage(errorMessage);
        }
        else
        {
            setErrorMessage(null);
        }
    }

    /**
     * Returns an error message when the folder path is or lies under an ignore-list entry,
     * otherwise null.
     */
    protected String getFolderPathErrorMessage(String folderPath)
    {
        String errorMessage = null;

        // Leading slashes are stripped first, because the ignore entries are relative.
        while (folderPath.startsWith("/"))
        {
            folderPath = folderPath.substring(1);
        }

        // One replaceAll pass turns "///" into "//", so the loop repeats until no double slash is
        // left. For example, "//cartridge//templates/x" becomes "cartridge/templates/x".
        while (folderPath.contains("//"))
        {
            folderPath = folderPath.replaceAll("//", "/");
        }

        /* script files must not be inside the ignore list */
        for (String ignore : ignoreList)
        {
            // Adding "/" to the entry keeps sibling names such as "cartridge/templatesfoo" from
            // matching. At most one entry can match, so continuing the loop never overwrites a
            // message.
            if (folderPath.equals(ignore) || folderPath.startsWith(ignore + "/"))
            {
                errorMessage = Messages.getMessageHandler().format(ERROR_FOLDER, folderPath);
            }
        }

        return errorMessage;
    }

    protected IPath getFullScriptPath()
    {
        IProject project = (IProject) module.getCartridgeRequireScriptRegistry().getResource();
        String folderPath = getFolderName();

        IPath folder = null;

        // With no folder, the project's full workspace path such as /proj is used. Otherwise the
        // folder text is used as typed, so the two cases give an absolute or a relative result.
        if ((folderPath == null) || folderPath.isEmpty())
        {
            folder = project.getFullPath();
        }
        else
        {
            folder = new Path(folderPath);
        }

        return folder.append(getScriptName());
    }

    private IPath getScriptPath(IProject project)
    {
        String folderPath = getFolderName();
        IPath fullPath = null;

        // An empty folder means the script sits directly in the project, so the path is the bare
        // file name.
        if ((folderPath == null) || folderPath.isEmpty())
        {
            fullPath = (new Path(getScriptName()));
        }
        else
        {
            IPath folder = new Path(folderPath);

            fullPath = folder.append(getScriptName());
        }

        return fullPath;
    }

    @Override
    public void setPageComplete(boolean complete)
    {
        // This override only delegates to WizardPage.
        super.setPageComplete(complete);
    }
}
