package com.dralelor.studio.debug.launching;

/**
 * Attribute names used on ILaunchConfiguration's for multi-site Beehive applications.
 *
 */
public interface IMultiSiteLaunchConfigurationConstants
{
    /** Attribute to store the name of the launch project */
    public static final String ATTR_PROJECT_NAME = "com.dralelor.studio.debug.PROJECT_ATTR"; //$NON-NLS-1$

    /** Attribute to store the id of the server configuration to use */
    public static final String ATTR_SERVER_CONFIGURATION = "com.dralelor.studio.debug.SERVER_CONFIGURATION"; //$NON-NLS-1$
    
    /** Attribute to store the comma separated list of cartridges */
    public static final String ATTR_CARTRIDGE_LIST = "com.dralelor.studio.debug.CARTRIDGE_LIST"; //$NON-NLS-1$

    /** Attribute to store the name of the initial service to initialize */
    public static final String ATTR_SERVICE_NAME = "com.dralelor.studio.debug.SERVICE_NAME"; //$NON-NLS-1$

    /** Attribute to store the id of the site to debug */
    public static final String ATTR_SITE_ID = "com.dralelor.studio.debug.SITE_ID"; //$NON-NLS-1$
    
    /** Attribute to store whether pipelines should be reloaded */
    public static final String ATTR_VALUE_RELOAD_PIPELINES = "reloadPipelines"; //$NON-NLS-1$
    
    /** Attribute to store whether pipelets should be reloaded */
    public static final String ATTR_VALUE_RELOAD_PIPELETS = "reloadPipelets"; //$NON-NLS-1$

    /** Attribute to store pipeline name/ref combination */
    public static final String ATTR_PIPELINE_REF = "pipelineRef"; //$NON-NLS-1$

    /** Attribute to store the locale to use for the request */
    public static final String ATTR_LOCALE = "locale"; //$NON-NLS-1$
    
    /** Attribute to store the currency to use for the request */
    public static final String ATTR_CURRENCY = "currency"; //$NON-NLS-1$

    /** Attribute to store additional parameters to append to the Digital Server URL */
    public static final String ATTR_PARAMETERS = "parameters";

    /** Status code indicating that the project to launch was not specified */
    public static final int ERR_UNSPECIFIED_PROJECT = 100;

    /** Status code indicating that the project to launch was not a Beehive project */
    public static final int ERR_NOT_A_BEEHIVE_PROJECT = 101;

    /** Status code indicating a failure to connect to a remote Beehive server */
    public static final int ERR_REMOTE_CONNECTION_FAILED = 102;

    /** Status code indicating a failure to locate the server configuration or the configuration is invalid */
    public static final int ERR_SERVER_CONFIGURATION_NOT_AVAILABLE_OR_INVALID = 103;

    /** Status code indicating the underlying connection to the server failed */
    public static final int ERR_CONNECTION_FAILED = 104;

    /** Status code indicating some unexpected internal error occurred */
    public static final int ERR_INTERNAL_ERROR = 105;
}
