package com.dralelor.studio.server.ui;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Extends the standard new-project page with host, user, password and optional keystore fields.
 * The page is complete only when the project settings and all these fields validate.
 */
public class WizardNewServerProjectCreationPage extends WizardNewProjectCreationPage {

    // Width hint for the text fields.
    private static final int SIZING_TEXT_FIELD_WIDTH = 250;

    // User Entry Fields
    private Text hostNameField;
    private Text userNameField;
    private Text passwordField;
    private Button certificateFileButton;
    private Text keystoreLocationPathField;
    private Text keystorePasswordField;
    private Button keystoreBrowseButton;

    // Listeners
    // Handle validation.
    private final Listener settingsModifyListener = new Listener() {
        // Every modify event re-runs the full validation, so the message and the completion state
        // follow each edit.
        public void handleEvent(Event e) {
            setPageComplete(validatePage());
        }
    };

    public WizardNewServerProjectCreationPage(String pageName) {
        super(pageName);
    }

    /** Creates the top level control for this page under the given parent composite. */
    @Override
    public void createControl(Composite parent) {
        // The superclass builds the project name and location controls and sets the page control.
        // The connection group is appended below them in that same composite.
        super.createControl(parent);
        // Relies on the superclass control being a Composite.
        createConnectionGroup((Composite) getControl());
    }

    /** Creates the connection settings group with host, user, password and certificate widgets under the given parent composite. */

    private final void createConnectionGroup(Composite parent) {
        Font font = parent.getFont();

        // First create the group for the connection settings.
        Group connectionSettingsGroup = new Group(parent, SWT.NONE);
        GridLayout groupLayout = new GridLayout();
        groupLayout.numColumns = 1;
        connectionSettingsGroup.setLayout(groupLayout);
        connectionSettingsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        connectionSettingsGroup.setFont(font);
        connectionSettingsGroup.setText("Connection Settings");

        // Now create a composite to hold the contents of the group.
        Composite fieldComposite = new Composite(connectionSettingsGroup, SWT.NONE);
        GridLayout fieldCompositeLayout = new GridLayout();
        fieldCompositeLayout.numColumns = 2;
        fieldComposite.setLayout(fieldCompositeLayout);
        fieldComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fieldComposite.setFont(font);

        // Create the host name field. This is field which accepts the host name the connection should be made
        // too.
        Label hostName = new Label(fieldComposite, SWT.NONE);
        hostName.setText("Host name:");
        hostName.setFont(parent.getFont());

        hostNameField = new Text(fieldComposite, SWT.BORDER);
        GridData hostNameFieldG = new GridData(GridData.FILL_HORIZONTAL);
        hostNameFieldG.widthHint = SIZING_TEXT_FIELD_WIDTH;
        hostNameField.setLayoutData(hostNameFieldG);
        hostNameField.setFont(parent.getFont());
        hostNameField.addListener(SWT.Modify, this.settingsModifyListener);

        // Create the user name field. This is field which accepts the user name connection should be made with.
        Label userName = new Label(fieldComposite, SWT.NONE);
        userName.setText("User name:");
        userName.setFont(parent.getFont());

        userNameField = new Text(fieldComposite, SWT.BORDER);
        GridData userNameFieldG = new GridData(GridData.FILL_HORIZONTAL);
        userNameFieldG.widthHint = SIZING_TEXT_FIELD_WIDTH;
        userNameField.setLayoutData(userNameFieldG);
        userNameField.setFont(parent.getFont());
        userNameField.addListener(SWT.Modify, this.settingsModifyListener);

        // Create the password field. This is field which accepts the password connection should be made with.
        Label password = new Label(fieldComposite, SWT.NONE);
        password.setText("Password:");
        password.setFont(parent.getFont());

        // SWT.PASSWORD masks the typed characters.
        passwordField = new Text(fieldComposite, SWT.BORDER | SWT.PASSWORD);
        GridData passwordFieldG = new GridData(GridData.FILL_HORIZONTAL);
        passwordFieldG.widthHint = SIZING_TEXT_FIELD_WIDTH;
        passwordField.setLayoutData(passwordFieldG);
        passwordField.setFont(parent.getFont());
        passwordField.addListener(SWT.Modify, this.settingsModifyListener);

        // Create the certificate field. This is field which accepts the certificate the connection should be
        // made with.
        createCertificateLocation(connectionSettingsGroup);
    }

    /** Creates the group of controls for certificate authentication under the given parent composite. */
    private final void createCertificateLocation(Composite parent) {

        Group certificateFile = new Group(parent, SWT.NONE);
        GridLayout groupLayout = new GridLayout();
        groupLayout.numColumns = 1;
        certificateFile.setLayout(groupLayout);
        certificateFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // First create the checkbox that enables certificate authentication.
        certificateFileButton = new Button(certificateFile, SWT.CHECK | SWT.RIGHT);
        certificateFileButton.setText("Use Certificate Authentication");
        // Certificate authentication starts off, which matches the keystore controls being created
        // disabled below.
        certificateFileButton.setSelection(false);
        certificateFileButton.addSelectionListener(new SelectionAdapter() {
            /** Enables or disables the keystore fields according to the checkbox. */
            public void widgetSelected(SelectionEvent e) {
                // The keystore fields referenced here are assigned later in this method, before
                // any selection event can fire.
                if (certificateFileButton.getSelection()) {
                    keystoreLocationPathField.setEnabled(true);
                    keystoreBrowseButton.setEnabled(true);
                    keystorePasswordField.setEnabled(true);
                    // Something was changed update the UI.
                    setPageComplete(validatePage());
                } else {
                    // Clearing the fields discards keystore values while certificate
                    // authentication is off. Clearing non-empty text also fires the Modify
                    // listener, which re-runs validation.
                    keystoreLocationPathField.setEnabled(false);
                    keystoreLocationPathField.setText("");
                    keystoreBrowseButton.setEnabled(false);
                    keystorePasswordField.setEnabled(false);
                    keystorePasswordField.setText("");
                    setPageComplete(validatePage());
                }
            }
        });

        // Create the composite that will hold the keystore information.
        Composite keystoreLocation = new Composite(certificateFile, SWT.NONE);
        GridLayout keystoreLocationGL = new GridLayout();
        // Three columns hold the label, the path field and the Browse button. The password row has
        // only a label and a field, so its third cell stays empty.
        keystoreLocationGL.numColumns = 3;
        keystoreLocation.setLayout(keystoreLocationGL);
        keystoreLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Create the keystore location field. This is field which accepts the local path to a keystore file.
        Label keystoreLocationPathLabel = new Label(keystoreLocation, SWT.NONE);
        keystoreLocationPathLabel.setText("Keystore File:");
        keystoreLocationPathLabel.setFont(parent.getFont());

        keystoreLocationPathField = new Text(keystoreLocation, SWT.BORDER);
        GridData keystoreLocationPathFieldG = new GridData(GridData.FILL_HORIZONTAL);
        keystoreLocationPathFieldG.widthHint = SIZING_TEXT_FIELD_WIDTH;;
        keystoreLocationPathField.setLayoutData(keystoreLocationPathFieldG);
        keystoreLocationPathField.setEnabled(false);
        keystoreLocationPathField.addListener(SWT.Modify, this.settingsModifyListener);

        keystoreBrowseButton = new Button(keystoreLocation, SWT.PUSH);
        keystoreBrowseButton.setText("Browse...");
        keystoreBrowseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                handleKeystoreLocationBrowseButtonPressed();
            }
        });
        keystoreBrowseButton.setEnabled(false);
        // Sizes the button from dialog units, like the wizard's other buttons.
        setButtonLayoutData(keystoreBrowseButton);

        // Create the certificate password field. This is the password to the keystore file.
        Label keystorePasswordLabel = new Label(keystoreLocation, SWT.NONE);
        keystorePasswordLabel.setText("Keystore Password:");
        keystorePasswordLabel.setFont(parent.getFont());

        keystorePasswordField = new Text(keystoreLocation, SWT.BORDER | SWT.PASSWORD);
        GridData keystorePasswordFieldG = new GridData(GridData.FILL_HORIZONTAL);
        keystorePasswordFieldG.widthHint = SIZING_TEXT_FIELD_WIDTH;;
        keystorePasswordField.setLayoutData(keystorePasswordFieldG);
        keystorePasswordField.setEnabled(false);
        keystorePasswordField.addListener(SWT.Modify, this.settingsModifyListener);
    }

    /** Uses the standard file selection dialog to choose the location of the keystore file. */
    private void handleKeystoreLocationBrowseButtonPressed() {
        FileDialog dialog = new FileDialog(keystoreLocationPathField.getShell());
        String value = getKeystoreLocationFieldValue();
        // Only an existing path sets the dialog's starting location. An empty or missing path
        // leaves the dialog's default.
        if (!value.equals("")) {
            if (new File(value).exists()) {
                IPath path = new Path(value);
                dialog.setFilterPath(path.toOSString());
            }
        }
        // FileDialog.open returns the chosen file's full path, or null when cancelled, which
        // leaves the field unchanged.
        String selectedDirectoryString = dialog.open();
        if (selectedDirectoryString != null) {
            keystoreLocationPathField.setText(selectedDirectoryString);
        }
    }

    /** Returns the value of the host name field. */
    public String getHostNameFieldValue() {
        // The widgets are null until createControl runs. Returning "" makes callers and validation
        // treat the value as not specified instead of failing.
        if (hostNameField == null) {
            return "";
        }
        return hostNameField.getText().trim();
    }

    /** Returns the value of the user name field. */
    public String getUserNameFieldValue() {
        if (userNameField == null) {
            return "";
        }
        return userNameField.getText().trim();
    }

    /** Returns the value of the password field. */
    public String getPaswordFieldValue() {
        if (passwordField == null) {
            return "";
        }
        // The password is returned as typed, including any leading and trailing spaces.
        return passwordField.getText();
    }

    /** Returns the value of the keystore location field. */
    public String getKeystoreLocationFieldValue() {
        if (keystoreLocationPathField == null) {
            return "";
        }
        return keystoreLocationPathField.getText().trim();
    }

    /** Returns the value of the keystore password field. */
    public String getKeystorePasswordFieldValue() {
        if (keystorePasswordField == null) {
            return "";
        }
        return keystorePasswordField.getText().trim();
    }

    /** Validates the project settings and the connection settings of the page. */
    @Override
    protected boolean validatePage() {
        // Project name and location are checked first, and any superclass message for them takes
        // precedence.
        if (super.validatePage() == false) {
            return false;
        } else {

            // Check to make sure the host name is valid.
            if (getHostNameFieldValue().equals("")) {
                // Checks run in order and the first failure sets the message. setMessage shows it
                // as a plain message, not as an error.
                setMessage("Host name must be specified.");
                return false;
            }

            // Check to make sure the user name is correct.
            if (getUserNameFieldValue().equals("")) {
                setMessage("User name must be specified.");
                return false;
            }

            // Check to make sure the password is correct.
            if (getPaswordFieldValue().equals("")) {
                setMessage("Password must be specified.");
                return false;
            }

            // If the certificate file mechanism of authentication is being used validate it.
            if (certificateFileButton.getSelection()) {

                // Get the certificate location and validate it exists on the system.
                String keystore = getKeystoreLocationFieldValue();
                // Keystore checks apply only while the checkbox is selected.
                if (keystore.equals("")) {
                    setMessage("Keystore file must be specified");
                    return false;
                } else {
                    // Make sure the keystore path is valid.
                    try {
                        File keystoreFile = new File(keystore);
                        // The path must name an existing regular file; a directory fails.
                        if (keystoreFile.exists() && keystoreFile.isFile()) {
                            // Valid location so do nothing.
                        } else {
                            setMessage("Keystore file is not valid.");
                            return false;
                        }
                    } catch (Exception e) {
                        setMessage("Keystore file is not a valid.");
                        return false;
                    }
                }

                // Get the certifiate password and make sure it is set.
                if (getKeystorePasswordFieldValue().equals("")) {
                    // An empty keystore password fails only when certificate authentication is on.
                    setMessage("Keystore password must be specified.");
                    return false;
                }

            }

            // No errors on the page.
            return true;
        }

    }
}
