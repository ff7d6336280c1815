/*
 * Lets the user pick the allowed locales and the default locale, using a LocalePreferencePart that
 * builds the page controls. The part is created in createContents, so performDefaults and
 * performOk depend on that call having run first. Changes stay in the part until OK copies them
 * into LocalizedStringPreferences.
 */
package com.dralelor.studio.preference;

import com.dralelor.studio.view.LocalizedStringPreferences;
import com.dralelor.studio.view.part.LocalePreferencePart;

import java.util.Locale;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LocalizedStringPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private LocalePreferencePart localePreferencePart;
	
	public LocalizedStringPreferencePage() {
		super("Localization");
		setDescription("UX Studio allows developing multiple localizations at the same time. You can configure the "
					   + "allowed locales and the default localization that is used for localized names, "
					   + "descriptions and more.");
	}

	@Override
	protected Control createContents(Composite parent) {
		localePreferencePart =  new LocalePreferencePart(parent, null);
		return localePreferencePart.getControl();
	}

	public void init(IWorkbench workbench) {
		// nothing todo here
	}
	
	@Override
	protected void performDefaults() {
		// Only resets the part's selection: the JVM default locale becomes the sole allowed locale
		// and also the default. Nothing is saved until performOk.
		localePreferencePart.selectLocales(new Locale[] {Locale.getDefault()});
		localePreferencePart.setDefaultLocale(Locale.getDefault());
	}
	
	@Override
	public boolean performOk() {
		// Saves the selected locales and the chosen default, then returns true so the page accepts
		// OK.
		LocalizedStringPreferences.setConfiguredLocales(localePreferencePart.getSelectedLocales());
		LocalizedStringPreferences.setDefaultLocale(localePreferencePart.getDefaultLocale());
		
		return true;
	}
}
