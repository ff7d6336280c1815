/*
 * Reusable SWT group that collects server connection details: host, user name and password, plus
 * an optional certificate part with a keystore file, a browse button and a keystore password. The
 * constructor builds all controls at once, and the keystore controls exist only when showFull is
 * true. Callers read and write values through the getter and setter pairs, or reach the widgets
 * directly. The certificate check box enables the keystore controls and, when cleared, empties
 * them.
 */
package com.dralelor.studio.serversupport.ui;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ServerConnectionGroup
{
	/**
	 * Width hint in pixels given to every text field, so they share a common preferred width.
	 */
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	private Text hostNameField;
	private Text userNameField; 
	private Text passwordField; 
	/**
	 * Null when the group is built with showFull false, like the three keystore controls below.
	 */
	private Button certificateAuthButton;
	private Text keystoreLocationPathField;
	private Text keystorePasswordField;
	private Button keystoreBrowseButton;
	private Group connectionGroup;
			
    /**
     * Shorthand for a full group with no project name in the title.
     */
    public ServerConnectionGroup( Composite parent, String title)
    {
    	this( parent, title, null, true );
    }

    /**
     * @param serverProjectName the server project the settings belong to, shown in the group title;
     *        may be null
     * @param showFull whether the keystore part is shown
     */
    public ServerConnectionGroup( Composite parent, String title, String serverProjectName, boolean showFull )
    {
    	// With a project name the title gets it in parentheses, so title "Connection" and name
    	// "dev" become "Connection (dev)"; with null the title is used as is.
    	initUI( parent, serverProjectName == null ? title : title + " (" + serverProjectName + ")", showFull ); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    
    private void initUI( Composite parent, String title, boolean showFull )
    {
    	// create group
    	connectionGroup = new Group( parent, SWT.NONE );
    	GridLayout layout = new GridLayout();
    	layout.numColumns = 1;
    	connectionGroup.setLayout( layout );
    	connectionGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    	connectionGroup.setFont( parent.getFont() );
    	connectionGroup.setText( title );
    			    	
    	// create composite for inner controls
    	Composite innerComposite = new Composite( connectionGroup, SWT.NONE );
    	// Two columns pair each label with its text field, row by row.
    	layout = new GridLayout();
    	layout.numColumns = 2;
    	innerComposite.setLayout( layout );
    	innerComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

    	Label label = new Label( innerComposite, SWT.NONE );
    	label.setText( "Host name:" );
    	hostNameField = new Text( innerComposite, SWT.BORDER );
    	GridData hostNameData = new GridData( GridData.FILL_HORIZONTAL );
    	hostNameData.widthHint = SIZING_TEXT_FIELD_WIDTH;
    	hostNameField.setLayoutData( hostNameData );
    	
    	label = new Label( innerComposite, SWT.NONE );
    	label.setText( "User name:" );
    	userNameField = new Text( innerComposite, SWT.BORDER );
    	GridData userNameData = new GridData( GridData.FILL_HORIZONTAL );
    	userNameData.widthHint = SIZING_TEXT_FIELD_WIDTH;
    	userNameField.setLayoutData( userNameData );
    	
    	label = new Label( innerComposite, SWT.NONE );
    	label.setText( "Password:" );
    	// SWT.PASSWORD masks the typed characters.
    	passwordField = new Text( innerComposite, SWT.PASSWORD | SWT.BORDER );
    	GridData passwordData = new GridData( GridData.FILL_HORIZONTAL );
    	passwordData.widthHint = SIZING_TEXT_FIELD_WIDTH;
    	passwordField.setLayoutData( passwordData );
    	
    	// The keystore group goes into connectionGroup rather than the two-column grid, so it sits
    	// as its own row beneath the credentials.
    	if ( showFull )
    		createCertificateLocation( connectionGroup );
    }
    
    
    private final void createCertificateLocation( Composite composite )
    {
    	
    	Group keyStoreComposite = new Group( composite, SWT.NONE );
    	GridLayout outerLayout = new GridLayout();
    	outerLayout.numColumns = 1;
    	keyStoreComposite.setLayout( outerLayout );
    	keyStoreComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

    	certificateAuthButton = new Button( keyStoreComposite, SWT.CHECK | SWT.RIGHT );
    	certificateAuthButton.setText( "Use Certificate Authentication" );
    	// Starts unchecked, which matches the keystore controls starting disabled below.
    	certificateAuthButton.setSelection( false );
    	certificateAuthButton.addSelectionListener( new SelectionAdapter()
    		{
    			public void widgetSelected( SelectionEvent e )
    			{
    				// Checking enables all three keystore controls; unchecking disables them and
    				// clears the path and password, so stale values are not read back.
    				if ( certificateAuthButton.getSelection() )
    				{
    					keystoreLocationPathField.setEnabled( true );
    					keystoreBrowseButton.setEnabled( true );
    					keystorePasswordField.setEnabled( true );
    				}
    				else
    				{
    					keystoreLocationPathField.setEnabled( false );
    					keystoreLocationPathField.setText( "" );
    					keystoreBrowseButton.setEnabled( false );
    					keystorePasswordField.setEnabled( false );
    					keystorePasswordField.setText( "" );
    				}
    			}
    	} );
    	
    	Composite innerComposite = new Composite( keyStoreComposite, SWT.NONE );
    	GridLayout layout = new GridLayout();
    	// Three columns hold label, field and browse button; the password row fills only the first
    	// two.
    	layout.numColumns = 3;
    	innerComposite.setLayout( layout );
    	innerComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

    	Label textLabel = new Label( innerComposite, SWT.NONE );
    	textLabel.setText( "Keystore File:" );
    	textLabel.setFont( composite.getFont() );

    	keystoreLocationPathField = new Text( innerComposite, SWT.BORDER );
    	GridData data = new GridData( GridData.FILL_HORIZONTAL );
    	data.widthHint = SIZING_TEXT_FIELD_WIDTH;
    	keystoreLocationPathField.setLayoutData( data );
    	// Disabled until the certificate check box is selected; the browse button and password
    	// field below start the same way.
    	keystoreLocationPathField.setEnabled( false );

    	keystoreBrowseButton = new Button( innerComposite, SWT.PUSH );
    	keystoreBrowseButton.setText("Browse...");
    	keystoreBrowseButton.addSelectionListener( new SelectionAdapter()
    		{
				public void widgetSelected( SelectionEvent e )
				{
					handleKeystoreLocationBrowseButtonPressed();
				}
			} );
    	keystoreBrowseButton.setEnabled( false );

    	// keystore password
    	textLabel = new Label( innerComposite, SWT.NONE );
    	textLabel.setText( "Keystore Password:" );
    	textLabel.setFont( composite.getFont() );

    	keystorePasswordField = new Text( innerComposite, SWT.PASSWORD | SWT.BORDER );
    	data = new GridData( GridData.FILL_HORIZONTAL );
    	data.widthHint = SIZING_TEXT_FIELD_WIDTH;
    	keystorePasswordField.setLayoutData( data );
    	keystorePasswordField.setEnabled( false );
    }
    
	/**
	 * Starts the dialog in the current field value only when that value is non-empty and exists on
	 * disk; a cancelled dialog returns null and leaves the field unchanged.
	 */
	private void handleKeystoreLocationBrowseButtonPressed()
	{
    	FileDialog dialog = new FileDialog( keystoreLocationPathField.getShell() );

    	String filterPath = getKeystoreLocationFieldValue();

    	if(!filterPath.equals("") && new File(filterPath).exists())
    	{
    		IPath path = new Path( filterPath );
    		// Path converts the string to the platform's separator form for the dialog.
    		dialog.setFilterPath( path.toOSString() );
    	}
    		
    	String fileName = dialog.open();
    	if (fileName != null) 
    		keystoreLocationPathField.setText(fileName);
	}

    public String getHostNameFieldValue()
    {
    	// Trimmed, so surrounding spaces never reach the caller; the user name and keystore
    	// getters trim the same way.
    	return hostNameField.getText().trim();
    }

    public void setHostNameFieldValue( String fieldValue )
    {
    	hostNameField.setText( fieldValue );
    }

    public String getUserNameFieldValue()
    {
    	return userNameField.getText().trim();
    }

    public void setUserNameFieldValue( String fieldValue )
    {
    	userNameField.setText( fieldValue );
    }

    public String getPasswordFieldValue()
    {
    	// Not trimmed, unlike the other text getters, so spaces in the password are kept.
    	return passwordField.getText();
    }

    public void setPasswordFieldValue( String fieldValue )
    {
    	passwordField.setText( fieldValue );
    }

    public boolean getCertificateAuthenticationButtonValue()
    {
		// Returns false when the certificate part was not built; the keystore getters likewise
		// return an empty string in that case.
		if ( certificateAuthButton == null )
			return false;

    	return certificateAuthButton.getSelection();
    }

    public void setCertificateAuthenticationButtonValue( boolean value )
    {
    	// Has no null check, so it needs a group built with showFull true; the same holds for the
    	// keystore setters.
    	certificateAuthButton.setSelection( value );
    }

    public String getKeystoreLocationFieldValue()
    {
		if ( keystoreLocationPathField == null )
			return "";

    	return keystoreLocationPathField.getText().trim();
    }
    
    public void setKeystoreLocationFieldValue( String fieldValue )
    {
    	keystoreLocationPathField.setText( fieldValue );
    }
    
    public String getKeystorePasswordFieldValue()
    {
		if ( keystorePasswordField == null )
			return "";

    	return keystorePasswordField.getText().trim();
    }

    public void setKeystorePasswordFieldValue( String fieldValue )
    {
    	keystorePasswordField.setText( fieldValue );
    }
    
    /**
     * Direct widget access for callers; the certificate and keystore accessors return null when
     * showFull was false.
     */
    public Text getHostNameField()
    {
    	return hostNameField;
    }
    
    public Text getUserNameField()
    {
    	return userNameField;
    }

    public Text getPasswordField()
    {
    	return passwordField;
    }

    public Button getCertificateAuthenticationButton()
    {
    	return certificateAuthButton;
    }

    public Text getKeystoreLocationField()
    {
    	return keystoreLocationPathField;
    }
    
    public Button getKeystoreBrowseButton()
    {
    	return keystoreBrowseButton;
    }

    public Text getKeystorePasswordField()
    {
    	return keystorePasswordField;
    }
}
