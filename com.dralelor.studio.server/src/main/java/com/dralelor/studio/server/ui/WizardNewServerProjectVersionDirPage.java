package com.dralelor.studio.server.ui;

import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.util.WebDavUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Page of the new server project wizard listing the cartridge version directories of the server
 * entered on the first page. The active version directory is preselected.
 */
public class WizardNewServerProjectVersionDirPage extends WizardPage {

	private final NewServerProjectWizard wizard;

	private List versionDirList;

	private String selectedVersionDir;

	public WizardNewServerProjectVersionDirPage(NewServerProjectWizard wizard, String pageName) {
		super(pageName);
		this.wizard = wizard;
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Version directories on the server:");

		versionDirList = new List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		versionDirList.setLayoutData(new GridData(GridData.FILL_BOTH));
		versionDirList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = versionDirList.getSelectionIndex();
				selectedVersionDir = index < 0 ? null : versionDirList.getItem(index);
				setPageComplete(selectedVersionDir != null);
			}
		});

		setControl(composite);
	}

	/**
	 * Reads the version directories each time the page is shown, since the connection settings of
	 * the first page may have changed.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			loadVersionDirs();
		}
		super.setVisible(visible);
	}

	private void loadVersionDirs() {
		versionDirList.removeAll();
		selectedVersionDir = null;
		setErrorMessage(null);

		IServerConfig serverConfig = wizard.getServerConfig();
		if (serverConfig == null) {
			setPageComplete(false);
			return;
		}
		try {
			String[] dirs = ConfigMgr.getDefault().getCartridgeVersionDirectoryNames(serverConfig);
			String activeDir = ConfigMgr.getDefault().getActiveVersionDirectoryName(serverConfig);
			if (dirs == null || dirs.length == 0) {
				dirs = new String[] { WebDavUtil.INITIAL_ACTIVE_VERSION_DIR_NAME };
			}
			for (String dir : dirs) {
				versionDirList.add(dir);
			}
			int index = activeDir == null ? -1 : versionDirList.indexOf(activeDir);
			versionDirList.select(index < 0 ? 0 : index);
			selectedVersionDir = versionDirList.getItem(versionDirList.getSelectionIndex());
		} catch (CoreException e) {
			setErrorMessage("Could not read the version directories: " + e.getMessage());
		} finally {
			// the configuration only served the listing; the wizard creates the one it keeps
			try {
				ConfigMgr.getDefault().delete(serverConfig);
			} catch (CoreException e) {
				// nothing was saved for it
			}
		}
		setPageComplete(selectedVersionDir != null);
	}

	public String getSelectedVersionDir() {
		return selectedVersionDir;
	}
}
