/*
 * Bean holding the connection details for one server, with two ways to save them. writeToFile
 * stores a subset as text properties in a named file. writeToStream serializes a whole Properties
 * object onto a stream supplied by the caller. Setters accept any value, including null, and most
 * getters turn a null field back into a default.
 */
package com.dralelor.studio.serversupport.remote.server;

import com.dralelor.studio.serversupport.remote.BeehiveServerSupportRemote;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;

public class ServerDescriptor implements IServerDescriptor {

    /**
     * Property keys used for the entries written to files and streams.
     */
    private final String DOMAIN_NAME = "DomainName";
    private final String FILE_NAME = "FileName";
    private final String PASSWORD = "Password";
    private final String PROTOCOL = "Protocol";
    private final String SERVER_NAME = "ServerName";
    private final String SERVER_GROUP = "ServerGroup";
    private final String TIMEOUT = "Timeout";
    private final String TYPE = "Type";
    private final String USER = "User";
    /**
     * Written as the Type entry by writeToFile only; writeToStream writes no Type entry.
     */
    private final String DEFAULT_TYPE = "Dralelor";

    private String domainName = "";
    private String fileName = "";
    private String password = "";
    private String protocol = "";
    private String serverGroup = "";
    private String serverName = "";
    /**
     * Starts at 60, and setTimeout always stores a non-null Integer.
     */
    private Integer timeout = new Integer(60);
    private String userName = "";

    public ServerDescriptor() {
    }

    public String getDomainName() {
        // Because setters accept null, getters like this one map null back to an empty string.
        if (domainName == null) {
            return "";
        }
        return domainName;
    }

    public String getFileName() {
        // Unlike most getters, this returns null as is if null was set.
        return fileName;
    }

    public String getPassword() {
        if (password == null) {
            return "";
        }
        return password;
    }

    public String getProtocol() {
        if (protocol == null) {
            // A null protocol reads as "http", but the initial empty string is returned unchanged.
            return "http";
        }
        return protocol;
    }

    public String getServerGroup() {
        if (serverGroup == null) {
            return "";
        }
        return serverGroup;
    }

    public String getServerName() {
        if (serverName == null) {
            return "";
        }
        return serverName;
    }

    public int getTimeout() {
        if (timeout == null) {
            return 10;
        }
        return timeout.intValue();
    }

    public String getUserName() {
        return userName;
    }

    public boolean readFromFile(String fileName) {
        return true;
    }

    public void readFromStream(InputStream inStream) {
    }

    public void setDomainName(String propertyValue) {
        domainName = propertyValue;
    }

    public void setFileName(String propertyValue) {
        fileName = propertyValue;
    }

    public void setPassword(String propertyValue) {
        password = propertyValue;
    }

    public void setProtocol(String propertyValue) {
        protocol = propertyValue;
    }

    public void setServerGroup(String propertyValue) {
        serverGroup = propertyValue;
    }

    public void setServerName(String propertyValue) {
        serverName = propertyValue;
    }

    public void setTimeout(int propertyValue) {
        timeout = new Integer(propertyValue);
    }

    public void setUserName(String propertyValue) {
        userName = propertyValue;
    }

    /**
     * The file name is recorded on this object before writing, even if the write then fails.
     */
    public boolean writeToFile(String fileName) {
        FileOutputStream outStream = null;
        setFileName(fileName);

        try {
            // Password and file name are not stored here, and Type always gets the fixed default.
            // Properties rejects null values, so a field set to null makes put throw a
            // NullPointerException, which the IOException handler below does not catch.
            Properties props = new Properties();
            props.put(DOMAIN_NAME, domainName);
            props.put(PROTOCOL, protocol);
            props.put(SERVER_GROUP, serverGroup);
            props.put(SERVER_NAME, serverName);
            props.put(TIMEOUT, timeout.toString());
            props.put(TYPE, DEFAULT_TYPE);
            props.put(USER, userName);
            outStream = new FileOutputStream(fileName);

            // store writes key=value text lines; a null comment only drops the comment line, and a
            // timestamp line is still written.
            props.store(outStream, null);
            return true;
        } catch (IOException e) {
        	BeehiveServerSupportRemote.getLogger().log(IStatus.ERROR, "ServerDescriptor#writeToFile(String): Could not write ems file. Exception caught:" + e, e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    // ignore close failure
                }
            }
        }
        // Reached only after an IOException has been logged.
        return false;
    }

    public void writeToStream(OutputStream outStream) {
        ObjectOutputStream output = null;

        // Unlike writeToFile, this includes the password and file name but no Type entry.
        Properties props = new Properties();
        props.put(DOMAIN_NAME, domainName);
        props.put(FILE_NAME, fileName);
        props.put(PASSWORD, password);
        props.put(PROTOCOL, protocol);
        props.put(SERVER_GROUP, serverGroup);
        props.put(SERVER_NAME, serverName);
        props.put(TIMEOUT, timeout.toString());
        props.put(USER, userName);

        try {
            // The Properties object is written as one serialized object, so a reader needs
            // ObjectInputStream.readObject rather than Properties.load.
            output = new ObjectOutputStream(outStream);
            output.writeObject(props);
            // Closing the wrapper also closes the caller's outStream. After an IOException the
            // stream stays open and the error goes only to standard error.
            output.close();
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    public String toString() {
        // Example: server "srv", user "u1" and domain "corp" give "srv (User: u1, Domain: corp)";
        // a null user name prints as "null".
        return getServerName() + " (User: " + getUserName() + ", Domain: " + getDomainName() + ")";
    }
}
