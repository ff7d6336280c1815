/*
 * Registers default values in the editor plugin's preference store for the style groups the
 * preference page edits. Each key is the style name with non-identifier characters removed plus a
 * suffix, so it matches the key the page's field editors load and store. Language styles get only
 * a background color; general, script and XML styles each get a foreground color plus bold and
 * italic flags.
 */
package com.dralelor.studio.demandscript.editor;

import com.dralelor.studio.demandscript.editor.util.DSColorProvider;
import com.dralelor.studio.demandscript.editorsupport.TextStyle;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Class used to initialize default preference values.
 */
public class DSEditorPrefsInitializer extends AbstractPreferenceInitializer
{
	/*
	 * Sets the default values of all editor text styles.
	 */
	public void initializeDefaultPreferences() {
		// Language styles come first and, like the page's background-only color editors, carry no
		// foreground, bold or italic keys.
		initializeLanguageBackgroundColorPreferences(TextStyle.LANGUAGE_STYLES);
		initializeTextStylePreferences(TextStyle.GENERAL_STYLES);
		initializeTextStylePreferences(TextStyle.SCRIPT_STYLES);
		initializeTextStylePreferences(TextStyle.XML_STYLES);
	}
	
	protected void initializeLanguageBackgroundColorPreferences(TextStyle[] styleFields) {
		
		IPreferenceStore store = DemandScriptEditorPlugin.getDefault().getPreferenceStore();
		String postfix = DSEditorPreferencePage.BACKGROUND_SUBFIELD_SUFFIX;
		
		for (TextStyle style : styleFields) {
			// A style named "Key Word" yields the key "KeyWord.background", since cleanName drops
			// the space.
			PreferenceConverter.setDefault(store, DSEditorPreferencePage.cleanName(style.getName()) + postfix, 
					DSColorProvider.convertToRGB(style.getBackgroundRGB())); 
		}		
	}
	
	protected void initializeTextStylePreferences(TextStyle[] textStyles) {
		
		IPreferenceStore prefStore = DemandScriptEditorPlugin.getDefault().getPreferenceStore();
		String fgndPostfix = DSEditorPreferencePage.FOREGROUND_SUBFIELD_SUFFIX;
		String bldPostfix = DSEditorPreferencePage.BOLD_SUBFIELD_SUFFIX;
		String itlPostfix = DSEditorPreferencePage.ITALIC_SUBFIELD_SUFFIX;
		
		for (TextStyle style : textStyles) {
			String name = DSEditorPreferencePage.cleanName(style.getName());
			RGB fgndRGB = DSColorProvider.convertToRGB(style.getForegroundRGB());
			
			// These are defaults only, so values the user has stored still take precedence.
			PreferenceConverter.setDefault(prefStore, name + fgndPostfix, fgndRGB);
			prefStore.setDefault(name + bldPostfix, style.isBold());
			prefStore.setDefault(name + itlPostfix, style.isItalic());
		}
	}
}
