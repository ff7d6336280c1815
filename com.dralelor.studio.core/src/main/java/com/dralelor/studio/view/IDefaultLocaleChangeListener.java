/*
 * Callback told the previous and the new default locale when it changes.
 */
package com.dralelor.studio.view;

import java.util.Locale;

public interface IDefaultLocaleChangeListener
{
    
    public void defaultLocaleChanged( Locale oldLocale, Locale newLocale ); 

}
