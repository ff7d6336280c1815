/*
 * Builds a browsable tree of script API metadata (packages, class types, fields, methods and
 * parameters) by reading compiled class files out of registered JAR files with BCEL, without
 * loading those classes into the JVM. getDeclaredMembers does the work lazily. It copies the JARs
 * into a temp directory, opens a URLClassLoader over the copies, and merges every
 * resources/scripting/api.xml into a JavaSpecApiLoader mapping. It then visits each mapped class
 * name twice: first to create a stub type, then to fill in its supertype, flags, fields, methods
 * and synthetic property fields. Core TopLevel types are created before that so other types can
 * take TopLevel.Object as supertype, and isInitialized compares recorded JAR timestamps at most
 * once a minute to force a rebuild after a file changes.
 */
package com.dralelor.studio.metadata;

import com.dralelor.studio.BeehivePlugin;

import java.beans.Introspector;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.apache.bcel.Repository;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Unknown;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.Type;
import org.eclipse.core.runtime.IStatus;

public class JavaSpecMetadataProvider extends  BasicMetadataProvider 
{
    /**
     * Names of custom class-file attributes looked up by getAttribute; their bytes are read as
     * UTF-8 text holding documentation, an API version string, a flag whose mere presence turns
     * off getter/setter property extraction, and space-separated parameter names.
     */
    public static final String JAVADOC_ATTR_NAME = "DraleLor.JavaDoc";
    public static final String API_VERSION_ATTR_NAME = "Dralelor.ApiVersion";
    public static final String NOPROPACCESS_ATTR_NAME = "DraleLor.NoPropAccess";
    public static final String JAVADOC_PARAMS_ATTR_NAME = "DraleLor.JavaDocParams";
    /**
     * Access-flag bit the JVM class-file format uses to mark a method taking variable arguments;
     * addMethod tests it to give the last parameter a "..." suffix.
     */
    public static final int JVM_ACC_VARARGS = 0x0080;
     


    /**
     * Registered JAR locations in registration order; makeClassLoader copies them in this order,
     * and areJarFilesModified looks up timestamps by these original URLs, not by the copies.
     */
    private final ArrayList<URL> jarFileURLs = new ArrayList<URL>();
    /**
     * Set to true at the start of a load, not at its end, and cleared by isInitialized when a JAR
     * changed.
     */
    private boolean initialized = false;
    /**
     * Replaced with a fresh loader on each rebuild; getTypeAliasMapping returns its mapping.
     */
    private JavaSpecApiLoader apiLoader = null;
    /**
     * Time of the last timestamp comparison in milliseconds; starting at zero makes the first
     * isInitialized call after a load compare right away.
     */
    private long lastTimeStampCheckTime = 0;
    /**
     * Last-modified times of file: JARs keyed by original URL, created on the first class-loader
     * build and filled while the copies are made.
     */
    private HashMap<URL,Long> jarFileTimeStampMap = null;
    /**
     * Loader over the temp copies, kept so the next build can close it before deleting those
     * copies.
     */
    private URLClassLoader metadataClassLoader = null;
    
    /**
     * Package and class names of the script core types; the core table includes the class
     * "TopLevel.global" built from these two.
     */
    public static final String TOPLEVEL_PACKAGE = "TopLevel";
    public static final String GLOBAL_CLASS = "global";
    
    
    // ----------------------------------------------------------------------
    
    public static void main(String[] args) 
    {
        // Each command-line argument is taken as a JAR path; the constructor throws for a missing
        // file or one that is not a valid JAR, and any exception, including one from the metadata
        // load, is printed instead of rethrown.
        try {
            
            System.out.flush();
            
            File[] fs = new File[args.length];
            for(int i = 0; i < args.length; i++) {
             	
                fs[i] = new File(args[i]);
                
            }
        
            JavaSpecMetadataProvider p = new JavaSpecMetadataProvider(fs);
            p.getDeclaredObjects();
            
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // ----------------------------------------------------------------------
    
    /*
     * Registers a JAR file to load metadata from.
     * 
     * @see com.dralelor.studio.metadata.IMetadataProvider#addMetadataJarFileResource(java.net.URL)
     */
    public void addMetadataJarFileResource(URL URL)
    {
         // Adding a URL after a load does not by itself mark the provider stale, because
         // areJarFilesModified skips URLs without a recorded timestamp; the new JAR is read at the
         // next rebuild triggered by a changed file.
         this.jarFileURLs.add(URL);
    }
    public int getMetadataJarFileCount() 
    {
    	 return jarFileURLs.size();
    }
    public void clearMetadataJarFileResources()
    {
    	 // Clearing the list makes areJarFilesModified report a change at its next check, since
    	 // recorded timestamps remain while no URLs are left.
    	 jarFileURLs.clear();
    }
    // ----------------------------------------------------------------------
    
    public JavaSpecMetadataProvider () 
    {
    	
    }
    
    /**
     * Files are checked and registered one at a time, so a missing file raises
     * FileNotFoundException with its absolute path, a file that cannot be opened as a JarFile
     * raises an IOException, and construction stops at the first such file.
     */
    public JavaSpecMetadataProvider(File[] jarFiles) throws IOException 
    {
    	super();
    	
        for(File f : jarFiles) 
        {
        	
            if(!f.exists()) 
            {
            	
                throw new FileNotFoundException(f.getAbsolutePath());
                
            }
            
            // just checking to see if its a valid jar file
            new JarFile(f).close();
            this.addMetadataJarFileResource(f.toURI().toURL());
            
        }
        
    }
    /**
     * Runs the full load first when the provider is not initialized or its JARs changed, so
     * apiLoader exists and holds the current mapping.
     */
    public Map getTypeAliasMapping()
    {
    	if(!isInitialized()) getDeclaredMembers(); // initialize us first!
    	return apiLoader.getMapping();
    }
    /**
     * Returns false before the first load; after that it returns true unless a timestamp check,
     * run at most once per minute, finds a changed JAR.
     */
    protected boolean isInitialized() 
    {
    	if (!this.initialized) 
    	{ 
    		return false; 
    	}
    	
    	long checkTime = System.currentTimeMillis();
    	
    	// Math.abs keeps the throttle working if the clock moves backwards; for example with
    	// lastTimeStampCheckTime 100000 and now 130000 the difference 30000 is under 60000, so no
    	// JAR is checked and the cached flag is returned.
    	if (Math.abs(checkTime - lastTimeStampCheckTime) > 60000) // 1 minute
    	{
    		lastTimeStampCheckTime = checkTime;
    		if (areJarFilesModified())
    		{ 
    			// Clearing the flag makes this call return false, which sends getDeclaredMembers
    			// into a full rebuild.
    			setInitialized(false);
    		}
    	}
    	
    	return this.initialized;
    }
    protected void setInitialized(boolean init)
    {
    	this.initialized = init;
    }
    /**
     * For the five script value types Object, Array, Boolean, Number and String, registers a clone
     * under a lowercase name directly in this provider, so TopLevel.Number, for example, also
     * appears as "number"; any other class is left alone. The clone's display name and defining
     * scope are set after it is added.
     */
    private void handleNativeTypes(String enclosingClass, String pkg, BasicClassType classType) 
    {
        BasicClassType clone = classType.clone();  // clone it
    	
    	/* Javascript native types */
        if (enclosingClass.equals(pkg+".Object")) 
        {
            // should make "Object" aliased to "object"
            clone.setName("object");
            addDeclaredMember(clone);
            clone.setDisplayNameOverride("object");
            clone.setDefiningScope(this);
        }
        else if (enclosingClass.equals(pkg+".Array")) 
        {
            // should make "Array" aliased to "array"
            clone.setName("array");
            addDeclaredMember(clone);
            clone.setDisplayNameOverride("array");
            clone.setDefiningScope(this);
        }
        else if (enclosingClass.equals(pkg+".Boolean")) 
        {
            // should make "Boolean" aliased to "boolean"
            clone.setName("boolean");
            addDeclaredMember(clone);
            clone.setDisplayNameOverride("boolean");
            clone.setDefiningScope(this);
        }
        else if (enclosingClass.equals(pkg+".Number")) 
        {
            // should make "Number" aliased to "number"
            clone.setName("number");
            addDeclaredMember(clone);
            clone.setDisplayNameOverride("number");
            clone.setDefiningScope(this);
        }
        else if (enclosingClass.equals(pkg+".String")) 
        {
            // should make "String" aliased to "string"
            clone.setName("string");
            addDeclaredMember(clone);
            clone.setDisplayNameOverride("string");
            clone.setDefiningScope(this);
        }

    }
    public INamedObject[] getDeclaredMembers()
    {
    	try 
    	{
    	    // The whole load runs only when isInitialized reports false; otherwise the members
    	    // already built are returned.
    	    if (!isInitialized())
    	    {
    	        if (DralelorMetadataPlugin.getDefault().isDebugging("api"))
    	        {	        	
    	            DralelorMetadataPlugin.getLogger().log(IStatus.INFO, "looking for declared members");
    	        }
    	        
    	        // Building the loader also deletes earlier temp copies and refreshes the recorded
    	        // timestamps.
    	        ClassLoader cl = makeClassLoader();
    	        
        	    // Marked initialized before loading, so an exception later in the load leaves the
        	    // flag set with whatever members were added, and no retry happens until a JAR
        	    // timestamp changes.
        	    this.setInitialized(true);
    	         
                apiLoader = new JavaSpecApiLoader(new StringBuilder());
                try {
                	
                    // Every api.xml resource reachable through the loader is merged into one
                    // mapping.
                    URL[] urls = getAPIFiles(cl);

                    for(int i = 0, l = urls.length; i < l; i++) {
                        InputStream is = null;
                        
                        // If openStream throws, the close in finally fails on the null stream and
                        // is ignored, and the IOException ends the loop in the outer catch, so
                        // api.xml files after it are not loaded.
                        try {
                            is = urls[i].openStream();
                            apiLoader.loadMapping(is);
                        } finally {
                            try{ is.close(); } catch(Exception ex) {}
                        }
                    }
                } catch(IOException e) {
                    System.err.println(e.toString());
                }

                // The keys of this mapping are the fully qualified class names visited by the seed
                // and load phases below.
                HashMap<String,String> classAliases = apiLoader.getMapping();

                if (DralelorMetadataPlugin.getDefault().isDebugging("api"))
        	    {	        	
        	            DralelorMetadataPlugin.getLogger().log(IStatus.INFO, "api loader mapping size: " + classAliases.size());

        	    }
        	    
                String pkg = TOPLEVEL_PACKAGE;
                String global = GLOBAL_CLASS;
                
        	    //
        	    // This will map between class names and display names for cases
        	    // where the display name is different from the name on the class.
        	    //
                
                String typeMapRepresentation[][] = 
                    {
                        { pkg+".Object", "Object" },
                        { pkg+".Array", "Array" },
                        { pkg+".Boolean", "Boolean" },
                        { pkg+".Boolean", "boolean" }, // add alias including alternate name
                        { pkg+".ConversionError", "ConversionError" },
                        { pkg+".Date", "Date" },
                        { pkg+".Error", "Error" },
                        { pkg+".EvalError", "EvalError" },
                        { pkg+".Fault", "Fault" },
                        { pkg+".Function", "Function" },
                        { pkg+".Generator", "Generator" },
                        { pkg+".InternalError", "InternalError" },
                        { pkg+".IOError", "IOError" },
                        { pkg+".Iterator", "Iterator" },
                        { pkg+".JSON", "JSON" },
                        { pkg+".Math", "Math" },
                        { pkg+".Namespace", "Namespace" },
                        { pkg+".Number", "Number" },
                        { pkg+".QName", "QName" },
                        { pkg+".RangeError", "RangeError" },
                        { pkg+".ReferenceError", "ReferenceError" },
                        { pkg+".RegExp", "RegExp" },
                        { pkg+".StopIteration", "StopIteration" },
                        { pkg+".String", "String" },
                        { pkg+".SyntaxError", "SyntaxError" },
                        { pkg+".SystemError", "SystemError" },
                        { pkg+".TypeError", "TypeError" },
                        { pkg+".URIError", "URIError" },
                        { pkg+".XML", "XML" },
                        { pkg+".XMLList", "XMLList" },
                        { pkg+".XMLStreamError", "XMLStreamError" },
                        { pkg+"."+global, global }
                    };
                
                // first make sure we can resolve the core types
                BasicClassType objType = null; // object class for setting super types
                // Core types are created first, in table order; index 0, TopLevel.Object, becomes
                // the supertype given to every later core entry, and a missing class is skipped
                // without stopping the rest.
                for (int i = 0; i < typeMapRepresentation.length; i++)
                {
                    String className = typeMapRepresentation[i][0];
                    String displayName = typeMapRepresentation[i][1];
                    
                    // Putting each core class name into the mapping makes the seed and load phases
                    // below visit it too, where supertypes, fields and methods are read for the
                    // type that name resolves to.
                    try {
                        
                        // registered display override to force display name  
            	        classAliases.put(className,className);
        	            if (DralelorMetadataPlugin.getDefault().isDebugging("api"))
        	            {	        	
        	                DralelorMetadataPlugin.getLogger().log(IStatus.INFO, "adding classtype: " + displayName);
        	            }

            	        // createMetadataClass reads the class file and adds a stub type to its
            	        // package; ClassNotFoundException here covers both a missing and an
            	        // unreadable class file.
            	        BasicClassType classObj = createMetadataClass(className, cl);
                        classObj.setDisplayNameOverride(displayName);
                        
                        // The row {TopLevel.Boolean, boolean} creates the class a second time,
                        // this one displayed as "boolean", and handleNativeTypes runs for it
                        // again.
                        if (i == 0) // object type object class
                        {
                            objType = classObj;
                        }
                        else
                        {
                            // force all classes without supertypes to derive from "object"
                            classObj.setSuperType(objType); // now we have established a hierarcy for later stuff
                        }
                        
                        handleNativeTypes(className, pkg, classObj);
                    } 
                    catch (ClassNotFoundException e)
                    {
                        /* ignore missing classes */
                    }
                }
                
                // and finally all the rest of the types...
                Set<String> qnameClassReferences = classAliases.keySet();
                
                // Phase 1: seed 
                for (String className : qnameClassReferences)
                {
                    // Every stub is created before any class is processed, because
                    // processMetadataClass resolves each class and its superclass by name and
                    // would fall back to TopLevel.Object for a superclass not yet created.
                    try {
                        createMetadataClass(className, cl);
                    } 
                    catch (ClassNotFoundException e)
                    {
                        /* ignore missing classes */
                    }
                }
                
                // Phase II: load
                for (String className : qnameClassReferences)
                {
                    // Each class file is parsed a second time here, since the JavaClass objects
                    // from the seed phase are not kept.
                    try {
                        processMetadataClass(className, cl);
                    } 
                    catch (ClassNotFoundException e)
                    {
                        /* ignore missing classes */
                    }
                }
                
    
                // the mapping is no longer needed here
                classAliases = null;
    
                // force the release of memory!
                Repository.clearCache();
                // BCEL's Repository keeps a static class cache; clearing it and then requesting
                // garbage collection and finalization lets the parsed class data be reclaimed
                // after the load. Both runtime calls are only requests to the JVM.
                Runtime.getRuntime().gc();
                Runtime.getRuntime().runFinalization();
           	    
           	    
    	    }
    	    
    	} catch (Exception e) { e.printStackTrace();
        }
        
    	
        // Reached after a load, a skipped load or a caught exception; in each case it returns
        // whatever members the base class holds.
        return super.getDeclaredMembers();
    }
    // ----------------------------------------------------------------------
    private ClassLoader makeClassLoader() 
    {
    	// Only the first call creates the timestamp map. Every call closes the previous loader and
    	// deletes the .jar copies in the temp directory before making new ones.
    	if (this.metadataClassLoader != null)
    	{
    		// A close failure is ignored so a new loader can still be built.
    		try { this.metadataClassLoader.close(); } catch (IOException ex) {}
    	}
    	if (this.jarFileTimeStampMap == null)
    	{
        	jarFileTimeStampMap = new HashMap<URL,Long>();
    	}
        	File tmpDir = getJarFilesTempDir();

        	// Only files ending in .jar are removed; deleting them before new copies are made
        	// keeps the directory from gaining one copy per JAR on every rebuild.
        	if (tmpDir != null)
        	{
        		// remove copies left over from earlier runs
            	for (File f : tmpDir.listFiles())
            	{
            		String name = f.getName();

            		if (name.endsWith(".jar"))
            		{
                		f.delete();        			
            		}
            	}
        	}    	
    	
    	// The loader reads the temp copies; a JAR whose copy failed is read through its original
    	// URL instead.
    	URL[] urls = constructJarFilesURLsArray();
    	
        this.metadataClassLoader = new URLClassLoader(urls);
        return this.metadataClassLoader;
    }
    
	/**
	 * Returns one URL per registered JAR in the same order, each pointing at a fresh temp copy,
	 * and records the original's last-modified time for file: URLs whose file exists. Entries for
	 * JARs no longer registered stay in the map.
	 */
	private URL[] constructJarFilesURLsArray() 
	{   	
	    URL[] urls;
	    
	    int metaDataURLCount = this.jarFileURLs.size();
	    
        urls = new URL[metaDataURLCount];

        for(int i = 0; i < metaDataURLCount; i++) 
        {
        	
            URL url = this.jarFileURLs.get(i);
            URL urlCopy = makeCopyTempFileURL(url);
            urls[i] = urlCopy;
            
            String protocol = url.getProtocol();
            if ("file".equals(protocol))
            {
                // url.getFile() gives the path part of a file: URL, e.g. file:/work/api.jar gives
                // /work/api.jar; URLs with other protocols get no timestamp and so are never
                // reported as modified.
                File file = new File(url.getFile());
                if (file.exists())
                {
                	this.jarFileTimeStampMap.put(url, new Long(file.lastModified()));
                	// using key of url in original array, not file copy!
                }
            }
        }
        
        return urls;
	}
	
	/**
	 * Returns true when the registered list is empty but timestamps were recorded, or when a
	 * registered file: JAR with a recorded time now reports a different one, e.g. recorded 1000
	 * and now 2000. Returns false before the first loader build, and skips URLs without a recorded
	 * time and files that no longer exist.
	 */
	private boolean areJarFilesModified() 
	{
        if (this.jarFileTimeStampMap == null)
        {
            return false;
        }
        
        int jarFileCount = this.jarFileURLs.size();
        
        // all jar files were removed
        if (jarFileCount == 0 && this.jarFileTimeStampMap.size() > 0)
        {
        	return true;
        }

        for (int i = 0; i < jarFileCount; ++i)
        {
        	URL url = this.jarFileURLs.get(i);        	
            Long lastModified = this.jarFileTimeStampMap.get(url);
            
            if (lastModified != null)
            {
                String protocol = url.getProtocol();
                if ("file".equals(protocol))
                {
                    File file = new File(url.getFile());
                    if (file.exists())
                    {
                    	if (file.lastModified() != lastModified.longValue())
                    	{
                    		return true;
                    	}
                    }
                }            	
            }
        }
        
        return false;
	}
	
	/**
	 * The directory is "metadata-jars" inside the plugin state location from BeehivePlugin,
	 * created with mkdirs when absent.
	 */
	private File getJarFilesTempDir()
	{
        String stateLocation = BeehivePlugin.getInstance().getStateLocation().toOSString();
        File stateDir = new File(stateLocation);
        File tmpDir = new File(stateDir, "metadata-jars");
        
        if(!tmpDir.exists())
        {
            tmpDir.mkdirs();
        }
        
        return tmpDir;
	}
	
	/**
	 * Copies the JAR at the URL into a uniquely named file in the temp directory and returns the
	 * copy's file: URL; on any IOException it logs the error and returns the original URL, so the
	 * loader then reads the original.
	 */
	private URL makeCopyTempFileURL(URL originalURL)
	{
		
		// namePart is the text after the last '/', e.g. "/libs/api-1.2.jar" gives "api-1.2.jar".
		String fileName = originalURL.getFile();
		String namePart = fileName.substring(fileName.lastIndexOf('/') + 1);
		int suffixDotIndex = namePart.lastIndexOf('.');
		if (suffixDotIndex < 0)
		{
			namePart = namePart + ".jar"; //$NON-NLS-1$
			suffixDotIndex = namePart.lastIndexOf('.');
		}
		// A name without a dot takes ".jar" as suffix. A prefix shorter than three characters,
		// which File.createTempFile rejects, is padded. For example, "api-1.2.jar" gives prefix
		// "api-1.2" and suffix ".jar", and "a.jar" gives prefix "a__".
		String prefix = namePart.substring(0, suffixDotIndex);
		while (prefix.length() < 3) prefix += "_"; //$NON-NLS-1$
		String suffix = namePart.substring(suffixDotIndex);		
		byte[] buff = new byte[1024];
		InputStream fin = null;
		OutputStream fout = null;
		
		try {
			
		// createTempFile inserts a generated number between prefix and suffix, so repeated copies
		// of one JAR do not overwrite each other.
		File newFile = File.createTempFile(prefix, suffix, this.getJarFilesTempDir());
		
		fin = originalURL.openStream();
		fout =  new FileOutputStream(newFile);
		
		int readCount;
		// Copies up to 1024 bytes per read until read returns -1 at end of stream.
		while ((readCount = fin.read(buff)) >= 0)
		{
		    fout.write(buff, 0, readCount);
		}
		
		return newFile.toURI().toURL();
		
		} catch (IOException e) {
			
			BeehivePlugin.log(e);
			System.err.println(e);
			
			return originalURL;
		}
		finally
		{
			// Both streams are closed even when opening one of them failed; a null stream makes
			// close throw, which the empty catch absorbs.
			try { fin.close(); } catch(Exception ex) {}
			try { fout.close(); } catch(Exception ex) {}
		}
	}
	
	// ----------------------------------------------------------------------
    
    private URL[] getAPIFiles(ClassLoader cl) throws IOException 
    {
    	URL[] urls;
    	// getResources returns every resource with this path from the loader's URLs and from its
    	// parent loader; with no match the array is empty and the load goes on with an empty
    	// mapping plus the core types.
    	Enumeration<URL> resources = cl.getResources("resources/scripting/api.xml");
    	ArrayList<URL> idx = new ArrayList<URL>();
    	
    	while(resources.hasMoreElements()) 
    	{
            idx.add(resources.nextElement());
        }
        
        urls = new URL[idx.size()];
        idx.toArray(urls);
        
		if (DralelorMetadataPlugin.getDefault().isDebugging("api"))
		{	        	
		    DralelorMetadataPlugin.getLogger().log(IStatus.INFO, "api files: " + urls.length);
		    if (urls.length > 0)
		    {
		    	for (int i = 0; i < urls.length; ++i)
		    	{
		    	    DralelorMetadataPlugin.getLogger().log(IStatus.INFO, "api file: " + urls[i].toString());
		    	}
		    }
		}
        
        return urls;
    }
    // ----------------------------------------------------------------------
    
    private BasicClassType createMetadataClass(String classType, ClassLoader cl) throws ClassNotFoundException
    {
        // Parsing comes before the stub is made, so a missing class file throws
        // ClassNotFoundException and no package is created for it.
        JavaClass jc = readClassFromClassLoader(classType, cl);
        
        return createMetadataClass(jc);
    }
    // ----------------------------------------------------------------------
    
    private BasicPackage findOrCreatePackage(String pkgName)
    {
        // Splits at the first dot and recurses: "com.a.b" finds or creates top-level "com" and
        // hands "a.b" to findOrCreateChildPackage, which walks "a" and then "b". A name without a
        // dot is looked up among this provider's own members.
        int dotIdx = pkgName.indexOf('.');
        BasicPackage rv = null;

        if(dotIdx == -1) 
        {
            // check if there is already a top level package with this name
            INamedObject[] pkgObjs = this.findByName(pkgName);
            // An existing top-level package is reused only when exactly one member has this name;
            // with none or several matches a new package is created and added.
            if(pkgObjs != null && pkgObjs.length == 1)
            {
                rv = (BasicPackage)pkgObjs[0];
            }
            
            if(rv == null) // we need to create a new top level package
            { 
                rv = new BasicPackage(pkgName, null, this);
                this.addDeclaredMember(rv);
            }
        } 
        else 
        {
            String firstPart = pkgName.substring(0, dotIdx).trim(); // this may NOT be in our registry!
            String secondPart = pkgName.substring(dotIdx + 1).trim();    
            
            BasicPackage partialPkg = findOrCreatePackage(firstPart);
            
            // now we want to check to see if we have a sibling with this name
            //      if yes - we keep going...if not we create one
            
            rv = findOrCreateChildPackage(partialPkg, secondPart);
        }
        
        return rv;
    }
    
    /**
     * Same dotted walk below a parent: "x.y" under p finds or creates p.x and then p.x.y. Only the
     * first member returned for a simple name is checked, and if it is not a package a new package
     * of that name is added beside it.
     */
    private BasicPackage findOrCreateChildPackage(BasicPackage parent, String childName)
    {
        int dotIdx = childName.indexOf('.');
        BasicPackage rv = null;
        
        if(dotIdx == -1) 
        { 
            //  check if there are siblings with the name - if there are just return the a sibling,
            //      if not we create one!!!
            
            INamedObject[] siblings = parent.findDeclaredMembers(childName);
            
            if(siblings != null && siblings[0] instanceof BasicPackage) {
                rv = (BasicPackage)siblings[0];
            } else {
                rv = new BasicPackage(childName, null, parent );
                parent.addDeclaredMember(rv);
            }
        } 
        else 
        {
            String firstPart = childName.substring(0, dotIdx).trim();
            
            String secondPart = childName.substring(dotIdx + 1).trim();

            BasicPackage midPkg = findOrCreateChildPackage(parent, firstPart);
            
            rv = findOrCreateChildPackage(midPkg, secondPart);
        }
        
        return rv;
    }
    
    // ----------------------------------------------------------------------
    private BasicClassType createPrimitiveType(String fullName, String alias, BasicClassType superClass) 
    {
        // Builds a class type in the package before the last dot, e.g. "TopLevel.Number" with
        // alias "number" gives class Number in package TopLevel displayed as "number"; a name
        // without a dot is added directly to this provider, and the supertype is set only when one
        // is given.
        BasicClassType rv = null;
        String name = fullName;
        BasicPackage pkg = null;
        INameScope scope = this;
        
        int lastDot = fullName.lastIndexOf('.');

        if(lastDot != -1) 
        {
            String pkgName = fullName.substring(0, lastDot).trim();
            name = fullName.substring(lastDot + 1).trim();            
            pkg = this.findOrCreatePackage(pkgName);
            scope = pkg;
        }
        
        rv = new BasicClassType(name, null, scope, true);
        rv.setDisplayNameOverride(alias);
        scope.addDeclaredMember(rv);
        if (superClass != null)
        {
            rv.setSuperType(superClass);
        }
        
        return rv;
    }
    
    // ----------------------------------------------------------------------
    private BasicClassType createMetadataClass(JavaClass jc)
    {
        // Creates an empty stub type with its documentation attribute in the class's package;
        // supertype, fields and methods are filled in later by processMetadataClass.
        String className = jc.getClassName();
        String packageName = jc.getPackageName();
        String docText = getAttribute(jc, JAVADOC_ATTR_NAME); 
        BasicClassType bt = null;

        if(packageName != null) 
        {
            BasicPackage pkg = findOrCreatePackage(packageName);
            // Strips the package and its dot, e.g. "TopLevel.Math" in package "TopLevel" becomes
            // "Math".
            className = className.substring(packageName.length() + 1);
            bt = new BasicClassType(className, docText, pkg);
            pkg.addPackageMember(bt);
            
            // Only classes in TopLevel get a display override equal to their simple name.
            if (packageName.equals(TOPLEVEL_PACKAGE))
            {
            	// force display to match class name
            	bt.setDisplayNameOverride(className);
            }
        } 
        else 
        {
            // Without a package name the type is added straight to this provider under its full
            // class name.
            bt = new BasicClassType(className, docText, this);
            this.addDeclaredMember(bt);
        }
        
        return bt;
    }
    // ----------------------------------------------------------------------
    private BasicClassType processMetadataClass(String classType, ClassLoader cl) throws ClassNotFoundException
    {
        // The class file is read again and matched to its seed-phase stub by resolving the
        // qualified name in this provider.
        JavaClass jc = readClassFromClassLoader(classType, cl);

        // we know that the "stub" has been loaded into the declared type
        BasicClassType bt = (BasicClassType) ScopeUtils.resolveType(classType, this);

        if (bt != null)
        {
            // resolve supertype if any
            String superType = jc.getSuperclassName();
            // An unresolvable superclass name falls back to TopLevel.Object; if that does not
            // resolve either, no supertype is set here.
            if (superType != null)
            {
                BasicClassType superClass = (BasicClassType) ScopeUtils.resolveType(superType, this);
                
                if (superClass == null)
                {
                    // fall back to TopLevel.Object for unresolved super classes
                    superClass = (BasicClassType) ScopeUtils.resolveType("TopLevel.Object", this);
                }

                if (superClass !=  null)
                {
                    bt.setSuperType(superClass);
                }
            }
            
            if (this.isDeprecated(jc))
            {
            	bt.setDeprecated(true);
            }
            
            // Only interfaces this class file declares directly are checked, so a class that gets
            // IndexedPropertySupport or NamedPropertySupport from its superclass is not marked
            // here.
            boolean isIndexable = implementsInterface(jc, "com.dralelor.core.script.capi.adapter.IndexedPropertySupport");
            if (isIndexable)
            {
            	// create a special field to represent runtime metadata
            	bt.setIndexable(true);
            	// The pseudo-field gets bt as its parent through its constructor; the returned
            	// object is not kept.
            	PseudoField.makeIndexableField(bt);
            }
            
            boolean isDynamic = implementsInterface(jc, "com.dralelor.core.script.capi.adapter.NamedPropertySupport");
            if (isDynamic)
            {
            	// create a special field to represent runtime metadata
            	bt.setDynamic(true);
            	PseudoField.makeDynamicField(bt);
            }

            // Fields go first because processBcelMethods skips any property whose name
            // bt.findFieldsByName already resolves, so a real public field wins over a synthetic
            // one.
            processBcelFields(bt, jc);
            processBcelMethods(bt, jc);
        } 
        else
        {
            // this can happen if classtype in mapping "seed" phase slipped through due to
            // file error or internal problem
            System.out.println("## ERROR: could not resolve type " + classType );
        }

        // Returns null when the stub could not be resolved; getDeclaredMembers ignores the result.
        return bt;
    }
    
    
    /**
     * The three isDeprecated overloads differ only in the attribute array they pass to
     * hasDeprecatedAttribute.
     */
    private boolean isDeprecated(JavaClass jc) 
    {
    	boolean deprecated = hasDeprecatedAttribute(jc.getAttributes());
    	if (deprecated)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    private boolean isDeprecated(Field field) 
    {
    	boolean deprecated = hasDeprecatedAttribute(field.getAttributes());
    	if (deprecated)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    private boolean isDeprecated(Method method) 
    {
    	boolean deprecated = hasDeprecatedAttribute(method.getAttributes());
    	if (deprecated)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    /**
     * Looks for the standard Deprecated class-file attribute; an empty attribute array yields
     * false.
     */
    private boolean hasDeprecatedAttribute(Attribute[] attrs)
    {
    	for (Attribute attr : attrs)
    	{
    		if (attr instanceof org.apache.bcel.classfile.Deprecated) return true;
    	}
    	
    	return false;
    }

    /**
     * Adds one field per public field whose name has no leading underscore; its type is mapped by
     * getNormalizedTypeName, so a public int becomes TopLevel.Number, and static fields are marked
     * as non-instance members.
     */
    private void processBcelFields(BasicClassType bt, JavaClass jc) 
    {
        // process fields (words cannot begin with "_" - prefix)
        Field[] fields = jc.getFields();
        for (Field f : fields)
        {
            if (f.isPublic() && ! f.getName().startsWith("_"))
            {
                String fieldName = f.getName();
                String docText = getAttribute(f, JAVADOC_ATTR_NAME); 
                BasicTypeReference fieldTypeReference = new BasicTypeReference(this, 
                        getNormalizedTypeName(f.getType()));                
                // BasicField receives bt as its parent in the constructor; nothing else here adds
                // it to the type.
                BasicField field = new BasicField(bt, fieldName, docText, fieldTypeReference);
                field.setInstanceMember(!f.isStatic());
                
                if (this.isDeprecated(f))
                {
                	field.setDeprecated(true);
                }
            }
        }
    }
    
    /**
     * Every public method without a leading underscore is added as a method, even one also
     * recorded as a property accessor. Afterwards each recorded property with a getter and no
     * field of that name becomes a synthetic field; a property with only a setter produces no
     * field.
     */
    private void processBcelMethods(BasicClassType bt, JavaClass jc) 
    {
        // process methods
        Method[] methods = jc.getMethods();
        
        HashMap<String,LogicalProperty> properties = new HashMap<String,LogicalProperty>();
        
                        
        for(Method m : methods) 
        {
    	    if(m.isPublic() && !m.getName().startsWith("_")) 
    	    {
    	        // The class-level NoPropAccess attribute turns off property extraction for every
    	        // method of the class; it is read anew per method, but within one class the result
    	        // is always the same.
    	        boolean noArgAccessors = getAttribute(jc, NOPROPACCESS_ATTR_NAME) != null;
    	        boolean consumed = consumePropertyMethod(m, properties, noArgAccessors);

                if(consumed)
                {
                    m.isStatic();
    	        }

                addMethod(bt, m);
            }
        }
        
        // now we want to create fields for the recorded properties
        Set<String> propNames = properties.keySet();
        for (String propName : propNames)
        {
        	// check if there is already a field or property 
        	// we do not need to capture accessors
        	INamedObject[] resolvedFields = bt.findFieldsByName(propName);
        	if (resolvedFields != null && resolvedFields.length > 0)
        	{
        		continue; // don't add
        	}
        	
        	LogicalProperty lp = properties.get(propName);
        	// The getter supplies the synthetic field's type, documentation, static flag and
        	// deprecation, e.g. getCount() returning int gives an instance field "count" of type
        	// TopLevel.Number.
        	Method propFieldMethod = lp.getterMethod;
        	if (propFieldMethod != null)
        	{
        		// add a property
        		String propFieldName = propName;
                BasicTypeReference propFieldTypeReference = new BasicTypeReference(this, 
                        getNormalizedTypeName(propFieldMethod.getReturnType()));                
                String docText = getAttribute(propFieldMethod, JAVADOC_ATTR_NAME); 
                BasicField field = new BasicField(bt, propFieldName, docText, propFieldTypeReference);
                field.setInstanceMember(!propFieldMethod.isStatic());
                field.setSynthetic(true);
                
                if (this.isDeprecated(propFieldMethod))
                {
                	field.setDeprecated(true);
                }
        	}
        }
    }
    
    /**
     * Compares fully qualified names of the directly declared interfaces; a null array is treated
     * as empty.
     */
    private boolean implementsInterface(JavaClass jc, String ifaceQualifiedName)
    {
        String[] ifaces = jc.getInterfaceNames();
        int idxCount = ifaces == null ? 0 : ifaces.length;
        
        for (int idx = 0; idx < idxCount; ++idx)
        {
            if (ifaces[idx].equals(ifaceQualifiedName))
            {
                return true;
            }
        }
    	
        return false;
    }
    
    /**
     * Maps Java types to core type names: numeric primitives, char, their wrappers and
     * java.lang.Number give TopLevel.Number, any array gives TopLevel.Array, boolean and Boolean
     * give TopLevel.Boolean, and String, Object and java.util.Date get their TopLevel
     * counterparts. Anything else keeps BCEL's text, so "com.x.Foo" stays as is and void stays
     * "void".
     */
    private String getNormalizedTypeName(Type t) 
    {
        String typeName = t.toString();
        
        if(t == Type.BYTE || t == Type.CHAR || t == Type.SHORT || t == Type.INT || t == Type.LONG || t == Type.FLOAT || t == Type.DOUBLE ||
                typeName.equals("java.lang.Byte") || typeName.equals("java.lang.Character") || typeName.equals("java.lang.Short") 
                ||
                typeName.equals("java.lang.Integer") || typeName.equals("java.lang.Long") || typeName.equals("java.lang.Float") 
                ||
                typeName.equals("java.lang.Double") || typeName.equals("java.lang.Number")) 
        {
                    
            typeName = "TopLevel.Number";
            
        } 
        else if(t instanceof ArrayType) 
        {
                    
            typeName = "TopLevel.Array";
            
        } 
        else if(t == Type.BOOLEAN || typeName.equals("java.lang.Boolean")) 
        {
                    
            typeName = "TopLevel.Boolean";
            
        } 
        else if(typeName.equals("java.lang.String")) 
        {
                    
            typeName = "TopLevel.String";
            
        } 
        else if(typeName.equals("java.lang.Object")) 
        {
                
            typeName = "TopLevel.Object";
            
        } 
        else if(typeName.equals("java.util.Date")) 
        {
                
            typeName = "TopLevel.Date";
            
        } 
        else 
        { // keep any other type name as is
                
            typeName = t.toString();
            
        }
        
        return typeName;
    }

    /**
     * Each owner-specific getAttribute overload passes the owner's attributes and name to the
     * array form.
     */
    static String getAttribute(JavaClass jc, String attributeName) 
    {
        return getAttribute(jc.getAttributes(), attributeName, jc.getClassName());
    }

    static String getAttribute(Method m, String attributeName) 
    {
        return getAttribute(m.getAttributes(), attributeName, m.getName());
    }
    
    static String getAttribute(Field f, String attributeName) 
    {
        return getAttribute(f.getAttributes(), attributeName, f.getName());
    }
    
    /**
     * Only the first match is returned; null comes back when no attribute has the name or the
     * matching one has null bytes, and a decoding exception is printed before the search goes on.
     */
    static String getAttribute(Attribute[] attributes, String attributeName, String ownerName) 
    {
        // reads the named custom (unknown) class file attribute as UTF-8 text
        for(Attribute a : attributes) {
            if(a instanceof Unknown && attributeName.equals(((Unknown)a).getName())) {
                byte[] buff = ((Unknown)a).getBytes();
                
                if(buff != null) {
                    try {
                        return new String(buff, "UTF-8");
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * A constructor, named "<init>" in the class file, is listed under the class's simple name and
     * as a non-instance member, e.g. a public constructor of TopLevel.Date appears as method
     * "Date".
     */
    private void addMethod(BasicClassType bt, Method m) 
    {
        String methodName = m.getName();

        if(methodName.equals("<init>")) 
        {
            methodName = bt.getName();
        }

        if(methodName.startsWith("_")) 
        {
        	return; // _foo is reserved for private functions 
        }
        	
        int accessFlags = m.getAccessFlags();
        // Example: access flags 0x0081 (public plus varargs) give varArgs true, while 0x0001 gives
        // false.
        boolean varArgs = (accessFlags & JVM_ACC_VARARGS) != 0;   
        
        String docString = getAttribute(m, JAVADOC_ATTR_NAME); 
        String version = getAttribute(m, API_VERSION_ATTR_NAME);
        APIVersion apiVersion = null; 
        
        // When a version attribute is present, the method is listed under the name
        // APIVersion.getName returns, and the APIVersion object is stored as a property on the
        // method under the attribute's name.
        if(version != null) 
        {
            
            apiVersion = new APIVersion(version);
            methodName = apiVersion.getName();
        } 
        
        BasicMethod bm = null;
        // The return type goes through getNormalizedTypeName, so a String return is shown as
        // TopLevel.String.
        bm = new BasicMethod(bt, methodName, docString, new BasicTypeReference(this, getNormalizedTypeName(m.getReturnType())));
        
        if (apiVersion != null)
        {
            bm.setProperty(API_VERSION_ATTR_NAME, apiVersion);
        }
        
        boolean isStaticMethod = m.isStatic() || m.getName().equals("<init>");
        
        if (isStaticMethod)
        {
        	bm.setInstanceMember(false);
        }

        if (this.isDeprecated(m))
        {
        	bm.setDeprecated(true);
        }
        
        // parameters
        String paramNamesStr = getAttribute(m, JAVADOC_PARAMS_ATTR_NAME);
        String[] paramNames = null;
        
        // The names attribute is split on single spaces. For example, "name value" gives
        // [name, value], and a single name gives [name]. Missing names fall back to "arg" plus
        // the 1-based index.
        if(paramNamesStr != null && paramNamesStr.length() > 0) {
            paramNames = paramNamesStr.split(" ");
        }
        
        Type[] argList = m.getArgumentTypes();
        int l = argList.length;
        
        for(int __i = 0; __i < l; __i++) 
        {
            Type type = argList[__i];
            
            // Example: with the names attribute "value" and two arguments, the first parameter is
            // "value" and the second falls back to "arg2".
            String paramName = "arg" + (__i+1);
            
            if(paramNames != null && paramNames.length > __i && paramNames[__i] != null) 
            {
                paramName = paramNames[__i];
            } 

            String paramTypeTypeName = getNormalizedTypeName(type);

            // a varargs array parameter takes the type of its elements
            if (varArgs && __i == (l - 1) && ((type instanceof ArrayType)))
            {
                paramTypeTypeName = getNormalizedTypeName(((ArrayType) type).getElementType());
            }

            // For example, format(String, Object...) with names "pattern args" yields "pattern" of
            // type TopLevel.String and "args..." of type TopLevel.Object.
            if (varArgs && __i == (l - 1))
            {
                // make the last argument varargs
                bm.addParameter(new BasicFunctionParameter(bm, paramName + "...", new BasicTypeReference(this, paramTypeTypeName), null));
            }
            else
            {
                bm.addParameter(new BasicFunctionParameter(bm, paramName, new BasicTypeReference(this, paramTypeTypeName), null));
            }
        }
    	
    }
    // ----------------------------------------------------------------------
    static class LogicalProperty
    {
    	/**
    	 * Pairs the getter and setter found for one property name while processBcelMethods scans a
    	 * class; either may stay null.
    	 */
    	String name;
    	Method getterMethod;
    	Method setterMethod;
    	
    	LogicalProperty(String name)
    	{
    		this.name = name;
    	}
    }
    
    /**
     * Examples: "items" gives "item", while "class" (ends in "ss"), "axis" (ends in "is") and "is"
     * (under three characters) come back unchanged.
     */
    static String depluralize(String noun)
    {
        // return the noun unchanged if it does not look plural
        if (noun.length() < 3 || !noun.endsWith("s") || 
                noun.endsWith("ss") || noun.endsWith("is"))
        {
            return noun;
        }

        return noun.substring(0, noun.length() - 1);
    }

    // ----------------------------------------------------------------------
    
    private boolean consumePropertyMethod(Method m, HashMap<String,LogicalProperty> properties, boolean noArgAccessors) 
    {
        // Recognizes setX with one argument and void return, getX with no arguments and a non-void
        // return, and isX with no arguments and a primitive boolean return, and reports whether m
        // was recorded. Introspector.decapitalize lowers only the first letter unless the first
        // two are capitals, so setName gives "name" and getURL gives "URL". More than one argument
        // or a class that turns off extraction gives false.
        Type rt = m.getReturnType();
        Type[] args = m.getArgumentTypes();
        int argCount = args == null ? 0 : args.length;
        
        if (noArgAccessors || argCount > 1)
        {
        	// do not extract as property
        	return false;
        }
        
        String mname = m.getName();

        if(mname.startsWith("set") && argCount == 1 && rt == Type.VOID) 
        {
        	String propName = mname.substring(3);
        	propName = Introspector.decapitalize(propName);
        	this.recordPropertyMethod(propName, m, true, properties);
        	return true;
        } 
        else if(mname.startsWith("get") && argCount ==0 && rt != Type.VOID) 
        {
        	String propName = mname.substring(3);
        	propName = Introspector.decapitalize(propName);
        	this.recordPropertyMethod(propName, m, false, properties);
        	return true;
        } 
        else if(mname.startsWith("is") && argCount == 0 && rt == Type.BOOLEAN) 
        {
        	String propName = mname.substring(2);
        	propName = Introspector.decapitalize(propName);
        	this.recordPropertyMethod(propName, m, false, properties);
        	return true;                
        } 
        else 
        {
            return false;
        }
    }
    
    /**
     * The first accessor seen for a name is stored as is. A later setter is stored only when no
     * getter exists or the getter returns the setter's argument type. A later getter is stored
     * when no setter exists, so of isActive and getActive the one scanned last wins, or when its
     * return type equals the setter's argument type. Otherwise m stays out of the property but is
     * still listed as a method.
     */
    private void recordPropertyMethod(String propName, Method m, boolean isSetter, HashMap<String,LogicalProperty> table)
    {
    	LogicalProperty lp = table.get(propName);
    	
    	// if we have a setter then "m" has to match the setter method type
    	// if we have a getter the "m" has to match the setter use
    	// no match then ignore!!!
    	if (lp  == null)
    	{
    		lp = new LogicalProperty(propName);
    		table.put(propName, lp);
    		
    		if (isSetter)
    		{
    			lp.setterMethod = m;
    		}
    		else
    		{
    			lp.getterMethod = m;
    		}
    	}
    	else
    	{
    		if (isSetter)
    		{
    			Method getter = lp.getterMethod;
    			Type setType = m.getArgumentTypes()[0];
    			
    			if (getter == null || getter.getReturnType() == setType)
    			{
    				lp.setterMethod = m;
    			}
    		}
    		else
    		{
    			Method setter = lp.setterMethod;
				Type getType = m.getReturnType();
    			
    			if (setter == null)  // allow add of lost getters 
    			{
    				lp.getterMethod = m;
    			}
    			else
    			{
    				Type setType = setter.getArgumentTypes()[0];
            		if (setType.equals(getType))
            		{
            			lp.getterMethod = m;
            		}
    			}
    		}
    	}
    }

    private JavaClass readClassFromClassLoader(String classNameStr, ClassLoader classLoader) throws ClassNotFoundException
    {
        // Turns "com.x.Foo" into the resource path "com/x/Foo.class", looked up through the
        // loader's URLs and its parent loader.
        String classFilePath = classNameStr.replace('.', '/') + ".class";
        URL classFileURL = classLoader.getResource(classFilePath); // this could be in another plugin
        
        // A missing resource, a null stream and an IOException while parsing all surface as
        // ClassNotFoundException, so callers treat an unreadable class file like a missing one.
        if (classFileURL == null)
        {
            throw new ClassNotFoundException(classNameStr);
        }
        
        try {
        
            InputStream in = classLoader.getResourceAsStream(classFilePath); 
            
            if (in == null)
            {
                throw new ClassNotFoundException(classNameStr);
            }
            
            ClassParser cp = new ClassParser(in, classNameStr);
            JavaClass jc = cp.parse();    
            in.close();
            
            return jc;
            
        } catch(IOException e) 
        {
            throw new ClassNotFoundException(e.toString(), e);
        }
    }
    // ----------------------------------------------------------------------
    // 
    private static class PseudoField extends  BasicField
    {
    	public String getDisplayName()
    	{
    		return super.getDisplayName();
    	}
    	
    	/**
    	 * Marker fields with the synthetic flag and no type reference: "[index]" stands for
    	 * element access on indexable types and "<dynamic-property>" for properties named at
    	 * runtime, each created with bt as its parent.
    	 */
    	static PseudoField makeIndexableField(BasicClassType bt)
    	{
    		return new PseudoField(bt, "[index]", "array or collection index", null);
    	}
    	
    	static PseudoField makeDynamicField(BasicClassType bt)
    	{
    		return new PseudoField(bt, "<dynamic-property>", "dynamic field or property", null);
    	}
    	
		public PseudoField(BasicClassType parent, String name, String documentation, ITypeReference typeReference) 
		{
			super(parent, name, documentation, typeReference);
			this.setSynthetic(true);
		}
    }
}
