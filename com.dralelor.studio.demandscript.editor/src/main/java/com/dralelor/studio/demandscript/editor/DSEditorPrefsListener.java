package com.dralelor.studio.demandscript.editor;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.widgets.Display;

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
		// not, reapplies all editor styles, on the display thread: JDT changes its options from any
		// thread (e.g. when an Ant launch first sets up the default JRE).
		if ( event.getProperty().equals( DSEditorPreferencePage.VALIDATE_SCRIPTS ) ) {
			editor.initSyntaxChecker();
		} else {
			Display.getDefault().asyncExec( editor::initializeStylesFromPreferences );
		}
	}
}
