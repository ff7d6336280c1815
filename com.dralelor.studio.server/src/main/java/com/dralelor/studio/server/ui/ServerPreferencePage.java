/*
 * Workbench preference page that edits server connection and build-message options in the studio
 * plugin's preference store. createFieldEditors adds four editors, each bound to a preference key,
 * and the field editor framework loads and stores their values under those keys. createContents
 * wraps the standard field editor area in two nested composites to control how it fills the page.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.fieldeditors.ComboFieldEditor;
import com.dralelor.studio.common.ui.fieldeditors.IntegerFieldEditor;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ServerPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Label and value pairs for the combo; the stored value is the expiry in milliseconds, so 15
     * minutes is 15 × 60 × 1000 = 900000.
     */
    private static final String[][] PASSWORD_EXPIRY_ARRAY = {
    		{ "15 Minutes", "900000" },
    		{ "30 Minutes", "1800000" },
    		{ "1 Hour", "3600000" },
    		{ "2 Hours", "7200000" },
    		{ "4 Hours", "14400000" },
    		{ "8 Hours", "28800000" }
    	};
    
    public ServerPreferencePage()
    {
        super(FieldEditorPreferencePage.GRID);
        setDescription("Edit server preferences");
        // Values are read from and written to BeehivePlugin's store, so any code reading the same
        // keys there sees what this page saves.
        setPreferenceStore(BeehivePlugin.getInstance().getPreferenceStore());
    }
	
	@Override
	protected Control createContents(Composite parent)
	{
		Composite fullComposite = new Composite( parent, SWT.NONE );
		fullComposite.setLayout( new GridLayout( 1, false ) );
		fullComposite.setLayoutData( new GridData( GridData.FILL_BOTH ) );

		Composite innerComposite = new Composite( fullComposite, SWT.NONE );
		innerComposite.setLayout( new GridLayout( 1, false ) );
		// The outer composite fills the page, while the inner one fills only horizontally, so the
		// field editors keep their natural height instead of stretching down the page.
		innerComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		super.createContents(innerComposite);
		return fullComposite;
	}

    @Override
    protected void createFieldEditors()
    {
    	// Per its label, the value is a number of seconds.
    	addField( new IntegerFieldEditor( "com.dralelor.studio.options.server.connectionTimeout", "Server Connection Timeout (in seconds):", getFieldEditorParent()) );
    	addField( new ComboFieldEditor( "com.dralelor.studio.options.server.connectionPasswordExpiry", "Server Connection Password expires after:", PASSWORD_EXPIRY_ARRAY, getFieldEditorParent()) );
    	// Stored as one comma-separated string; splitting it is left to whoever reads the key.
    	addField( new StringFieldEditor( "com.dralelor.studio.options.excluded.upload.dirs", "Directories to exclude from upload (separated by commas)", getFieldEditorParent()) );
    	
    	// One column stacks the three choices vertically, and the final true puts them inside a
    	// titled group; the stored value is "always", "never" or "full".
    	addField( new RadioGroupFieldEditor( "com.dralelor.studio.options.show.buid.messages", "Show Build Results", 1,
    	        new String[][] {
    			{ "Always", "always" },
    			{ "Never", "never" },
    			{ "Full builds only", "full" } }, getFieldEditorParent(), true));
    }

    /**
     * Nothing to set up; the store is already assigned in the constructor.
     */
    @Override
    public void init(IWorkbench workbench) {        
    }
}
