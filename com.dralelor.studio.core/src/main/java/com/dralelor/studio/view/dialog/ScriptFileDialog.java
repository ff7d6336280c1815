/*
 * Shows a tree of the server's contents, opened at the given cartridge's scripts folder, and a
 * text field for a script name relative to that folder. Each settled tree selection can switch the
 * cartridge and scripts folder, and it writes the selected file or folder path into the field.
 * Each edit of the field runs validateScriptName, which enables OK only for a non-empty name that
 * passes the validator and workspace path checks. The last valid name is kept in
 * currentScriptName. After the dialog closes, getScriptFile and getEncodedScriptName combine it
 * with scriptsFolder or with the cartridge id.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.common.ui.utils.SWTRunnable;
import com.dralelor.studio.common.ui.utils.SWTUtil;
import com.dralelor.studio.core.common.Messages;
import com.dralelor.studio.core.script.ScriptUtil;
import com.dralelor.studio.ui.viewsupport.BeehiveElementSorter;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.util.ScriptFileValidator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for selecting or entering a script file of a cartridge.
 */
public class ScriptFileDialog extends TitleAreaDialog {

  private static final String LABEL_SHELL_TITLE = "ScriptFileDialog.title";

  private static final String LABEL_TITLE = "ScriptFileDialog.title.select";

  private static final String LABEL_MESSAGE = "ScriptFileDialog.message";

  private static final String ERROR_FOLDER = "ScriptFile.error.folder";

  private static final String SCRIPT_FILE_IMG_NAME = "dwscriptlarge.gif";

  /**
   * Starts as the constructor argument and is replaced whenever the tree selection moves to
   * another cartridge.
   */
  private Cartridge cartridge;

  /**
   * Never reassigned after construction; getEncodedScriptName compares cartridge against it to
   * decide whether the name needs a cartridge prefix.
   */
  private Cartridge callerCartridge;

  private IFolder cartridgeFolder;

  /**
   * Base folder that script names are relative to; stays null while no cartridge is known or after
   * the lookup threw CoreException, and validation then reports the folder error.
   */
  private IFolder scriptsFolder;

  /**
   * Shown while the name field is blank and nothing else is wrong; null when the two-argument
   * constructor was used.
   */
  private String initialErrorMessage;

  private TreeViewer treeViewer;

  private Text scriptField;

  private Object selected;

  /**
   * Last name that passed validateScriptName, or null; also pre-fills the field when the dialog
   * area is built.
   */
  private String currentScriptName;

  private Image dialogTitleImage;

  private ScriptFileContentProvider scriptFileContentProvider;

  /**
   * Constructor: ScriptFileDialog
   * 
   * @param shell
   * @param cartridge
   */
  public ScriptFileDialog(Shell shell, Cartridge cartridge) {
    super(shell);
    this.cartridge = cartridge;
    // Both references start equal, so if the user never selects another cartridge the encoded name
    // stays unprefixed.
    this.callerCartridge = cartridge;
  }

  /**
   * Constructor: ScriptFileDialog
   * 
   * @param shell
   * @param cartridge
   * @param initialErrorMessage
   */
  public ScriptFileDialog(Shell shell, Cartridge cartridge, String initialErrorMessage) {
    this(shell, cartridge);
    this.initialErrorMessage = initialErrorMessage;
  }

  /**
   * This method overrides {@link Window#configureShell(Shell)
   * org.eclipse.jface.window.Window.configureShell(Shell)}.
   * 
   * @param shell
   * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
   */
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(Messages.getMessageHandler().getString(LABEL_SHELL_TITLE));
  }

  /**
   * createContents
   * 
   * @param parent
   * @return
   */
  protected Control createContents(Composite parent) {
    // Resolves scriptsFolder before super.createContents builds the dialog area and before the
    // error check below. With a Cartridge argument this does not touch treeViewer, which is still
    // null here. A null cartridge returns early.
    updateCartridgeFolders(cartridge);

    Control control = super.createContents(parent);
    // Must follow super.createContents, because the OK button exists only once the button bar is
    // built; OK stays disabled until the Modify listener accepts a name.
    setDialogComplete(false);
    setTitle(Messages.getMessageHandler().getString(LABEL_TITLE));
    dialogTitleImage = fetchFileImage();
    if (dialogTitleImage != null) {
      setTitleImage(dialogTitleImage);
    }
    // Reports a missing scripts folder at once, before any name is typed, so the user sees why OK
    // cannot be enabled.
    if (scriptsFolder == null) {
      setErrorMessage(Messages.getMessageHandler().getString(ERROR_FOLDER));
    } else {
      setErrorMessage(null);
    }
    setMessage(Messages.getMessageHandler().getString(LABEL_MESSAGE));
    return control;
  }

  /**
   * fetchFileImage
   * 
   * @return
   */
  protected Image fetchFileImage() {
    ImageDescriptor imageDescriptor = BeehivePlugin.getImageDescriptor(SCRIPT_FILE_IMG_NAME);
    // The image comes from the plugin's shared descriptor registry rather than being created here.
    return BeehivePlugin.getInstance().getImageDescriptorRegistry().get(imageDescriptor);
  }

  protected Control createDialogArea(Composite parent) {
    Composite parentComposite = (Composite) super.createDialogArea(parent);
    Composite composite = new Composite(parentComposite, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
    composite.setFont(parentComposite.getFont());

    // The content provider is given the initial cartridge, which may be null.
    scriptFileContentProvider = new ScriptFileContentProvider(cartridge);
    treeViewer = new TreeViewer(composite, SWT.BORDER | SWT.SINGLE);
    treeViewer.setContentProvider(scriptFileContentProvider);
    treeViewer.setLabelProvider(new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY));
    treeViewer.setInput(BeehiveServer.getInstance());

    GridData data = new GridData(GridData.FILL_BOTH);
    // Makes the tree about fifteen text lines tall.
    data.heightHint = convertHeightInCharsToPixels(15);
    treeViewer.getControl().setLayoutData(data);

    if (cartridge != null) {
      // Runs again now that treeViewer exists. The path cartridge then scriptsFolder is expanded,
      // plus up to three levels below it, so the scripts folder is visible at open.
      updateCartridgeFolders(cartridge);
      TreePath treePath = new TreePath(new Object[] { cartridge, scriptsFolder });
      treeViewer.expandToLevel(treePath, 3);
    }
    // Post-selection events fire after the selection settles, so keyboard navigation does not
    // rewrite the field on every arrow step.
    treeViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {

      public void selectionChanged(SelectionChangedEvent event) {
        selected = getSelected();
        // Selecting a Cartridge switches the target cartridge. Any other element takes the
        // cartridge it lies under. An empty selection leaves everything unchanged.
        updateCartridgeFolders(selected);
        // Setting the field text fires its Modify listener, which re-runs validation and updates
        // OK.
        updateScriptName();
      }
    });
    treeViewer.addDoubleClickListener(new IDoubleClickListener() {

      public void doubleClick(DoubleClickEvent event) {
        selected = getSelected();
        // A double-click finishes the dialog only on a file whose current field name validates;
        // other elements do nothing here.
        if ((selected != null) && (selected instanceof IFile) && validateScriptName()) {
          setReturnCode(OK);
          close();
        }
      }
    });
    treeViewer.setSorter(new BeehiveElementSorter());

    Listener validateListener = new Listener() {

      public void handleEvent(Event event) {
        // OK's enabled state always reflects the latest validation result.
        setDialogComplete(validateScriptName());
      }
    };
    Label label = new Label(composite, SWT.NONE);
    label.setText("Script Name:");
    scriptField = new Text(composite, SWT.BORDER);
    scriptField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    scriptField.setText(currentScriptName == null ? "" : currentScriptName);
    // The listener is added after the pre-fill, so the initial text does not trigger validation
    // until it is edited.
    scriptField.addListener(SWT.Modify, validateListener);

    return parentComposite;
  }

  /**
   * setDialogComplete
   * 
   * @param complete
   */
  protected void setDialogComplete(boolean complete) {
    // getButton returns null before the button bar exists, so this may only run after
    // super.createContents.
    super.getButton(OK).setEnabled(complete);
  }

  /**
   * updateCartridgeFolders
   * 
   * @param obj
   */
  private void updateCartridgeFolders(Object obj) {
    // A null argument, such as an empty or multiple selection, keeps the current cartridge and
    // folders.
    if (obj == null) {
      return;
    }
    if (obj instanceof Cartridge) {
      cartridge = (Cartridge) obj;
    } else {
      // For a file or folder, the cartridge is taken from the first segment of the first selected
      // tree path, the top-level node above it. This needs treeViewer and a tree selection to
      // exist.
      cartridge = (Cartridge) ((ITreeSelection) treeViewer.getSelection()).getPaths()[0].getFirstSegment();
    }

    // cartridgeFolder is updated even when the scripts folder lookup below fails.
    cartridgeFolder = ScriptUtil.getCartridgeFolder(cartridge);
    try {
      scriptsFolder = ScriptUtil.getScriptsFolder(cartridge);
    } catch (CoreException e) {
      // A failed lookup clears scriptsFolder, so the previous cartridge's folder is not reused for
      // the new cartridge.
      scriptsFolder = null;
      BeehivePlugin.log("Could not locate Scripts folder");
    }
  }

  /**
   * updateScriptName
   */
  protected void updateScriptName() {
    // Returns null for an empty or multiple selection, which leaves the field untouched.
    Object obj = getSelected();
    if (obj == null) {
      return;
    }
    String scriptName = "";
    IPath scriptPath = null;
    if (obj instanceof IFolder) {
      // Selecting the scripts folder itself clears the field, because names are relative to it.
      if (((IFolder) obj).equals(scriptsFolder)) {
        scriptField.setText(scriptName);
      } else {
        // Other folders are passed with a trailing separator, so getRelativeScriptPath receives a
        // folder path rather than a file path.
        scriptPath = ((IFolder) obj).getFullPath().addTrailingSeparator();
      }
    } else if (obj instanceof IFile) {
      scriptPath = ((IFile) obj).getFullPath();
    }
    // Any other element, such as a cartridge, leaves scriptPath null and clears the field.
    if (scriptPath != null) {
      scriptName = ScriptUtil.getRelativeScriptPath(scriptPath);
      scriptField.setText(scriptName == null ? "" : scriptName);
    } else {
      scriptField.setText(scriptName == null ? "" : scriptName);
    }
  }

  /**
   * validateScriptName
   * 
   * @return
   */
  protected boolean validateScriptName() {
    String errorMessage = null;

    // Clears any stale message first, so an error from an earlier name cannot outlive a corrected
    // one.
    setErrorMessage(null);
    String scriptName = scriptField.getText();
    // A blank name is not reported as an error, but the result below is still false.
    if ((scriptName == null) || (scriptName.trim().length() == 0)) {
      errorMessage = null;
    } else {
      // The checks run in order: name syntax, then whether a scripts folder exists, then a
      // workspace check of the absolute file path; the first failure supplies the message.
      errorMessage = ScriptFileValidator.getFileErrorMessage(scriptName, true, ScriptFileValidator.Type.SCRIPT);
      if ((errorMessage == null) && (scriptsFolder == null)) {
        errorMessage = Messages.getMessageHandler().getString(ERROR_FOLDER);
      } else if (errorMessage == null) {
        // Reached only when scriptsFolder is non-null, which getFullScriptPath requires.
        IPath scriptPath = getFullScriptPath();
        IStatus status = BeehivePlugin.getWorkspace().validatePath(scriptPath.makeAbsolute().toString(), IResource.FILE);
        if (!status.isOK()) {
          errorMessage = status.getMessage();
        }
      }
    }
    setErrorMessage(errorMessage);

    // Supply initial error message when no script name is entered
    if ((errorMessage == null) && (initialErrorMessage != null) && ((scriptName == null) || (scriptName.trim().length() == 0))) {
      setErrorMessage(initialErrorMessage);
    }
    // Example: a field holding three spaces gives no error message, but its trimmed length is 0,
    // so the result is false and currentScriptName is reset to null.
    boolean status = (errorMessage == null) && (scriptName != null) && (scriptName.trim().length() != 0);
    // Only names that pass are kept, so getScriptFile and getEncodedScriptName never see a
    // rejected name.
    currentScriptName = status ? scriptName : null;

    return status;
  }

  /**
   * getSelected
   * 
   * @return
   */
  protected Object getSelected() {
    IStructuredSelection sel = (IStructuredSelection) treeViewer.getSelection();
    // Exactly one element must be selected; the tree is created with SWT.SINGLE.
    if (1 == sel.size()) {
      return sel.getFirstElement();
    } else {
      return null;
    }
  }

  /**
   * getFullScriptPath
   * 
   * @return
   */
  protected IPath getFullScriptPath() {
    // Appends the raw field text to the scripts folder path; callers must make sure scriptsFolder
    // is non-null.
    return scriptsFolder.getFullPath().append(getScriptName());
  }

  /**
   * getScriptName
   * 
   * @return String
   */
  public String getScriptName() {
    // The field is read through SWTUtil.syncExec, so the text is fetched by the SWT display's
    // thread.
    return String.valueOf(SWTUtil.syncExec(new SWTRunnable() {

      public Object run() {
        return scriptField.getText();
      }
    }));
  }

  /**
   * getCartridgeFolder()
   * 
   * @return the cartridgeFolder
   */
  public IFolder getCartridgeFolder() {
    return cartridgeFolder;
  }

  /**
   * getScriptsFolder
   * 
   * @return
   */
  public IFolder getScriptsFolder() {
    return scriptsFolder;
  }

  /**
   * getCartridge
   * 
   * @return
   */
  public Cartridge getCartridge() {
    return cartridge;
  }

  /**
   * getScriptFile
   * 
   * @return
   */
  public IFile getScriptFile() {
    // Resolves the last valid name against the current scriptsFolder; returns null when no valid
    // name has been accepted.
    return (currentScriptName == null) ? null : scriptsFolder.getFile(currentScriptName);
  }

  /**
   * getCurrentScriptName returns the currently selected script name
   * 
   * @return String
   */
  public String getCurrentScriptName() {
    return currentScriptName;
  }

  /**
   * getEncodedScriptName()
   * 
   * @return the scriptName
   */
  public String getEncodedScriptName() {
    // Compares references: if the chosen cartridge is still the caller's, the plain name is
    // returned. Otherwise the result is id, colon, name; for example id 7 and name util.ds give
    // "7:util.ds".
    if (cartridge == callerCartridge) {
      return currentScriptName;
    }
    return new StringBuilder(String.valueOf(this.getCartridge().getCartridgeId())).append(":").append(currentScriptName).toString();
  }
}
