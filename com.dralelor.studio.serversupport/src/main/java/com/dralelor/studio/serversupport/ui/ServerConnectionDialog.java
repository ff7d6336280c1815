/*
 * Status dialog that edits an IServerConfig through a ServerConnectionGroup. It loads the config's
 * host, user name, password and, in full mode, its keystore into the group when the dialog area is
 * built. On OK it checks the fields and writes them back into the same config object. In full mode
 * it also runs the ConfigMgr connection check, but only after setShowFull and
 * setValidateConnection both allow it. The dialog closes only when no error remains, and otherwise
 * the message stays in the status line. An error message set before the dialog opens is shown as
 * soon as the dialog is created.
 */
package com.dralelor.studio.serversupport.ui;

import com.dralelor.studio.common.ui.dialogfields.StringDialogField;
import com.dralelor.studio.common.ui.dialogs.StatusDialog;
import com.dralelor.studio.common.ui.dialogs.StatusInfo;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ServerConnectionDialog extends StatusDialog {

	/**
	 * Stays null until createDialogArea builds the group.
	 */
	ServerConnectionGroup scg;

	private final IServerConfig serverConfig;
	private final String serverProjectName;
	/**
	 * Full mode loads and saves the keystore fields and lets okPressed run the connection check.
	 */
	private boolean showFull = true;
	/**
	 * When false, the connection check returns right after copying the fields into the config.
	 */
	private boolean validateConnection = false;
	private StringDialogField serverName;
    private final StatusInfo dialogStatus = new StatusInfo();
    /**
     * Shown by create, so it must be set before the dialog is opened.
     */
    private String errorMessage;

	public ServerConnectionDialog(IServerConfig serverConfig, Shell parentShell) {
		this(serverConfig, parentShell, "Update Server Configuration");
	}

	public ServerConnectionDialog(IServerConfig serverConfig, Shell parentShell, String title) {
		this(serverConfig, parentShell, title, null);
	}

	public ServerConnectionDialog(IServerConfig serverConfig, Shell parentShell, String title, String serverProjectName) {
		super(parentShell);
		setTitle(title);
		this.serverConfig = serverConfig;
		this.serverProjectName = serverProjectName;
	}

	/**
	 * @param showFull
	 *            Determines whether to show the full dialog or a limited
	 *            contents
	 */
	public void setShowFull(boolean showFull) {
		this.showFull = showFull;
	}

	/**
	 * @param validateConnection
	 *            Determines whether the dialog should validate the server
	 *            configuration
	 */
	public void setValidateConnection(boolean validateConnection) {
		this.validateConnection = validateConnection;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
	    Composite dialogArea = (Composite) super.createDialogArea(parent);

		scg = new ServerConnectionGroup(dialogArea, "Connection Settings", serverProjectName, showFull);
		scg.setHostNameFieldValue(serverConfig.getHost());
		scg.setUserNameFieldValue(serverConfig.getUserName());
		scg.setPasswordFieldValue(serverConfig.getPassword() == null ? "" : serverConfig.getPassword());

		// The certificate section is switched on only in full mode and only when the config
		// already has a non-empty keystore location.
		if (showFull && serverConfig.getKeystoreLocation() != null && !serverConfig.getKeystoreLocation().isEmpty()) {
			scg.setCertificateAuthenticationButtonValue(true);
			scg.setKeystoreLocationFieldValue(serverConfig.getKeystoreLocation());
			scg.setKeystorePasswordFieldValue(serverConfig.getKeystorePassword() == null ? "" : serverConfig.getKeystorePassword());
			scg.getKeystoreLocationField().setEnabled(true);
			scg.getKeystoreBrowseButton().setEnabled(true);
			scg.getKeystorePasswordField().setEnabled(true);
		}

		return dialogArea;
	}

	@Override
	public void create() {
		super.create();
		// This runs after super.create has built the button bar, which set an OK status. The
		// stored error therefore replaces that OK status.
		if (errorMessage != null) {
            dialogStatus.setError(errorMessage);
            updateStatus(dialogStatus);
            updateButtonsEnableState(new StatusInfo());
		}
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonSection = super.createButtonBar(parent);
		dialogStatus.setOK();
        updateStatus(dialogStatus);
		return buttonSection;
	}

	public void updateServerConfig() {
	    serverConfig.setUserName(scg.getUserNameFieldValue());
        serverConfig.setPassword(scg.getPasswordFieldValue());
        serverConfig.setHost(scg.getHostNameFieldValue());

        // The keystore values are written back only in full mode.
        if (showFull) {
			serverConfig.setKeystoreLocation(scg.getKeystoreLocationFieldValue());
			serverConfig.setKeystorePassword(scg.getKeystorePasswordFieldValue());
		}
    }

	protected String validateConnection() {
		// The fields are copied into the config first, so the config holds the edited values even
		// when the check is turned off.
		updateServerConfig();
		if (!validateConnection) {
			return null;
		}

		IStatus status = ConfigMgr.getDefault().validateConnection(serverConfig);
		// Any non-null status counts as a failure. Code 401 maps to a credentials message and 404
		// to an organization message. Code 0 with a message starting with
		// java.net.UnknownHostException names the host, for example "Could not find the server
		// 'h'." Any other status keeps its own message.
		if (status != null) {
			String errorMsg = status.getMessage();
			if (status.getCode() == 401) {
				errorMsg = "User credentials are not valid.";
			} else if (status.getCode() == 404) {
				errorMsg = "Organization is not valid.";
			} else if (status.getCode() == 0) {
				if (errorMsg != null) {
					if (errorMsg.startsWith("java.net.UnknownHostException")) {
						errorMsg = "Could not find the server '" + serverConfig.getHost() + "'.";
					}
				}
			}
            dialogStatus.setError(errorMsg);
            updateStatus(dialogStatus);
            updateButtonsEnableState(new StatusInfo());
			return errorMsg;
		}

        dialogStatus.setOK();
        updateStatus(dialogStatus);

		return null;

	}

	protected String validateValues() {
		String errorMsg = null;
		// Host, user name and password are copied into the config here too, so each OK press
		// changes the config even when the checks fail.
		serverConfig.setUserName(scg.getUserNameFieldValue());
        serverConfig.setPassword(scg.getPasswordFieldValue());
        serverConfig.setHost(scg.getHostNameFieldValue());

        String serverName = serverConfig.getHost();
		String userName = serverConfig.getUserName();
		String password = serverConfig.getPassword();

		// Only the first failing check gives the message, in this order: host, user name,
		// password, then keystore. The first three are trimmed, so whitespace alone fails. The
		// keystore values are not trimmed and are read from the group, not from the config.
		if (serverName == null || serverName.trim().isEmpty()) {
			errorMsg = "You must specify a host name.";
		} else if (userName == null || userName.trim().isEmpty()) {
			errorMsg = "You must specify a user name.";
		} else if (password == null || password.trim().isEmpty()) {
			errorMsg = "You must specify a password.";
		} else if (scg.getCertificateAuthenticationButtonValue()) {
			String keystoreLocation = scg.getKeystoreLocationFieldValue();
			String keystorePassword = scg.getKeystorePasswordFieldValue();
			if (keystoreLocation == null || keystoreLocation.isEmpty()) {
				errorMsg = "You must specify a keystore location.";
			} else if (keystorePassword == null || keystorePassword.isEmpty()) {
				errorMsg = "You must specify a keystore password.";
			}
		}

		return errorMsg;
	}

	@Override
	protected void okPressed() {
	    String errorMsg = validateValues();
		// The connection is checked only in full mode and only after the field checks pass.
		if (showFull && errorMsg == null) {
			errorMsg = validateConnection();
		}
		if (errorMsg == null) {
            dialogStatus.setOK();
            updateStatus(dialogStatus);
			super.okPressed();
		} else {
            dialogStatus.setError(errorMsg);
            updateStatus(dialogStatus);
            updateButtonsEnableState(new StatusInfo());
		}
	}

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ServerConnectionGroup getServerConnectionGroup() {
        return scg;
    }

}
