/*
 * Builds a cartridge-creation form that collects a base cartridge ID, a source directory, an
 * optional multi-language flag and, when a server project exists, a checklist of server projects
 * to attach the cartridge to. The base ID is expanded into three read-only derived names by
 * appending fixed suffixes. The two field listeners run the same name and directory checks, only
 * in opposite order, and report the first problem through setError or else refresh the derived
 * names and call setOK. synchronizeProperties copies the widget values into the property provider
 * under fixed keys, and isFormValid repeats the checks on demand. Both depend on createControl
 * having run first, because every widget is created there.
 */
package com.dralelor.studio.view.part;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.common.tools.ui.ToolsUIPlugin;
import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.IDialogFieldListener;
import com.dralelor.studio.common.ui.dialogfields.IStringButtonAdapter;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.SelectionButtonDialogField;
import com.dralelor.studio.common.ui.dialogfields.Separator;
import com.dralelor.studio.common.ui.dialogfields.StringButtonDialogField;
import com.dralelor.studio.common.ui.dialogfields.StringDialogField;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.common.IHelpAssigned;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class StorefrontCartridgePropertiesPart extends AbstractCartridgeCreationViewPart
		implements IHelpAssigned
{

	/**
	 * Property keys under which synchronizeProperties stores the three derived cartridge names.
	 */
	public final static String CART_PIPELINES_ID = "pipelinesID";
	public final static String CART_CONTROLLERS_ID = "controllersID";
	public final static String CART_CORE_ID = "coreID";

	public static final String HELP_ID = "com.dralelor.studio.core.cartridgePropertiesPart";
	
	/**
	 * Suffixes appended to the base ID; for example "shop" yields "shop_core", "shop_controllers"
	 * and "shop_pipelines".
	 */
	public static final String SUFFIX_CORE = "_core";
	public static final String SUFFIX_CONTROLLERS = "_controllers";
	public static final String SUFFIX_PIPELINES = "_pipelines";

	StringDialogField cartridgeID;
	StringButtonDialogField cartridgeSourceDirectory;
	SelectionButtonDialogField multipleLanguageSupportField;

	/**
	 * Set only by the constructor; decides whether createControl lays out the multi-language
	 * checkbox. The checkbox is created either way, and synchronizeProperties writes its selection
	 * either way.
	 */
	boolean includeMultiLanguageSupportChoice;
	
	/**
	 * Stays null unless createControl found a server project; synchronizeProperties relies on that
	 * null to skip writing the server association.
	 */
	CheckboxTableViewer serverList;
	
	Group namesGroup;
	Text cartridgeIDCore;
	Text cartridgeIDControllers;
	Text cartridgeIDPipelines;
	
	public StorefrontCartridgePropertiesPart(Composite parent, IRunnableContext context)
	{
		// Defaults to a form without the multi-language checkbox.
		this(parent, context, false);
	}
	
	public StorefrontCartridgePropertiesPart(Composite parent, IRunnableContext context, 
											 boolean needMultiLanguageSupportChoice)
	{
		super(parent, context);
		this.includeMultiLanguageSupportChoice = needMultiLanguageSupportChoice;
	}

	@Override
	protected boolean useLateControlCreation()
	{
		return true;
	}
	
	/**
	 * Each derived field is null until createControl runs and is created enabled but not editable,
	 * so its text changes only here. A field is rewritten only while it exists, is visible and is
	 * enabled.
	 */
	private void updateNameFields()
	{
		if (cartridgeIDCore != null && cartridgeIDCore.isVisible() && cartridgeIDCore.isEnabled())
		{
			cartridgeIDCore.setText(cartridgeID.getText() + SUFFIX_CORE);
		}
		
		if (cartridgeIDControllers != null && cartridgeIDControllers.isVisible() && cartridgeIDControllers.isEnabled())
		{
			cartridgeIDControllers.setText(cartridgeID.getText() + SUFFIX_CONTROLLERS);
		}
		
		if (cartridgeIDPipelines != null && cartridgeIDPipelines.isVisible() && cartridgeIDPipelines.isEnabled())
		{
			cartridgeIDPipelines.setText(cartridgeID.getText() + SUFFIX_PIPELINES);
		}
	}

	@Override
	public void createControl(Composite parent)
	{
		cartridgeID = new StringDialogField();
		cartridgeID.setLabelText(Messages
				.getString("CartridgePropertiesPart.Cartridge_ID"));
		cartridgeID.setDialogFieldListener(new IDialogFieldListener()
		{
			public void dialogFieldChanged(DialogField field)
			{
				// Checks the three suffixed names first and the directory second. The derived
				// fields are refreshed only when both pass, so while the ID is invalid they keep
				// the names from the last valid ID.
				String nameProblemMsg = StorefrontCartridgePropertiesPart.this
						.getMessageForNames(StorefrontCartridgePropertiesPart.this.cartridgeID
								.getText());
				if (nameProblemMsg != null) 
				{
					StorefrontCartridgePropertiesPart.this.setError(nameProblemMsg);
				} 
				else 
				{
					String problemMsg = StorefrontCartridgePropertiesPart.this
							.getCartridgeDirProblemMessage();
					if (problemMsg != null) 
					{
						StorefrontCartridgePropertiesPart.this.setError(problemMsg);
					} 
					else 
					{
						updateNameFields();
						StorefrontCartridgePropertiesPart.this.setOK();
					}
				}
			}
		});

		this.cartridgeSourceDirectory = new StringButtonDialogField(
				new IStringButtonAdapter()
				{

					public void changeControlPressed(DialogField field)
					{

						DirectoryDialog dialog = new DirectoryDialog(ToolsUIPlugin.getActiveWorkbenchShell());
						dialog.setMessage(Messages.getString("CartridgePropertiesPart.browse.folder"));

						// start browsing at the current directory if it exists
						String dir = cartridgeSourceDirectory.getText();
						// The empty check comes before the File test, so an empty field leaves the
						// dialog at its default start location.
						if (!dir.equals("") && (new File(dir).exists()))
						{
							dialog.setFilterPath((new Path(dir)).toOSString());
						}

						String selectedDir = dialog.open();
						// A null result means the dialog was cancelled, and the field keeps its
						// current text.
						if (selectedDir != null)
						{
							cartridgeSourceDirectory.setText(selectedDir);
						}
					}
				});

		this.cartridgeSourceDirectory
				.setDialogFieldListener(new IDialogFieldListener()
				{
					public void dialogFieldChanged(DialogField field)
					{

						// Same two checks as the ID listener but with the directory first. The
						// name check also looks for an existing <directory>/<id> folder, so
						// changing only the directory can change the name verdict.
						String errorMessage = StorefrontCartridgePropertiesPart.this
								.getCartridgeDirProblemMessage();
						if (errorMessage != null)
						{
							StorefrontCartridgePropertiesPart.this.setError(errorMessage);
						}
						else
						{
							String nameProblemMsg = StorefrontCartridgePropertiesPart.this
									.getMessageForNames(StorefrontCartridgePropertiesPart.this.cartridgeID.getText());
							if (nameProblemMsg != null) 
							{
								StorefrontCartridgePropertiesPart.this.setError(nameProblemMsg);
							} 
							else 
							{
								updateNameFields();
								StorefrontCartridgePropertiesPart.this.setOK();
							}
						}
					}
				});
		this.cartridgeSourceDirectory
				.setLabelText(Messages
						.getString("CartridgePropertiesPart.location"));
		this.cartridgeSourceDirectory.setButtonLabel(Messages
				.getString("CartridgePropertiesPart.browse"));

		// get the preference default for the source directory.
		String defaultDir = BeehiveOptions
				.getString("com.dralelor.studio.options.cartridge.source.directory");

		// use the default preference source directory, if specified, otherwise
		// use the user home directory.
		// If not available fall back to the workspace.
		if ((defaultDir != null) && !defaultDir.isEmpty())
		{
			this.cartridgeSourceDirectory.setText(defaultDir);
		}
		else
		{
			// Only reached when the preference is null or empty.
			String homedir = System.getProperty("user.home");
			if ((homedir == null) || homedir.isEmpty())
			{
				// Fallback if null
				homedir = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
			}

			this.cartridgeSourceDirectory.setText(homedir);
		}

		this.multipleLanguageSupportField = new SelectionButtonDialogField(SWT.CHECK);
		this.multipleLanguageSupportField.setLabelText(Messages.getString("CartridgePropertiesPart.Multiple_Language_Support"));

		// Multi-language support is only offered when a server project exists
		boolean serverAvailable = false;
		// A CoreException is treated like having no server project: the checkbox ends up disabled
		// and unchecked.
		try {
			serverAvailable = BeehiveServer.getDralelorServerProject() != null;
		} catch (CoreException e) {
			// Ignored
		}
		this.multipleLanguageSupportField.setEnabled(serverAvailable);
		// The selection mirrors availability, so the checkbox starts checked whenever a server
		// project exists.
		this.multipleLanguageSupportField.setSelection(serverAvailable);
		
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		parent.setLayout(gridLayout);

		// Fields top part
		Composite fieldsComposite = new Composite(parent, SWT.NONE);

		// The two layouts differ only in the separator and checkbox that follow the ID and
		// directory fields.
		if (this.includeMultiLanguageSupportChoice) {
			LayoutUtil.doDefaultLayout(fieldsComposite, new DialogField[] {
					this.cartridgeID,
					this.cartridgeSourceDirectory,
                    new Separator(),
                    this.multipleLanguageSupportField
			}, false);
		}
		else {
			LayoutUtil.doDefaultLayout(fieldsComposite, new DialogField[] {
					this.cartridgeID,
					this.cartridgeSourceDirectory,
			}, false);
		}
		
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		fieldsComposite.setLayoutData(data);

		// A two-column group, so each label sits on the same row as its derived-name text field.
		namesGroup = new Group(parent, SWT.NONE);
		GridLayout gridLayoutSiteGenesis = new GridLayout();
		gridLayoutSiteGenesis.numColumns = 2;
		namesGroup.setLayout(gridLayoutSiteGenesis);
		data = new GridData(GridData.FILL_HORIZONTAL);
		namesGroup.setLayoutData(data);

		namesGroup.setText(Messages.getString("CartridgePropertiesPart.sitegenesis"));
		Label labelCore = new Label(namesGroup, SWT.NONE);
		labelCore.setText(Messages.getString("CartridgePropertiesPart.sitegenesis.core"));
		cartridgeIDCore = new Text(namesGroup, SWT.BORDER
				| SWT.SINGLE);
		cartridgeIDCore.setEditable(false);
		cartridgeIDCore.setEnabled(true);
		// Starts as the bare suffix, which matches an empty base ID.
		cartridgeIDCore.setText(SUFFIX_CORE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		cartridgeIDCore.setLayoutData(data);

		Label labelControllers = new Label(namesGroup, SWT.NONE);
		labelControllers.setText(Messages.getString("CartridgePropertiesPart.sitegenesis.controllers"));
		cartridgeIDControllers = new Text(namesGroup, SWT.BORDER
				| SWT.SINGLE);
		cartridgeIDControllers.setEditable(false);
		cartridgeIDControllers.setEnabled(true);
		cartridgeIDControllers.setText(SUFFIX_CONTROLLERS);
		data = new GridData(GridData.FILL_HORIZONTAL);
		cartridgeIDControllers.setLayoutData(data);

		Label labelPipelines = new Label(namesGroup, SWT.NONE);
		labelPipelines.setText(Messages.getString("CartridgePropertiesPart.sitegenesis.pipelines"));
		cartridgeIDPipelines = new Text(namesGroup, SWT.BORDER
				| SWT.SINGLE);
		cartridgeIDPipelines.setEditable(false);
		cartridgeIDPipelines.setEnabled(true);
		cartridgeIDPipelines.setText(SUFFIX_PIPELINES);
		data = new GridData(GridData.FILL_HORIZONTAL);
		cartridgeIDPipelines.setLayoutData(data);
		
		LayoutUtil.setHorizontalGrabbing(this.cartridgeSourceDirectory.getTextControl(fieldsComposite));

		// Server project only if one available
		if (serverAvailable)
		{

			// Created only when a server project exists, which is why serverList stays null
			// otherwise.
			final Group group = new Group(parent, SWT.NONE);
			final GridLayout gridLayout2 = new GridLayout();
			gridLayout2.numColumns = 1;
			group.setLayout(gridLayout2);
			data = new GridData(GridData.FILL_HORIZONTAL);
			group.setLayoutData(data);
			group.setText(Messages.getString("CartridgePropertiesPart.attach.title"));
			serverList = CheckboxTableViewer.newCheckList(group, SWT.BORDER);
			final Control control = serverList.getControl();
			data = new GridData(GridData.FILL_HORIZONTAL);
			control.setLayoutData(data);
			LayoutUtil.setHorizontalGrabbing(control);

			// Viewer needs some preparation
			final LabelProvider labelProvider = new LabelProvider()
			{
				@Override
				public String getText(Object element)
				{
					// The viewer only ever holds IProject elements from
					// getDralelorServerProjects.
					IProject project = (IProject)element;
					return project.getName();
				}

			};

			final IStructuredContentProvider contentProvider = new IStructuredContentProvider()
			{

				public Object[] getElements(Object inputElement)
				{
					// Casts the viewer input straight to Object[], so setInput must be given an
					// array, as it is below with the project array.
					return (Object[])inputElement;
				}

				public void dispose()
				{
				}

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
				{
				}
			};

			// Fill server project list			
			IProject[] projects = null;
			try 
			{
				projects = BeehiveServer.getDralelorServerProjects();
			} 
			catch (CoreException e) 
			{
				// On failure the group is still shown, with an empty list.
				projects = new IProject[0];
			}
			serverList.setLabelProvider(labelProvider);
			serverList.setContentProvider(contentProvider);
			serverList.setInput(projects);
			
		}
	}

	@Override
	public void synchronizeProperties()
	{
		// Writes unconditionally, so createControl must have run, or these dereferences fail on
		// the null fields.
		getPropertyProvider().setProperty("id", cartridgeID.getText());
		getPropertyProvider().setProperty("cartridgeDirectory", cartridgeSourceDirectory.getText());
		getPropertyProvider().setProperty(CART_CORE_ID, cartridgeIDCore.getText());
		getPropertyProvider().setProperty(CART_CONTROLLERS_ID, cartridgeIDControllers.getText());
		getPropertyProvider().setProperty(CART_PIPELINES_ID, cartridgeIDPipelines.getText());
		
		// Associate to server project if present
		if(this.serverList != null)
		{	
			// Checked project names are joined with ":"; for example, checking "a" and "b" yields
			// "a:b". With nothing checked the empty string is still written.
			String associateString = "";

			Object[] checkedNames = serverList.getCheckedElements();
			if(checkedNames.length > 0)
			{
				for (int i = 0; i < checkedNames.length; i++) 
				{
					if(i > 0)
						associateString += ":";
					IProject project = (IProject)checkedNames[i];
					associateString += project.getName();
				}
			}
			
			getPropertyProvider().setProperty("associateToServer", associateString);
		}

		// Stored as the string "true" or "false".
		getPropertyProvider().setProperty("multipleLanguageStorefront",
                this.multipleLanguageSupportField.isSelected() ? "true": "false");
	}

	protected String getMessageForNames(String newText)
	{
		// Builds the three candidate names from the ID field's current text and checks them in the
		// order core, controllers, pipelines, returning the first problem message or null when all
		// pass.
		String nameProblemMsg = getCartridgeNameProblemMessage(cartridgeID.getText() + SUFFIX_CORE);
		if (nameProblemMsg == null) {
			nameProblemMsg = getCartridgeNameProblemMessage(cartridgeID.getText() + SUFFIX_CONTROLLERS);
		}
		if (nameProblemMsg == null) {
			nameProblemMsg = getCartridgeNameProblemMessage(cartridgeID.getText() + SUFFIX_PIPELINES);
		}
		return nameProblemMsg;
	}
	
	/**
	 * The order of these checks matters. For an input of "  ", the leading-space check fires
	 * before the blank check. For "", the blank check fires, and it also keeps charAt(0) below
	 * from running on an empty string.
	 */
	protected String getCartridgeNameProblemMessage(String newText)
	{
		// checks on the cartridge name
		if (newText.startsWith(" ")) {
			return Messages.getString("CartridgePropertiesPart.error.startsWithSpaces");
		}

		if ( newText.trim().equals("") ) {
			return Messages.getString("CartridgePropertiesPart.No_CartridgeID_Entered");
		}

		if (newText.endsWith(" ")) {
			return Messages.getString("CartridgePropertiesPart.error.endsWithSpaces");
		}

		if (newText.indexOf(" ") >= 0) {
			return Messages.getString("CartridgePropertiesPart.No_Spaces_In_CartridgeID");
		}

		// Rejects a first character that Character.isLetter rejects, so an input starting with a
		// digit or an underscore fails here before the pattern test.
		if (!Character.isLetter(newText.charAt(0))) {
			return Messages.getString("CartridgePropertiesPart.Invalid_Start_Character");			
		}

		// Allow cartridge path (:) separators
		if (!Pattern.matches( "^([a-zA-Z][a-zA-Z0-9_]*)(:[a-zA-Z][a-zA-Z0-9_]*)*$", newText ) )
		{
			return Messages.getString("CartridgePropertiesPart.Invalid_Chars");
		}

		//Check project names case insensitively
		IProject[] projects = BeehivePlugin.getWorkspace().getRoot().getProjects();
		for (int i=0; i<projects.length; i++)
		{
			IProject project = projects[i];
			if (project.getName().toLowerCase().equals(newText.toLowerCase()))
			{
				String state = Messages.getString("CartridgePropertiesPart.State_Closed");
				if(project.isOpen()) state = Messages.getString("CartridgePropertiesPart.State_Open");
				return Messages.getString("CartridgePropertiesPart.Project_Exists_1")+newText+Messages.getString("CartridgePropertiesPart.Project_Exists_2")+state+Messages.getString("CartridgePropertiesPart.Project_Exists_3");
			}
		}

		// Builds the path from the directory field and the base ID field rather than from newText.
		// For example, an existing /src/shop rejects all three suffixed candidates for "shop".
		File dir = new File(cartridgeSourceDirectory.getText() + File.separatorChar + cartridgeID.getText());
		if (dir != null && dir.exists())
		{
			return Messages.getString("CartridgePropertiesPart.Cartridge_Registered");
		}

		return null;

	}

	/**
	 * Returns null only when the directory field names an existing directory. An empty field gives
	 * the missing message, and a missing path or a path to a plain file gives the invalid message.
	 */
	protected String getCartridgeDirProblemMessage()
	{

		String problemMsg = null;
		String cartridgePath = cartridgeSourceDirectory.getText();
		if (cartridgePath == null || cartridgePath.isEmpty())
		{

			problemMsg = Messages
					.getString("CartridgePropertiesPart.Cartridge_SourceDir_Missing");

		}
		else
		{
			File cartridgeDir = new File(cartridgePath);
			if (!cartridgeDir.exists() || !cartridgeDir.isDirectory())
			{
				problemMsg = Messages
						.getString("CartridgePropertiesPart.Cartridge_SourceDir_Invalid");
			}
		}

		return problemMsg;

	}

	@Override
	public String getHelpID()
	{
		return HELP_ID;
	}

	
	/**
	 * Property change events are ignored by this form.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// no op
	}
	
	public boolean isFormValid()
	{
       	boolean valid = false;
       	    
		// While the control is hidden, valid stays false no matter what the fields contain.
		if (this.cartridgeID != null && getControl().isVisible())
		{
			
			String name = this.cartridgeID.getText();
			// The plain ID is validated here together with the suffixed names checked by the field
			// listeners. The form counts as invalid whenever the control is hidden, and the
			// directory is checked only after the name has passed.
			String idMessage = this.getCartridgeNameProblemMessage(name);
			// An empty message counts as no problem, the same as null.
			if (idMessage == null || idMessage.isEmpty())
			{
				idMessage = this.getMessageForNames(name);
			}
			if (idMessage == null || idMessage.isEmpty())
			{
				valid = true;
			}
		}
		
		// Runs only when the name checks already set valid to true, so a directory problem can
		// only turn a valid form invalid.
		if (valid && this.cartridgeSourceDirectory != null && getControl().isVisible())
		{
			String directoryMessage = this.getCartridgeDirProblemMessage();
			valid = (directoryMessage == null || directoryMessage.isEmpty());
		}
		
        return valid;
	}
}
