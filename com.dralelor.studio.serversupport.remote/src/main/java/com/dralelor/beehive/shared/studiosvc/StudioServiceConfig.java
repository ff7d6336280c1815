package com.dralelor.beehive.shared.studiosvc;

/**
 * Connection settings of a StudioServiceClient: the host and organization name that make up the
 * service URL, the login and the keystore used for the HTTPS connection.
 */
public class StudioServiceConfig {

	private String hostName;
	private String orgName;
	private String username;
	private String password;
	private String keystoreLocation;
	private String keystorePassword;

	public StudioServiceConfig() {
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getKeystoreLocation() {
		return keystoreLocation;
	}

	public void setKeystoreLocation(String keystoreLocation) {
		this.keystoreLocation = keystoreLocation;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}
}
