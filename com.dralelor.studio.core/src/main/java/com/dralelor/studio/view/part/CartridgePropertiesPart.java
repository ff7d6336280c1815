/*
 * Collects the settings for a new cartridge and checks them as they are typed: an ID, a source
 * directory, a multi-language flag and, when a server project is found, a checked list of server
 * projects. Each text field's listener runs its own check first and then the other one, and
 * reports the first problem through setError, or calls setOK when both pass. synchronizeProperties
 * copies the values into the part's property provider under fixed keys, and isFormValid runs both
 * checks again on demand. createControl must run before synchronizeProperties, because that method
 * reads the fields created there.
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
import org.eclipse.core.runtime.IPath;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;

/**
 * A view part to capture cartridge specific properties.
 * 
 */
@SuppressWarnings("restriction")
public class CartridgePropertiesPart extends AbstractCartridgeCreationViewPart implements IHelpAssigned
	{
	public static final String HELP_ID = "com.dralelor.studio.core.cartridgePropertiesPart";

	/**
	 * These dialog fields are created in createControl and stay null until it runs.
	 */
	StringDialogField cartridgeID;
	StringButtonDialogField cartridgeSourceDirectory;
	SelectionButtonDialogField multipleLanguageSupportField;

	/**
	 * Decides only whether the multi-language checkbox is laid out; the checkbox is created either
	 * way.
	 */
	boolean includeMultiLanguageSupportChoice;
	/**
	 * Built only when a server project is found; otherwise it stays null, and
	 * synchronizeProperties then skips the server association property.
	 */
	CheckboxTableViewer serverList;

	public CartridgePropertiesPart(Composite parent, IRunnableContext context)
		{
		// Defaults to leaving the multi-language checkbox out of the layout.
		this(parent, context, false);
		}

	public CartridgePropertiesPart(Composite parent, IRunnableContext context, boolean includeMultiLanguageSupportChoice)
		{
		super(parent, context);
		this.includeMultiLanguageSupportChoice = includeMultiLanguageSupportChoice;
		}

	@Override
	protected boolean useLateControlCreation()
		{
		return true;
		}

	@Override
	public void createControl(Composite parent)
		{

		cartridgeID = new StringDialogField();
		cartridgeID.setLabelText(Messages.getString("CartridgePropertiesPart.Cartridge_ID")); //$NON-NLS-1$
		cartridgeID.setDialogFieldListener(new IDialogFieldListener()
			{
			public void dialogFieldChanged(DialogField field)
				{
				// The ID is checked before the directory, and only the first problem found is
				// shown, so a bad ID hides a bad directory.
				String problemMsg = getCartridgeNameProblemMessage(cartridgeID.getText());
				if (problemMsg != null)
					{
					setError(problemMsg);
					}
				else
					{
					problemMsg = getCartridgeDirProblemMessage();
					if (problemMsg != null)
						{
						setError(problemMsg);
						}
					else
						{
						setOK();
						}

					}
				}
			});

		cartridgeSourceDirectory = new StringButtonDialogField(new IStringButtonAdapter()
			{
			public void changeControlPressed(DialogField field)
				{
				DirectoryDialog dialog = new DirectoryDialog(ToolsUIPlugin.getActiveWorkbenchShell());
				dialog.setMessage(Messages.getString("CartridgePropertiesPart.browse.folder")); //$NON-NLS-1$

				String selectedDir = cartridgeSourceDirectory.getText();
				// The dialog starts in the current folder only when the text is non-empty and
				// names an existing path; otherwise it opens at its default location.
				if (!selectedDir.equals("") && (new File(selectedDir).exists())) //$NON-NLS-1$
					{
					dialog.setFilterPath(new Path(selectedDir).toOSString());
					}

				// DirectoryDialog.open returns null when the user cancels, and in that case the
				// field keeps its text.
				String directory = dialog.open();
				if (directory != null)
					{
					cartridgeSourceDirectory.setText(directory);
					}
				}
			});
		cartridgeSourceDirectory.setDialogFieldListener(new IDialogFieldListener()
			{
			public void dialogFieldChanged(DialogField field)
				{
				// Same two checks as the ID listener but in reverse order, so editing the
				// directory reports its own problem first.
				String problemMsg = getCartridgeDirProblemMessage();
				if (problemMsg != null)
					{
					setError(problemMsg);
					}
				else
					{
					problemMsg = getCartridgeNameProblemMessage(cartridgeID.getText());
					if (problemMsg != null)
						{
						setError(problemMsg);
						}
					else
						{
						setOK();
						}
					}
				}
			});
		cartridgeSourceDirectory.setLabelText(Messages.getString("CartridgePropertiesPart.location")); //$NON-NLS-1$
		cartridgeSourceDirectory.setButtonLabel(Messages.getString("CartridgePropertiesPart.browse")); //$NON-NLS-1$

		// The starting folder falls back in order: the stored preference, then the user.home
		// system property, then the workspace root location; a null or empty value moves to the
		// next choice.
		String cartridgeSourceDirPref = BeehiveOptions.getString("com.dralelor.studio.options.cartridge.source.directory"); //$NON-NLS-1$
		if ((cartridgeSourceDirPref == null) || (cartridgeSourceDirPref.isEmpty()))
			{
			String userHome = System.getProperty("user.home"); //$NON-NLS-1$
			if ((userHome == null) || (userHome.isEmpty()))
				{
				IPath workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
				cartridgeSourceDirectory.setText(workspacePath.toOSString());
				}
			else
				{
				cartridgeSourceDirectory.setText(userHome);
				}
			}
		else
			{
			cartridgeSourceDirectory.setText(cartridgeSourceDirPref);
			}

		multipleLanguageSupportField = new SelectionButtonDialogField(SWT.CHECK);
		multipleLanguageSupportField.setLabelText(Messages.getString("CartridgePropertiesPart.Multiple_Language_Support")); //$NON-NLS-1$
		// A server counts as locally connected when a server project is returned. A CoreException
		// is treated the same as no project.
		boolean locallyConnectedServer = false;
		try
			{
			IProject dralelorProject = BeehiveServer.getDralelorServerProject();
			if (dralelorProject != null)
				{
				locallyConnectedServer = true;
				}
			}
		catch (CoreException e)
			{
			// proceed
			}
		// The checkbox is enabled and checked only when a server project exists, so without one it
		// stays unchecked and cannot be changed.
		multipleLanguageSupportField.setEnabled(locallyConnectedServer);
		multipleLanguageSupportField.setSelection(locallyConnectedServer);

		//
		// MAIN CONTAINER
		//
		GridLayout containerLayout = new GridLayout();
		containerLayout.numColumns = 1;
		// The layout is set on the parent itself, so the basics area and the server group stack in
		// one column.
		parent.setLayout(containerLayout);

		//
		// FIELDS - CARTRIDGE BASICS
		//
		Composite basicsCmp = new Composite(parent, SWT.NONE);
		// When the flag is false the checkbox is not laid out, but synchronizeProperties still
		// reads its selection. For example, with a server present the property becomes "true" even
		// though the checkbox is never shown.
		if (this.includeMultiLanguageSupportChoice)
			{
			LayoutUtil.doDefaultLayout(basicsCmp,
					new DialogField[] { cartridgeID, cartridgeSourceDirectory, new Separator(), multipleLanguageSupportField }, false);
			}
		else
			{
			LayoutUtil.doDefaultLayout(basicsCmp, new DialogField[] { cartridgeID, cartridgeSourceDirectory }, false);
			}
		basicsCmp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Lets the directory text take the extra width of the row.
		LayoutUtil.setHorizontalGrabbing(cartridgeSourceDirectory.getTextControl(basicsCmp));

		//
		// FIELDS - SERVER ASSOCIATION
		//
		if (locallyConnectedServer)
			{
			Group serverAssociationCmp = new Group(parent, SWT.NONE);
			GridLayout serverListGridLayout = new GridLayout();
			serverListGridLayout.numColumns = 1;
			serverAssociationCmp.setLayout(serverListGridLayout);
			serverAssociationCmp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			serverAssociationCmp.setText(Messages.getString("CartridgePropertiesPart.attach.title")); //$NON-NLS-1$

			// The checkbox list lets the user tick several server projects at once.
			serverList = CheckboxTableViewer.newCheckList(serverAssociationCmp, SWT.BORDER);
			serverList.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			LayoutUtil.setHorizontalGrabbing(serverList.getControl());
			LabelProvider labelProvider = new LabelProvider()
				{
				@Override
				public String getText(Object element)
					{
					// Safe only because the input is an IProject array, so every element is a
					// project.
					return ((IProject) element).getName();
					}
				};
			IStructuredContentProvider contentProvider = new IStructuredContentProvider()
				{
				public Object[] getElements(Object inputElement)
					{
					// The input array is used as the element list as it is.
					return (Object[]) inputElement;
					}

				public void dispose()
					{
					// ignore
					}

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
					{
					// ignore
					}
				};

			// Starts empty so that a CoreException still leaves the list with a valid, empty
			// input.
			IProject[] projects = new IProject[0];
			try
				{
				projects = BeehiveServer.getDralelorServerProjects();
				}
			catch (CoreException e)
				{
				// proceed without server projects
				}
			serverList.setLabelProvider(labelProvider);
			serverList.setContentProvider(contentProvider);
			serverList.setInput(projects);
			}

		}

	public void synchronizeProperties()
		{
		getPropertyProvider().setProperty("id", cartridgeID.getText()); //$NON-NLS-1$
		getPropertyProvider().setProperty("cartridgeDirectory", cartridgeSourceDirectory.getText()); //$NON-NLS-1$
		// serverList is null when no server project was found at creation, and then no server
		// association is written.
		if (serverList != null)
			{
			Object[] checkedProjects = serverList.getCheckedElements();
			String projects = "";
			// Checked project names are joined with ':'. For example, ticking "a" and "b" gives
			// "a:b", and ticking none writes an empty string.
			if (checkedProjects.length > 0)
				{
				for (int i = 0; i < checkedProjects.length; i++)
					{
					if (i > 0)
						{
						projects = projects + ":";
						}
					IProject project = (IProject) checkedProjects[i];
					projects = projects + project.getName();
					}
				}
			getPropertyProvider().setProperty("associateToServer", projects); //$NON-NLS-1$
			}
		// Written as the text "true" or "false" whether or not the checkbox was laid out.
		getPropertyProvider().setProperty("multipleLanguageStorefront", //$NON-NLS-1$
				multipleLanguageSupportField.isSelected() ? "true" : "false");

		}

	/**
	 * returns the user friendly message for the problem
	 * 
	 * @param name the cartridge ID to check
	 * @return the problem message, or null if there is no problem
	 */
	protected String getCartridgeNameProblemMessage(String name)
		{
		// The order of checks decides which message appears. " x" fails here first, and an
		// all-space name such as "  " also gets this message rather than the empty one.
		if (name.startsWith(" ")) //$NON-NLS-1$
			{
			return Messages.getString("CartridgePropertiesPart.error.startsWithSpaces"); //$NON-NLS-1$
			}

		// This check runs before charAt(0) below, so that call never sees an empty string.
		if (name.trim().equals("")) //$NON-NLS-1$
			{
			return Messages.getString("CartridgePropertiesPart.No_CartridgeID_Entered"); //$NON-NLS-1$
			}

		if (name.endsWith(" ")) //$NON-NLS-1$
			{
			return Messages.getString("CartridgePropertiesPart.error.endsWithSpaces"); //$NON-NLS-1$
			}

		// verify that no space is contained
		if (name.indexOf(" ") >= 0) //$NON-NLS-1$
			{
			return Messages.getString("CartridgePropertiesPart.No_Spaces_In_CartridgeID"); //$NON-NLS-1$
			}

		// Character.isLetter also accepts non-ASCII letters. For example, "é1" passes here but
		// fails the ASCII-only pattern below with the invalid-characters message.
		if (!(Character.isLetter(name.charAt(0))))
			{
			return Messages.getString("CartridgePropertiesPart.Invalid_Start_Character"); //$NON-NLS-1$
			}

		// colon separated segments, each a letter followed by letters, digits or underscores
		if (!Pattern.matches("^([a-zA-Z][a-zA-Z0-9_]*)(:[a-zA-Z][a-zA-Z0-9_]*)*$", name)) //$NON-NLS-1$
			{
			return Messages.getString("CartridgePropertiesPart.Invalid_Chars"); //$NON-NLS-1$
			}

		IProject[] projects = BeehivePlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++)
			{
			IProject project = projects[i];

			// case-insensitive comparison
			if (project.getName().toLowerCase().equals(name.toLowerCase()))
				{
				String projectExistsFeedbackText = Messages.getString("CartridgePropertiesPart.Project_Exists_1") + name //$NON-NLS-1$
						+ Messages.getString("CartridgePropertiesPart.Project_Exists_2"); //$NON-NLS-1$

				String projectState = Messages.getString("CartridgePropertiesPart.State_Closed"); //$NON-NLS-1$
				if (project.isOpen())
					projectState = Messages.getString("CartridgePropertiesPart.State_Open"); //$NON-NLS-1$

				projectExistsFeedbackText += projectState;
				projectExistsFeedbackText += Messages.getString("CartridgePropertiesPart.Project_Exists_3"); //$NON-NLS-1$

				return projectExistsFeedbackText;
				}
			}

		// The folder path joins the directory field and the ID field with the platform separator.
		// For example, "/home/u" and "cart" give "/home/u/cart"; if that folder already exists,
		// the ID is rejected.
		File cartridgeDir = new File(cartridgeSourceDirectory.getText() + File.separatorChar + cartridgeID.getText());
		if ((cartridgeDir != null) && (cartridgeDir.exists()))
			{

			return Messages.getString("CartridgePropertiesPart.Cartridge_Registered");
			}

		return null;
		}

	/**
	 * Returns the missing message for a null or empty directory and the invalid message for a path
	 * that does not exist or is not a directory; otherwise returns null.
	 */
	protected String getCartridgeDirProblemMessage()
		{
		String problemMsg = null;
		String cartridgeSourceDir = cartridgeSourceDirectory.getText();
		if ((cartridgeSourceDir != null) && (!cartridgeSourceDir.isEmpty()))
			{
			File cartridgeDir = new File(cartridgeSourceDir);
			if (!cartridgeDir.exists() || !cartridgeDir.isDirectory())
				{
				problemMsg = Messages.getString("CartridgePropertiesPart.Cartridge_SourceDir_Invalid");
				}
			}
		else
			{
			problemMsg = Messages.getString("CartridgePropertiesPart.Cartridge_SourceDir_Missing");
			}
		return problemMsg;

		}

	public String getHelpID()
		{
		return HELP_ID;
		}

	/**
	 * Property change events are received but ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt)
		{
		}
	
	/**
	 * Returns false before createControl has run or while the control is hidden, even when the
	 * input would pass. The directory is checked only after the ID passes, and an empty message
	 * also counts as valid.
	 */
	public boolean isFormValid()
		{
		boolean valid = false;
		if (cartridgeID != null && getControl().isVisible())
			{
			String problemMsg = getCartridgeNameProblemMessage(cartridgeID.getText());
			valid = (problemMsg == null || problemMsg.isEmpty());
			}
		if (valid && cartridgeSourceDirectory != null && getControl().isVisible())
			{
			String problemMsg = getCartridgeDirProblemMessage();
			valid = (problemMsg == null || problemMsg.isEmpty());
			}
		return valid;
		}

	}
