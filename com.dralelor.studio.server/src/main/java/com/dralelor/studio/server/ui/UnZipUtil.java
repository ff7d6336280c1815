/*
 * Copies the part of a zip archive that lies under one prefix directory into a project directory,
 * dropping the first path segment of every entry. unzip walks all entries, skips those outside the
 * prefix, creates directories and remembers them by relative path, and writes each remaining file
 * through writeFile. Every destination must pass resolveInside, which rejects paths that resolve
 * outside the project directory.
 */
package com.dralelor.studio.server.ui;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;

public class UnZipUtil {

    private String zipFileName;
    private String projDir;
    /**
     * Top-level archive directory whose contents are extracted; also names the skipped
     * prefix.properties file.
     */
    private String prefix;

    public UnZipUtil( String zipFile, String projDir, String strPrefix )
    {
        zipFileName = zipFile;
        this.projDir =  projDir;
        prefix = strPrefix;
    }

    public void unzip( IProgressMonitor monitor )
    throws Exception {
    	ZipFile zipFile = null;
        try
        {
            zipFile =  new ZipFile(zipFileName);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            // mkdir creates only the last level, so the parent of projDir must already exist.
            File projDirObj =  new File(projDir);
            if ( !projDirObj.exists() )
            {
                projDirObj.mkdir();
            }

            ZipEntry entry;
            // Maps a relative path to its created directory, so files reuse directories made for
            // earlier entries.
            Map<String, File> dirMapping = new HashMap<String, File>();
            while( entries.hasMoreElements() )
            {
            	
                entry = entries.nextElement();
                int idx=0;
                String parentPath=null;
                String name=entry.getName();
                // Entries with no '/' after the first character get no parent and are skipped, so
                // top-level files are never extracted.
                if ((idx=name.lastIndexOf("/"))>0 && idx!=name.length()) {
                	parentPath=name.substring(0, idx);
                }
                // Example with prefix "app": "app/" is skipped, "app/cartridge/" and "app/x.txt"
                // are kept, and "other/y.txt" and "z.txt" are skipped.
                if(parentPath==null || !parentPath.startsWith(prefix) ||
                		// skip the entry of the prefix directory itself, i.e. prefix/
                		(parentPath.equals(prefix) && name.length()==parentPath.length()+1)
                		) {
                	continue;
                }
            	
                if ( entry.isDirectory() )
                {
                    // Drops the first path segment: the entry "app/cartridge/" gives "cartridge".
                    parentPath=parentPath.substring(name.indexOf("/")+1);

                    // Example: "app/../x/" resolves outside projDir and raises an IOException
                    // instead of creating the directory.
                    File newDirObj = resolveInside( projDirObj, new File( projDirObj, parentPath ) );
                    newDirObj.mkdirs();

                    dirMapping.put(parentPath, newDirObj);
                }
                else
                {
                    // path relative to the prefix directory, null for files directly in it
                	if (parentPath.equals(prefix)) {
                		parentPath=null;
                	} else
                		parentPath=parentPath.substring(name.indexOf("/")+1);
                    
                    // Example: "app/cartridge/js/a.js" yields the parent "cartridge/js" and the
                    // file name "a.js".
                    String fileNameOnly=entry.getName();
                    if ( (idx=entry.getName().lastIndexOf("/"))>0 && idx!=name.length()) {
                    	fileNameOnly=entry.getName().substring(idx+1);
                    }
                    // The prefix's own .properties file and .gitkeep placeholders are skipped,
                    // ignoring case.
                    if(fileNameOnly.equalsIgnoreCase(prefix+".properties")) {
                    	continue;
                    } else if(fileNameOnly.equalsIgnoreCase(".gitkeep")) {
                    	continue;
                    }
                    
                    File parentDirObj = projDirObj;
                    if (parentPath!=null) {
                    		parentDirObj=dirMapping.get(parentPath);
                    		// A file whose directory had no entry of its own gets that directory
                    		// created here.
                    		if(parentDirObj==null) {
		                    	parentDirObj = resolveInside(projDirObj, new File(projDirObj, parentPath));
		                    	parentDirObj.mkdirs();
                    		dirMapping.put(parentPath, parentDirObj);
                    		}
                    }

                    // The file path itself is checked as well before it is opened for writing.
                    File destFile = resolveInside( projDirObj, new File( parentDirObj, fileNameOnly ) );

                    BufferedOutputStream bos =
                        new BufferedOutputStream(new FileOutputStream( destFile ));


                    try {
                        // writeFile closes both streams; a failure on any entry aborts the whole
                        // extraction and leaves earlier files in place.
                        writeFile( zipFile.getInputStream( entry ), bos );
                    } finally {
                        bos.close();
                    }
                }
            }
        } finally {
        	try {
        		// Close errors are swallowed, including the NullPointerException raised when the
        		// archive could not be opened.
        		zipFile.close();
        	} catch (Exception ee){}
        }
        
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The base itself or
     * anything under base plus a separator is accepted; anything else throws an IOException.
     * Adding the separator keeps a sibling such as "/proj2" from matching "/proj".
     */
    private static File resolveInside(File baseDir, File target)
    throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + target.getPath());
        }
        return target;
    }

    private final void writeFile(InputStream in, OutputStream out)
    throws IOException
    {
        // Copies in 1 KB chunks until read returns -1; the input is closed even on failure, the
        // output only after a successful copy.
        byte[] buffer = new byte[1024];
        int    n = 0;
        try {
            while( (n = in.read( buffer )) >= 0 )
            {
                out.write( buffer, 0, n );
            }
        } finally {
            in.close();
        }
        out.flush();
        out.close();
    }
}
