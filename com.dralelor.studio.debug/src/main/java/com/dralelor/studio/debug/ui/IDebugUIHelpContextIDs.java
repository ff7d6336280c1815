package com.dralelor.studio.debug.ui;

/**
 * Help context IDs for the debug.ui plugin.
 * 
 * This interface contains constants only; it is not intended to be implemented.
 */
public interface IDebugUIHelpContextIDs
{
	/**
	 * Each id starts with the same plugin id that is used as the breakpoint model id in the
	 * breakpoint adapter.
	 */
	public static final String REMOTE_DRALELOR_SERVER_SETTINGS_TAB =
		"com.dralelor.studio.debug.RemoteDralelorServerSettingsTab"; //$NON-NLS-1$
	public static final String REMOTE_DRALELOR_SITE_SETTINGS_TAB =
		"com.dralelor.studio.debug.RemoteDralelorSiteSettingsTab"; //$NON-NLS-1$
}
