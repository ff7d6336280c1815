/*
 * Shows a dialog that picks a target cartridge and a new name for a copy of a given pipeline; it
 * does not copy or save anything itself. The dialog area offers a single-selection table of
 * cartridge projects, preselected to the original pipeline's cartridge, and a name field prefilled
 * with the original base file name. Each change to either control re-runs validatePage, and its
 * result enables or disables OK. When OK is pressed, the chosen cartridge and trimmed name are
 * stored for getCartridge and getNewPipelineName, and the user is asked before an existing
 * pipeline of that name is replaced.
 */
package com.dralelor.studio.vpm.editor.dialog;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.ui.viewsupport.SimpleListContentProvider;
import com.dralelor.studio.vpm.VPMImages;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Simple dialog in the Pipeline Editor to "Save As" a copy of the current pipeline.
 */
public class SaveAsPipelineDialog extends TitleAreaDialog {
	/**
	 * Source of the default cartridge and name, and of the pipeline registry used to look for name
	 * clashes.
	 */
	private CartridgePipeline origPipeline;
	
	/**
	 * Results filled in by okPressed; they stay null until OK has been pressed at least once.
	 */
	private Cartridge cartridge;
	private String newName;
	
	private Button okButton;
	private TableViewer cartridgesTableViewer;
	private Text newPipelineName;
	
	/**
	 * Created in createContents and disposed in close, so the image lives exactly as long as the
	 * dialog.
	 */
	private Image dialogTitleImage = null;
	
	public SaveAsPipelineDialog(Shell parentShell, CartridgePipeline origPipeline) {
		super(parentShell);
		this.origPipeline = origPipeline;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Save Pipeline As");
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// super.createContents builds the dialog area and then the button bar, so okButton exists
		// only after this call; initializeControls must come after it.
		Control contents = super.createContents(parent);
		initializeControls();
		setTitle("Save As");
		dialogTitleImage = VPMImages.getDecriptor("misc/wizban/", "save_as_pipeline.gif").createImage(true);
		setTitleImage(dialogTitleImage);
		setErrorMessage(null);
		setMessage("Save pipeline to another location.");
		return contents;
	}
	
	@Override
	public boolean close() {
		if (dialogTitleImage != null) {
			dialogTitleImage.dispose();
			dialogTitleImage = null;
		}
		return super.close();
	}

	/**
	 * Creates the OK/Cancel buttons
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Kept so setDialogComplete can toggle OK as validation results change.
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Shared by the table and the name field so that any edit revalidates the whole page.
		final Listener updateButtonListener = new Listener() {
			public void handleEvent(Event e) {
				setDialogComplete(validatePage());
			}
		};

		final Composite parentComposite = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(parentComposite, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setFont(parentComposite.getFont());

		Label cartridgeLabel = new Label(container, SWT.NONE);
		cartridgeLabel.setText("Select Cartridge:");

		cartridgesTableViewer = new TableViewer(container, SWT.BORDER | SWT.SINGLE);
		cartridgesTableViewer.setContentProvider(new SimpleListContentProvider());
		// The table lists every cartridge project known to CartridgeManager at the moment the
		// dialog opens.
		cartridgesTableViewer.setInput(Arrays.asList(CartridgeManager.getInstance().getCartridgeProjects()));
		cartridgesTableViewer.setLabelProvider(new BeehiveLabelProvider());
		cartridgesTableViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		cartridgesTableViewer.getControl().addListener(SWT.Selection, updateButtonListener);
		// Preselects the original pipeline's cartridge so "Save As" into the same cartridge needs
		// only a name change.
		cartridgesTableViewer.setSelection(new StructuredSelection(origPipeline.getCartridge()), true);

		Composite c = new Composite(container, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout2 = new GridLayout(2, false);
		layout2.marginWidth = 0;
		c.setLayout(layout2);
		
		Label nameLabel = new Label(c, SWT.NONE);
		nameLabel.setText("Pipeline Name:");

		newPipelineName = new Text(c, SWT.BORDER);
		newPipelineName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		newPipelineName.setText(origPipeline.getBaseFileName());
		// Added after setText so that prefilling the field does not fire validation while okButton
		// is still null.
		newPipelineName.addListener(SWT.Modify, updateButtonListener);
		
		return parentComposite;
	}
	
	public Cartridge getCartridge() {
		return cartridge;
	}
	
	public String getNewPipelineName() {
		return newName;
	}

	/**
	 * Initializes the state of the controls
	 */
	private void initializeControls() {
		// First validation, run once the OK button exists; with the prefilled values OK starts
		// enabled when a cartridge is selected and the name is not blank.
		setDialogComplete(validatePage());
	}

	@Override
	protected void okPressed() {
		IStructuredSelection sel = ((IStructuredSelection)cartridgesTableViewer.getSelection());
		cartridge = (Cartridge)(sel.getFirstElement());
		newName = newPipelineName.getText().trim();
		
		// Looks up the name in the registry of the chosen cartridge, so a name that exists only in
		// another cartridge is no clash.
		CartridgePipeline pipeline = (CartridgePipeline) origPipeline.getCartridgePipelineRegistry().
			doGetCartridgePipelineRegistry(cartridge).getDescribableBaseElementByBaseName(newName);
		
		if (pipeline != null) {
			//Show message dialog
			String[] btnLabels = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };
			String msg = "The pipeline " + newName + " already exists. Do you want to replace the existing pipeline?";
			
			MessageDialog questionDialog = new MessageDialog(getShell(), "Question", null, msg, MessageDialog.QUESTION, btnLabels, 0);
			// Button index 0 is Yes and keeps going to close; 1 is No and leaves the dialog open
			// for another name; any other result cancels the whole dialog.
			switch (questionDialog.open()) {
				case 0: //Yes
					break;
				case 1: //No
					return;
				case 2: //Cancel
				default:
					cancelPressed();
					return;
			}
		}		
		// Closes directly rather than via super.okPressed, after cartridge and newName are already
		// set.
		close();
	}

	protected void setDialogComplete(boolean complete) {
		okButton.setEnabled(complete);
	}
	
	protected boolean validatePage() {
		setErrorMessage(null);
		
		// Checked first, so when both inputs are missing only the cartridge message is shown.
		if (cartridgesTableViewer.getSelection().isEmpty()) {
			setErrorMessage("Please select a cartridge!");
			return false;
		}
		
		// Trimmed before the test, so a name of only spaces such as "   " counts as empty.
		if ("".equals(newPipelineName.getText().trim())) {
			setErrorMessage("Please enter a valid pipeline name!");
			return false;
		}

		return true;
	}
	
}
