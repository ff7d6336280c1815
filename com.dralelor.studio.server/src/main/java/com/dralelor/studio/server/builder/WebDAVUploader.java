/*
 * Uploads workspace resources and local files to a remote WebDAV target and keeps them in step
 * there, using PUT (gzip-compressed for listed text extensions when the server config enables it),
 * DELETE, MKCOL, HEAD and a deep PROPFIND listing. Most target URLs are built by escaping a
 * cartridge-relative path and appending it to the cartridge target directory URL that ConfigMgr
 * returns for the held serverConfig. Every request method follows the same pattern: it gets a
 * client and host from ConfigMgr, executes the request and checks the status against 2xx plus
 * codes that method tolerates. Its finally block then closes the client and response and releases
 * the connection. Local-file helpers build cartridge-relative paths and zip a directory tree,
 * skipping directory names read from an option when the object is constructed.
 */
package com.dralelor.studio.server.builder;

import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.util.WebDavUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.HttpMkcol;
import org.apache.jackrabbit.webdav.client.methods.HttpPropfind;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.util.EncodeUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 *         Class Responsible for WebDAV upload and delete actions
 */

@SuppressWarnings("unchecked")
public abstract class WebDAVUploader {

    /**
     * Extensions whose content the doPut overloads gzip when serverConfig.isCompress() is on.
     * Matching is exact and case-sensitive, so "XML" or a file with no extension is sent
     * uncompressed.
     */
    private static String[] compressList = { "xml", "html", "wsdl", "xsd", "css", "isml", "jsp", "resource", "java", "txt", "js", "ds" };

    /**
     * Raw-typed set built from compressList for the contains lookups in the doPut overloads.
     */
    private static HashSet compressTypes = new HashSet(Arrays.asList(compressList));

    /**
     * Passed to ConfigMgr for every base URL, HTTP client and host lookup, and read for the
     * compression switch.
     */
    protected IServerConfig serverConfig = null;

    /**
     * Directory names that isExcludedDirectory matches, and so the names zipDirectory skips. Fixed
     * once the constructor has run.
     */
    private final String[] excludedDirectoryNames;
    
    /**
     * Copy buffer size for writing file bytes into zip entries.
     */
    private static final int BUFFER = 2048;

    /**
     * Ignores null and close failures, so finally blocks can call it on a stream that was never
     * opened or has already been closed.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more can be done here
            }
        }
    }

    public WebDAVUploader(IServerConfig serverConfig) {
        this.serverConfig = serverConfig;
        // The option is a comma-separated list, and the split pattern also drops spaces after each
        // comma, e.g. "bin, target" gives {"bin", "target"}. When the option is absent the array
        // is empty and no directory is excluded.
        String excludedDir = BeehiveOptions.getString("com.dralelor.studio.options.excluded.upload.dirs");
        excludedDirectoryNames = (excludedDir == null ? new String[] {} : excludedDir.split(",\\ *"));
    }

    /**
     * Joins folder and name with "/", escapes the result as a URL path (slashes kept) and appends
     * it to the base URL. E.g. folder "core/static" and name "a.css" give base +
     * "core/static/a.css".
     */
    private String buildURL(String folder, String name) throws CoreException {
        // note don't put a / at the start of any of the strings below
        String target = folder + "/" + name;
        target = EncodeUtil.escapePath(target);
        return ConfigMgr.getDefault().getCartridgeTargetDirUrl(serverConfig) + target;
    }

    /**
     * Maps a workspace resource to "<project name>/<project-relative path>", so the project name
     * is the cartridge directory on the server. E.g. lib/x.jar in project core gives base +
     * "core/lib/x.jar".
     */
    private String buildURL(IResource resource) throws CoreException {
        String cartridgeName = resource.getProject().getName();
        String relatifPath = resource.getProjectRelativePath().toString();
        String path = cartridgeName + "/" + relatifPath;
        path = EncodeUtil.escapePath(path);
        return ConfigMgr.getDefault().getCartridgeTargetDirUrl(serverConfig) + path;
    }

    /**
     * The path must already be cartridge-relative without a leading slash, because it is appended
     * directly to the base URL.
     */
    private String buildURL(String path) throws CoreException {
        String targetPath = EncodeUtil.escapePath(path);
        return ConfigMgr.getDefault().getCartridgeTargetDirUrl(serverConfig) + targetPath;
    }

    /**
     * Uploads the workspace file, gzip-compressed if enabled for its type
     * 
     * @param file
     * @throws CoreException
     */
    protected void doPut(IFile file) throws CoreException {
        // Reads the workspace file, optionally gzips it in memory, and PUTs it to the URL derived
        // from the resource. A 404 or 500 is reported as ResourceNotFoundException and any other
        // non-2xx status as a plain error.
        InputStream dataStream = null;
        HttpPut method = null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;

        try {
            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "PUT: " + buildURL(file));
            }

            // force=true reads the contents even when the workspace is out of sync with the file
            // system.
            dataStream = file.getContents(true /*force*/);

            boolean compress = false;

            // The whole file is compressed into memory, so memory use grows with file size.
            if (serverConfig.isCompress() && compressTypes.contains(file.getFileExtension())) {
                ByteArrayOutputStream byteOutStream =  new ByteArrayOutputStream();
                GZIPOutputStream zipOutStream = new GZIPOutputStream(byteOutStream, 16384);
                int count;
                byte[] buffer = new byte[16384];
                byte[] data;
                // Counts input bytes plus one, so the ratio logged below cannot divide by zero for
                // an empty file. E.g. 10000 bytes in and 2500 out log 2500*100/10001 = 24%.
                int catfile = 1;
                
                while ((count = dataStream.read(buffer)) > 0) {
                    zipOutStream.write(buffer, 0, count);
                    catfile += count;
                }
                
                // The original stream is closed here because dataStream is reassigned below, and
                // the finally block would otherwise close only the replacement.
                dataStream.close();
                // Must precede toByteArray: closing the gzip stream writes the remaining
                // compressed data and the trailer.
                zipOutStream.close();

                // send zipped entry
                data = byteOutStream.toByteArray();

                if (ServerPlugin.getDefault().isDebugging("builder")) {
                    ServerPlugin.getLogger().log(IStatus.INFO, "compression: " + data.length * 100 / catfile + "%");
                }

                byteOutStream.close();
                
                compress = true;
                // From here on the raw and compressed bodies are sent the same way.
                dataStream = new ByteArrayInputStream(data);
            }

            method = new HttpPut(buildURL(file));

            if (compress) {
                // Tells the server the body is gzip-encoded. The uncompressed path sends no such
                // header.
                method.addHeader("Content-Encoding", "gzip");
            }
            HttpEntity entity = new InputStreamEntity(dataStream);
            // BufferedHttpEntity reads the non-repeatable stream fully into memory, which gives
            // the request a known content length and a repeatable body.
            entity = new BufferedHttpEntity(entity);

            method.setEntity(entity);
            
            httpClient = ConfigMgr.getDefault().getHttpClient(serverConfig);
            // Runs against the host from ConfigMgr. The method already carries the full URL built
            // by buildURL.
            response = httpClient.execute(ConfigMgr.getDefault().getHttpHost(serverConfig), method);
            int status = response.getStatusLine().getStatusCode();
            dataStream.close();

            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "PUT status code: " + status);
            }

            // Any status outside 200 to 299 is a failure. The debug message below is logged for
            // every such status, not only for missing targets.
            if (status < 200 || status > 299) {
                if (ServerPlugin.getDefault().isDebugging("builder")) {
                    ServerPlugin.getLogger().log(IStatus.INFO, "Resource to be updated, doesn't exist on server");
                }

                // 404 and 500 both become ResourceNotFoundException, with an ERROR status that
                // names the workspace path.
                if (status == 404 || status == 500) {
                    throw new ResourceNotFoundException(new Status(IStatus.ERROR, ServerPlugin.getDefault().getBundle().getSymbolicName(), 0, "Could not upload file. Target file '" + file.getFullPath() + "' does not exist on server.", null));
                } else {
                    // This exception is thrown inside the try, so the catch-all below wraps it
                    // again with the "Exception during PUT" prefix.
                    throw ServerPlugin.createException("Http error during file upload: " + status, null);
                }
            }
        } catch (IOException e) {
            throw ServerPlugin.createException("IOException during PUT: " + e, e);
        } catch (ResourceNotFoundException e) {
            // Rethrown as is, so the catch-all below does not wrap it.
            throw e;
        } catch (Exception e) {
            // Any other failure, including a CoreException from getContents or buildURL, is
            // wrapped with the exception text in the message.
            throw ServerPlugin.createException("Exception during PUT: " + e, e);
        } finally {
            ConfigMgr.getDefault().close(httpClient, response);
            // Safe to call after the explicit closes above, so an early failure still releases the
            // file or buffer stream.
            closeQuietly(dataStream);
            if (method != null)
                method.releaseConnection();
        }
    }

    /**
     * @param file
     * @param localFile
     * @throws CoreException
     */
    protected void doPut(IFile file, File localFile) throws CoreException {
        // Same flow as the workspace overload, but the bytes come from localFile. The IFile
        // supplies only the target URL, the extension that decides compression and the path in the
        // error message.
        InputStream dataStream = null;
        HttpPut method = null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;

        try {
            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "PUT: " + buildURL(file));
            }

            // A missing or unreadable local file raises FileNotFoundException, which is reported
            // through the IOException branch.
            dataStream = new FileInputStream(localFile);

            boolean compress = false;

            if (serverConfig.isCompress() && compressTypes.contains(file.getFileExtension())) {
                ByteArrayOutputStream byteOutStream =  new ByteArrayOutputStream();
                GZIPOutputStream zipOutStream = new GZIPOutputStream(byteOutStream, 16384);
                int count;
                byte[] buffer = new byte[16384];
                byte[] data;
                int catfile = 1;
                
                while ((count = dataStream.read(buffer)) > 0) {
                    zipOutStream.write(buffer, 0, count);
                    catfile += count;
                }
                
                dataStream.close();
                zipOutStream.close();

                // send zipped entry
                data = byteOutStream.toByteArray();

                if (ServerPlugin.getDefault().isDebugging("builder")) {
                    ServerPlugin.getLogger().log(IStatus.INFO, "compression: " + data.length * 100 / catfile + "%");
                }

                byteOutStream.close();
                
                compress = true;
                dataStream = new ByteArrayInputStream(data);
            }

            // The target is derived from the workspace resource, not from localFile's location.
            method = new HttpPut(buildURL(file));

            if (compress) {
                method.addHeader("Content-Encoding", "gzip");
            }
            HttpEntity entity = new InputStreamEntity(dataStream);
            entity = new BufferedHttpEntity(entity);

            method.setEntity(entity);
            
            httpClient = ConfigMgr.getDefault().getHttpClient(serverConfig);
            response = httpClient.execute(ConfigMgr.getDefault().getHttpHost(serverConfig), method);
            int status = response.getStatusLine().getStatusCode();
            dataStream.close();

            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "PUT status code: " + status);
            }

            // Status handling matches the workspace overload: 404 and 500 are not-found, and
            // anything else outside 2xx is a generic error that the catch-all wraps again.
            if (status < 200 || status > 299) {
                if (ServerPlugin.getDefault().isDebugging("builder")) {
                    ServerPlugin.getLogger().log(IStatus.INFO, "Resource to be updated, doesn't exist on server");
                }

                if (status == 404 || status == 500) {
                    throw new ResourceNotFoundException(new Status(IStatus.ERROR, ServerPlugin.getDefault().getBundle().getSymbolicName(), 0, "Could not upload file. Target file '" + file.getFullPath() + "' does not exist on server.", null));
                } else {
                    throw ServerPlugin.createException("Http error during file upload: " + status, null);
                }
            }
        } catch (IOException e) {
            throw ServerPlugin.createException("IOException during PUT: " + e, e);
        } catch (ResourceNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw ServerPlugin.createException("Exception during PUT: " + e, e);
        } finally {
            ConfigMgr.getDefault().close(httpClient, response);
            if (method != null)
                method.releaseConnection();
            closeQuietly(dataStream);
        }
    }

    /**
     * @param file
     * @param folder
     *            the destination folder
     * @param name
     *            relative url
     */
    protected void doPut(File file, String folder, String name) throws CoreException {
        // Uploads a plain local file to base + folder/name. The compression choice depends only on
        // the local file name's extension.
        InputStream dataStream = null;
        HttpPut method = null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;

        try {
            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "PUT: " + buildURL(folder, name));
            }

            dataStream = new FileInputStream(file);

            String extension = "";
            String filename = file.getName();
            // The extension is the text after the last dot. pos > 0 means ".project" has no
            // extension, "site.min.js" gives "js" and "a." gives "", which is not listed.
            int pos = filename.lastIndexOf(".");
            if (pos > 0) {
                extension = filename.substring(pos + 1);
            }

            boolean compress = false;
            if (serverConfig.isCompress() && compressTypes.contains(extension)) {
                ByteArrayOutputStream byteOutStream =  new ByteArrayOutputStream();
                GZIPOutputStream zipOutStream = new GZIPOutputStream(byteOutStream, 16384);
                int count;
                byte[] buffer = new byte[16384];
                byte[] data;
                int catfile = 1;
                
                while ((count = dataStream.read(buffer)) > 0) {
                    zipOutStream.write(buffer, 0, count);
                    catfile += count;
                }
                
                dataStream.close();
                zipOutStream.close();

                // send zipped entry
                data = byteOutStream.toByteArray();

                if (ServerPlugin.getDefault().isDebugging("builder")) {
                    ServerPlugin.getLogger().log(IStatus.INFO, "compression: " + data.length * 100 / catfile + "%");
                }

                byteOutStream.close();
                
                compress = true;
                dataStream = new ByteArrayInputStream(data);
            }

            // buildURL(folder, name) is called again here after the debug log, and the two calls
            // build the same URL.
            method = new HttpPut(buildURL(folder, name));

            if (compress) {
                method.addHeader("Content-Encoding", "gzip");
            }
            HttpEntity entity = new InputStreamEntity(dataStream);
            entity = new BufferedHttpEntity(entity);

            method.setEntity(entity);
            
            httpClient = ConfigMgr.getDefault().getHttpClient(serverConfig);
            response = httpClient.execute(ConfigMgr.getDefault().getHttpHost(serverConfig), method);
            int status = response.getStatusLine().getStatusCode();
            dataStream.close();

            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "PUT status code: " + status);
            }

            if (status < 200 || status > 299) {
                if (ServerPlugin.getDefault().isDebugging("builder")) {
                    ServerPlugin.getLogger().log(IStatus.INFO, "Resource to be updated, doesn't exist on server");
                }

                if (status == 404 || status == 500) {
                    // The message names the local absolute path, not a server path.
                    throw new ResourceNotFoundException(new Status(IStatus.ERROR, ServerPlugin.getDefault().getBundle().getSymbolicName(), 0, "Could not upload file. Target file '" + file.getAbsolutePath() + "' does not exist on server.", null));
                } else {
                    throw ServerPlugin.createException("Http error during file upload: " + status, null);
                }
            }

        } catch (IOException e) {
            throw ServerPlugin.createException("IOException during PUT: " + e, e);
        } catch (ResourceNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw ServerPlugin.createException("Exception during PUT: " + e, e);
        } finally {
            ConfigMgr.getDefault().close(httpClient, response);
            if (method != null)
                method.releaseConnection();
            closeQuietly(dataStream);
        }
    }

    /**
     * Strict form: a 404 from the server fails the call.
     */
    protected void doDelete(IResource resource) throws CoreException {
        doDelete(resource, false);
    }

    /**
     * @param resource
     * @param ignoreNotFoundException
     *            - if set the function will not throw exception if the resource does not exist on the server
     * @throws CoreException
     */
    protected void doDelete(IResource resource, boolean ignoreNotFoundException) throws CoreException {
        // Sends DELETE for the resource's cartridge URL. Only 2xx succeeds, plus 404 when
        // ignoreNotFoundException is set.
        HttpDelete method = null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;

        try {
            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "DELETE: " + buildURL(resource));
            }

            method = new HttpDelete(buildURL(resource));
            
            httpClient = ConfigMgr.getDefault().getHttpClient(serverConfig);
            response = httpClient.execute(ConfigMgr.getDefault().getHttpHost(serverConfig), method);
            int status = response.getStatusLine().getStatusCode();

            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "DELETE status code: " + status);
            }

            // With the flag set, a 404 falls through and the method returns normally, treating the
            // resource as already gone.
            if (status < 200 || status > 299) {
                if (status == 404) {
                    if (!ignoreNotFoundException) {
                        throw ServerPlugin.createException("Http error during DELETE: " + status, null);
                    }
                   // assume resource already deleted
                } else {
                    // Thrown inside the try, so like the exception above it is caught at the
                    // catch-all and rewrapped with the "Exception during DELETE" prefix.
                    throw ServerPlugin.createException("Http error during DELETE: " + status, null);
                }
            }
        } catch (IOException e) {
            throw ServerPlugin.createException("IOException during DELETE: " + e, e);
        } catch (Exception e) {
            throw ServerPlugin.createException("Exception during DELETE: " + e, e);
        } finally {
            ConfigMgr.getDefault().close(httpClient, response);
            if (method != null)
                method.releaseConnection();
        }
    }

    /**
     * Deletes, given a path, e.g., myCartridge/lib/demo.jar
     */
    protected void doDelete(String path) throws CoreException {
        // Unlike the resource overload, a 404 is always tolerated here.
        HttpDelete method = null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;

        try {
            if (ServerPlugin.getDefault().isDebugging("builder")) {
                // The log shows the path unescaped, while the request below uses the escaped form
                // from buildURL(path).
                ServerPlugin.getLogger().log(IStatus.INFO,
                        "DELETE: " + ConfigMgr.getDefault().getCartridgeTargetDirUrl(serverConfig) + path);
            }

            method = new HttpDelete(buildURL(path));
            
            httpClient = ConfigMgr.getDefault().getHttpClient(serverConfig);
            response = httpClient.execute(ConfigMgr.getDefault().getHttpHost(serverConfig), method);
            int status = response.getStatusLine().getStatusCode();

            // A 404 is only logged. Any other non-2xx status throws and is then rewrapped by the
            // catch-all.
            if (status < 200 || status > 299) {
                if (status == 404) {
                    if (ServerPlugin.getDefault().isDebugging("builder")) {
                        ServerPlugin.getLogger().log(IStatus.INFO, "Resource to be deleted, doesn't exist on server");
                    }
                    // assume resource already deleted
                } else {
                    throw ServerPlugin.createException("Http error during DELETE: " + status, null);
                }
            }
        } catch (IOException e) {
            throw ServerPlugin.createException("IOException during DELETE: " + e, e);
        } catch (Exception e) {
            throw ServerPlugin.createException("Exception during DELETE: " + e, e);
        } finally {
            ConfigMgr.getDefault().close(httpClient, response);
            if (method != null)
                method.releaseConnection();
        }
    }

    /**
     * Creates one collection. Under WebDAV, MKCOL does not create missing parents, so parent
     * directories must be created first. Only IOException is wrapped here; a CoreException from
     * buildURL passes through unchanged.
     */
    protected void doMkcol(IContainer dir) throws CoreException {
        HttpMkcol method = null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        
        try {
            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "MKCOL: " + buildURL(dir));
            }

            method = new HttpMkcol(buildURL(dir));
            
            httpClient = ConfigMgr.getDefault().getHttpClient(serverConfig);
            response = httpClient.execute(ConfigMgr.getDefault().getHttpHost(serverConfig), method);
            int status = response.getStatusLine().getStatusCode();

            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "MKCOL status code: " + status);
            }

            // The 405 response status is returned if a pre-existing resource is found of mkdir
            if (status < 200 || status > 299) {
                // Treating 405 as success lets callers repeat the call for a directory that
                // already exists.
                if (status != 405) {
                    throw ServerPlugin.createException("Http error during MKCOL: " + status, null);
                }
            }
        } catch (IOException e) {
            throw ServerPlugin.createException("IOException during MKCOL: " + e, e);
        } finally {
            ConfigMgr.getDefault().close(httpClient, response);
            if (method != null)
                method.releaseConnection();
        }
    }

    /**
     * @param folder
     * @param name
     * @throws CoreException
     */
    protected void doMkcol(String folder, String name) throws CoreException {
        // Same as the container overload, but the target is base + folder/name.
        HttpMkcol method = null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        
        try {
            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "MKCOL: " + buildURL(folder, name));
            }

            method = new HttpMkcol(buildURL(folder, name));
            
            httpClient = ConfigMgr.getDefault().getHttpClient(serverConfig);
            response = httpClient.execute(ConfigMgr.getDefault().getHttpHost(serverConfig), method);
            int status = response.getStatusLine().getStatusCode();

            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "MKCOL status code: " + status);
            }

            // The 405 response status is returned if a pre-existing resource is found of mkdir
            if (status < 200 || status > 299) {
                if (status != 405) {
                    throw ServerPlugin.createException("Http error during MKCOL: " + status, null);
                }
            }
        } catch (IOException e) {
            throw ServerPlugin.createException("IOException during MKCOL: " + e, e);
        } finally {
            ConfigMgr.getDefault().close(httpClient, response);
            if (method != null)
                method.releaseConnection();
        }
    }

    /**
     * Retrieves the remote file tree below the given container via PROPFIND.
     * 
     * @throws CoreException
     */
    protected HashMap getFileTree(IContainer dir, boolean fetchMd5) throws CoreException {
        // The debug log runs before the try, so a CoreException from buildURL here reaches the
        // caller unwrapped.
        if (ServerPlugin.getDefault().isDebugging("builder")) {
            ServerPlugin.getLogger().log(IStatus.INFO, "PROPFIND: " + buildURL(dir));
        }

        // Stays empty when the remote directory answers 404, e.g. for a new cartridge.
        HashMap result = new HashMap();
        HttpPropfind propfindMethod = null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;

        try {
            DavPropertyNameSet props = new DavPropertyNameSet();

            // Content length and resource type are always requested. A "getmd5" property in the
            // DAV namespace is added only when fetchMd5 is set.
            props.add(DavPropertyName.GETCONTENTLENGTH);
            props.add(DavPropertyName.RESOURCETYPE);
            if (fetchMd5) {
                props.add(DavPropertyName.create("getmd5"));
            }

            // Integer.MAX_VALUE is the infinite depth, so the whole subtree below dir comes back
            // in one multistatus response.
            propfindMethod = new HttpPropfind(buildURL(dir), props, Integer.MAX_VALUE);
            
            httpClient = ConfigMgr.getDefault().getHttpClient(serverConfig);
            response = httpClient.execute(ConfigMgr.getDefault().getHttpHost(serverConfig), propfindMethod);
            int status = response.getStatusLine().getStatusCode();

            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "PROPFIND status code1: " + status);
            }

            if (status < 200 || status > 299) {
                // Directory may not exist e.g. new cartridge, therefore, it's failure is not an error
                if (status == 404) {
                    if (ServerPlugin.getDefault().isDebugging("builder")) {
                        ServerPlugin.getLogger().log(IStatus.INFO, "PROPFIND: Remote dir doesn't exist");
                    }
                } else {
                    // Thrown inside the try, so the catch-all below wraps it again.
                    throw ServerPlugin.createException("Http error during PROPFIND: " + status, null);
                }
            } else {
                // Takes only the path part of the target directory URL, because the hrefs in the
                // responses are paths.
                String xmlBase = new URL(ConfigMgr.getDefault().getCartridgeTargetDirUrl(serverConfig)).getPath();

                // Always the project root, even when dir is a subfolder. E.g. URL path
                // "/dav/Cartridges/" and project "core" give "/dav/Cartridges/core/".
                String basePath = xmlBase + dir.getProject().getName() + "/";

                result = buildMap(propfindMethod.getResponseBodyAsMultiStatus(response).getResponses(), basePath);
            }
        } catch (IOException e) {
            throw ServerPlugin.createException("IOException during MKCOL: " + e, e);
        } catch (Exception e) {
            throw ServerPlugin.createException("Exception during MKCOL: " + e, e);
        } finally {
            ConfigMgr.getDefault().close(httpClient, response);
            if (propfindMethod != null)
                propfindMethod.releaseConnection();

        }

        // An empty map for a missing remote directory; otherwise whatever WebDavUtil.buildMap
        // built from the responses.
        return result;
    }

    protected HashMap getCartridgeMap() throws CoreException {
        // Delegates to WebDavUtil with this uploader's server configuration.
        return WebDavUtil.getCartridgeMap(serverConfig);
    }

    private HashMap buildMap(MultiStatusResponse[] mrs, String basePath) {
        // Delegates to WebDavUtil, which receives the multistatus responses together with the base
        // path computed in getFileTree.
        return WebDavUtil.buildMap(mrs, basePath);
    }

    /**
     * return true if the resource must not be uploaded on the server
     */
    protected boolean isExcludedDirectory(IResource currentResource) {
        // returns false if the resource is not a direcotry
        if (!(currentResource instanceof IFolder)) {
            return false;
        }
        // Only the folder's own name is compared, so an excluded name matches at any depth of the
        // project.
        return isExcludedDirectory(currentResource.getName());
    }

    /**
     * return true if the resource must not be uploaded on the server
     */
    protected boolean isExcludedDirectory(String directoryName) {
        // Exact, case-sensitive comparison by linear scan. With an empty list nothing is excluded.
        int l = excludedDirectoryNames.length;
        for (int i = 0; i < l; i++) {
            if (excludedDirectoryNames[i].equals(directoryName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the file path (&lt;cartridge-name&gt;/relative/dir/fileName
     * @param entry
     * @param cartridgeDir
     * @return
     */
    protected String getProjectFullPath(File entry, File cartridgeDir) {
        // Walks up from entry, pushing each name until it reaches an ancestor named like
        // cartridgeDir, then pushes the cartridge name and pops to build the path top-down. E.g.
        // /ws/core/static/a.css with cartridgeDir /ws/core gives stack [a.css, static, core] and
        // the result "core/static/a.css".
        Stack dirs = new Stack();
        dirs.add(entry.getName());
        File parent  = entry.getParentFile();
        // Ancestors are matched by name only, so a nearer ancestor with the cartridge's name stops
        // the walk early. If none matches, every ancestor name up to the root is included.
        while ((parent != null) && !parent.getName().equals(cartridgeDir.getName())){
            dirs.add(parent.getName());
            parent = parent.getParentFile();
        }
        dirs.add(cartridgeDir.getName());
        String fullPath = "";
        while (!dirs.empty()) {
            fullPath += (String)dirs.pop();
            if (!dirs.empty()) {
                fullPath += "/";
            }
        }
        return fullPath;
    }
    
    /**
     * Return the relative file path  relative/dir/fileName
     * @param entry
     * @param cartridgeDir
     * @return
     */
    protected String getProjectRelativePath(File entry, File cartridgeDir) {
        // Same walk as getProjectFullPath without adding the cartridge name. E.g.
        // /ws/core/static/a.css gives "static/a.css", and a file directly in the cartridge gives
        // just its name.
        Stack dirs = new Stack();
        dirs.add(entry.getName());
        File parent  = entry.getParentFile();
        while ((parent != null) && !parent.getName().equals(cartridgeDir.getName())){
            dirs.add(parent.getName());
            parent = parent.getParentFile();
        }
        String fullPath = "";
        while (!dirs.empty()) {
            fullPath += (String)dirs.pop();
            if (!dirs.empty()) {
                fullPath += "/";
            }
        }
        return fullPath;
    }

    /**
     * zip directory (exclude directories defined as exclude directories)
     * @param out
     * @param dir
     * @param cartridgeDir
     * @throws Exception
     */
    protected void zipDirectory(ZipOutputStream out, File dir, File cartridgeDir) throws Exception {
        // Recursively adds every non-excluded file below dir. cartridgeDir is passed down
        // unchanged, so each entry is named from the cartridge root.
        FileInputStream in;
        
        // dir must be a readable directory: listFiles returns null otherwise, and the loop then
        // throws NullPointerException. Entry order follows listFiles and is not sorted.
        File[] files = dir.listFiles();
        for (File entry: files) {
            if (entry.isDirectory()) {
                // if the current entry is a directory, recurse into it unless it is excluded
                if (!isExcludedDirectory(entry.getName())) {
                    // Exclusion is by directory name alone, so a matching name is skipped at any
                    // depth.
                    zipDirectory(out, entry, cartridgeDir);
                }
            } else {
                // if the current entry is a file, add it to the zip file
                byte[] buffer = new byte[BUFFER];

                in = new FileInputStream(entry);
                try {
                    // Entries are named "<cartridge>/relative/path" with "/" separators. Only
                    // files get entries, so empty directories do not appear in the zip.
                    String fullPath = getProjectFullPath (entry, cartridgeDir);
                    out.putNextEntry(new ZipEntry(fullPath));
                    
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    
                    out.closeEntry();
                } finally {
                    // The input file is closed even when writing fails. out stays open and belongs
                    // to the caller.
                    in.close();
                }
            }
        }
    }

    /**
     * Check if a given directory or file exists on the server
     */
    protected boolean exists(String absoluteOrRelativePath) throws CoreException {
        // Starts true, so any status except 404 counts as present, including authorization and
        // server errors. Only IOException is wrapped; other exceptions pass through.
        boolean result = true;
        
        HttpHead method = null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        
        try {
            // uriPath may be relative or absolute
            String url = ConfigMgr.getDefault().getCartridgeTargetDirUrl(serverConfig) + absoluteOrRelativePath;
            
            if (ServerPlugin.getDefault().isDebugging("builder")){
                ServerPlugin.getLogger().log(IStatus.INFO, "HeadMethod: " + url);
            }
            
            method = new HttpHead(url);
            
            httpClient = ConfigMgr.getDefault().getHttpClient(serverConfig);
            response = httpClient.execute(ConfigMgr.getDefault().getHttpHost(serverConfig), method);
            int status = response.getStatusLine().getStatusCode();

            if (ServerPlugin.getDefault().isDebugging("builder")) {
                ServerPlugin.getLogger().log(IStatus.INFO, "HeadMethod status code: " + status);
            }

            if (status == 404) {
                result = false;
            } 

        } catch (IOException e) {
            throw ServerPlugin.createException("IOException during HeadMethod: " + e, e);
        } finally {
            ConfigMgr.getDefault().close(httpClient, response);
            if (method != null)
                method.releaseConnection();
        }
        
        return result;
    }

}
