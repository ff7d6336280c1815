package com.dralelor.studio.serversupport.remote;

/**
 * Names of the attribute keys for a remote server's connection settings, plus the protocols a
 * connection may use. AbstractRemoteBeehiveServerInstance implements this interface, so its
 * subclasses see these constants unqualified. Its getServerProtocol returns "https", one of the
 * two allowed values.
 */
public interface IRemoteBeehiveServerAttributes {
    public static final String ATTRIBUTE_NAME_DOMAIN_NAME = "domainName";
    public static final String ATTRIBUTE_NAME_PASSWORD = "password";
    public static final String ATTRIBUTE_NAME_SERVER_PROTOCOL = "serverProtocol";
    public static final String ATTRIBUTE_NAME_SERVER_GROUP = "serverGroup";
    public static final String ATTRIBUTE_NAME_SERVER_NAME = "serverName";
    public static final String ATTRIBUTE_NAME_SERVER_PORT = "serverPort";
    public static final String ATTRIBUTE_NAME_SITE_NAME = "siteName";
    public static final String ATTRIBUTE_NAME_USER_NAME = "userName";
    public static final String ATTRIBUTE_NAME_TIMEOUT = "timeout";
    public static final String ATTRIBUTE_NAME_PROXY_PORT = "proxyPort";
    public static final String ATTRIBUTE_NAME_PROXY_HOST = "proxyHost";

    public static final String[] ALLOWED_CONNECTION_PROTOCOLS = {"http", "https"};
}
