package com.dralelor.studio.core;

import com.dralelor.studio.BeehivePlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Global plugin options backed by the plugin's Preferences. This class holds the option keys,
 * severity and choice values, and the defaults. Every static accessor goes through the single
 * shared instance.
 */
@SuppressWarnings("nls")
public class BeehiveOptions
{
	public static final String UNDEFINED_OPTION = "";

	// --- BEEHIVE OPTIONS ---------------------------------------------------

	// root of all option keys
	public final static String BEEHIVE_OPTION = "com.dralelor.studio.options"; //$NON-NLS-1$

	// global on/off for check support
	public final static String CHECK_SUPPORT = BEEHIVE_OPTION + ".checkSupport"; //$NON-NLS-1$

	// temporary on/off
	public final static String CHECK_SUPPORT_TEMP_OFF = CHECK_SUPPORT + ".tempOff"; //$NON-NLS-1$

	// when checks are run
	public final static String CHECK_ON_BUILD = CHECK_SUPPORT + ".checkOnBuild"; //$NON-NLS-1$
	public final static String CHECK_ON_EDIT = CHECK_SUPPORT + ".checkOnEdit"; //$NON-NLS-1$
	public final static String CHECK_ON_SAVE = CHECK_SUPPORT + ".checkOnSave"; //$NON-NLS-1$

	// constants for binary options
	public final static boolean DISABLED = false;
	public final static boolean ENABLED = true;

	// constants for problem severities
	public static final String ERROR = "error"; //$NON-NLS-1$
	/**
	 * Severity values are kept as strings. The checkers' getDefaultSeverity returns the same
	 * literals "error" and "warning".
	 */
	public static final String IGNORE = "ignore"; //$NON-NLS-1$
	public static final String WARNING = "warning"; //$NON-NLS-1$
	public static final String INFO = "info"; //$NON-NLS-1$

	// locales
	public static final String DEFAULT_LOCALE = "com.dralelor.studio.options.locale.default"; //$NON-NLS-1$
	public static final String ENABLED_LOCALES = "com.dralelor.studio.options.locale.enabled"; //$NON-NLS-1$

	// cartridge explorer
	public static final String CARTRIDGE_EXPLORER_EXPAND_PIPELINES = "com.dralelor.studio.options.cartridgeExplorer.expand.pipelines"; //$NON-NLS-1$
	public static final String CARTRIDGE_EXPLORER_EXPAND_PIPELETS = "com.dralelor.studio.options.cartridgeExplorer.expand.pipelets"; //$NON-NLS-1$

	// label provider options
	public static final String LABEL_PROVIDER_OVERRIDEN_COLOR = "com.dralelor.studio.options.labelprovider.color.overriden"; //$NON-NLS-1$
	public static final String LABEL_PROVIDER_INVISIBLE_COLOR = "com.dralelor.studio.options.labelprovider.color.invisible"; //$NON-NLS-1$

	// cartridge source locations preference
	public static final String CARTRIDGE_SOURCE_LOCATIONS = "com.dralelor.studio.options.cartridgeSourceLocations"; //$NON-NLS-1$

	public static final String SHOW_GROUPS = "com.dralelor.studio.options.general.showGroups"; //$NON-NLS-1$
	public static final String SHOW_DISPLAY_NAMES = "com.dralelor.studio.options.general.showDisplayNames"; //$NON-NLS-1$

	// connection timeout for server requests
	public static final String SERVER_CONNECTION_TIMEOUT = "com.dralelor.studio.options.server.connectionTimeout"; //$NON-NLS-1$
	/**
	 * Defaults to SERVER_PASSWORD_EXPIRY_4_HOURS.
	 */
	public static final String SERVER_PASSWORD_EXPIRY = "com.dralelor.studio.options.server.connectionPasswordExpiry"; //$NON-NLS-1$

	/**
	 * Expiry choices are millisecond counts stored as strings, e.g. 15 min × 60 s × 1000 = 900000
	 * and 4 h × 3600 s × 1000 = 14400000.
	 */
	public static final String SERVER_PASSWORD_EXPIRY_15_MIN = "900000"; // milliseconds
	public static final String SERVER_PASSWORD_EXPIRY_30_MIN = "1800000"; // milliseconds
	public static final String SERVER_PASSWORD_EXPIRY_1_HOUR = "3600000"; // milliseconds
	public static final String SERVER_PASSWORD_EXPIRY_2_HOURS = "7200000"; // milliseconds
	public static final String SERVER_PASSWORD_EXPIRY_4_HOURS = "14400000"; // milliseconds
	public static final String SERVER_PASSWORD_EXPIRY_8_HOURS = "28800000"; // milliseconds

	// server dir
	public static final String SERVER_CARTRIDGE_DIR = "com.dralelor.studio.options.server.cartridgeDir"; //$NON-NLS-1$
	public static final String SERVER_CARTRIDGE_DIR_DEFAULT = "version1"; //$NON-NLS-1$

	// server local dir
	public static final String LOCAL_DEV_SERVER_DIR = "com.dralelor.studio.options.server.local"; //$NON-NLS-1$

	// template store key option
	public static final String TEMPLATE_STORE_KEY = "com.dralelor.studio.optionstemplate.store"; //$NON-NLS-1$

	// list of excluded folders for code upload
	public static final String EXCLUDED_UPLOAD_DIRECTORY_NAMES_OPTION = "com.dralelor.studio.options.excluded.upload.dirs"; //$NON-NLS-1$

	// show build messages preference
	public static final String SHOW_BUILD_MESSAGES = "com.dralelor.studio.options.show.buid.messages"; //$NON-NLS-1$

	// conversion to a tern project; values: "prompt", "always", "never"
	public static final String CONVERT_TO_TERN = "com.dralelor.studio.options.convert.to.tern"; //$NON-NLS-1$
	/**
	 * Values for CONVERT_TO_TERN. The default is "prompt".
	 */
	public static final String CONVERT_TERN_PROMPT = "prompt"; //$NON-NLS-1$
	public static final String CONVERT_TERN_ALWAYS = "always"; //$NON-NLS-1$
	public static final String CONVERT_TERN_NEVER = "never"; //$NON-NLS-1$
	public static final String TERN_PROJECT = ".tern-project"; //$NON-NLS-1$
	/**
	 * Resolves to "/templates/.tern-project".
	 */
	public static final String TEMPLATES_TERN_PROJECT = "/templates" + TERN_PROJECT; //$NON-NLS-1$

	// cartridge source directory
	public static final String CARTRIDGE_SOURCE_DIR = "com.dralelor.studio.options.cartridge.source.directory"; //$NON-NLS-1$

	/**
	 * Values for SHOW_BUILD_MESSAGES, with "full" as the default. "always" and "never" are equal
	 * to the CONVERT_TERN strings, so the value alone does not show which option it belongs to.
	 */
	public static final String BUILD_RESULTS_FULL = "full";
	public static final String BUILD_RESULTS_ALWAYS = "always";
	public static final String BUILD_RESULTS_NEVER = "never";


	// --- END ---------------------------------------------------------------


	private final Preferences preferences;

	/**
	 * Created on the first call to getOptions. Every static accessor reads the preferences through
	 * it.
	 */
	private static BeehiveOptions sharedInstance;

	/**
	 * Returns the singleton instance
	 * 
	 * @return the singleton instance
	 */
	public static BeehiveOptions getOptions()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new BeehiveOptions();
		}
		return sharedInstance;
	}

	/**
	 * Private constructor that acquires this class's preferences
	 */
	private BeehiveOptions()
	{
		// Preferences are captured once, so BeehivePlugin.getInstance() must already return the
		// running plugin on first use.
		preferences = BeehivePlugin.getInstance().getPluginPreferences();
	}

	/**
	 * Adds a property change listener to the preferences
	 * 
	 * @param listener the listener to add
	 */
	public static void addOptionsListener(BeehiveOptionsListener listener)
	{
		// The listener is registered on the shared preferences and is notified about changes to
		// any key, not just one option.
		getGlobalPreferences().addPropertyChangeListener(listener);
	}

	/**
	 * Removes a property change listener
	 * 
	 * @param listener the listener to remove
	 */
	public static void removeOptionsListener(BeehiveOptionsListener listener)
	{
		getGlobalPreferences().removePropertyChangeListener(listener);
	}

	/**
	 * Returns the preferences
	 * 
	 * @return returns the global preferences
	 */
	static Preferences getGlobalPreferences()
	{
		// Any static accessor creates the singleton if it does not exist yet.
		return getOptions().getPreferences();
	}

	/**
	 * Will be called by the {@link BeehivePreferencesInitializer} to set the default values
	 */
	public void initializeDefaultOptions()
	{
		// Migration runs on every initialization. Each old key is reset after copying, so a later
		// run finds nothing left to move.
		convertOldPreferences();

		setDefault(CHECK_SUPPORT, ENABLED);
		setDefault(CHECK_ON_BUILD, ENABLED);
		setDefault(CHECK_ON_SAVE, ENABLED);
		setDefault(CHECK_ON_EDIT, ENABLED);

		setDefault(CARTRIDGE_EXPLORER_EXPAND_PIPELETS, ENABLED);
		setDefault(CARTRIDGE_EXPLORER_EXPAND_PIPELINES, ENABLED);

		setDefault(SHOW_DISPLAY_NAMES, ENABLED);
		setDefault(SHOW_GROUPS, ENABLED);

		// Colors are stored as "r,g,b" strings via StringConverter, e.g. RGB(192,192,192) is
		// stored as "192,192,192". getRGB parses them back.
		RGB color = new RGB(192, 192, 192);
		setDefault(LABEL_PROVIDER_INVISIBLE_COLOR, StringConverter.asString(color));
		color = new RGB(128, 128, 255);
		setDefault(LABEL_PROVIDER_OVERRIDEN_COLOR, StringConverter.asString(color));

		// The timeout is stored as an int.
		setDefault(SERVER_CONNECTION_TIMEOUT, 60);
		setDefault(SERVER_PASSWORD_EXPIRY, SERVER_PASSWORD_EXPIRY_4_HOURS);
		setDefault(SERVER_CARTRIDGE_DIR, SERVER_CARTRIDGE_DIR_DEFAULT);
		// A comma-separated list of folder names excluded from code upload.
		setDefault(EXCLUDED_UPLOAD_DIRECTORY_NAMES_OPTION, ".svn, CVS");
		setDefault(SHOW_BUILD_MESSAGES, BUILD_RESULTS_FULL);
		setDefault(CONVERT_TO_TERN, CONVERT_TERN_PROMPT);

	}

	// moves locale preferences stored under the old keys to the current keys
	private void convertOldPreferences()
	{
		Preferences props = getGlobalPreferences();
		String[] names = props.propertyNames();
		for (int i = 0; i < names.length; i++)
		{
			String name = names[i];
			// Only these exact old key names are migrated. The value is copied to the new key,
			// then the old key is reset.
			if ("LocalizedString.DefaultLocale".equals(name))
			{
				props.setValue(DEFAULT_LOCALE, props.getString(name));
				props.setToDefault(name);
			}
			else if ("LocalizedString.ConfiguredLocaleIDs".equals(name))
			{
				props.setValue(ENABLED_LOCALES, props.getString(name));
				props.setToDefault(name);
			}
		}
	}

	/**
	 * Sets the default value for a string option
	 */
	public static void setDefault(String name, String defaultValue)
	{
		// This changes only the default. A value already set explicitly stays in effect.
		getGlobalPreferences().setDefault(name, defaultValue);
	}

	/**
	 * Sets the default value for a boolean option
	 */
	public static void setDefault(String name, boolean value)
	{
		getGlobalPreferences().setDefault(name, value);
	}

	/**
	 * Sets the default value for a integer option
	 */
	public static void setDefault(String name, int value)
	{
		getGlobalPreferences().setDefault(name, value);
	}

	/**
	 * Sets the default value for a float option
	 */
	public static void setDefault(String name, float value)
	{
		getGlobalPreferences().setDefault(name, value);
	}

	/**
	 * Sets the default value for a double option
	 */
	public static void setDefault(String name, double value)
	{
		getGlobalPreferences().setDefault(name, value);
	}

	/**
	 * Sets the default value for a long option
	 */
	public static void setDefault(String name, long value)
	{
		getGlobalPreferences().setDefault(name, value);
	}

	/**
	 * Gets the value of a String option
	 * 
	 * @param name name of the option
	 * @return the current value of the option
	 */
	public static String getString(String name)
	{
		return getGlobalPreferences().getString(name);
	}

	/**
	 * Gets the RGB property for a color preference
	 * 
	 * @param name name of the color preference
	 * @return the stored RGB value
	 */
	public static RGB getRGB(String name)
	{
		String rgbString = getString(name);
		// A stored value not in "r,g,b" form makes asRGB throw DataFormatException.
		return StringConverter.asRGB(rgbString);
	}

	/**
	 * Gets the value of a Boolean option
	 * 
	 * @param name name of the option
	 * @return the current value of the option
	 */
	public static boolean getBoolean(String name)
	{
		// An unknown key with no default yields false.
		return getGlobalPreferences().getBoolean(name);
	}

	/**
	 * Gets the value of a Integer option
	 * 
	 * @param name name of the option
	 * @return the current value of the option
	 */
	public static int getInt(String name)
	{
		// An unknown key with no default yields 0.
		return getGlobalPreferences().getInt(name);
	}

	/**
	 * Gets the value of a Long option
	 * 
	 * @param name name of the option
	 * @return the current value of the option
	 */
	public static long getLong(String name)
	{
		return getGlobalPreferences().getLong(name);
	}

	/**
	 * Gets the value of a Float option
	 * 
	 * @param name name of the option
	 * @return the current value of the option
	 */
	public static float getFloat(String name)
	{
		return getGlobalPreferences().getFloat(name);
	}

	/**
	 * Gets the value of a Double option
	 * 
	 * @param name name of the option
	 * @return the current value of the option
	 */
	public static double getDouble(String name)
	{
		return getGlobalPreferences().getDouble(name);
	}

	/**
	 * Sets the new value for a boolean option
	 */
	public static void setValue(String name, boolean value)
	{
		getGlobalPreferences().setValue(name, value);
	}

	/**
	 * Sets the new value for a double option
	 */
	public static void setValue(String name, double value)
	{
		getGlobalPreferences().setValue(name, value);
	}

	/**
	 * Sets the new value for a float option
	 */
	public static void setValue(String name, float value)
	{
		getGlobalPreferences().setValue(name, value);
	}

	/**
	 * Sets the new value for a integer option
	 */
	public static void setValue(String name, int value)
	{
		getGlobalPreferences().setValue(name, value);
	}

	/**
	 * Sets the new value for a long option
	 */
	public static void setValue(String name, long value)
	{
		getGlobalPreferences().setValue(name, value);
	}

	/**
	 * Sets the new value for a string option
	 */
	public static void setValue(String name, String value)
	{
		getGlobalPreferences().setValue(name, value);
	}

	/**
	 * Resets the option to its original default value
	 * 
	 * @param name name of the option to reset
	 */
	public static void setToDefault(String name)
	{
		// Registered listeners are notified if the effective value changes.
		getGlobalPreferences().setToDefault(name);
	}

	private Preferences getPreferences()
	{
		return preferences;
	}

}
