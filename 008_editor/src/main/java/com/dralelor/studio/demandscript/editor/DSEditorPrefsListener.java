package com.dralelor.studio.demandscript.editor;

import org.eclipse.core.runtime.Preferences;

public class DSEditorPrefsListener implements Preferences.IPropertyChangeListener
{
	private DemandScriptEditor editor;
	
	public DSEditorPrefsListener( DemandScriptEditor editor ) {
		this.editor = editor;
	}
	
	//
	// IPropertyChangeListener
	//
	
	public void propertyChange( Preferences.PropertyChangeEvent event ) {
		// The validation key restarts the syntax checker. Every other property change, related or
		// not, reapplies all editor styles.
		if ( event.getProperty().equals( DSEditorPreferencePage.VALIDATE_SCRIPTS ) ) {
			editor.initSyntaxChecker();
		} else {
			editor.initializeStylesFromPreferences();
		}
	}
}
