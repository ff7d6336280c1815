package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Reads describable XML from a workspace folder. Names are resolved relative to that folder inside
 * its project.
 */
public class BeehiveDescribableResourceXMLSource extends BeehiveDescribableXMLSource
{

    private IFolder baseFolder;


    public BeehiveDescribableResourceXMLSource(BeehiveElement registry, String localeDelimiter, IFolder folder)
    {
        super(registry, localeDelimiter);
        // The assert acts only when assertions are enabled. Otherwise a null folder is stored, and
        // every later lookup through getBaseFolder throws NullPointerException.
        assert folder != null : "Unable to construct a xml source with a null base folder."; //$NON-NLS-1$

        baseFolder = folder;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveDescribableXMLSource#getBaseInputStream(java.lang.String)
     */
    public InputStream getBaseInputStream(String baseFileName)
    {
        assert baseFileName != null;

        IFile baseFile = getBaseFile(baseFileName);

        // Returns null when the file is missing or inaccessible, or when reading fails (logged).
        // getContents(true) reads even when the workspace is out of sync with the file system.
        if ((baseFile != null) && (baseFile.isAccessible()))
        {
            try
            {
                return baseFile.getContents(true);
            }
            catch (CoreException e)
            {
                BeehivePlugin.getLogger().log(e);
            }
        }

        return null;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveDescribableXMLSource#getLocaleInputStreams(java.lang.String)
     */
    public InputStream[] getLocaleInputStreams(String baseFileName)
    {
        assert baseFileName != null;

        IFile[] localeFiles = getLocaleFiles(baseFileName);

        // Inaccessible or unreadable files are dropped, so the array may be shorter than the file
        // list, even empty. Null is returned only when no locale files are found.
        if ((localeFiles != null) && (localeFiles.length > 0))
        {
            List entries = new ArrayList(localeFiles.length);

            for (int i = 0; i < localeFiles.length; i++)
            {
                if (localeFiles[i].isAccessible())
                {
                    try
                    {
                        entries.add(localeFiles[i].getContents(true));
                    }
                    catch (CoreException e)
                    {
                        BeehivePlugin.getLogger().log(e);
                    }
                }
            }

            return (InputStream[]) entries.toArray(new InputStream[entries.size()]);
        }

        return null;
    }

    /**
     * @return the workspace-based folder being "wrapped" by this source
     */
    public IFolder getBaseFolder()
    {
        return baseFolder;
    }

    /**
     * Lists only direct .xml file members of the base folder, not subfolders. Any CoreException
     * yields an empty array.
     */
    @Override
    public String[] getXMLNames()
    {
        try
        {
            List names  = new ArrayList();
            if (this.getBaseFolder() != null)
            {
                IResource[] resources = this.getBaseFolder().members();
                for (int i=0; i< resources.length; i++)
                {
                    if ( resources[i].getType() == IResource.FILE )
                    {
                        IFile file = (IFile) resources[i];
                        if (file.getName().endsWith(XML_EXTENSION))
                        {
                            names.add(file.getName());
                        }
                    }
                }
            }

            return (String[]) names.toArray(new String[0]);
        }
        catch (CoreException e)
        {
            return new String[0];
        }
    }
    
    /**
     * Base folder "c/forms" with name "sub/order" gives "c/forms/sub/order.xml" in the same
     * project. The handle is returned even when the file does not exist.
     */
    @Override
    public IFile getBaseFile(String baseFileName)
    {
        assert baseFileName != null;

        // get path to the containing folder
        IPath folderPath = getFolderPath(baseFileName);
        // calculate short base name
        String shortBaseName = getShortBaseFileName(baseFileName);
        // if name does not end with proper ext then
        // add it here
        if (!shortBaseName.endsWith(XML_EXTENSION))
        {
            shortBaseName = shortBaseName + XML_EXTENSION;
        }

        // retrieve corresponding xml file
        return getBaseFolder().getProject().getFolder(folderPath).getFile(shortBaseName);
    }
    

    /**
     * With delimiter "_", "order" matches "order_en.xml" and "order_en_US.xml" but not
     * "order.xml". An empty array is returned when the folder is absent or cannot be listed.
     */
    @Override
    public IFile[] getLocaleFiles(String baseFileName)
    {
        assert baseFileName != null;

        // get path (project relative) to the folder where XML files should be placed
        IPath path = getFolderPath(baseFileName);

        // get a handle on a corresponding folder in this project
        IResource resource = getBaseFolder().getProject().findMember(path);
        if (resource instanceof IFolder)
        {
            try
            {
                List entries = new ArrayList(2);

                // list the members of the folder
                IResource[] members = ((IFolder) resource).members();

                // calculate search prefix from the short base name
                String localeNameStartsWith = getShortBaseFileName(baseFileName);

                // iterate over member resources and find all proper files
                for (int i = 0; i < members.length; i++)
                {
                    if (members[i] instanceof IFile && members[i].getName().endsWith(XML_EXTENSION)
                            && members[i].getName().startsWith(localeNameStartsWith + getLocaleDelimiter()))
                    {
                        entries.add(members[i]);
                    }
                }

                return (IFile[]) entries.toArray(new IFile[0]);
            }
            catch (CoreException e)
            {
            }
        }

        return new IFile[0];
    }

    
    
    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.BeehiveDescribableXMLSource#getLocaleFile(java.lang.String,
     * java.lang.String)
     */
    @Override
    public IFile getLocaleFile(String baseFileName, String locale)
    {
        assert baseFileName != null;
        assert locale != null;

        // get path to the containing folder
        IPath path = getFolderPath(baseFileName);
        // calculate short base name plus name of the locale
        String shortBaseName = getShortBaseFileName(baseFileName + getLocaleDelimiter() + locale);
        // if name does not end with proper ext then
        // add it here
        if (!shortBaseName.endsWith(XML_EXTENSION))
        {
            shortBaseName = shortBaseName + XML_EXTENSION;
        }

        // retrieve corresponding xml file
        return getBaseFolder().getProject().getFolder(path).getFile(shortBaseName);
    }


    /**
     * Extracts the last segment from the full resource name. For example:
     * cartridge/jsps/500 => 500
     * 
     * @param fullName full name of the resource
     * @return last segment of the name, or the name itself if it has no segments
     */
    private String getShortBaseFileName(String fullName)
    {
        // Any extension stays on the result, since the path from removeFileExtension is not used:
        // "a/b.xml" gives "b.xml". Callers append ".xml" only when it is absent.
        IPath fullPath = new Path(fullName);
        fullPath.removeFileExtension();
        return (fullPath.segmentCount() > 0) ? fullPath.lastSegment() : fullName;
    }


    /**
     * "sub/order" gives the base folder path plus "sub". A single-segment or empty name gives the
     * base folder path itself.
     */
    private IPath getFolderPath(String baseFileName)
    {
        IPath path = new Path(baseFileName);
        if (path.segmentCount() > 0)
        {
            // append the parent folders of the name to the base folder path
            return getBaseFolderPath().append(path.removeLastSegments(1));
        }
        return getBaseFolderPath();
    }


    private IPath getBaseFolderPath()
    {
        return getBaseFolder().getProjectRelativePath();
    }

}
