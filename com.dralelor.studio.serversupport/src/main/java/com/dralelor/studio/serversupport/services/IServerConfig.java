package com.dralelor.studio.serversupport.services;

import java.util.Properties;

public interface IServerConfig
{
    /**
     * Default value for the custom builder timeout.
     */
    public static final int DEFAULT_CUSTOM_BUILDER_TIMEOUT = 120;

    /**
     * Returns a unique id of this server configuration.
     * 
     * @return unique id of the server configuration
     */
    public String getID();

    /**
     * Returns the user name that is used to log into the server.
     * 
     * @return user name that is used to log into the server
     */
    public String getUserName();

    /**
     * Sets the user name that is used to log into the server.
     * 
     * @param userName
     *        The user name that is used to login into the server.
     */
    public void setUserName(String userName);

    /**
     * Returns the password that is used to log into the server.
     * 
     * @return password that is used to log into the server
     */
    public String getPassword();

    /**
     * Sets the password that is used to log into the server.
     * 
     * @param password
     *        The password that is used to log into the server.
     */
    public void setPassword(String password);

    /**
     * Returns the host name or IP address of the server.
     * 
     * @return host name or IP address of the server
     */
    public String getHost();

    /**
     * Sets the host name or IP address of the server.
     * 
     * @param hostName
     *        The host name or IP address of the sandbox server.
     */
    public void setHost(String hostName);

    /**
     * Returns the port number used to connect to the server.
     * 
     * @return port number used to connect to the server
     */
    public int getPort();

    /**
     * Sets the port number used to connect to the sandbox server.
     * 
     * @param port
     *        The port number used to connect to the sandbox server.
     */
    public void setPort(int port);

    /**
     * Returns the target directory of the server.
     * 
     * @return target directory of the server
     */
    public String getTargetDir();

    /**
     * Sets the target directory of the sandbox server.
     * 
     * @param targetDirName
     *        The target directory of the sandbox server.
     */
    public void setTargetDir(String targetDirName);

    /**
     * Returns the keystore password of the server.
     * 
     * @return the keystore password of the server
     */
    public String getKeystorePassword();

    /**
     * Sets the keystore password of the server.
     * 
     * @param password
     *        The keystore password.
     */
    public void setKeystorePassword(String password);

    /**
     * Returns the keystore location of the server.
     * 
     * @return the keystore location of the server
     */
    public String getKeystoreLocation();

    /**
     * Sets the keystore location of the server.
     * 
     * @param keystorePath
     *        The keystore location.
     */
    public void setKeystoreLocation(String keystorePath);

    public boolean isAutoUpload();

    public void setAutoUpload(boolean value);

    /**
     * Returns <code>true</code> if the requests to the Dralelor server must be compressed.
     * 
     * @return The compress value.
     */
    public boolean isCompress();

    /**
     * Returns the custom builder application name to be used at the server
     * 
     * @return Custom Builder application name
     */
    public String getCustomBuilder();

    public void setCustomBuilder(String customBuilder);

    /**
     * Sets the server side builder type.
     */
    public void setCustomBuilderType(String customBuilderType);

    public String getCustomBuilderType();

    /**
     * Sets the server side builder timeout.
     */
    public void setCustomBuilderTimeout(int customBuilderTimeout);

    public int getCustomBuilderTimeout();

    /**
     * Marks the configuration that is currently active. BeehiveServerProvider copies this flag
     * into its descriptors.
     */
    public boolean isActiveServer();

    public void setActiveServer(boolean activeServer);

    /**
     * Separate from the version that BeehiveServerProvider reads from a project's .api.properties
     * file.
     */
    public String getAPIVersion();

    public void setAPIVersion(String apiVersion);

    /**
     * Returns the login domain of the server.
     * 
     * @return the login domain
     */
    public String getLoginDomain();

    /**
     * Returns a properties representation. Keys are the strings as defined at this interface.
     * 
     * @return Properties representation of the configuration
     */
    Properties toProperties();
    
    /**
     * Redeclared as public so callers can clone through the interface, since Object.clone is
     * protected.
     */
    public Object clone();
    
    /**
     * Copies this configuration's values into the given configuration.
     */
    public void copyTo(IServerConfig serverConfig);
}
