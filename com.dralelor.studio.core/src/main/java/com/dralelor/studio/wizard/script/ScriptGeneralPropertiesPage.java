/*
 * Collects a target folder and a file name for a new script and checks on every edit that they
 * form a usable, not yet existing file path below the "scripts" folder. createControl builds a
 * folder text field, a folder tree rooted at the cartridge's script registry whose single
 * selection copies a folder path into that text field, and a name field. Both text fields share
 * one listener that reruns validateForm. The getters read widget text through SWTUtil.syncExec,
 * and they all need createControl to have run first, because the fields are assigned only there.
 * The page starts incomplete and becomes complete only when validateForm finds no error.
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
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.Messages;
import com.dralelor.studio.core.script.CartridgeScriptFolder;
import com.dralelor.studio.core.script.CartridgeScriptRegistry;
import com.dralelor.studio.core.script.DWScript;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.util.ScriptFileValidator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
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
 * The Class ScriptGeneralPropertiesPage.
 */
public class ScriptGeneralPropertiesPage extends WizardPage
{

	/** The Constant PAGE_ID. */
	public static final String PAGE_ID = "generalProperties";

	/** The Constant NAME. */
	private static final String NAME = "ScriptGeneralProperties.name";

	/** The Constant FOLDER. */
	private static final String FOLDER = "ScriptGeneralProperties.folder";

	/** The Constant FOLDER_MSG. */
	private static final String FOLDER_MSG = "ScriptGeneralProperties.folder.message";

	/** The Constant ERROR_MISSING. */
	private static final String ERROR_MISSING = "ScriptGeneralProperties.error.missing";

	/** The Constant ERROR_EXISTS. */
	private static final String ERROR_EXISTS = "ScriptGeneralProperties.error.exists";

	/**
	 * The BeehiveElement.
	 */
	final DWScript cartridgeScript;

	private static final String TITLE = "ScriptGeneralProperties.title";

	private static final String MSG = "ScriptGeneralProperties.message";

	StringDialogField folderField;
	TreeListDialogField folderTreeField;
	StringDialogField scriptNameField;

	/**
	 * Instantiates a new script general properties page.
	 * 
	 * @param cartridgeScript
	 *            the BeehiveElement
	 */
	public ScriptGeneralPropertiesPage(DWScript cartridgeScript)
	{
		super(PAGE_ID);
		setTitle(Messages.getMessageHandler().getString(TITLE));
		// The script is dereferenced here to read its cartridge id, so a null script or a script
		// without a cartridge fails before the field is assigned.
		setMessage(Messages.getMessageHandler().format(MSG, cartridgeScript.getCartridge().getCartridgeId()));
		this.cartridgeScript = cartridgeScript;
		// Until the first validation runs, the wizard cannot finish with an unchecked folder and
		// name.
		setPageComplete(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);

		Composite tableComposite = new Composite(container, SWT.NONE);
		tableComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL));

		// Each change to either text field revalidates with showError true, so error text appears
		// only after the user edits; the initial check at the end of createControl passes false.
		IDialogFieldListener dialogFieldListener = new IDialogFieldListener()
		{
			@Override
			public void dialogFieldChanged(DialogField field)
			{
				validateForm(true);
			}
		};

		// add folder field
		folderField = new StringDialogField();
		folderField.setLabelText(Messages.getMessageHandler().getString(FOLDER_MSG));
		// Prefills the folder from the element's "folderName" property.
		folderField.setText(String.valueOf(cartridgeScript.getProperty("folderName")));
		folderField.setDialogFieldListener(dialogFieldListener);

		TreeListAdapter folderAdapter = new TreeListAdapter()
		{

			@Override
			public Object[] getChildren(TreeListDialogField field, Object element)
			{
				List<Object> result = new ArrayList<Object>();
				// Only CartridgeScriptFolder children are kept, so the tree shows folders but no
				// script files; a null child array yields an empty list.
				BeehiveElement[] children = ((CartridgeScriptFolder) element).getChildrenElements();
				if (children != null)
				{
					for (BeehiveElement element2 : children)
					{
						if (element2 != null && element2 instanceof CartridgeScriptFolder)
						{
							result.add((CartridgeScriptFolder) element2);
						}
					}
				}

				return result.toArray();
			}

			@Override
			public void selectionChanged(TreeListDialogField field)
			{
				List<?> selectedElements = folderTreeField.getSelectedElements();
				// Only a single selection updates the folder text; an empty or multiple selection
				// leaves the typed value unchanged.
				if (1 == selectedElements.size())
				{
					CartridgeScriptFolder folder = (CartridgeScriptFolder) selectedElements.get(0);
					folderField.setText(folder.getPath());
				}
			}
		};

		// label provider flags
		folderTreeField = new TreeListDialogField(folderAdapter, null, new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL));
		folderTreeField.setLabelText(Messages.getMessageHandler().getString(FOLDER));

		// root element is the script registry
		List<CartridgeScriptRegistry> cartridgeList = new ArrayList<CartridgeScriptRegistry>(1);
		// The tree has exactly one root, the script registry that belongs to this script.
		CartridgeScriptRegistry cartridgeControllerRegistry = CartridgeScriptRegistry.getCartridgeScriptRegistry(cartridgeScript);
		cartridgeList.add(cartridgeControllerRegistry);
		folderTreeField.setElements(cartridgeList);
		// A plain ViewerSorter orders sibling folders by their label text.
		folderTreeField.setViewerSorter(new ViewerSorter());

		// set the controls
		LayoutUtil.doDefaultLayout(tableComposite, new DialogField[] { folderField, folderTreeField }, true);

		// enable expansion
		LayoutUtil.setHorizontalGrabbing(folderField.getTextControl(tableComposite));
		LayoutUtil.setHorizontalGrabbing(folderTreeField.getTreeControl(tableComposite));

		// the script name panel
		Composite scriptNamePanel = new Composite(container, SWT.NONE);
		scriptNamePanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));

		scriptNameField = new StringDialogField();
		scriptNameField.setLabelText(Messages.getMessageHandler().getString(NAME));
		scriptNameField.setDialogFieldListener(dialogFieldListener);

		LayoutUtil.doDefaultLayout(scriptNamePanel, new DialogField[] { scriptNameField }, false);
		LayoutUtil.setHorizontalGrabbing(scriptNameField.getTextControl(scriptNamePanel));

		setControl(container);
		// Sets the page's complete state from the prefilled values without showing an error on a
		// form the user has not yet touched.
		validateForm(false);
	}

	/**
	 * Gets the folder name.
	 * 
	 * @return the folder name
	 */
	public String getFolderName()
	{
		return (String) SWTUtil.syncExec(new SWTRunnable()
		{
			@Override
			public Object run()
			{
				// Runs through SWTUtil.syncExec, so the widget is read inside the SWT runnable
				// rather than directly on the calling thread.
				return folderField.getText();
			}
		});
	}

	/**
	 * Gets the script name.
	 * 
	 * @return the script name
	 */
	public String getScriptName()
	{
		return String.valueOf(SWTUtil.syncExec(new SWTRunnable()
		{
			@Override
			public Object run()
			{
				// Only the last segment of the typed text is kept and ".ds" is appended when it
				// has no extension. For example, "lib/util" gives "util.ds", "util.js" stays
				// "util.js", and empty text gives ".ds".
				Path file = new Path(scriptNameField.getText());
				String name = file.segmentCount() == 0 ? "" : file.lastSegment();
				if (file.getFileExtension() == null)
				{
					return new StringBuilder(name).append(".").append("ds").toString();
				}
				return name;
			}
		}));
	}

	/**
	 * Validate form.
	 * 
	 * @param showError
	 *            the show error
	 */
	protected void validateForm(boolean showError)
	{
		// The checks run in a fixed order and the first error wins: folder rules, then a blank
		// name, then an existing file, then file-name rules, then workspace path syntax.
		String errorMessage = ScriptFileValidator.getFolderErrorMessage(getFolderName());

		String scriptName = scriptNameField.getText();

		if (errorMessage == null && scriptName.trim().length() == 0)
		{
			errorMessage = Messages.getMessageHandler().getString(ERROR_MISSING);
		}

		if (errorMessage == null)
		{

			// The path relative to "scripts" is tested against the registry's folder resource, so
			// "lib/util.ds" is looked up inside that folder.
			IPath scriptPath = getScriptPath();

			// if the script already exists, we have a problem.
			IFolder cartridgesFolder = (IFolder) cartridgeScript.getCartridgeScriptRegistry().getResource();
			if (cartridgesFolder != null && cartridgesFolder.exists(scriptPath))
			{
				errorMessage = Messages.getMessageHandler().format(ERROR_EXISTS, scriptPath);
			}
			else
			{

				// The raw typed name is validated here, not the normalized name that getScriptName
				// returns.
				errorMessage = ScriptFileValidator.getFileErrorMessage(scriptName, false, ScriptFileValidator.Type.SCRIPT);

				if (errorMessage == null)
				{
					IPath fullScriptPath = getFullScriptPath();
					IWorkspace workspace = BeehivePlugin.getWorkspace();
					// For folder "lib" and name "util", "scripts/lib/util.ds" becomes
					// "/scripts/lib/util.ds" and is checked as a file path.
					IStatus pathValidation = workspace.validatePath(fullScriptPath.makeAbsolute().toString(), IResource.FILE);

					if (!pathValidation.isOK())
					{
						errorMessage = pathValidation.getMessage();
					}
				}

			}
		}

		// Completion and error display are separate: with showError false, the page can be
		// incomplete while no message is shown.
		setPageComplete(errorMessage == null);
		if (errorMessage != null && showError)
		{
			setErrorMessage(errorMessage);
		}
		else
		{
			setErrorMessage(null);
		}
	}

	/**
	 * Gets the full script path.
	 * 
	 * @return the full script path
	 */
	protected IPath getFullScriptPath()
	{
		// A null or empty folder is skipped, so folder "" and name "a" give "scripts/a.ds", while
		// folder "x/y" gives "scripts/x/y/a.ds".
		IPath path = new Path("scripts");
		String relPath = getFolderName();
		if (relPath != null && !relPath.isEmpty())
		{
			path = path.append(relPath);
		}
		return path.append(getScriptName());

	}

	/**
	 * Gets the script path within the scripts folder.
	 * 
	 * @return the script path
	 */
	public IPath getScriptPath()
	{
		// Drops the leading "scripts" segment, turning "scripts/lib/util.ds" into "lib/util.ds".
		return getFullScriptPath().removeFirstSegments(1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPageComplete(boolean complete)
	{
		super.setPageComplete(complete);
	}

}
