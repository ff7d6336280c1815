package com.dralelor.studio.server.ui;

import com.dralelor.studio.BeehivePlugin;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Displays the build results and provides an option to save the build results to a file.
 */
public class BuildResultsDialog extends Dialog
{
	/**
	 * Read both when the list control is filled and on every save, so it must be non-null for the
	 * dialog's lifetime.
	 */
	private List<String> buildResults;
	private String option;
	private Button alwaysButton;
	private Button neverButton;
	private Button fullButton;
	/**
	 * Set only in okPressed, so it stays null when the dialog is cancelled or closed, and also
	 * when no radio button was selected.
	 */
	private String showResultsOption;

	/**
	 * Constructs a new BuildResultsDialog.
	 * @param parentShell The parent shell of the dialog.
	 * @param buildResults The build results to display.
	 * @param option Specifies which button should be initially selected in the options group.
	 */
	public BuildResultsDialog(Shell parentShell, List<String> buildResults, String option)
	{
		super(parentShell);

		this.buildResults = buildResults;
		this.option = option;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Upload Build Results");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);

		// Configure the layout of the root level composite
		GridLayout layout = new GridLayout(1, true);

		layout.marginLeft = 5;
		layout.marginRight = 5;

		GridData data = new GridData(GridData.FILL_BOTH);
		// Fixes the preferred height of the area, so a long results list scrolls inside it instead
		// of stretching the dialog.
		data.heightHint = 500;

		area.setLayoutData(data);
		area.setLayout(layout);

		// Create the group holding the build results list
		Group buildResultsGroup = new Group(area, SWT.NONE);
		buildResultsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		buildResultsGroup.setLayout(new GridLayout(1, true));
		buildResultsGroup.setText("Build Results");

		createList(buildResultsGroup);

		Composite buttonComposite = new Composite(buildResultsGroup, SWT.NONE);
		GridData buttonComposite_data = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		buttonComposite.setLayoutData(buttonComposite_data);
		buttonComposite.setLayout(new GridLayout());

		Button saveAsButton = new Button(buttonComposite, SWT.PUSH);
		saveAsButton.setText("Save Build Results...");
		saveAsButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				handleSaveAsButtonPressed();
			}
		});

		Group optionsGroup = new Group(area, SWT.NONE);
		optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		optionsGroup.setLayout(new GridLayout(1, true));
		optionsGroup.setText("Options");

		Composite optionsComposite = new Composite(optionsGroup, SWT.NONE);
		optionsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		optionsComposite.setLayout(new GridLayout(1, true));

		alwaysButton = new Button(optionsComposite, SWT.RADIO);
		alwaysButton.setText("Always show build results");

		neverButton = new Button(optionsComposite, SWT.RADIO);
		neverButton.setText("Never show build results");

		fullButton = new Button(optionsComposite, SWT.RADIO);
		fullButton.setText("Show build results for Full builds only");

		// A null option selects "always". Any other unrecognised value leaves all three radio
		// buttons unselected.
		if (option == null || option.equals("always"))
		{
			alwaysButton.setSelection(true);
		}
		else if (option.equals("never"))
		{
			neverButton.setSelection(true);
		}
		else if (option.equals("full"))
		{
			fullButton.setSelection(true);
		}

		return area;
	}

	/**
	 * Creates a list control and populates it with the contents of the build results list. 
	 * @param parent Parent composite of the list control
	 */
	private void createList(Composite parent)
	{
		// Display the contents of the build results list
		org.eclipse.swt.widgets.List table = new org.eclipse.swt.widgets.List(parent,
			SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);

		// Configure the layout for the list table
		GridData data = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(data);

		// Populate the table with the contents of the build results list
		table.setItems(buildResults.toArray(new String[0]));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed()
	{
		// Maps the selection back to the same strings the constructor accepts, so the result can
		// be passed in as the option next time.
		if (alwaysButton.getSelection())
		{
			showResultsOption = "always";
		}
		else if (neverButton.getSelection())
		{
			showResultsOption = "never";
		}
		else if (fullButton.getSelection())
		{
			showResultsOption = "full";
		}

		// The parent closes the dialog and disposes the buttons, so the selection must be read
		// before this call.
		super.okPressed();
	}

	/**
	 * Returns the show results option currently selected by the user in the dialog.
	 * @return The show results option.
	 */
	public String getShowResultsOption()
	{
		return showResultsOption;
	}

	/**
	 * Prompts the user for a file and writes the build results to it, one per line.
	 */
	private void handleSaveAsButtonPressed()
	{
		// Prompt the user for the name and location of the save as file
		FileDialog dialog = new FileDialog(BeehivePlugin.getActiveWorkbenchShell(), SWT.SAVE);

		// Returns null when the user cancels the save dialog, and then nothing is written.
		String saveAsFile = dialog.open();

		if (saveAsFile != null)
		{
			File file = new File(saveAsFile);
			boolean validFile = true;

			// The save dialog is not asked to confirm overwriting, so the user is asked here.
			// Answering No leaves the existing file untouched.
			if (file.exists())
			{
				validFile = MessageDialog.openQuestion(BeehivePlugin.getActiveWorkbenchShell(),
					"Replace File",
					"The file '" + file.getName() + "' already exists. Do you want to replace it?");
			}

			if (validFile)
			{
				if (file.exists())
				{
					file.delete();
				}

				FileWriter fw = null;

				try
				{
					fw = new FileWriter(file);

					for (int i = 0; i < buildResults.size(); i++)
					{
						// Every entry ends with "\n" on every platform. An empty result list
						// produces an empty file.
						fw.write(buildResults.get(i) + "\n");
					}
				}
				catch (Exception e)
				{
					MessageDialog.openError(BeehivePlugin.getActiveWorkbenchShell(),
						"Error",
						"An error occured while saving the file: " + e.getMessage());
				}
				finally
				{
					try
					{
						fw.close();
					}
					catch (Throwable t)
					{
						// ignore
					}
				}
			}
		}
	}
}
