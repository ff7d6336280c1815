package com.dralelor.studio;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 
 * Convenience class for accessing the plugin's externalized message related to the {@code Dralelor} plugin.
 *
 */
public class Messages
{
    /** The name of the bundle having externalized messages */
    private static final String BUNDLE_NAME = "com.dralelor.beehive.dralelor"; //$NON-NLS-1$

    /** The bundle lets return the externalized messages */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    /**
     * Private CTOR. Prevents instantiation.
     */
    private Messages()
    {
    }

    /**
     * Returns the externalized message corresponding to the given string <code>key</code> or a string indicating that
     * the message couldn't be found.
     * 
     * @param key
     *            the key representing the externalized message
     * @return A string representing the messaged associated with the given <code>key</code> or a string indicating that
     *         a message associated with the <code>key</code> couldn't be found
     */
    public static String getString( String key )
    {
        try
        {
            // The bundle is loaded when this class initializes. A missing bundle fails there, not
            // in this catch.
            return RESOURCE_BUNDLE.getString( key );
        }
        catch ( MissingResourceException e )
        {
            // A missing key returns the key wrapped in '!', such as "!foo!", instead of throwing.
            // Gaps then show in the UI.
            return '!' + key + '!';
        }
    }
}
