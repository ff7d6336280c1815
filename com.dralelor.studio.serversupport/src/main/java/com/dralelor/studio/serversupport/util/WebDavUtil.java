package com.dralelor.studio.serversupport.util;

import com.dralelor.studio.serversupport.builder.RemoteResourceInfo;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.config.ConfigPlugin;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HttpException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.DavServletResponse;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.HttpDelete;
import org.apache.jackrabbit.webdav.client.methods.HttpPropfind;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyIterator;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.property.ResourceType;
import org.apache.jackrabbit.webdav.util.EncodeUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Element;

/**
 * Utility class providing helpers for performing webdav requests.
 */
public class WebDavUtil {

    // --- Constants

    public static final String	INITIAL_ACTIVE_VERSION_DIR_NAME = "version1";

    // --- Methods

    private static ConfigMgr confMgr()
    {
        return ConfigMgr.getDefault();
    }

    /**
     * Retrieves the resources below the cartridge target directory of the server.
     *
     * @param serverConfig
     * @return a map of relative resource paths to resource infos; empty if the directory does not exist
     * @throws CoreException
     */
    public static HashMap<String, RemoteResourceInfo> getCartridgeMap(
            IServerConfig serverConfig) throws CoreException
    {
        String targetDir = confMgr().getCartridgeTargetDirUrl(
                serverConfig);

        HashMap<String, RemoteResourceInfo> theMap = new HashMap<String, RemoteResourceInfo>();

        HttpPropfind pf = null;

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResp = null;

        try
        {
            httpClient = confMgr().getHttpClient(serverConfig);

            DavPropertyNameSet props = new DavPropertyNameSet();

            props.add(DavPropertyName.RESOURCETYPE);   // to determine if the resource is a collection

            // Depth 1 lists the target directory itself and its direct children only, so deeper
            // resources never reach the map.
            pf = new HttpPropfind(targetDir, props, DavConstants.DEPTH_1);

            httpResp = httpClient.execute(confMgr().getHttpHost(serverConfig), pf);

            int status = httpResp.getStatusLine().getStatusCode();

            if ((status < 200) || (status > 299))
            {
                // Any status outside 2xx fails, except SC_NOT_FOUND, which means the target
                // directory does not exist yet and yields an empty map rather than an error.
                if (status == DavServletResponse.SC_NOT_FOUND)
                {
                    // Return an empty map
                    return theMap;
                }

                throw ConfigPlugin.createException("Http error during PROPFIND: " + status, null);
            }

            // Start index for files in a cartridge dir, e.g. /on/dralelor.servlet/webdav/Sites/Cartridges/version1
            URL actualURL = new URL(targetDir);
            // Hrefs in the multistatus body are absolute paths, so the URL path of the target
            // directory is the prefix that buildMap strips to get relative keys.
            String startIndex = actualURL.getPath();

            MultiStatus multiStatus = pf.getResponseBodyAsMultiStatus(httpResp);

            return buildMap(multiStatus.getResponses(), startIndex);
        }
        catch (IOException e)
        {
            throw ConfigPlugin.createException("IOException during MKCOL: " + e, e);
        }
        catch (Exception e)
        {
            throw ConfigPlugin.createException("Exception during MKCOL: " + e, e);
        }
        finally
        {
            // Runs on every exit, including the SC_NOT_FOUND return and thrown exceptions. pf is
            // still null if setup failed before the request was built.
            confMgr().close(httpClient, httpResp);

            if (pf != null)
            {
                pf.releaseConnection();
            }
        }
    }

    /**
     * Helper: transforms <code>MultiStatusResponse</code>s into a HashMap.
     *
     * @param response the <code>MultiStatusResponse</code>s to transform.
     * @param prefix The prefix of the webdav path to remove from each resource path retrieved, as
     *			the values in the output map should only have relative paths
     * @return a hashmap.
     */
    public static HashMap<String, RemoteResourceInfo> buildMap(MultiStatusResponse[] response, String prefix)
    {
        HashMap<String, RemoteResourceInfo> infos = new HashMap<String, RemoteResourceInfo>();

        // Hrefs that do not start with prefix are dropped. Keys are the stripped paths, so two
        // hrefs reducing to the same path keep the later one. For example, prefix /x/v1 and href
        // /x/v1/app/ give key /app, and the directory's own href /x/v1/ gives the empty key.
        for (MultiStatusResponse resp : response)
        {
            RemoteResourceInfo info = new RemoteResourceInfo();

            // The prefix test runs on the unescaped href, so the prefix is matched against decoded
            // characters.
            String path = EncodeUtil.unescape(resp.getHref());

            // The backslash character can be part of a URI, however,
            // the other internal components will still use '/' as the
            // path separator, so we change the backslashes to forward
            // slashes internally.
            path = path.replace('\\', '/');

            if (path.startsWith(prefix))
            {
                int startPos = prefix.length();

                String pathStr = path.substring(startPos);

                // Only one trailing slash, the one that marks a collection, is removed.
                if (pathStr.endsWith("/"))
                {
                    pathStr = pathStr.substring(0, pathStr.length() - 1);
                }

                info.setPath(pathStr);

                // Only properties reported with status SC_OK are read. Properties the server lists
                // under another status leave the matching fields of the info unset.
                DavPropertyIterator it = resp.getProperties(DavServletResponse.SC_OK).iterator();

                while(it.hasNext())
                {
                    DavProperty property = (DavProperty)it.next();

                    DavPropertyName propertyName = property.getName();

                    Object propertyValue = property.getValue();

                    if (propertyName != null)
                    {
                        // getCartridgeMap requests only the resource type, so length and checksum
                        // are filled only when the server sends them anyway.
                        if (DavPropertyName.GETCONTENTLENGTH.equals(propertyName))
                        {
                            // The length arrives as a string. A non-numeric value makes parseLong
                            // throw NumberFormatException out of buildMap.
                            long resourceLength = Long.parseLong((String)propertyValue);

                            info.setLength(resourceLength);
                        }
                        else if (DavPropertyName.RESOURCETYPE.equals(propertyName))
                        {
                            // Collection status is computed from the whole response, not just from
                            // this property.
                            info.setCollection(isCollection(resp));
                        }
                        else
                        {
                            String localPropStr = propertyName.getName();

                            // Matched by local name only, ignoring case and namespace. The string
                            // concatenation stores "null" when the value is null.
                            if ((localPropStr != null) && (localPropStr.toLowerCase().equals("getmd5")))
                            {
                                info.setMd5(propertyValue+"");
                            }
                        }
                    }
                }

                infos.put(info.getPath(), info);
            }
        }

        return infos;
    }

    /**
     * Gets the Version Directory names of all resources on the remote server.
     * @param serverConfig
     * @return the directory names, an empty array if the versions directory does not exist,
     *			or null if the response had no multistatus body
     * @throws CoreException
     */
    public static String[] getCartridgeVersionDirectoryNames(IServerConfig serverConfig) throws CoreException
    {
        String[] dirNames = null;

        HttpPropfind pfind = null;

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResp = null;

        try
        {
            httpClient = confMgr().getHttpClient(serverConfig);

            String directory = confMgr().getCatridgeVersionsDirUrl(serverConfig);

            String targetDir = confMgr().getCatridgeVersionsDirUrl(serverConfig);

            DavPropertyNameSet props = new DavPropertyNameSet();

            props.add(DavPropertyName.RESOURCETYPE); // to determine if the resource is a collection

            props.add(DavPropertyName.ISCOLLECTION); // to determine if the resource is a collection

            // Depth 1 lists the versions directory itself plus its direct children.
            pfind = new HttpPropfind(targetDir, props, DavConstants.DEPTH_1);

            httpResp = httpClient.execute(confMgr().getHttpHost(serverConfig), pfind);

            int status = httpResp.getStatusLine().getStatusCode();

            if ((status < 200) || (status > 299))
            {				
                if (status == DavServletResponse.SC_NOT_FOUND)
                {
                    // A missing versions directory gives an empty array, not null.
                    return new String[0];
                }

                throw ConfigPlugin.createException("Http error during getCartridgeVersionDirectoryNames PROPFIND: " + status, null);
            }

            ArrayList<String> dirList = new ArrayList<String>();

            MultiStatus multiStatus = pfind.getResponseBodyAsMultiStatus(httpResp);

            // Without a multistatus body dirNames stays null and is returned as is, so callers
            // must handle null as well as an empty array.
            if (multiStatus != null)
            {
                // Start index for files in a cartridge dir, e.g. /on/dralelor.servlet/webdav/Sites/Cartridges/
                URL actualURL = new URL(directory);

                // Hrefs are compared raw, before unescaping, against this path. For example, path
                // /x/Cartridges/ and href /x/Cartridges/version1/ give version1.
                String startIndex = actualURL.getPath();

                for (MultiStatusResponse response : multiStatus.getResponses())
                {
                    String dirName = response.getHref();

                    // An href outside the prefix keeps its full escaped form and is still listed
                    // if it is a non-blank collection.
                    if (dirName.startsWith(startIndex))
                    {
                        dirName = dirName.substring(startIndex.length());

                        dirName = EncodeUtil.unescape(dirName);

                        if (dirName.endsWith("/"))
                        {
                            dirName = dirName.substring(0, dirName.length() - 1);

                        }
                    }


                    // The versions directory's own href reduces to an empty name here and is
                    // skipped by the blank check.
                    if ((dirName.trim().length() > 0) && isCollection(response))
                    {
                        dirList.add(dirName);
                    }

                }

                dirNames = new String[dirList.size()];
                dirList.toArray(dirNames);
            }

            return dirNames;
        }
        catch (SSLException e)
        {
            throw ConfigPlugin.createException("SSLException during getCartridgeVersionDirectoryNames: " + e, e);
        }
        catch (IOException e)
        {
            throw ConfigPlugin.createException("IOException during getCartridgeVersionDirectoryNames: " + e, e);
        }
        catch (Exception e)
        {
            throw ConfigPlugin.createException("Exception during getCartridgeVersionDirectoryNames: " + e, e);
        }
        finally
        {
            confMgr().close(httpClient, httpResp);

            if (pfind != null)
            {
                pfind.releaseConnection();
            }
        }
    }

    /**
     * Scans every property returned with status SC_OK. A ResourceType containing COLLECTION sets
     * true. Any other property whose value is a DOM element sets the flag from whether its tag
     * name is "collection", ignoring case, so a later such property overwrites an earlier result.
     */
    private static boolean isCollection(MultiStatusResponse response) {
        boolean isCollection = false;

        DavPropertyIterator it = response.getProperties(DavServletResponse.SC_OK)
                .iterator();

        while (it.hasNext()) {
            DavProperty property = (DavProperty) it.next();

            Object propertyValue = property.getValue();

            if (property instanceof ResourceType) {
                int[] resourceTypes = ((ResourceType) property)
                        .getResourceTypes();

                for (int type : resourceTypes) {
                    if (type == org.apache.jackrabbit.webdav.property.ResourceType.COLLECTION) {
                        isCollection = true;
                    }
                }
            } else {
                // Determine if the resource is a collection
                if (propertyValue != null && propertyValue instanceof Element) {
                    String name = ((Element) propertyValue).getTagName();

                    isCollection = (name != null) && (name.toLowerCase().equals("collection"));
                }
            }
        }

        return isCollection;
    }

    /**
     * Determines whether a version directory exists under the cartridges dir.
     * @param versionDir the name of the version dir, not including any path
     * @return true if the version directory exists, otherwise false.
     */
    public static boolean versionDirExists(IServerConfig serverConfig, String versionDir) throws CoreException
    {
        HttpGet httpGet = null;

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResp = null;

        try
        {
            httpClient = confMgr().getHttpClient(serverConfig);

            // The name is appended as given, without adding a separator or escaping.
            String url = confMgr().getCatridgeVersionsDirUrl(serverConfig) + versionDir;

            httpGet = new HttpGet(url);

            httpResp = httpClient.execute(confMgr().getHttpHost(serverConfig), httpGet);

            int status = httpResp.getStatusLine().getStatusCode();

            // Only SC_NOT_FOUND counts as absent. Any other status, including authorization or
            // server errors, reports the directory as existing.
            if (status == DavServletResponse.SC_NOT_FOUND)
            {
                return false;
            }

            return true;
        }
        catch (IOException e)
        {
            throw ConfigPlugin.createException("IOException during versionDirExists: " + e, e);
        }
        catch (Exception e)
        {
            throw ConfigPlugin.createException("Exception during versionDirExists: " + e, e);
        }
        finally
        {
            confMgr().close(httpClient, httpResp);

            if (httpGet != null)
            {
                httpGet.releaseConnection();
            }
        }
    }

    /**
     * Attempts to get the name of the cartridge version directory name
     * currently active on the specified server.
     *
     * @param serverConfig
     * @return the active version directory name, or null if it could not be determined
     * @throws CoreException
     */
    public static String getActiveVersionDirectoryName(IServerConfig serverConfig) throws CoreException
    {
        HttpGet httpGet = null;

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResp = null;

        try
        {
            httpClient = confMgr().getHttpClient(serverConfig);


            // The .version file sits in the versions directory. SC_NOT_FOUND means the active
            // version cannot be determined and yields null.
            String url = confMgr().getCatridgeVersionsDirUrl(serverConfig) + ".version";

            httpGet = new HttpGet(url);

            httpResp = httpClient.execute(confMgr().getHttpHost(serverConfig), httpGet);

            int status = httpResp.getStatusLine().getStatusCode();

            if ((status < 200) || (status > 299))
            {
                if (status == DavServletResponse.SC_NOT_FOUND)
                {
                    return null;
                }

                throw ConfigPlugin.createException("Http error during getActiveVersionDirectoryName: " + status, null);
            }

            // EntityUtils.toString decodes with the charset the entity declares, falling back to
            // ISO-8859-1 when none is given.
            String combinedActiveVersionDirName = EntityUtils.toString(httpResp.getEntity());

            return getActiveVersionDirectoryName(combinedActiveVersionDirName);
        }
        catch (IOException e)
        {
            throw ConfigPlugin.createException("IOException during getActiveVersionDirectoryName: " + e, e);
        }
        catch (Exception e)
        {
            throw ConfigPlugin.createException("Exception during getActiveVersionDirectoryName: " + e, e);
        }
        finally
        {
            confMgr().close(httpClient, httpResp);

            if (httpGet != null)
            {
                httpGet.releaseConnection();
            }
        }
    }

    /**
     * Helper to parse the returned version name from the combined
     * representation returned by the ".version" URL retrieved from the server.
     *
     * The format is: activeDirName / inactiveDirName
     *
     * This method will skip over any lines with a comment character at the start.
     *
     * @param combinedActiveVersionDirName combined string format of the active and inactive dir names
     * @return if successful the active version dir name, otherwise null
     */
    private static String getActiveVersionDirectoryName(String combinedActiveVersionDirName) throws IOException
    {
        LineNumberReader reader = new LineNumberReader(new StringReader(combinedActiveVersionDirName));

        String line = null;

        // Returns on the first non-comment line that holds a slash after index 0. Lines without
        // one are skipped, and null means no such line exists.
        while ((line = reader.readLine()) != null)
        {
            if (line.startsWith("#"))
            {
                continue;
            }

            // The text before the first slash is taken and not trimmed. For example,
            // "version2/version1" gives "version2", while "version2 / version1" gives "version2 "
            // with a trailing space.
            int forwardPos = line.lastIndexOf('/');

            if (forwardPos > 0)
            {
                int firstForwardPos = line.indexOf('/');

                String activeDirName = null;

                if (forwardPos == firstForwardPos)
                {
                    activeDirName = line.substring(0, forwardPos);
                }
                else
                {
                    activeDirName = line.substring(0, firstForwardPos);
                }

                return activeDirName;
            }
        }

        return null;
    }

    /**
     * Uploads a zip file to the server, unzips it in the cartridge target directory and
     * removes the uploaded zip file afterwards.
     *
     * @param targetDirLocalFile the zip file to upload
     * @param replaceExisting if true, and a version of the same name exists, it will be replaced.
     * @throws Exception if there is a problem.
     */
    public static void uploadZip(IServerConfig serverConfig, File targetDirLocalFile, boolean replaceExisting) throws Exception
    {
        // Verify active version directory is not going to be replaced
        String activeVersionDirName = getActiveVersionDirectoryName(serverConfig);

        // The refusal applies only when replacing. Without replaceExisting an existing directory
        // is kept, and the zip is unzipped into it even if it is the active one. When no active
        // name can be read, no check is made.
        if (activeVersionDirName != null && activeVersionDirName.equals(serverConfig.getTargetDir()) && replaceExisting)
        {
            throw new Exception("You cannot replace the active version directory '" + activeVersionDirName +
                    "' as it is currently being used.");
        }

        // The directory must exist before the PUT, because the zip is uploaded inside it. The zip
        // is removed only after unzipping.
        createCodeVersionDir(serverConfig, replaceExisting);

        doPutAndUnzip(serverConfig, targetDirLocalFile);

        // doDelete only logs a failed removal, so a leftover zip does not fail the upload.
        doDelete(serverConfig, targetDirLocalFile.getName());
    }

    private static void createCodeVersionDir(IServerConfig serverConfig, boolean replaceExisting) throws Exception
    {
        HttpPropfind pfind = null;

        HttpDelete httpDelete = null;

        HttpPost httpPost = null;

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResp = null;

        try
        {
            String installUrl = buildURL(serverConfig);

            int status = -1;

            DavPropertyNameSet props = new DavPropertyNameSet();

            props.add(DavPropertyName.RESOURCETYPE); // to determine if the resource is a collection

            // PROPFIND serves as an existence probe: SC_MULTI_STATUS means the directory exists,
            // and SC_NOT_FOUND means it does not.
            pfind = new HttpPropfind(installUrl, props, DavConstants.DEPTH_1);

            httpClient = confMgr().getHttpClient(serverConfig);

            httpResp = httpClient.execute(confMgr().getHttpHost(serverConfig), pfind);

            status = httpResp.getStatusLine().getStatusCode();

            if ((status == DavServletResponse.SC_MULTI_STATUS) && replaceExisting)
            {
                // The existing directory is deleted only when replacing, and a non-2xx delete
                // aborts before anything is created.
                httpDelete = new HttpDelete(installUrl);

                int delStatus = httpClient.execute(confMgr().getHttpHost(serverConfig), httpDelete).getStatusLine().getStatusCode();

                if ((delStatus < 200) || (delStatus > 299))
                {
                    throw new Exception("Error deleting existing code version directory: " + delStatus);
                }
            }

            // Any status other than SC_MULTI_STATUS or SC_NOT_FOUND creates nothing and raises no
            // error here.
            if ((status == DavServletResponse.SC_NOT_FOUND) || ((status == DavServletResponse.SC_MULTI_STATUS) && replaceExisting))
            {
                // The collection is created through a POST carrying method=MKCOL as a form field,
                // not through a WebDAV MKCOL request.
                httpPost = new HttpPost(installUrl);

                List<org.apache.http.NameValuePair> parameters = new ArrayList<org.apache.http.NameValuePair>();

                parameters.add(new BasicNameValuePair("method", "MKCOL"));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);

                httpPost.setEntity(entity);

                int mkColStatus = httpClient.execute(confMgr().getHttpHost(serverConfig), httpPost).getStatusLine().getStatusCode();

                if ((mkColStatus < 200) || (mkColStatus > 299))
                {
                    throw new Exception("Http error during create dir: status code " + mkColStatus);
                }

                System.out.println("Code version directory was created: status code " + mkColStatus);
            }
        }
        catch (Exception allOthers)
        {
            throw allOthers;
        }
        finally
        {
            confMgr().close(httpClient, httpResp);

            if (pfind != null)
            {
                pfind.releaseConnection();
            }

            if (httpDelete != null)
            {
                httpDelete.releaseConnection();
            }

            if (httpPost != null)
            {
                httpPost.releaseConnection();
            }
        }
    }

    /**
     * Helper method uploads a zip file to the server and unzips it in the specified cartridge version directory.
     */
    public static void doPutAndUnzip(IServerConfig serverConfig, File zipFile) throws Exception
    {
        InputStream fsInput = null;

        HttpPut httpPut = null;
        HttpPost httpPost = null;

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResp = null;

        try
        {
            // Upload the zip file first
            fsInput = new FileInputStream(zipFile);

            // The zip goes inside the target directory under its local file name. The same URL
            // then receives the UNZIP post, and doDelete removes it by that name.
            String url = buildURL(serverConfig) + zipFile.getName();

            httpPut = new HttpPut(url);

            // BufferedHttpEntity reads the whole stream into memory first, giving a repeatable
            // entity with a known length, so the full zip is held in memory.
            httpPut.setEntity(new BufferedHttpEntity(new InputStreamEntity(fsInput)));

            httpClient = confMgr().getHttpClient(serverConfig);

            httpResp = httpClient.execute(confMgr().getHttpHost(serverConfig), httpPut);

            int putStatus = httpResp.getStatusLine().getStatusCode();

            if ((putStatus < 200) || (putStatus > 299))
            {
                throw new Exception("Http error during file upload:  status code " + putStatus);
            }

            // Unzip the file on the server
            httpPost = new HttpPost(url);

            List<org.apache.http.NameValuePair> parameters = new ArrayList<org.apache.http.NameValuePair>();

            parameters.add(new BasicNameValuePair("method", "UNZIP"));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);

            httpPost.setEntity(entity);

            // Only the PUT response is released here. The client stays in use for the UNZIP
            // request.
            confMgr().close(null, httpResp); // Release current resp

            httpResp = httpClient.execute(confMgr().getHttpHost(serverConfig), httpPost);

            int unzipStatus = httpResp.getStatusLine().getStatusCode();

            if ((unzipStatus < 200) || (unzipStatus > 299))
            {
                throw new Exception("Http error during unzip: status code " + unzipStatus);
            }
        }
        catch (HttpException httpe)
        {
            throw httpe;
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        finally
        {
            confMgr().close(httpClient, httpResp);

            try { fsInput.close(); } catch (Exception ign) { }

            if (httpPut != null)
            {
                httpPut.releaseConnection();
            }

            if (httpPost != null)
            {
                httpPost.releaseConnection();
            }
        }
    }

    /** Helper method to delete a (temporary) file from the server. */
    public static void doDelete(IServerConfig serverConfig, String filename) throws Exception
    {
        HttpDelete httpDel = null;

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResp = null;

        try
        {
            httpDel = new HttpDelete(buildURL(serverConfig) + filename);

            httpClient = confMgr().getHttpClient(serverConfig);

            httpResp = httpClient.execute(confMgr().getHttpHost(serverConfig), httpDel);

            int status = httpResp.getStatusLine().getStatusCode();

            // SC_NOT_FOUND counts as deleted because the file is already gone. Other failures are
            // only logged and never thrown.
            if (((status >= 200) && (status <= 299)) || (status == DavServletResponse.SC_NOT_FOUND))
            {
                System.out.println("ZIP file deleted: status code " + status);
            }
            else
            {
                System.out.println("Error removing ZIP file from server: status code " + status);
            }
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        finally
        {
            confMgr().close(httpClient, httpResp);

            if (httpDel != null)
            {
                httpDel.releaseConnection();
            }
        }
    }

    private static String buildURL(IServerConfig serverConfig) throws CoreException
    {
        return confMgr().getCartridgeTargetDirUrl(serverConfig);
    }

    /**
     * Returns a Zip file containing an extracted API artifact.
     *
     * @param apiArchiveName
     * @return A Zip file containing an extracted API artifact.
     * @throws CoreException
     */
    public static File downloadApiArtifact(IServerConfig serverConfig, String apiArchiveName) throws CoreException
    {
        HttpGet httpGet = null;

        File dest = null;

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResp = null;

        try
        {
            httpClient = confMgr().getHttpClient(serverConfig);

            // A slash is inserted between the mock directory URL and the archive name.
            String url = confMgr().getMockDirUrl(serverConfig) + "/" + apiArchiveName;

            httpGet = new HttpGet(url);

            httpResp = httpClient.execute(confMgr().getHttpHost(serverConfig), httpGet);

            int status = httpResp.getStatusLine().getStatusCode();

            if ((status < 200) || (status > 299))
            {
                throw ConfigPlugin.createException("Http error during downloadApiArtifact: " + status, null);
            }

            // createTempFile picks a unique name in the system temp directory. The file is not
            // deleted here, so the caller owns it.
            dest = File.createTempFile("dralelor-api", ".zip");

            saveFile(httpResp.getEntity().getContent(), dest);
        }
        catch (Exception e)
        {
            throw ConfigPlugin.createException("Exception during downloadApiArtifact: " + e, e);
        }
        finally
        {
            confMgr().close(httpClient, httpResp);

            if (httpGet != null)
            {
                httpGet.releaseConnection();
            }
        }

        return dest;
    }


    /**
     * Gets a WSDL API zip file which applies to the specified WSDL file. If found, the zip
     * file is downloaded to the specified destination.
     *
     * @param serverConfig
     * @param wsdlFilePath the path to the WSDL file to get the zip archive for
     * @param dest the destination to save the file to
     * @throws CoreException if there was a problem finding the zip, or downloading it.
     */
    public static void getWSDLAPIZip(IServerConfig serverConfig, IPath wsdlFilePath, File dest) throws CoreException
    {
        HttpGet httpGet = null;

        int status = 0;

        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResp = null;
        try
        {
            httpClient = confMgr().getHttpClient(serverConfig);

            String url = confMgr().getWSAPIUrl(serverConfig, wsdlFilePath);

            httpGet = new HttpGet(url);

            httpResp = httpClient.execute(confMgr().getHttpHost(serverConfig), httpGet);

            status = httpResp.getStatusLine().getStatusCode();

            // The body is written only for a 2xx status. Other statuses are turned into exceptions
            // after the finally block, once the connection is released.
            if ((status >= 200) && (status <= 299))
            {
                saveFile(httpResp.getEntity().getContent(), dest);
            }
        }
        catch (IOException e)
        {
            throw ConfigPlugin.createException("IOException during getAPIZip: " + e, e);
        }
        catch (Exception e)
        {
            throw ConfigPlugin.createException("Exception during getAPIZip: " + e, e);
        }
        finally
        {
            confMgr().close(httpClient, httpResp);

            if (httpGet != null)
            {
                httpGet.releaseConnection();
            }
        }

        if ((status >= 200) && (status <= 299))
        {
            return;
        }

        // SC_NOT_FOUND gets its own message, because it means the server has no API for this
        // WSDL file.
        if (status == DavServletResponse.SC_NOT_FOUND)
        {
            throw ConfigPlugin.createException("Could not locate the API for the WSDL file '" + wsdlFilePath.toString() + "'.", null);
        }

        throw ConfigPlugin.createException("An HTTP error occured while downloading the API for the WSDL file '" +
                wsdlFilePath.toString() + "': " + status, null);
    }

    /**
     * Helper method; reads an InputStream into a File.
     * @param src the source.
     * @param dest the destination.
     * @throws Exception if there was a problem.
     */
    private static void saveFile(InputStream src, File dest) throws Exception
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try
        {
            in = new BufferedInputStream(src);
            out = new BufferedOutputStream(new FileOutputStream(dest));

            byte[] buff = new byte[4096];

            int nBytes = 0;

            // Copies in 4096-byte chunks until read returns -1. Closing the buffered streams also
            // closes src and the output file.
            while ((nBytes = in.read(buff)) != -1)
            {
                out.write(buff, 0, nBytes);
            }
        }
        finally
        {
            // Each close is attempted on its own, and its errors are swallowed, so one failing
            // close does not skip the other.
            try
            {
                in.close();
            }
            catch (Throwable allOthers)
            {
            }
            try
            {
                out.close();
            }
            catch (Throwable allOthers)
            {
            }
        }
    }
}
