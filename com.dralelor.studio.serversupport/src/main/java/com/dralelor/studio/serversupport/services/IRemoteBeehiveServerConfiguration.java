package com.dralelor.studio.serversupport.services;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Named view of a server configuration with typed lookups by property name. This interface
 * declares no setters.
 */
public interface IRemoteBeehiveServerConfiguration extends IAdaptable
{
    /**
     * Display name of the server configuration.
     * 
     * @return the human readable name of the configuration
     */
    public String getName();

    public String getServerID();

    public Float getFloat(String name);

    public Integer getInteger(String name);

    public String getString(String name);

    public String getTextData();
}
