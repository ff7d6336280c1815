/*
 * Holds the helper routines for server projects: locating API docs under the project's .api
 * folder, reading the local and remote mock property files, comparing version strings,
 * housekeeping of old doc zips and a static listener registry. Remote data comes from
 * downloadMockProperties, which reads dralelor-host.properties over HTTP. The other checks compare
 * that result with the project's .api.properties and the plugin's bundled serverapi.properties.
 * The version helpers split strings on dots and compare them part by part. The notifier methods
 * pass project events to every listener registered through addListener.
 */
package com.dralelor.studio.server.util;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.ui.ServerDecorator;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

public class ServerUtil {
    public static final String API_FOLDER = "api";
    
    public static final String SERVERAPI_PROPERTIES = "serverapi.properties";
    public static final String SERVER_API_VERSION = "server.api.version";
    
    /**
     * Name of the remote properties file, fetched from the server's mock directory by
     * downloadMockProperties.
     */
    public static final String DEMANDWAREHOST_PROPERTIES = "dralelor-host.properties";
    /**
     * Local copy of the remote properties, kept at the project root and read for the installed API
     * version and checksum.
     */
    public static final String DRALELOR_API_PROPERTIES = ".api.properties";
    /**
     * Key whose value is compared between local and remote properties to decide whether the API
     * needs refreshing.
     */
    public static final String DEMANDWAREHOST_PROPERTIES_CHECKSUM = "dralelor-mock.archive.checksum";
    public static final String DEMANDWAREHOST_PROPERTIES_VERSION = "dralelor-mock.version";
    public static final String DEMANDWAREHOST_PROPERTIES_ARCHIVE = "dralelor-mock.archive";
    
    public static final String DRALELOR_PROPERTIES = "dralelor.properties";
    public static final String SERVER_STUDIO_VERSION = "server.studio.version";
    public static final String SERVER_URL_VERSION = "server.url.version";
    public static final String STUDIO_VERSION = "studio.version";

	private static final String QN_UPGRADE_COMPLETE = "upgrade.complete";
	/**
	 * Qualifier of the persistent project property that holds the studio version.
	 */
	private static final String QN_DRALELOR = "DRALELOR";
	private static final String QN_UPGRADE_DONE = "done";
    
    /**
     * Fetches <mock dir URL>/dralelor-host.properties through the client and host that ConfigMgr
     * supplies for this server. Only a 2xx status loads the body. Any other status throws, and
     * because the catch below wraps every exception, that error reaches the caller wrapped a
     * second time. The client, the response and the request connection are released in finally, on
     * success and on failure.
     */
    public static Properties downloadMockProperties(IServerConfig server) throws CoreException {
        
        Properties props = new Properties();
        HttpGet get = null;
        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;
        
        try {
            client = ConfigMgr.getDefault().getHttpClient(server);
            
            get = new HttpGet(ConfigMgr.getDefault().getMockDirUrl(server) + "/" + ServerUtil.DEMANDWAREHOST_PROPERTIES);
            
            response = client.execute(ConfigMgr.getDefault().getHttpHost(server), get);
            
            int code = response.getStatusLine().getStatusCode();
            
            if ( code >= 200 && code <= 299 ) {
                props.load(response.getEntity().getContent());
            } else {
                throw ServerPlugin.createException("Http error during remote properties download: " + code, null);
            }
            
        } catch ( Exception ex ) {
            
            throw ServerPlugin.createException("Exception while loading remote properties: " + ex, ex);

        } finally {
            
            ConfigMgr.getDefault().close(client, response);
            
            if ( get != null ) {
                
                get.releaseConnection();
                
            }
        }
        
        return props;
    }
    
    
    /**
     * Overwrites propFile with props and no caller comment. A failure to close the stream is
     * ignored, but a write failure becomes a CoreException.
     */
    public static void saveMockProperties(Properties props, File propFile) throws CoreException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(propFile);
            props.store(out, null);
        } catch (IOException ex) {
            throw ServerPlugin.createException("Exception while saving remote properties: " + ex, ex);
        } finally {
            if ( out != null ) try {out.close();} catch ( IOException ex ) {}
        }
    }
    
    /**
     * Returns the location of the old API dir.
     */
    public static File getOldAPIDir(IProject project) {
        // Resolves to <plugin state location>/server/<project name>, outside the project itself.
        return ServerPlugin.getDefault().getStateLocation()
                .append("server")
                .append(project.getName()).toFile();
    }
    
    /**
     * Returns the location of the top level API dir.
     */
    public static File getAPIDir(IProject project) {
        return project.getLocation()
                .append(".api")
                .toFile();
    }

    /**
     * Returns the location of the API doc zip.
     * In case several zip files exist next to each other, pick the one that fits the server version
     */
    public static URI getAPIZipPath(IProject project) {
    	
        File apiDir = getAPIDir(project);
        String zipFileName = null;
    	// File.list returns null when .api is not a directory or cannot be read, so every later
    	// branch checks for null.
    	String[] zipFiles = apiDir.list(new FilenameFilter() {
    		public boolean accept(File dir, String name) {
    			if (name != null && name.endsWith("-API-doc.zip")) {
    				return true;
    			} else {
    				return false;
    			}
    		}
        });
    	
    	if ( zipFiles != null && zipFiles.length == 1) { 
    		zipFileName = zipFiles[0];
    	} else if ( zipFiles != null && zipFiles.length > 1) {
    		String compare = ServerUtil.getServerVersion(project);
    		if ( compare != null ) {
    			// strip off the last two version parts
    			int delim = compare.lastIndexOf(".");
    			// The delim > 0 guard stops a version with fewer dots from being cut further, so
    			// "16" stays "16".
    			if ( delim > 0 ) compare = compare.substring(0, delim);
    			delim = compare.lastIndexOf(".");
    			if ( delim > 0 ) compare = compare.substring(0, delim);
    		}
    		for(String zip : zipFiles) {
    			if ( compare != null && zip.contains(compare)) {
    				zipFileName = zip;
    				break;
    			}
    		}
    	}
        if (zipFileName != null) {
            return new File(apiDir, zipFileName).toURI();
        }
        return null;
    }
    
    
    /** 
     * Finds the .api/api directory and returns its absolute path.
     */
    public static String getAPIDirPath(IProject project) {
        File apiDir = getAPIDir(project);
        String name = null;
        // The filter accepts only the exact name "api", so the list holds at most one entry. A
        // missing .api folder or a missing api entry gives null.
        String[] files = apiDir.list(new FilenameFilter()  {
    		public boolean accept(File dir, String name) {
    			if (name != null && name.equals("api")) {
    				return true;
    			} else {
    				return false;
    			}
    		}
        });
        if ( files != null && files.length == 1 ) name = files[0];
        if ( name != null ) {
            return new File(apiDir, name).getAbsolutePath();
        }
        return null;
    }
    
    
    public static String getServerVersion(String version, final int part) {
		// 15.2.1.20160017
    	if ( version != null ) {
        	String temp = version;
			for (int i = 0; i < part; i++) {
				int delim = temp.lastIndexOf(".");
				if (delim > 0)
					temp = temp.substring(0, delim);
			}
			version = temp;
    	}
    	return version;
    }
    
    /**
     * Returns the mock version recorded in .api.properties. It returns null when the .api folder
     * or the file is missing, when the key is absent or when reading fails.
     */
    public static String getServerVersion(IProject project) {
        File apiDir = getAPIDir(project);
        File apiProp = getAPIPropFile(project);
        if (apiDir.exists() && apiProp.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(apiProp);
                Properties p = new Properties();
                p.load(fis);
                return p.getProperty(DEMANDWAREHOST_PROPERTIES_VERSION);
            } catch (IOException ex) {
            } finally {
                if (fis != null) try {fis.close();} catch (Throwable ex) {}
            }
        }
        return null;
    }
    
    public static boolean exists(IProject project, String path) {
        
        IResource r = project.findMember(path);
        return r != null && r.exists(); 
    }
    
    public static File getAPIPropFile(IProject project) {
        return project.getLocation()
                .append(DRALELOR_API_PROPERTIES)
                .toFile();
    }
    
    public static boolean isNewerAPIAvailable(IProject project, IServerConfig server)
            throws CoreException {
        // Downloads the remote properties first, so a network or HTTP failure surfaces as a
        // CoreException before any local check.
        return isNewerAPIAvailable(project, server, downloadMockProperties(server));
    }
    
    /**
     * Reports true when the local API is absent or its checksum differs from the remote one. A
     * missing local checksum also counts as newer. An I/O error while reading the local file
     * leaves the result false.
     */
    public static boolean isNewerAPIAvailable(IProject project, IServerConfig server, Properties remoteProps) {
        boolean newer = false;
        File apiDir = getAPIDir(project);
        File apiProp = getAPIPropFile(project);
        
        if (apiDir.exists() && apiProp.exists()) {
            // check checksum of local API against the remote one
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(apiProp);
                Properties p = new Properties();
                p.load(fis);
                String cs = p.getProperty(ServerUtil.DEMANDWAREHOST_PROPERTIES_CHECKSUM);
                String remoteCs = remoteProps.getProperty(ServerUtil.DEMANDWAREHOST_PROPERTIES_CHECKSUM);
                // The comparison is a plain string equality. A remote checksum that is null while
                // the local one is set also yields true.
                if ( cs == null || !cs.equals(remoteCs)) newer = true;
            } catch (IOException ex) {
            } finally {
                if (fis != null) try {fis.close();} catch (Throwable ex) {}
            }
        } else {
            newer = true;
        }
        
        return newer;
    }
    
    /**
     * Checks if the API provided by the specified properties is supported
     * by the current studio version.
     */
    public static boolean isAPISupported(Properties remoteProps) {
        // The bundled server.api.version value is a comma-separated list of allowed prefixes. For
        // example, "16.,17." accepts a server version of "16.3.2" through its first entry. Entries
        // are not trimmed, so a space after a comma becomes part of the next prefix.
        boolean isSupported = false;
        
        Properties studioProps = new Properties();
        
        InputStream in = null;
        
        try {
            in = FileLocator.openStream(ServerPlugin.getDefault().getBundle(),	new Path(ServerUtil.SERVERAPI_PROPERTIES), false);
            studioProps.load(in);
        } catch ( IOException ex ) {
        }  finally {
            if ( in != null ) try {in.close();} catch (Throwable ex) {}
        }
        
        // The placeholder defaults keep split and startsWith away from null when a key is missing.
        String studioVersion = studioProps.getProperty(ServerUtil.SERVER_API_VERSION, "#missing studio version number#");
        
        String serverAPIVersion =
                remoteProps.getProperty(ServerUtil.DEMANDWAREHOST_PROPERTIES_VERSION, "#missing server version number#");
        
        String[] allowedVersionPrefixes = studioVersion.split(",");
        
        for ( int i = 0; i < allowedVersionPrefixes.length; ++i ) {
            String allowedVersionPrefix = allowedVersionPrefixes[i];
            
            if ( serverAPIVersion.startsWith(allowedVersionPrefix) ) {
                isSupported = true;
                break;
            }
        }
        
        return isSupported;
    }
    
    /**
     * isOpen is tested first because hasNature throws for a closed project, and the &&
     * short-circuits before that call.
     */
    public static IProject[] getDralelorServerProjects() throws CoreException {
    	IProject projects[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    	if ( projects == null) return new IProject[0];
    	List<IProject> list = new ArrayList<IProject>();
    	for(int i=0; i<projects.length; i++) {
    		if ( projects[i].isOpen() && projects[i].hasNature("com.dralelor.studio.server.serverProjectNature")) {
    			list.add(projects[i]);
    		}
    	}
    	return list.toArray(new IProject[list.size()]);
    }
    
    /**
     * Each project is upgraded in its own workspace operation, in workspace order.
     */
    public static void upgradeProjects() throws CoreException {
    	IProject[] projects = getDralelorServerProjects();
    	for(int i=0; i<projects.length; i++) {
			upgradeProject(projects[i]);
    	}
    }

    
    public static void upgradeProject(final IProject project) throws CoreException {
    	
    	// Running inside IWorkspaceRunnable batches the deletions into one workspace change. Most
    	// failures are logged inside run rather than thrown to the caller.
    	ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				try {
					// Refreshing first lets findMember and the visitor see zip files that were
					// written to disk outside the workspace.
					if ( !project.isSynchronized(IResource.DEPTH_INFINITE) ) {
						project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					}
					// remove old API and schema zip distributions
					final List<IResource> apiZips = new ArrayList<IResource>();
					final List<IResource> apiZipsToDelete = new ArrayList<IResource>();
					final List<IResource> schemaZips = new ArrayList<IResource>();
					final List<IResource> schemaZipsToDelete = new ArrayList<IResource>();
					IResource apiFolder = project.findMember(".api");
					if (apiFolder == null || !apiFolder.exists()) return;

					// The visit is DEPTH_ONE, so only direct children of .api are collected, with
					// phantoms included. Zips are gathered into lists and deleted only after the
					// traversal has finished.
					apiFolder.accept(new IResourceVisitor() {
						public boolean visit(IResource resource) throws CoreException {
							String name = resource.getName();
							if (name != null && name.contains("-API-doc.zip")) {
								apiZips.add(resource);
							} else if (name != null && name.contains("-schema.zip")) {
								schemaZips.add(resource);
							}
							return true;
						}
					}, IResource.DEPTH_ONE, IContainer.INCLUDE_PHANTOMS);

					// Without a recorded server version nothing is deleted. Otherwise the version
					// is cut to its first two parts, and only doc and schema zips whose names
					// contain it survive.
					String serverVersion = ServerUtil.getServerVersion(project);
					if (serverVersion != null) {
						serverVersion = ServerUtil.getServerVersion(serverVersion, 2);
						for (IResource zip : apiZips) {
							if (zip.getName().contains(serverVersion))
								continue;
							apiZipsToDelete.add(zip);
						}
						for (IResource zip : apiZipsToDelete) {
							try {
								// Each deletion is forced and guarded on its own, so one failing
								// zip does not stop the rest.
								zip.delete(true, null);
							} catch (Throwable ex) {
								ex.printStackTrace();
							}
						}
						for (IResource zip : schemaZips) {
							if (zip.getName().contains(serverVersion))
								continue;
							schemaZipsToDelete.add(zip);
						}
						for (IResource zip : schemaZipsToDelete) {
							try {
								zip.delete(true, null);
							} catch (Throwable ex) {
							}
						}
					}
				} catch(Exception ex) {
					ServerPlugin.getDefault().getLog().log(
							new Status(IStatus.ERROR, "com.dralelor.studio.server",
									IStatus.ERROR, "An error occurred while updating server project.", ex));
				}
			}
    	}, new NullProgressMonitor());
    }
    
    /**
     * Stored as a persistent property under DRALELOR/studio.version; closed projects are skipped
     * and failures are ignored.
     */
    public static void setPluginStudioVersion(IProject project) {
    	if ( project == null || !project.isOpen() ) return;
    	try {
			project.setPersistentProperty(new QualifiedName(ServerUtil.QN_DRALELOR, ServerUtil.STUDIO_VERSION), ServerUtil.getStudioVersion());
		} catch (CoreException e) {
		}
    }
    
    /**
     * Returns null for a null or closed project, when the property was never set, or when the read
     * fails.
     */
    public static String getPluginStudioVersion(IProject project) {
    	String v = null;
    	if ( project == null || !project.isOpen() ) return v;
    	try {
    		v = project.getPersistentProperty(new QualifiedName(ServerUtil.QN_DRALELOR, ServerUtil.STUDIO_VERSION));
		} catch (CoreException e) {
		}
    	return v;
	}

    
	/**
	 * Returns null if the bundled file lacks studio.version or could not be read.
	 */
	public static String getStudioVersion() {
	    Properties props = getServerVersionProperties();
	    return props.getProperty(ServerUtil.STUDIO_VERSION);
	}

	/**
	 * Always returns a Properties object. On a read failure it is empty and the error is logged,
	 * so callers only ever see missing keys.
	 */
	public static Properties getServerVersionProperties() {
	    Properties studioProps = new Properties();
	    InputStream in = null;
	    try {
			in = FileLocator.openStream(ServerPlugin.getDefault().getBundle(), new Path(ServerUtil.SERVERAPI_PROPERTIES), false);
			studioProps.load(in);
		} catch (IOException e) {
			ServerPlugin.getDefault().getLog().log(
					new Status(IStatus.ERROR, "com.dralelor.studio.server", IStatus.ERROR, "An error occurred while loading server properties.", e));
		} finally {
            if ( in != null ) try {in.close();} catch (Throwable ex) {}
        }
	    return studioProps;
	}

	/**
	 * Validates the server connection for <code>serverConfig</code>.
	 * @param serverConfig to validate
	 * @return <code>true</code> if the connection is valid, <code>false</code> otherwise.
	 */
	public static boolean validateConnection(final IServerConfig serverConfig, final IProject project, final String id) {
		// A non-null status here means validation failed, and only then are changes made.
		Status status = ConfigMgr.getDefault().validateConnection(serverConfig);
		if ( status != null ) {
			try {
				// disable auto upload
				serverConfig.setAutoUpload(false);
				ConfigMgr.getDefault().saveServerConfig(project, serverConfig);
				ServerDecorator.updateListeners(new IProject[] { project });
			} catch (CoreException e) {
			}
			final Status fstatus = status;
			final Display display = Display.getDefault();
			// The dialogs are queued on the UI thread with asyncExec, so this method returns false
			// at once without waiting for the user to respond.
			display.asyncExec(new Runnable() {
				public void run() {
					ErrorDialog.openError(display.getActiveShell(),
							"Invalid Server Configuration",
							"Could not validate server connection.", fstatus,
							IStatus.ERROR);
					ConfigMgr.showUpdateServerConfigurationDialog(serverConfig,
							project,
							display, id);
				}
			});
			return false;
		} else {
			return true;
		}
	}

	/**
	 * When either the bundled studio.version or the server's server.studio.version is missing,
	 * only the API prefix list decides, as in isAPISupported. Otherwise only the studio version
	 * comparison counts.
	 */
	public static boolean isSupportedStudioVersion(IServerConfig server, Properties remoteProps) {
		Properties props = getServerVersionProperties();
		String prefixes = props.getProperty(SERVER_API_VERSION, "#missing studio version number#");
		String[] allowedVersionPrefixes = prefixes.split(",");
		String serverVersion = remoteProps.getProperty(DEMANDWAREHOST_PROPERTIES_VERSION, "#missing server version number#");
		String requestedStudioVersion = remoteProps.getProperty(ServerUtil.SERVER_STUDIO_VERSION);
		String studioVersion = props.getProperty(ServerUtil.STUDIO_VERSION);
		boolean isSupported = false;
		
		if ( studioVersion == null || requestedStudioVersion == null ) {
			// ignore client/server studio mismatch
			for (int i = 0; i < allowedVersionPrefixes.length; ++i ) {
				String allowedVersionPrefix = allowedVersionPrefixes[i];
				if (serverVersion.startsWith(allowedVersionPrefix)) {
					return true;
				}
			}
		} else {
			isSupported = isSupportedStudioVersion(studioVersion, requestedStudioVersion);
		}
		
		return isSupported;
	}

	/**
	 * `required` is the local studio version and `available` is the one the server asks for.
	 * "99.99.99" accepts anything. Both strings lose their last segment before comparing. For
	 * example, local "4.2.1" against requested "4.3.0" compares "4.2" with "4.3", which gives -1,
	 * so the result is false. Equal or higher local versions give true.
	 */
	public static boolean isSupportedStudioVersion(String required, String available) {
		if (required.equals("99.99.99")) {
			return true;
		}
		
		// build compare string up to last number
        int quadDot = available.lastIndexOf(".");
        String compare = quadDot < 0 ? available : available.substring(0, quadDot);
        
        int localDot = required.lastIndexOf(".");
        String studioVersion = localDot < 0 ? required : required.substring(0, localDot);
        
		int comp = compareVersions(studioVersion, compare);
		if (comp != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compares one dot-separated segment at a time and recurses on the remainders while the
	 * segments are equal. A segment that is not a number is read as 0. When only compare still has
	 * a dot, the result is 1, and when only studioVersion has one, it is -1.
	 */
	private static int compareVersions(String studioVersion, String compare) {
		
		if (studioVersion.contains(".") && compare.contains(".")) {
		
			// handle points
			String v1 = studioVersion.substring(0, studioVersion.indexOf("."));
			String v2 = compare.substring(0, compare.indexOf("."));
			
			int i1 = 0;
			int i2 = 0;
			try {i1 = Integer.parseInt(v1);} catch (Exception e) {}
			try {i2 = Integer.parseInt(v2);} catch (Exception e) {}
			
			if (i1 == i2) {
				return compareVersions(studioVersion.substring(studioVersion.indexOf(".") + 1), compare.substring(compare.indexOf(".") + 1));
			} else if (i1 > i2) {
				return 1;
			} else {
				return -1;
			}
		} else if ((!studioVersion.contains(".")) && compare.contains(".")) {
			return 1;
		} else if (studioVersion.contains(".") && (!compare.contains("."))) {
			return -1;
		} else {
			// no points, compare as numbers
			int i1 = 0;
			int i2 = 0;
			try {i1 = Integer.parseInt(studioVersion);} catch (Exception e) {}
			try {i2 = Integer.parseInt(compare);} catch (Exception e) {}
			if (i1 == i2) {
				return 0;
			} else if (i1 > i2) {
				return 1;
			} else {
				return -1;
			}
		}
	}
	
	private static String processVersionPatternString(String studioVersion) {
        boolean lastWasComma = false;
        
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0, length = studioVersion.length(); i < length; i++) {
            char c = studioVersion.charAt(i );

            switch (c) {
            case '.': {
                sb.append("\\.");
                lastWasComma = false;
                break;
            }
            
            case '?' : {
                sb.append(".");
                lastWasComma = false;
                break;
            }
            
            case '*' : {
                sb.append(".*");  
                lastWasComma = false;             
                break;
            }
            
            case ',' : {
                sb.append('|');
                lastWasComma = true;             
                break;
            }
            
            case ' ' : {
                if (!lastWasComma) {
                    sb.append(' ');
                }               
                break;
            }
            
            default: {
                sb.append(c);
                lastWasComma = false;             
                break;
                
            }
            }
        }
        
        return sb.toString();
    }
	
	/**
	 * Asks every open server project's remote for its mock version and keeps the smallest
	 * according to isGreater. Unreachable servers are skipped, and it returns null when none
	 * answers with a version.
	 */
	public static String getLowestServerVersion() throws CoreException {
		
		String lowest = null;
		
		IProject[] dwServerProjects = getDralelorServerProjects();
		
		for (int i=0; i<dwServerProjects.length; i++) {
			
			Properties remoteProps = null;
			try {
				remoteProps = ServerUtil.downloadMockProperties(ConfigMgr.getDefault().getServerConfig(dwServerProjects[i]));
			} catch (CoreException ce) {
				// do nothing, remote server not accessible
			}
			if (remoteProps != null) {
				String currentVersion = remoteProps.getProperty(ServerUtil.DEMANDWAREHOST_PROPERTIES_VERSION, null);
				// A null lowest is replaced by whatever comes next, so a project without a version
				// key does not block a later one.
				if (lowest == null)
					lowest = currentVersion;
				else if (currentVersion != null) {
					if (isGreater(lowest, currentVersion)) {
						lowest = currentVersion;
					}
				}
			}
		}

		return lowest;
	}
	
	/**
	 * Compares numerically, one dot segment at a time. For example, "10.2" against "9.5" is true
	 * on the first segment, and "4.2.1" against "4.2" is true because only A still has a dot.
	 * Equal strings, or an A with no dot where B still has one, give false. A segment that is not
	 * a number makes Integer.parseInt throw NumberFormatException.
	 */
	public static boolean isGreater(String valA, String valB) {
		String aSub = substringVersion(valA);
		String bSub = substringVersion(valB);

		int intA = aSub == null ? 0 : Integer.parseInt(aSub);
		int intB = bSub == null ? 0 : Integer.parseInt(bSub);

		if (intA < intB)
			return false;
		else if (intA > intB)
			return true;

		// They are Equal
		// If neither contains a "."
		if (!(valA.indexOf(".") < 0 && valB.indexOf(".") < 0)) {
			// If A doesn't have a "." and B does, A is smaller than B
			if (!(valA.indexOf(".") < 0 && valB.indexOf(".") >= 0)) {

				// If A has a "." but B doesn't, A is larger than B
				if (valA.indexOf(".") >= 0 && valB.indexOf(".") < 0) {
					return true;
				} else {
					return isGreater(
							valA.substring(aSub.length() + 1), valB
									.substring(bSub.length() + 1));
				}
			}
		}
		// If they are equal, return false
		return false;
	}
	
	/**
	 * Returns the text before the first dot, or the whole string when there is no dot.
	 */
	private static String substringVersion(String val) {
		if (val == null) {
			return null;
		} else if (val.indexOf(".") < 0) {
			return val;
		} else {
			return val.substring(0, val.indexOf("."));
		}
	}

	
	/**
	 * A static registry shared by every caller. Listeners are notified in the order they were
	 * added. The same listener can be added twice, and remove drops only its first occurrence.
	 */
	private static List<ServerListener> listeners = new ArrayList<ServerListener>();
	
	public static void addListener(ServerListener listener) {
		if ( listener != null ) listeners.add(listener);
	}

	public static void removeListener(ServerListener listener) {
		if ( listener != null ) listeners.remove(listener);
	}

	/**
	 * Every notifier below walks the listeners the same way and swallows anything a listener
	 * throws, so one failing listener does not stop the others.
	 */
	public static void serverCreated(IProject project) {
		Iterator<ServerListener> iter = listeners.iterator();
		while ( iter != null && iter.hasNext() ) {
			try {
				iter.next().serverCreated(project);
			} catch ( Throwable t ) {
			}
		}
	}

	public static void serverRemoved(IProject project) {
		Iterator<ServerListener> iter = listeners.iterator();
		while ( iter != null && iter.hasNext() ) {
			try {
				iter.next().serverRemoved(project);
			} catch ( Throwable t ) {
			}
		}
	}


	public static void serverUpdated(IProject project) {
		Iterator<ServerListener> iter = listeners.iterator();
		while ( iter != null && iter.hasNext() ) {
			try {
				iter.next().serverUpdated(project);
			} catch ( Throwable t ) {
			}
		}
	}

	public static void serverOpened(IProject project) {
		Iterator<ServerListener> iter = listeners.iterator();
		while ( iter != null && iter.hasNext() ) {
			try {
				iter.next().serverOpened(project);
			} catch ( Throwable t ) {
			}
		}
	}

	public static void serverPreClose(IProject project) {
		Iterator<ServerListener> iter = listeners.iterator();
		while ( iter != null && iter.hasNext() ) {
			try {
				iter.next().serverPreClose(project);
			} catch ( Throwable t ) {
			}
		}
	}

	public static void serverClosed(IProject project) {
		Iterator<ServerListener> iter = listeners.iterator();
		while ( iter != null && iter.hasNext() ) {
			try {
				iter.next().serverClosed(project);
			} catch ( Throwable t ) {
			}
		}
	}
	/**
	 * Listener to respond to a server change.
	 */
	public interface ServerListener {
		/**
		 * Each method is invoked by the static notifier of the same name.
		 */
		void serverCreated(IProject project);
		void serverRemoved(IProject project);
		void serverUpdated(IProject project);
		void serverOpened(IProject project);
		void serverPreClose(IProject project);
		void serverClosed(IProject project);
	}
}
