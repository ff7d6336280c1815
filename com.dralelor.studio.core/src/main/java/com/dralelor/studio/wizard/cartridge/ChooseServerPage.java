/*
 * Shows one radio button per server project, sorted by project name, and records the user's pick.
 * The constructor sorts the given list in place, and createControl builds the buttons and picks a
 * default. Both selection callbacks copy the project stored on the clicked button into
 * selectedServer, which getSelectedServer returns.
 */
package com.dralelor.studio.wizard.cartridge;

import com.dralelor.studio.core.common.server.IBeehiveServerProject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ChooseServerPage extends WizardPage implements SelectionListener {
	
	/**
	 * This is the caller's list itself rather than a copy, and the constructor reorders it.
	 */
	List<IBeehiveServerProject> serverProjects;
	/**
	 * The selected server by user.
	 */
	IBeehiveServerProject selectedServer;
	
	public static final BigDecimal FIFTEEN_EIGHT = new BigDecimal("15.8");
	
	public ChooseServerPage(String pageName, List<IBeehiveServerProject> serverProjects, String message) {
		super(pageName);
		setTitle("Choose Digital Server");
		setMessage(message);
		this.serverProjects = serverProjects;
		
		// String.compareTo compares char values, so the order is case-sensitive; e.g. "Zeta" sorts
		// before "alpha".
		Collections.sort(this.serverProjects, new Comparator<IBeehiveServerProject>(){

			@Override
			public int compare(IBeehiveServerProject o1,
					IBeehiveServerProject o2) {
				return o1.getProject().getName().compareTo( o2.getProject().getName() );
			}
			
		});
	}

	public void createControl(Composite parent) {

		Composite main = new Composite(parent, SWT.NONE);
		
		GridLayout mainLayout = new GridLayout(1, true);
		mainLayout.marginLeft = 20;
		mainLayout.marginRight = 20;
		
		main.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		main.setLayout(mainLayout);

		Composite container = new Composite(main, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout layout = new GridLayout(1, true);
		container.setLayout(layout);
		
		for (IBeehiveServerProject project : serverProjects) {

			// The first project in sorted order is the default. An active project replaces it and
			// has its button checked, and if several are active, the last one wins.
			if( selectedServer == null )
			{
				selectedServer = project;
			}
			
			Button button = new Button( container, SWT.RADIO );
			
			StringBuilder sb = new StringBuilder();
			// E.g. name srv, version 15.8.2, active gives "srv (Version 15.8 - Active Server)".
			sb.append(project.getProject().getName()).append(" (Version ").append(processVersion(project.getVersion()));
			if (project.isActiveProject()) {
				sb.append(" - Active Server");
				button.setSelection( true );
				selectedServer = project;
			} 			
			sb.append(")");
			
			button.setText( sb.toString() );
			button.addSelectionListener( this );
			// The project is stored on the button so the selection callbacks can read it back.
			button.setData( project );
		}

		setControl(main);
	}

	private String processVersion(String version) {
		// Drops the last dot segment: "15.8.2" becomes "15.8", while null or a dotless "15" yields
		// an empty string.
		if (version == null || version.lastIndexOf(".") == -1)
			return "";
		return version.substring(0, version.lastIndexOf("."));
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		final Object source = e.getSource();
		if( source instanceof Button ) {
			Button sourceButton = (Button)source;
			
			selectedServer = (IBeehiveServerProject) sourceButton.getData();
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final Object source = e.getSource();
		if( source instanceof Button ) {
			Button sourceButton = (Button)source;
			
			selectedServer = (IBeehiveServerProject) sourceButton.getData();
		}
	}
	
	public IBeehiveServerProject getSelectedServer() {
		return selectedServer;
	}
}
