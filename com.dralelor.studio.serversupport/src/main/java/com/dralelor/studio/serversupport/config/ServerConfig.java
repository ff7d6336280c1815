/*
 * Holds the settings for one remote server connection (host, port, credentials, keystore, upload
 * directory, API version and custom builder options) and converts them to and from
 * java.util.Properties. toProperties and fromProperties share the KEY_ constants as property
 * names, so text written by one can be read back by the other. Passwords never go through
 * Properties, so they survive only through clone or copyTo. equals and testString treat null and
 * empty strings alike and ignore case, so two configurations count as equal across a properties
 * round trip that turned nulls into empty strings.
 */
package com.dralelor.studio.serversupport.config;

import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Models the server configuration handle settings to access a remote DWL
 * repository.
 * 
 */
public class ServerConfig implements IServerConfig 
{
	/**
	 * These strings are the property names that toProperties writes and fromProperties reads, so
	 * changing one makes stored configurations lose that value on the next read.
	 */
	public static final String KEY_ID = "configid";
	public static final String KEY_HOST = "host";
	public static final String KEY_PORT = "port";
	public static final String KEY_USER = "user";
	public static final String KEY_TARGET_DIR = "versionDir";
	public static final String KEY_KEYSTORE = "keyStoreLocation";
	public static final String KEY_AUTO_UPLOAD = "autoupload";
	public static final String KEY_ACTIVE_SERVER = "activeserver";
	public static final String KEY_ORG_SITES = "Sites";

	public static final String KEY_API_VERSION = "apiversion";
	public static final String KEY_CUSTOM_BUILDER = "customBuilder";
	public static final String KEY_CUSTOM_BUILDER_TYPE = "customBuilderType";
	public static final String KEY_CUSTOM_BUILDER_TIMEOUT = "customBuilderTimeout";

	// WebDAV connection settings
	private String host;
	private int port;
	private String user, password;
	/**
	 * Always holds the text of KEY_ORG_SITES ("Sites"); there is no setter, yet equals still
	 * compares it.
	 */
	private final String domain; // the organization is static by now
	private String targetDir, keyStoreLocation, keyStorePassword;
	/**
	 * Fixed to true in the constructor; it is not written to Properties and equals does not
	 * compare it.
	 */
	private final boolean compress; // compression is always used
	private boolean autoUpload;
	private boolean activeServer;

	/**
	 * May be null when fromProperties reads properties with no configid entry; toProperties then
	 * omits the key.
	 */
	private String id;
	private String apiVersion;
	private String customBuilder;
	private String customBuilderType;
	private int customBuilderTimeout;
	
	/**
	 * Every string field except apiVersion starts as an empty string; apiVersion stays null until
	 * set. Port starts at ConfigMgr.HTTPS_PORT, autoUpload at true and the timeout at
	 * DEFAULT_CUSTOM_BUILDER_TIMEOUT.
	 */
	public ServerConfig(String serverID)
	{
		id = serverID;

		domain = KEY_ORG_SITES;
		compress = true;
		port = ConfigMgr.HTTPS_PORT; // https by default
		autoUpload = true; // default true
		activeServer = false; // default false
		host = "";
		user = "";
		password = "";
		targetDir = "";
		keyStoreLocation = "";
		keyStorePassword = "";

		customBuilder = "";
		customBuilderType = "";
		customBuilderTimeout = DEFAULT_CUSTOM_BUILDER_TIMEOUT;
	}

	/**
	 * @return unique server ID for this configuration
	 */
	public String getID()
	{
		return id;
	}
	
	/**
	 * Package-private, so only code in this package can change the ID after construction.
	 */
	void setID(String id)
	{
		this.id = id;
	}

	public String getUserName()
	{
		return user;
	}

	public void setUserName(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String h)
	{
		host = h;
	}

	public String getLoginDomain()
	{
		return domain;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int p)
	{
		port = p;
	}

	public String getTargetDir()
	{
		return targetDir;
	}

	public void setTargetDir(String dir) 
	{
		
		// Null, empty and whitespace-only values all take this branch; for example "   " trims to
		// "" and causes a warning.
		if(dir==null || dir.trim().isEmpty())
		{
			// get the stack trace.
			String framePrefix="     at ";
			StringBuffer stackText=new StringBuffer(System.getProperty("line.separator"));
			// Any Throwable raised while reading the stack is swallowed, so the warning is still
			// logged with whatever frames were appended.
			try
			{
				StackTraceElement ste[]=Thread.currentThread().getStackTrace();
				for(int s=0;s<ste.length;s++)
				{
					stackText.append(framePrefix+ste[s].toString() +System.getProperty("line.separator"));
				}
			}
			catch(Throwable t)
			{}
			// log a warning with the stack trace to make it easy to find the source.
			ConfigPlugin.getDefault().getLog().log(
					new Status(IStatus.WARNING, ConfigPlugin.PLUGIN_ID, 0,
							"Upload staging version directory set to invalid value: "+stackText.toString(), null));
		}
		// The value is stored even after the warning, so the check only reports and never rejects.
		// Logging uses ConfigPlugin.getDefault(), which holds the instance only after the plugin's
		// start has run.
		targetDir = dir;
	}

	public boolean isCompress()
	{
		return compress;
	}

	public String getKeystorePassword()
	{
		return keyStorePassword;
	}

	public void setKeystorePassword(String ksp)
	{
		keyStorePassword = ksp;
	}

	public String getKeystoreLocation()
	{
		return keyStoreLocation;
	}

	public void setKeystoreLocation(String ksl)
	{
		keyStoreLocation = ksl;
	}

	public boolean isAutoUpload()
	{
		return autoUpload;
	}

	public void setAutoUpload(boolean doAutoPush)
	{
		autoUpload = doAutoPush;
	}

	public boolean isActiveServer()
	{
		return activeServer;
	}

	public void setActiveServer(boolean active)
	{
		activeServer = active;
	}
	/*
	 * API version
	 */
	public void setAPIVersion(String aVersion){
		apiVersion=aVersion;
	}
	public String getAPIVersion(){
		return apiVersion;
	}
	
	/*
	 * Custom Builder
	 */
	public void setCustomBuilder(String aBuilder){
		customBuilder=aBuilder;
	}
	public String getCustomBuilder(){
		return customBuilder;
	}
	public void setCustomBuilderType(String aType){
		customBuilderType=aType;
	}
	public String getCustomBuilderType(){
		return customBuilderType;
	}
	public void setCustomBuilderTimeout(int timeout){
		customBuilderTimeout=timeout;
	}
	public int getCustomBuilderTimeout(){
		return customBuilderTimeout;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return toProperties().toString();
	}

	/**
	 * @return a property representation of this server, all <code>null</code>
	 * or empty value elements are skipped.
	 */
	public Properties toProperties()
	{
		// The ID, host, user, keystore location, target directory, API version, builder and
		// builder type are written only when non-null and non-empty. The password and keystore
		// password are never written.
		Properties props = new Properties();

		if (getID() != null 
				&& getID().isEmpty() == false)
		{
			props.put(KEY_ID, getID());
		}

		if (getHost() != null 
				&& getHost().isEmpty() == false)
		{
			props.put(KEY_HOST, getHost());
		}

		if (getUserName() != null 
				&& getUserName().isEmpty() == false)
		{
			props.put(KEY_USER, getUserName());
		}

		if (getKeystoreLocation() != null 
				&& getKeystoreLocation().isEmpty() == false)
		{
			props.put(KEY_KEYSTORE, getKeystoreLocation());
		}

		if (getTargetDir() != null 
				&& getTargetDir().isEmpty() == false)
		{
			props.put(KEY_TARGET_DIR, getTargetDir());
		}

		/*
		 * API Version
		 */
		if(getAPIVersion()!=null
				&& getAPIVersion().isEmpty()==false)
		{
			props.put(KEY_API_VERSION, getAPIVersion());
		}
		/*
		 * Custom Builder
		 */
		if(getCustomBuilder() != null
				&& getCustomBuilder().isEmpty()==false)
		{
			props.put(KEY_CUSTOM_BUILDER,getCustomBuilder());
		}
		if(getCustomBuilderType()!=null
				&& getCustomBuilderType().isEmpty()==false)
		{
			props.put(KEY_CUSTOM_BUILDER_TYPE,getCustomBuilderType());
		}
		// always put port
		props.put(KEY_PORT, "" + getPort());

		// always put timeout
		props.put(KEY_CUSTOM_BUILDER_TIMEOUT,""+getCustomBuilderTimeout());
		
		// always put boolean values
		props.put(KEY_AUTO_UPLOAD, "" + isAutoUpload());

		// Port, timeout and both flags are written every time, as decimal text or "true"/"false";
		// for example, setPort(8443) produces the entry port=8443.
		props.put(KEY_ACTIVE_SERVER, "" + isActiveServer());

		return props;
	}

	/**
	 * Reconstruct an server configuration from a properties object. Does not
	 * validate the data
	 * @param props
	 * @return the server configuraiton
	 * @throws CoreException 
	 */
	public static ServerConfig fromProperties(Properties props) throws CoreException
	{
		String temp;

		// getProperty returns null when configid is missing, so the new configuration can have a
		// null ID.
		ServerConfig cfg=new ServerConfig(props.getProperty(KEY_ID));
		
		// use empty strings instead of null values.
		temp = props.getProperty(KEY_HOST);
		if (temp == null)
			temp = "";
		cfg.setHost(temp);

		temp = props.getProperty(KEY_PORT);
		// A missing port keeps the constructor default; a non-numeric value makes Integer.parseInt
		// throw NumberFormatException, which is not a CoreException.
		if (temp != null)
			cfg.setPort(Integer.parseInt(temp));

		temp = props.getProperty(KEY_USER);
		if (temp == null)
			temp = "";
		cfg.setUserName(temp);

		temp = props.getProperty(KEY_KEYSTORE);
		if (temp == null)
			temp = "";
		cfg.setKeystoreLocation(temp);

		temp= props.getProperty(KEY_TARGET_DIR);
		if (temp == null)
			temp = "";
		// A missing versionDir becomes "" here, which makes setTargetDir log its stack-trace
		// warning.
		cfg.setTargetDir(temp);
		
		temp= props.getProperty(KEY_API_VERSION);
		if(temp == null)
			temp = "";
		cfg.setAPIVersion(temp);
		
		//Custom Builder
		temp= props.getProperty(KEY_CUSTOM_BUILDER);
		if(temp==null)
			temp="";
		cfg.setCustomBuilder(temp);
		
		temp = props.getProperty(KEY_CUSTOM_BUILDER_TYPE);
		if(temp==null)
			temp="";
		cfg.setCustomBuilderType(temp);
		
		temp = props.getProperty(KEY_CUSTOM_BUILDER_TIMEOUT);
		// A missing timeout falls back to the literal 120 rather than to
		// DEFAULT_CUSTOM_BUILDER_TIMEOUT; a non-numeric value throws NumberFormatException.
		if(temp==null)
			temp="120";
		cfg.setCustomBuilderTimeout(Integer.parseInt(temp));
		
		// always convert to boolean values
		temp = props.getProperty(KEY_AUTO_UPLOAD);
		// Only the exact, case-sensitive text "true" gives true. An absent key gives false,
		// although the constructor default is true, and "TRUE" also gives false.
		cfg.setAutoUpload(temp != null && temp.equals("true"));

		temp = props.getProperty(KEY_ACTIVE_SERVER);
		cfg.setActiveServer(temp != null && temp.equals("true"));

		
		return cfg;
	}

	/**
	 * The copy carries the same ID and both passwords. Host, user, passwords, keystore location
	 * and target directory turn from null into "", while the API version and builder strings are
	 * passed on as they are. An empty target directory triggers setTargetDir's warning on the
	 * copy.
	 */
	public Object clone()
	{
		ServerConfig clone = new ServerConfig(id); 
		
		clone.setHost(getHost()==null ? "" : ""+getHost());
		clone.setPort(getPort());
		clone.setUserName(getUserName()==null ? "" : ""+getUserName());
		clone.setPassword(getPassword()==null ? "" : ""+getPassword());
		clone.setKeystoreLocation(getKeystoreLocation()==null ? "" : ""+getKeystoreLocation());
		clone.setKeystorePassword(getKeystorePassword()==null ? "" : ""+getKeystorePassword());
		clone.setTargetDir(getTargetDir()==null ? "" : ""+getTargetDir());
		clone.setAutoUpload(isAutoUpload());
		clone.setActiveServer(isActiveServer());
		
		clone.setAPIVersion(getAPIVersion());
		
		clone.setCustomBuilder(getCustomBuilder());
		clone.setCustomBuilderType(getCustomBuilderType());
		clone.setCustomBuilderTimeout(getCustomBuilderTimeout());
		
		return clone;
	}

	/**
	 * Copies the same fields as clone through the IServerConfig setters, except the ID, which is
	 * left unchanged on the target. The domain and compress values are not copied either.
	 */
	public void copyTo(IServerConfig cfg) 
	{
		cfg.setHost(getHost()==null ? "" : ""+getHost());
		cfg.setPort(getPort());
		cfg.setUserName(getUserName()==null ? "" : ""+getUserName());
		cfg.setPassword(getPassword()==null ? "" : ""+getPassword());
		cfg.setKeystoreLocation(getKeystoreLocation()==null ? "" : ""+getKeystoreLocation());
		cfg.setKeystorePassword(getKeystorePassword()==null ? "" : ""+getKeystorePassword());
		cfg.setTargetDir(getTargetDir()==null ? "" : ""+getTargetDir());
		cfg.setAutoUpload(isAutoUpload());
		cfg.setActiveServer(isActiveServer());
		
		cfg.setAPIVersion(getAPIVersion());
		
		cfg.setCustomBuilder(getCustomBuilder());
		cfg.setCustomBuilderType(getCustomBuilderType());
		cfg.setCustomBuilderTimeout(getCustomBuilderTimeout());		
	}

	/**
	 * Returns false for null or for anything that is not a ServerConfig. The compression flag is
	 * not compared. Strings match as testString decides, while the port, both flags and the timeout
	 * must be exactly equal.
	 */
	public boolean equals(Object anObject)
	{
		// Each comparison returns as soon as it finds a mismatch; result stays true only when
		// every check passes.
		boolean result=true;
		if (anObject != null
			&& anObject instanceof ServerConfig)
		{
			ServerConfig newConfig = (ServerConfig) anObject;
			result = testString(newConfig.getID(), getID());
			if (result == false)
				return result;
			result = testString(newConfig.getHost(), getHost());
			if (result == false)
				return result;
			result = newConfig.getPort() == getPort();
			if (result == false)
				return result;
			
			result = testString(newConfig.getUserName(), getUserName());
			if (result == false)
				return result;

			// Passwords compare case-insensitively through testString. The keystore password is
			// not compared at all.
			result = testString(newConfig.getPassword(), getPassword());
			if (result == false)
				return result;

			result = testString(newConfig.getLoginDomain(), getLoginDomain());
			if (result == false)
				return result;

			result = testString(newConfig.getKeystoreLocation(), getKeystoreLocation());
			if (result == false)
				return result;

			result = testString(newConfig.getTargetDir(), getTargetDir());
			if (result == false)
				return result;

			
			result= testString(newConfig.getAPIVersion(),getAPIVersion());
			if(result==false)
				return result;
			
			result= testString(newConfig.getCustomBuilder(),getCustomBuilder());
			if(result==false)
				return result;

			result= testString(newConfig.getCustomBuilderType(),getCustomBuilderType());
			if(result==false)
				return result;
			
			// The two flags and the timeout must match exactly; any difference sets result to
			// false.
			if(
				!(
						(newConfig.isActiveServer() == isActiveServer())
					&& (newConfig.isAutoUpload() == isAutoUpload())
					&& (newConfig.getCustomBuilderTimeout() == getCustomBuilderTimeout())
				)
			)
			{
				result=false;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Crosses testing the the values of two strings from this configuration and
	 * another for equality, taking <code>null</code> values into account.
	 * @param t1
	 * @param t2
	 * @return <code>boolean</code> with equality of both strings.
	 */
	private boolean testString(String t1, String t2)
	{
		// A null string matches only null or "". For example, null against "" gives true, null
		// against "x" gives false, and "Host.A" against "host.a" gives true.
		if (t1 == null 
				&& t2 == null)
		{
			return true;
		}
		else if (t1 == null 
				&& t2 != null)
		{ 
			return t2.isEmpty(); 
		}
		else if (t1 != null
				&& t2 == null)
		{ 
			return t1.isEmpty(); 
		}
		else if (t1.isEmpty() && t2.isEmpty())
		{
			return true;
		}
		else 
		{
			// toLowerCase uses the default locale, so which strings count as equal apart from case
			// can depend on the platform locale.
			return t1.toLowerCase().equals(t2.toLowerCase());
		}
	}
}
