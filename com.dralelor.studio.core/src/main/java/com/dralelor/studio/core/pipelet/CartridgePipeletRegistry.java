package com.dralelor.studio.core.pipelet;

import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.common.tools.ResourceTools;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveDescribableElementRegistry;
import com.dralelor.studio.core.common.BeehiveDescribableJarXMLSource;
import com.dralelor.studio.core.common.BeehiveDescribableResourceXMLSource;
import com.dralelor.studio.core.common.BeehiveDescribableXMLSource;
import com.dralelor.studio.core.common.BeehiveDigitalObjectLRUCache;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IReferencesJavaElement;
import com.dralelor.studio.core.pipelet.java.CartridgePipeletJavaTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CartridgePipeletRegistry extends BeehiveDescribableElementRegistry
    implements IReferencesJavaElement
{
    private static BeehiveDigitalObjectLRUCache digitalObjectLRUCache = null;
    
    public final static String EXTENSION_ID = "PipeletRegistry";
    
	public final static String PIPELET_LOCALE_DELIMITER = "_";
		
	private CartridgePipeletJavaTools pipeletJavaTools   = null;
	
	private PipeletConstantContainingTypesListener constantContainingTypesListener = null;
	
    boolean shouldLoad = true;

    public final static String PIPELET_CLASS_NAME       = "com.dralelor.beehive.core.capi.pipeline.Pipelet";

    public final static String CARTRIDGE_PIPELET_REGISTRY = "META-INF/pipelets.resource";

    /**
     * Codes returned by getPipeletRegistrationStatus.
     */
    public static final int REGISTRATION_STATUS_UNKNWON    		= 0;
    public static final int REGISTRATION_STATUS_REGISTERED 		= 1;
    public static final int REGISTRATION_STATUS_NOT_REGISTERED 	= 2;
    
    /**
     * Delivers a Set of Pipeline class names contained in the cartridge. 
     * 
     * The class names does not exist if linked mode is used. If a cartridge is linked the classes 
     * are in the library. The class names exists in a source folder for non linked cartridges.    
     * 
     * @param monitor progress monitor
     * @return Set of Pipeline class names contained in the cartridge.  
     */
    protected Set getPipeletClassNames(IProgressMonitor monitor) {
        // Three cases. A non-linked workspace cartridge is scanned in its Java source folder. A
        // linked workspace cartridge reads the resource files of its workspace lib folder. A
        // cartridge outside the workspace reads its resolved lib path.
        Set      pipeletClassNames = null;
        
        try {
            // if the cartridge is shared in the workspace, find the pipeline files there, otherwise look for them in the library
            if (hasBeehiveProject()) {
                if(!getCartridge().getDescriptor().isLinked()) {
                    // Only this branch starts a task, but monitor.done in finally runs on every
                    // path.
                    monitor.beginTask("Search pipelets", IProgressMonitor.UNKNOWN);
                    
                    pipeletClassNames = new HashSet();

                    CartridgeDescriptor cartridgeDescriptor = getCartridge().getDescriptor();
                
                    IFolder pipelineFolder = cartridgeDescriptor.getFolder(cartridgeDescriptor.getJavaSourceDirectory());

                    // all exceptions are logged only, so that a failing search does not break the caller
                    try {                   
                       // Every failure is only logged, so the caller gets whatever names were
                       // collected before it. OperationCanceledException is a RuntimeException, so
                       // a user cancel also lands in the Throwable branch and yields a partial set
                       // instead of propagating.
                       findPipeletClassNamesInFolder(pipelineFolder, getJavaProject(), pipeletClassNames, monitor);
                    }
                    catch (CoreException ex) {
                        BeehivePlugin.log(ex);
                    }
                    catch (IOException ex) {
                        BeehivePlugin.log(ex);
                    }
                    catch (Throwable ex) {
                        BeehivePlugin.log(ex);
                    }
                } else {
                    	CartridgeDescriptor cartridgeDescriptor = getCartridge().getDescriptor();
	
                    	IFolder libraryFolder = cartridgeDescriptor.getFolder(cartridgeDescriptor.getLibDirectory());
                    	pipeletClassNames = getPipeletClassNamesFromCartridgeLibFolder(libraryFolder.getLocation());
                        }
                    } else {
                    CartridgeDescriptor cartridgeDescriptor = getCartridge().getDescriptor();
                    IPath libraryFolder = ResourceTools.getResolvedPath(cartridgeDescriptor.getLibDirectory());
					pipeletClassNames = getPipeletClassNamesFromCartridgeLibFolder(libraryFolder);
                }            
        }
        finally {
            monitor.done();
        }
		
        // Never returns null, so callers such as getBaseNames can iterate directly.
        return pipeletClassNames != null ? pipeletClassNames : Collections.EMPTY_SET;
    }

    /**
     * Searches for Pipeline class names in a folder.
     * 
     * @param folderResource the folder to be searched 
     * @param javaProject it is used to retrieve the java package fragment of the pipeline java class.
     * @param pipeletClassNames the set the found class names are added to
     * @param monitor progress monitor 
     */
    private void findPipeletClassNamesInFolder(IFolder folderResource, IJavaProject javaProject, Set pipeletClassNames, IProgressMonitor monitor)
        throws CoreException, IOException
    {        
        // null check for the folder and ensure that the folder exists
        if ((folderResource == null) || !folderResource.isAccessible())
           {
              return;   
           }

        monitor.subTask("in folder " + folderResource.getFullPath().toString()); //$NON-NLS-1$

        // iterate through all members
        IResource[] members = folderResource.members();

        for (int mi = 0; mi < members.length; mi++)
        {
            // user has canceled the progress monitor
            if (monitor.isCanceled())
            {
               // Cancellation is checked before each member, at every recursion level.
               throw new OperationCanceledException();
            }

            // check the member type
            if (members[mi].getType() == IResource.FOLDER)
            {
                findPipeletClassNamesInFolder((IFolder)members[mi], javaProject, pipeletClassNames, monitor);
            }
            else if ((members[mi].getType() == IResource.FILE))
            {
                // compute the full class name for the java file
                String className = CartridgePipeletJavaTools.getClassNameForFile((IFile) members[mi]);

                // Files for which no class name can be computed are ignored.
                if(className != null)
                {
                   pipeletClassNames.add(className);
                }
            }
        }
    }

    /**
     * Determines if the type has the proper visibility to be a pipelet.
     * 
     * @param javaType the java type
     * @return true if the type has the proper visibility to be a pipelet
     */
    static boolean hasRightVisibility(IType javaType) throws JavaModelException {
        int flags = javaType.getFlags();

        // A pipelet type must be public and not abstract.
        return Flags.isPublic(flags) && !Flags.isAbstract(flags);
    }

    /**
     * Returns all Pipelets implemented in this cartridge.
     * 
     * @return all Pipelets implemented in this cartridge
     */
    public BeehiveElement[] getPipelets()
    {
        return getDescribableElements();
    }
    
    /**
     * Return the pipelet with the given name or null if no such pipelet exists
     * 
     * @param name name of the pipelet to return
     * 
     * @return  the pipelet with the given name or null if no such pipelet exists
     */
    public CartridgePipelet getPipelet(String name) {
        return (CartridgePipelet) getTypedChildByName(CartridgePipelet.class, name); 
    }
    
    /**
     * Return the pipelet with the given class name or null if no such pipelet exists
     * 
     * @param className class name of the pipelet to return
     * 
     * @return  the pipelet with the given class name or null if no such pipelet exists
     */
    public CartridgePipelet getPipeletByClassName(String className) {
        if (className != null) {
   	        BeehiveElement[] pipelets = getPipelets();
	        
	        for (int i = 0; i < pipelets.length; i++) {
	            CartridgePipelet pipelet = (CartridgePipelet) pipelets[i];
	            
	            // Linear scan, so the first pipelet with an equal class name wins. Pipelets
	            // without a class name never match.
	            if ((pipelet.getClassName() != null) && (className.equals(pipelet.getClassName()))) {
                   return pipelet;
	            }
	        }
        }
        
        return null;
    }

    /**
     * Delivers a Set of Pipeline class names contained in the library of the cartridge. 
     * 
     * The class names are read from the pipelet resource files in the library folder and in its jar files.    
     * 
     * @param libraryFolder path to the library
     * 
     * @return Set of Pipeline class names contained in the library.  
     */
    private Set getPipeletClassNamesFromCartridgeLibFolder(IPath libraryFolder) {
        Set      pipeletClassNames = new HashSet();
        InputStream inputStream = null;
        // first, try to detect the pipelet resource within the lib folder itself
        try {
            // Same path as CARTRIDGE_PIPELET_REGISTRY, resolved against the plain lib folder
            // rather than inside an archive.
            inputStream = new FileInputStream(libraryFolder.append("META-INF/pipelets.resource").toFile());
            pipeletClassNames.addAll(getPipeletClassNamesFromPipeletsRessource(inputStream));
		}
		catch (FileNotFoundException fileNotFoundException) {
            // no pipelet resource in the folder itself
        }
        finally {
            if (inputStream != null){
                try
                {
                    inputStream.close();
                }
                catch (IOException ignore)
                {
                }
                inputStream = null;
            }
        }

        // try to search for the pipelet resource file inside all jar files 
        JarFile jarFile = null;
        File libraryFile = libraryFolder.toFile();
        if (libraryFile.isDirectory()) {
            File[] files = libraryFile.listFiles();
            
           String cartridgeId = getCartridge().getCartridgeId();
           for (int i = 0; i < files.length; i++) {
            try {
                if(files[i].isFile()) {
                    String filePath = files[i].getPath();
                    
                    // The suffix test has no dot and ignores case, so any file name ending in
                    // "jar" or "zip" is opened as an archive. createXMLSource requires ".jar" or
                    // ".zip" instead.
                    if (filePath.toLowerCase().endsWith("jar") || filePath.toLowerCase().endsWith("zip")) {
                        jarFile = new JarFile(files[i]);
                        
                        //Look for the cartridge pipelet meta inf pipeline resource file. 
                        ZipEntry ze = jarFile.getEntry(CARTRIDGE_PIPELET_REGISTRY);
                        
                        //If the resource was not found look in the old place.
                        if (ze == null){ 
                            // Fallback for the older layout. Path.toString uses '/' separators,
                            // which zip entry names need; cartridge id "app_core" gives
                            // "resources/app_core/pipeline/pipelets.resource".
                            ze = jarFile.getJarEntry(new Path("resources").append(cartridgeId).append("pipeline/pipelets.resource").toString());
                        }
                        
                        if(ze != null) {
                            inputStream = jarFile.getInputStream(ze);
                            pipeletClassNames.addAll(getPipeletClassNamesFromPipeletsRessource(inputStream));
                        }
                    }
                }
            }
            catch (IOException e) {
                // unreadable archives are skipped
            }
            finally {
                if (inputStream != null){
                    try
                    {
                    	inputStream.close();
                    }
                    catch (IOException ignore)
                    {
                    }
                    inputStream = null;
                }
                if (jarFile != null){
                    try
                    {
                		jarFile.close();
                    }
                    catch (IOException ignore)
                    {
                    }
                    jarFile = null;
                }
            } 
           }
        }

        return pipeletClassNames;
    }    

    /**
     * Delivers a Set of Pipeline class names from a stream.
     * 
     * The contents of a pipelet resource is read from a stream.    
     * 
     * @param inputStream the stream for reading the pipelet resource
     * 
     * @return Set of Pipeline class names contained in the pipelet resource.  
     */
    private Set getPipeletClassNamesFromPipeletsRessource(InputStream inputStream) {
        // Format is one class name per line. Lines are trimmed, blank lines and lines starting
        // with '#' are skipped, and duplicates collapse in the set. The stream is read with the
        // platform default charset and is not closed here; callers close it. A read error ends the
        // loop quietly and returns the lines read so far.
        Set    pipeletClassNames = new HashSet();
        
        if (inputStream != null) {
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader in     = new BufferedReader(isr);

            try {
                String line;
                while ((line = in.readLine()) != null) {

                    // only add if not blank line and not a comment starting with #
                    line = line.trim();
                    if (line.length() > 0 && line.charAt(0) != '#') {
                        pipeletClassNames.add(line);
                    }
                }
            } catch (IOException e) {
            }
        }

        return pipeletClassNames;
    }

    /**
     * Returns the cartridge pipelet registry for a beehive element.
     * 
     * @param element a beehive element
     *  
     * @return the cartridge pipelet registry or null if could not be found  
     */
    public static CartridgePipeletRegistry getCartridgePipeletRegistry(BeehiveElement element)
    {
       // we need a beehive element
       if (element == null)
    	  return null;
       
       // get the cartridge
       Cartridge cartridge = element.getCartridge();
       
       // ensure that we have a cartridge
       if (cartridge == null)
    	  return null;

       // get the cartridge pipeline registry
       CartridgePipeletRegistry registry = (CartridgePipeletRegistry) cartridge.getExtensionElement(EXTENSION_ID);
           
       return registry;
    }
       
    /**
     * @return the pipelet java tools
     */
    public CartridgePipeletJavaTools getPipeletJavaTools()
    {
      // Created on first use and reused afterwards.
      if(pipeletJavaTools == null)
         pipeletJavaTools  = new CartridgePipeletJavaTools(this); 
       
      return pipeletJavaTools;
    }
    
    /**
     * Removes a pipelet
     * 
     * @param pipelet the pipelet to be removed
     * @param removeJavaSource true if the pipelet source needs to be removed if available
     * @param removeDescriptors true if the pipelet descriptors need to be removed if available   
     */
    public void removePipelet(final CartridgePipelet pipelet, final boolean removeJavaSource, final boolean removeDescriptors) {
        // we can only remove the pipelet if it is a pipelet 
        // in the workspace 
        if (pipelet.getBeehiveProject() != null)
        {
            try
            {
               // this runnable will remove the pipelet and its files  
               IRunnableWithProgress runnable = new IRunnableWithProgress()
               {
                  /* (non-Javadoc)
                   * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
                   */
                  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                  {
                     try
                     {
                        // get the pipelet resource
                        IResource pipeletResource = pipelet.getResource();

                        // remove the resource in case it is available 
                        // and remove was requested
                        if ((pipeletResource != null) && pipeletResource.isAccessible())
                        {
                           try
                           {
                               // With removeJavaSource the file is deleted with FORCE and
                               // KEEP_HISTORY, so it can still be restored from local history.
                               // Otherwise only the element markers on it are cleared.
                               if(removeJavaSource)
                                  pipeletResource.delete(IResource.FORCE | IResource.KEEP_HISTORY, monitor);
                               else 
                                  pipeletResource.deleteMarkers("com.dralelor.studio.core.beehive_element_marker", true, IResource.DEPTH_ONE);
                           }
                           catch (CoreException ex)
                           {
                              BeehivePlugin.log(ex);
                           }
                        }

                        IResource[] associatedResources = pipelet.getAssociatedResources();
                        
                        for (int ri = 0; ri < associatedResources.length; ri++)
                        {
                           IResource resource = associatedResources[ri];

                           try
                           {
                              // Only accessible ".xml" resources are deleted or unmarked. Other
                              // associated resources still count one unit of work.
                              if (resource.isAccessible() && resource.getFileExtension().equals("xml"))
                              {
                            	  if(removeDescriptors)
                            		  resource.delete(IResource.FORCE | IResource.KEEP_HISTORY, monitor);
                            	  else 
                                	  resource.deleteMarkers("com.dralelor.studio.core.beehive_element_marker", true, IResource.DEPTH_ZERO);
                              }
                              
                              monitor.worked(1);
                           }
                           catch (CoreException ce)
                           {
                              // A CoreException on any associated file stops the loop. Files after
                              // it are left untouched, and the wrapped exception is logged below.
                              throw new InvocationTargetException(ce);
                           }
                        }
                     } finally {
                        // and now always remove the pipelet from the pipelet registry
                        removeChild(pipelet);
                        monitor.done();
                     }
                  }
               };

               // run the operation (category 3)
               BeehiveOperationManager.getInstance().run(
                  runnable,
                  3);
            }
            catch (InvocationTargetException ex)
            {
               // Failures inside the runnable arrive here wrapped and are only logged.
               BeehivePlugin.log(ex);
            }
            catch (InterruptedException ex)
            {
                // nothing.  
            }
        }    
    }
    
    /**
     * Creates a new Pipelet.
     * 
     * @param digitalObject the digital object representing the pipelet to be created.
     * 
     * @return the newly created pipelet.
     * 
     * @throws CoreException in case of a file system issue. 
     */
    public synchronized CartridgePipelet createPipelet(DPipelet digitalObject) throws CoreException
    {
        try
        {
            // Start and finish are paired through finally, so finish also runs when creation or
            // saving throws. The method is synchronized because getOrCreatePipelet is not.
            BeehiveElementManager.getInstance().startBeehiveElementChange();
            String pipelineName = digitalObject.getPipeletClass();
			
            CartridgePipelet cp = getOrCreatePipelet(pipelineName, digitalObject);
                        
			try
			{
				cp.save();
			}
			catch (CoreException ce)
			{
				// The save failure is rethrown tied to the pipelet it concerns.
				throw new BeehiveCoreException(cp, "Could not create pipelet.", ce);
			}
							
			return cp;
        }
        finally
        {
            BeehiveElementManager.getInstance().finishBeehiveElementChange();    
        }        
    }
    
    /**
     * Creates a new initial empty Pipelet.
     * 
     * @param initialPipelet the initial java type including the package name for which a pipeline resource shall be created 
     * 
     * @return the newly created Pipelet.
     * 
     * @throws CoreException
     */
    public synchronized CartridgePipelet createPipelet(IType initialPipelet) throws CoreException {
        return createPipelet(initialPipelet.getFullyQualifiedName());
    }

    
    /**
     * Creates a new initial empty Pipelet.
     * 
     * @param fullyQualifiedPipeletClassName the name of the pipelet to create.
     * 
     * @return the newly created Pipelet.
     *  
     * @throws CoreException in case of an error. 
     */
    public synchronized CartridgePipelet createPipelet(String fullyQualifiedPipeletClassName) throws CoreException {
        try {
            BeehiveElementManager.getInstance().startBeehiveElementChange();
            
            DPipelet pipeletDO = new DPipelet();
            pipeletDO.setId("Pipelet");
            pipeletDO.setPipeletClass(fullyQualifiedPipeletClassName);
            // Pipelet name is the fully qualified class name. The default in getOrCreatePipelet
            // uses the simple name, e.g. "com.acme.Foo" becomes "Foo". Nothing is saved here.
            pipeletDO.setPipeletName(fullyQualifiedPipeletClassName);

            return getOrCreatePipelet(fullyQualifiedPipeletClassName, pipeletDO);
        }
        finally
        {
            BeehiveElementManager.getInstance().finishBeehiveElementChange();    
        }        
    }
    
    /**
     * Returns the pipelet with the specified name or creates a new one. 
     * This method is not synchronized, which means that it can only be 
     * called if there is a known way to ensure that it is called only by 
     * one caller at a time. 
     * 
     * @param pipeletClassName name of the pipelet (java class) 
     * @param digitalObject digital object to store in the pipelet; a default one is created if null
     */
    public CartridgePipelet getOrCreatePipelet(String pipeletClassName, DPipelet digitalObject) throws CoreException {
        if(digitalObject == null)
        {
           digitalObject = new DPipelet();
           digitalObject.setPipeletClass(pipeletClassName);
           digitalObject.setId("Pipelet");
           digitalObject.setPipeletName(Signature.getSimpleName(pipeletClassName));
        }
        
        // first check if the pipelet class exists as this is the base for the whole pipelet                
        CartridgePipelet cp = (CartridgePipelet) getDescribableBaseElementByBaseName(CartridgePipelet.getBaseFileNameForClassName(pipeletClassName));
        
        if (cp == null){
    		cp = (CartridgePipelet) createDescribableBaseElement(CartridgePipelet.getBaseFileNameForClassName(pipeletClassName), digitalObject, false);
        } else {
        	cp.setDigitalObject(digitalObject);
        }
	
        return cp;
    }

    /**
     * Create a pipelet with the given name. An optional save is possible.
     * 
     * @param pipeletName the name of the pipelet to create
     * @param doSave      'true' if the resource shall be saved
     * 
     * @return the pipelet
     * 
     * @throws CoreException
     */
    public CartridgePipelet createPipelet(String pipeletName, boolean doSave) throws CoreException {
        DPipelet pipeletDO = new DPipelet();
        pipeletDO.setId("Pipelet");
        pipeletDO.setPipeletName(pipeletName);

        try {
            startBeehiveElementChange();
            
            // Empty base name and no pipelet class. Change tracking goes through the registry's
            // own start and finish calls, and the method is not synchronized.
            return (CartridgePipelet) createDescribableBaseElement("", pipeletDO, doSave);
        }
        finally {
            finishBeehiveElementChange();
        }
    }   
    
    
    /**
     * Get the pipelet registration status.
     * 
     * @param pipelet
     * 
     * @return one of the REGISTRATION_STATUS_* codes
     */
    public int getPipeletRegistrationStatus(CartridgePipelet pipelet) {
        if (pipelet != null) {
 	       // Pipelets outside the workspace come from the library and count as registered without
 	       // any check.
 	       if (pipelet.getBeehiveProject() == null) {
	           return REGISTRATION_STATUS_REGISTERED;
	       }
           IPath libraryPath = ResourceTools.getResolvedPath(pipelet.getCartridge().getDescriptor().getLibDirectory());
           // Reads the lib folder and its archives on every call. The set is never null, so
           // UNKNWON is returned only for a null pipelet.
           Set pipeletClassNames = getPipeletClassNamesFromCartridgeLibFolder(libraryPath);

           if (pipeletClassNames != null) {
               if(pipeletClassNames.contains(pipelet.getClassName())) {
                   return REGISTRATION_STATUS_REGISTERED;
               }
               else {
                   return REGISTRATION_STATUS_NOT_REGISTERED;
               }
           }        
        }
       
        return REGISTRATION_STATUS_UNKNWON;
    }
    
    /**
     * Picks the XML source by cartridge kind. A workspace cartridge that is not linked reads
     * descriptors from its Java source folder. Linked and external cartridges read them from the
     * jar and zip archives in the lib directory.
     */
    protected BeehiveDescribableXMLSource createXMLSource() {
       if (hasBeehiveProject()) {
           if (getCartridge().isOnRightLocation()) {
	           CartridgeDescriptor cartridgeDescriptor = this.getCartridge().getDescriptor();

               if (!cartridgeDescriptor.isLinked()) {
                  CartridgeDescriptor cartridgeDescriptor1 = this.getCartridge().getDescriptor();
               
                  return new BeehiveDescribableResourceXMLSource(this, PIPELET_LOCALE_DELIMITER, cartridgeDescriptor1.getFolder(cartridgeDescriptor1.getJavaSourceDirectory()));
               }
               else {
                   IFolder libFolder = cartridgeDescriptor.getFolder(cartridgeDescriptor.getLibDirectory());
                   
                   if (libFolder.getLocation() != null) {
                       List jarFileLocations = new ArrayList();
                       
                       try {
                           IResource[] members = libFolder.members();
                           
                           for (int i = 0; i < members.length; i++) {
                               if (IResource.FILE == members[i].getType()) {
                                  String fileExtension = members[i].getFileExtension();
                                  
                                  if ((fileExtension != null) 
                                		  && ("jar".equalsIgnoreCase(fileExtension)
                                		  || "zip".equalsIgnoreCase(fileExtension))) {
                                      // Here the cartridge's identifying name plus ".jar" is
                                      // compared, ignoring case, with the whole file name. A match
                                      // is inserted at index 0, ahead of every
                                      // other archive.
                                      if ((this.getCartridge().getIdentifyingName() + ".jar").equalsIgnoreCase(members[i].getFullPath().lastSegment())) {
                                          jarFileLocations.add(0, members[i].getLocation());
                                      } else {
                                          jarFileLocations.add(members[i].getLocation());
                                      }
                                  } 
                               }
                           }
                       }
                       catch (CoreException ce) {
                         // A member listing failure is logged, and the source is still built from
                         // the archives collected so far.
                         BeehivePlugin.log(ce);   
                       }

                       return new BeehiveDescribableJarXMLSource(this, PIPELET_LOCALE_DELIMITER, (IPath[]) jarFileLocations.toArray(new IPath[jarFileLocations.size()]));
                   }
               }
           }
       } else {
           CartridgeDescriptor cartridgeDescriptor = this.getCartridge().getDescriptor();
           if (cartridgeDescriptor.exists()) {
               IPath libPath = ResourceTools.getResolvedPath(cartridgeDescriptor.getLibDirectory());
               File libDir    = libPath.toFile(); 

               List jarFileLocations = new ArrayList();
               
               if(libDir.isDirectory()) {
                   File[] files  = libDir.listFiles();
                   
                   for (int i = 0; i < files.length; i++) {
                       if(files[i].isFile()) {
                           String filePath = files[i].getPath();
                           
                           if (filePath.toLowerCase().endsWith(".jar") || filePath.toLowerCase().endsWith(".zip")) {
                               // Outside the workspace the match is identifying name plus ".jar";
                               // name "app" matches "App.JAR". Several matches inserted at index 0
                               // end up in reverse listing order.
                               if (files[i].getName().toLowerCase().equalsIgnoreCase(this.getCartridge().getIdentifyingName() + ".jar")) {
                                   jarFileLocations.add(0, new Path(filePath));
                               } else {
                                   jarFileLocations.add(new Path(filePath));
                               }
                           }
                       }
                   }
               }
               
               return new BeehiveDescribableJarXMLSource(this, PIPELET_LOCALE_DELIMITER, (IPath[]) jarFileLocations.toArray(new IPath[jarFileLocations.size()]));
           }
       }
       // Null when a workspace cartridge is not on its right location, a linked lib folder has no
       // local location, or an external descriptor does not exist. Callers must allow null.
       return null;   
    }

    public Set getBaseNames(IProgressMonitor monitor)
    {    
        Set baseNames = getPipeletClassNames(monitor);

        Set allPipelets = new HashSet(baseNames.size());
        Iterator it = baseNames.iterator();
        
        while (it.hasNext()) {
           // Dotted class names become slash paths: "com.acme.MyPipelet" gives
           // "com/acme/MyPipelet".
           allPipelets.add(((String) it.next()).replace('.', '/'));
        }
        
        return allPipelets;
    }
    
    private Set findPipeletDescriptors(IProgressMonitor monitor)
    {    
        Set pipeletDescriptors = null;

        try {        
            if (hasBeehiveProject() && !getCartridge().getDescriptor().isLinked()) {
	            monitor.beginTask("Search pipelets", IProgressMonitor.UNKNOWN);
	            
		        CartridgeDescriptor cartridgeDescriptor = getCartridge().getDescriptor();
		        
		        IFolder cartridgeJavaFolder = cartridgeDescriptor.getFolder(cartridgeDescriptor.getJavaSourceDirectory());
	        
		        pipeletDescriptors = new HashSet();
		        final Set foundDescriptors = pipeletDescriptors;
		        
		        try {               
		            IResourceProxyVisitor visitor = new IResourceProxyVisitor() {
		                
						public boolean visit(IResourceProxy proxy) throws CoreException {
						    
						    switch (proxy.getType()) {
						    	case IResource.PROJECT : return true;
						    	case IResource.FOLDER  : return true;		
						    	default:
						    	{
								    // Only ".xml" files, case ignored, whose content type is the
								    // pipelet file type are collected. Returning false stops
								    // descent below files; projects and folders return true and
								    // are walked.
								    if (proxy.getName().toLowerCase().endsWith(".xml")) {
								        if(proxy.isAccessible()) {
								            IFile              pipeletFile = (IFile) proxy.requestResource();
								            IContentDescription desc    = pipeletFile.getContentDescription();
								            
								            if(desc != null && desc.getContentType() != null) {
									            if ("com.dralelor.studio.pipelets.pipeletFile".equals(desc.getContentType().getId()))             
		                            	               foundDescriptors.add(pipeletFile.getProjectRelativePath().removeFirstSegments(1).toString());
								            }
								        }
									    return false;
								    } else {
								        return false;
								    }
						    	}
						    }
						}
		            };
		        
		            cartridgeJavaFolder.accept(visitor, IResource.DEPTH_INFINITE);
		        } catch (CoreException ce) {
		            BeehivePlugin.log(ce);
		        }
            }
        }
        finally {
            monitor.done();
        }
                
        // Empty set when the cartridge is linked or not in the workspace.
        return pipeletDescriptors != null ? pipeletDescriptors : Collections.EMPTY_SET;
    }        
    
    protected Class getChildClass() {
        return CartridgePipelet.class;
    }

    public Set getPipeletPropertyAccessConstantContainingTypes() {
        // Created only for workspace cartridges. Without a project every call returns an empty set
        // and tries creation again.
        if(constantContainingTypesListener == null) {
            if(getBeehiveProject() != null) {
                constantContainingTypesListener = new PipeletConstantContainingTypesListener(this);
            }
        }
        return (constantContainingTypesListener != null) ? constantContainingTypesListener.getConstantContainingTypes() : Collections.EMPTY_SET;
    }
    
    public IJavaElement getReferencedJavaElement() {
        IResource resource = this.getResource();

        if (resource != null) {
	        try {
	            // Package fragment for the registry resource path. Null when there is no resource
	            // or the Java model fails, which is logged.
	            return getJavaProject().findPackageFragment(resource.getFullPath());
	        }
	        catch (JavaModelException ex)
	        {
	            BeehivePlugin.log(ex);
	            return null;
	        }
        } else {
            return null;
        }
    }

    /**
     * The cache is static and is shared by all registry instances once the first call creates it.
     */
    public BeehiveDigitalObjectLRUCache getDigitalObjectCache() {
        if (digitalObjectLRUCache == null) {
        	/*
        	 * todo - this number is kinda arbitrary - how do we better than this? 
        	 */
            digitalObjectLRUCache = new BeehiveDigitalObjectLRUCache(5000);        
        }

        return digitalObjectLRUCache;
    }
}
