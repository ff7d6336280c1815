/*
 * Preference page with a single three-way radio choice for the convert-to-tern option, which
 * Startup reads and its dialog may overwrite. Values are written to BeehivePlugin's preference
 * store, not to this plugin's.
 */
package com.dralelor.studio.tern.ui;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.tern.TernPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Provides an interface to edit the Tern conversion preference
 */
public class TernPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	private static final String PREF_RADIO = "pref.radio";
	private static final String PREF_DESC = "pref.desc";
	private static final String PREF_PROMPT = "pref.prompt";
	private static final String PREF_ALWAYS = "pref.always";
	private static final String PREF_NEVER = "pref.never";

	public TernPreferencePage()
	{
		super(FieldEditorPreferencePage.GRID);
		setDescription(TernPlugin.getResourceString(PREF_DESC));
		setPreferenceStore(BeehivePlugin.getInstance().getPreferenceStore());
	}

	/**
	 * No workbench-specific setup is needed here, because the store is chosen in the constructor.
	 */
	public void init(IWorkbench workbench)
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#
	 * createFieldEditors()
	 */
	@Override
	protected void createFieldEditors()
	{
		// The key and the stored values "prompt", "always" and "never" must match the strings
		// Startup compares against, since Startup treats any other value as do-nothing. Three
		// columns put all the choices on one row, and the final true wraps them in a titled group.
		addField(new RadioGroupFieldEditor("com.dralelor.studio.options.convert.to.tern",TernPlugin.getResourceString(PREF_RADIO),3,
				new String[][] { { TernPlugin.getResourceString(PREF_PROMPT), "prompt"},
                {TernPlugin.getResourceString(PREF_ALWAYS), "always"},
                {TernPlugin.getResourceString(PREF_NEVER), "never"}}, getFieldEditorParent(), true));
	}
}
