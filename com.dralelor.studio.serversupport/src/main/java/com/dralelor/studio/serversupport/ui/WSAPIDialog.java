/*
 * Shows a dialog that offers the WSDL files found in the webreferences folders of the projects the
 * server project references, asks for an output directory and a browser option, and keeps the
 * choices for the caller once OK is pressed. createDialogArea fills wsdlFiles through
 * collectWsdlFiles and builds the combo from it in the same order, so a combo index is also a list
 * index. The OK button is enabled only when that list is not empty, which lets okPressed read the
 * selection without a range check. The getters return null or false until OK has been pressed.
 */
package com.dralelor.studio.serversupport.ui;

import com.dralelor.studio.serversupport.config.ConfigPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user pick a WSDL file of the cartridges referenced by a server project, the directory
 * the web service API is written to, and whether its JavaDoc is opened in a browser afterwards.
 * The WSDL location is returned relative to the cartridge folder, e.g. webreferences/Foo.wsdl.
 */
public class WSAPIDialog extends Dialog
{
	/**
	 * Paths are relative to each referenced project; only files directly inside these folders are
	 * collected, not files in their subfolders.
	 */
	private static final String[] WEBREFERENCE_FOLDERS = { "cartridge/webreferences", "cartridge/webreferences2" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final IProject serverProject;
	/**
	 * Its order matches the combo's items one to one.
	 */
	private final List<IFile> wsdlFiles = new ArrayList<IFile>();

	private Combo wsdlCombo;
	private Text apiDirField;
	private Button openInBrowserButton;

	/**
	 * These three stay null or false unless okPressed ran, so callers should read them only after
	 * open returned OK.
	 */
	private IPath wsdlFileLocation;
	private File apiFileLocation;
	private boolean openInBrowser;

	public WSAPIDialog(Shell parentShell, IProject serverProject)
	{
		super(parentShell);
		this.serverProject = serverProject;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Download Web Service API"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(composite, SWT.NONE);
		label.setText("WSDL file:"); //$NON-NLS-1$
		wsdlCombo = new Combo(composite, SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.widthHint = 350;
		wsdlCombo.setLayoutData(data);
		// Must run before the combo is filled and before the button bar is built, since both read
		// this list.
		collectWsdlFiles();
		for (IFile file : wsdlFiles)
		{
			// The label is the workspace path without its leading slash: the project name, then
			// for example cartridge/webreferences/Foo.wsdl.
			wsdlCombo.add(file.getFullPath().makeRelative().toString());
		}
		if (wsdlFiles.size() > 0)
		{
			// A read-only combo starts with no selection; preselecting the first entry keeps
			// getSelectionIndex from returning -1 in okPressed.
			wsdlCombo.select(0);
		}

		label = new Label(composite, SWT.NONE);
		label.setText("API directory:"); //$NON-NLS-1$
		apiDirField = new Text(composite, SWT.BORDER);
		apiDirField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// getLocation is null when the project has no location on the local file system; the field
		// then starts empty.
		if (serverProject.getLocation() != null)
		{
			apiDirField.setText(serverProject.getLocation().toOSString());
		}
		Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse..."); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setFilterPath(apiDirField.getText());
				String dir = dialog.open();
				// DirectoryDialog.open returns null when the user cancels, which leaves the typed
				// directory unchanged.
				if (dir != null)
				{
					apiDirField.setText(dir);
				}
			}
		});

		openInBrowserButton = new Button(composite, SWT.CHECK);
		openInBrowserButton.setText("Open the API documentation in a browser"); //$NON-NLS-1$
		openInBrowserButton.setSelection(true);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		openInBrowserButton.setLayoutData(data);

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		// JFace builds the dialog area before the button bar, so wsdlFiles is already collected
		// here; with no WSDL file OK stays disabled and the dialog can only be cancelled.
		getButton(OK).setEnabled(wsdlFiles.size() > 0);
	}

	/**
	 * WSDL files directly in the webreferences folders of every open project the server project
	 * references.
	 */
	private void collectWsdlFiles()
	{
		// A CoreException ends the whole scan and is logged; files found before it stay in the
		// list and are still offered.
		try
		{
			for (IProject cartridge : serverProject.getReferencedProjects())
			{
				// Closed projects are skipped.
				if (!cartridge.isOpen())
					continue;
				for (String folderName : WEBREFERENCE_FOLDERS)
				{
					IFolder folder = cartridge.getFolder(folderName);
					if (!folder.exists())
						continue;
					for (IResource member : folder.members())
					{
						// The extension is compared ignoring case, so Foo.WSDL is listed too;
						// folders and files without an extension are left out.
						if (member instanceof IFile && "wsdl".equalsIgnoreCase(member.getFileExtension())) //$NON-NLS-1$
						{
							wsdlFiles.add((IFile) member);
						}
					}
				}
			}
		}
		catch (CoreException e)
		{
			ConfigPlugin.getLogger().log("Could not list the WSDL files referenced by '" + serverProject.getName() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	protected void okPressed()
	{
		// The index is valid because OK is enabled only with a non-empty list and the first entry
		// is preselected. Dropping the first segment also covers the second folder:
		// cartridge/webreferences2/Bar.wsdl becomes webreferences2/Bar.wsdl.
		IFile wsdlFile = wsdlFiles.get(wsdlCombo.getSelectionIndex());
		// relative to the cartridge folder: webreferences/Foo.wsdl
		wsdlFileLocation = wsdlFile.getProjectRelativePath().removeFirstSegments(1);
		// Trimmed so that spaces around the typed path do not become part of it.
		apiFileLocation = new File(apiDirField.getText().trim());
		openInBrowser = openInBrowserButton.getSelection();
		super.okPressed();
	}

	public IPath getWsdlFileLocation()
	{
		return wsdlFileLocation;
	}

	public File getAPIFileLocation()
	{
		return apiFileLocation;
	}

	public boolean isOpenInBrowser()
	{
		return openInBrowser;
	}
}
