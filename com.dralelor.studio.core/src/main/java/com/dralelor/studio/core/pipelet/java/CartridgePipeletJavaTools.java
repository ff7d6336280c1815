package com.dralelor.studio.core.pipelet.java;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.ILocalizedStringConstants;
import com.dralelor.studio.core.common.NoBeehiveProjectException;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;
import com.dralelor.studio.core.pipelet.analyze.ConfigInitializerVisitor;
import com.dralelor.studio.core.pipelet.analyze.LocalVariableNameAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletConfigInsertAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletDictionaryInsertAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletExceuteMethodInsertAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletExecuteMethodInSectionAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletInitMethodInSectionAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletInitMethodInsertAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletLocalVariableDictionaryAccessAnalyzer;
import com.dralelor.studio.core.pipelet.analyze.PipeletMethodInSectionAnalyzer;
import com.dralelor.studio.util.BeehiveCompilationUnit;
import com.dralelor.studio.util.JavaTools;
import com.dralelor.studio.view.LocalizedString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.BufferChangedEvent;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.IBufferChangedListener;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IScanner;
import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.compiler.InvalidInputException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.graphics.Point;

/**
 * Generates and inspects pipelet Java source through JDT. Static members classify resources as
 * pipelets and cache the Pipelet base type per project. Instance members take their constant
 * containers from the registry. Property status bits read here: 1 configuration, 2 dictionary, 8
 * read access, 0x20 required.
 */
public final class CartridgePipeletJavaTools implements ILocalizedStringConstants 
{
   // ++ CONSTANTS
   
   
   public static final String  CONFIG_FIELD_VARIABLE_PREFIX = "cfg_";

   /** <p>java comment header for generated constants (configuration) which are accessing the pipelet configuration</p> */
   public static final String COMMENT_CONSTANT_FIELD_CONFIG			       = "Constant used to access pipelet configuration with key '";
   /** <p>java comment header for generated constants (dictionary) which are accessing the pipelet dictionary</p> */
   public static final String COMMENT_CONSTANT_FIELD_DICTIONARY		     = "Constant used to access the pipeline dictionary with key '";   
   /** <p>java comment header for generated constants (session) which are accessing the session</p> */
   public static final String COMMENT_CONSTANT_FIELD_SESSION           = "Constant used to access the users session with key '";
   /** <p>java comment header for generated constants: java comment end sequence</p> */
   public static final String COMMENT_CONSTANT_QUOTED_END			         = "'\n";

   /** <p>generation status flag: create no comment for generated java code</p> */
   public static final int CREATION_STATUS_NO_COMMENT                = 1;
   /** <p>generation status flag: generate no left operator for generated statements (e.g. assignments)</p> */
   public static final int CREATION_STATUS_NO_LEFT_OPERATOR          = 2;
   /** <p>generation status flag: do not create error guards for generated statements</p> */
   public static final int CREATION_STATUS_NO_GUARD                  = 4;
   /** <p>generation status flag: do not create field access for generated statements</p> */
   public static final int CREATION_STATUS_NO_FIELD_ACCESS           = 8;
   /** <p>generation status flag: do not create member field for generated statements</p> */
   public static final int CREATION_STATUS_NO_FIELD_CREATION         = 0x20;
   /** <p>generation status flag: create statements that rethrow exceptions</p> */
   public static final int CREATION_STATUS_RETHROW_EXCEPTION         = 0x40;
   /** <p>generation status flag: create statements that return error on exception</p> */
   public static final int CREATION_STATUS_RETURN_ERROR_ON_EXCEPTION = 128;

   /** generation status flag: default the same as NONE (0) */
   public static final int CREATION_STATUS_DEFAULT         = 0;
   
   /** the constant field prefix for dictionary property accessing constant fields */
   public static final String DEFAULT_PROPERTY_PREFIX_DICTIONARY  = "DN_";
   /** the constant field prefix for configuration property accessing constant fields */
   public static final String DEFAULT_PROPERTY_PREFIX_CONFIGURATION = "CN_";
   /** the constant field prefix for session/request property accessing constant fields */
   public static final String DEFAULT_PROPERTY_PREFIX_SESSION = "SN_";
   /** the constant field prefix for form property accessing constant fields */
   public static final String DEFAULT_PROPERTY_PREFIX_FORM    = "FD_";
   /** the constant field postfix for properties of class Iterator */
   public static final String DEFAULT_PROPERTY_POSTFIX_COLLECTION = "_ITERATOR";
   /** the constant field postfix for properties whose key ends with '_*' */
   public static final String DEFAULT_PROPERTY_POSTFIX_STAR   = "_PREFIX";
   
   // default command and type signatures
   
   /** the name of the pipelet class constant for the pipelet's 'next transition' return value */
   public static final String FIELD_NAME_RETURN_NEXT = "PIPELET_NEXT";
   /** the name of the pipelet class constant for the pipelet's 'error transition' return value */
   public static final String FIELD_NAME_RETURN_ERROR = "PIPELET_ERROR";
   /** the type signatures for regular execution commands */
   public final static String[] METHOD_PARAMETER_SIGNATURE_EXECUTE = {"Qcom.dralelor.beehive.core.capi.pipeline.PipelineDictionary;"};
   /** the type signature for pipelet initialization command */
   public final static String[] METHOD_PARAMETER_SIGNATURE_INIT = new String[0];
   /** the name of the PipelineDictionary method to store values */
   public static final String METHOD_NAME_DICTIONARY_PUT = "put";
   /** the name of the GET operation/method used to access configuration */
   public static final String METHOD_NAME_CONFIGURATION_GET = "get";
   /** the name of the GETMAP operation/method used to access configuration */
   public static final String METHOD_NAME_CONFIGURATION_GET_MAP = "getConfiguration";
   /** the name of the PipelineDictionary method to remove values */
   public static final String METHOD_NAME_DICTIONARY_REMOVE = "remove";
   /** the name of the PipelineDictionary method to retrieve values */
   public static final String METHOD_NAME_DICTIONARY_GET = "get";
   /** the name of the method used to configure all form fields at once */
   public static final String METHOD_NAME_DICTIONARY_SET_FORMS = "setFormValues";
   /** the name of the GETFORMS operation/method used to retrieve all form fields at once */
   public static final String METHOD_NAME_DICTIONARY_GET_FORMS = "getFormValues";
   /** the name of the GETFORM operation/method used to retrieve an individual form field value */
   public static final String METHOD_NAME_DICTIONARY_GET_FORM = "getFormValue";
   /** the name of the PipelineDictionary methods used for writing into the dictionary */
   public static final String[] METHOD_NAMES_DICTIONARY_WRITE = new String[] { METHOD_NAME_DICTIONARY_PUT, METHOD_NAME_DICTIONARY_SET_FORMS};
   /** the name of the PipelineDictionary methods used for read access on the dictionary */
   public static final String[] METHOD_NAMES_DICTIONARY_READ = new String[] { METHOD_NAME_DICTIONARY_GET, METHOD_NAME_DICTIONARY_GET_FORMS, METHOD_NAME_DICTIONARY_GET_FORM};

   /** the name of pipelet's main execution method */
   public final static String  METHOD_EXECUTE = "execute";
   /** the name of the pipelet's initialization method */
   public final static String METHOD_INIT = "init";
   

   /** the default names for current domain/session/request/user accessors */
   public static final String
      DICT_KEY_CURRENT_DOMAIN_FIELD  = "DN_CURRENT_DOMAIN",
      DICT_KEY_CURRENT_SESSION_FIELD = "DN_CURRENT_SESSION",
      DICT_KEY_CURRENT_REQUEST_FIELD = "DN_CURRENT_REQUEST",
      DICT_KEY_CURRENT_USER_FIELD    = "DN_CURRENT_USER";
   
   // ------------------------ package info
   
   /** the Java package name: <code>{@value CartridgePipeletJavaTools#PACKAGE_PIPELET}</code> */
   public final static String
      PACKAGE_PIPELET = "com.dralelor.beehive.core.capi.pipeline";
      
   /** the Java package name: <code>{@value CartridgePipeletJavaTools#PACKAGE_DICTIONARY}</code> */
   public final static String
       PACKAGE_DICTIONARY = "com.dralelor.beehive.core.capi.pipeline";
      
   
   // ------------------------ type info
      
   /** constant identifying the type <code>Pipelet</code>: <code>{@value CartridgePipeletJavaTools#TYPE_PIPELET}</code> */
   public final static String 
      TYPE_PIPELET = "Pipelet";

   /** constant identifying the type <code>com.dralelor.beehive.core.pipelet.PipelineConstants</code>: <code>{@value CartridgePipeletJavaTools#TYPE_CORE_PIPELINE_CONSTANTS}</code> */
   public final static String
      TYPE_CORE_PIPELINE_CONSTANTS = "com.dralelor.beehive.core.pipelet.PipelineConstants";

   /** constant identifying the type <code>PipelineDictionary</code>: <code>{@value CartridgePipeletJavaTools#TYPE_DICTIONARY}</code> */
   public final static String
      TYPE_DICTIONARY = "PipelineDictionary";
   
   /** constant identifying the type <code>Session</code>: <code>{@value CartridgePipeletJavaTools#TYPE_SESSION}</code> */
   public final static String 
      TYPE_SESSION = "com.dralelor.beehive.core.capi.request.Session";   

   // ------------------------ class info
   
   /** The full name for the class <code>PipeletExecutionException</code>: <code>{@value CartridgePipeletJavaTools#CLASS_FULL_NAME_PIPELET_EXECUTION_EXCEPTION}</code>. */
   public final static String 
      CLASS_FULL_NAME_PIPELET_EXECUTION_EXCEPTION   = PACKAGE_PIPELET + ".PipeletExecutionException";
        
   /** The full name for the class <code>PipelineInitializationException</code>: <code>{@value CartridgePipeletJavaTools#CLASS_FULL_NAME_PIPELINE_INIT_EXCEPTION}</code>. */
   public final static String 
      CLASS_FULL_NAME_PIPELINE_INIT_EXCEPTION = PACKAGE_PIPELET + ".PipelineInitializationException";

   /** The full name for the class <code>PipelineDictionary</code>: <code>{@value CartridgePipeletJavaTools#CLASS_FULL_NAME_DICTIONARY}</code>. */
   public final static String
      CLASS_FULL_NAME_DICTIONARY	= PACKAGE_DICTIONARY + "." + TYPE_DICTIONARY;
   
   /** the prefix used in pipelet descriptor XML files */
   private final static String PIPELET_DESCRIPTOR_SEARCH_STRING = "<DPipelet ";   
   /** the prefix used in pipelet description XML files */
   private final static String PIPELET_DESCRIPTION_DESCRIPTOR_SEARCH_STRING = "<DDescriptionContainer ";   
   /** The command method comment for the pipelet's main execution method. */
   protected final static String PIPELET_EXECUTE_METHOD_COMMENT = 
      "The pipelet's execute method is called whenever the pipelets gets\n" +
      "executed in the context of a pipeline and a request. The pipeline\n" +
      "dictionary valid for the currently executing thread is provided as\n" +
      "a parameter.\n" +
      " \n" +
      "@param   dict The pipeline dictionary to be used.\n" +
      "@throws  PipeletExecutionException\n" +
      "         Thrown in case of severe errors that make the pipelet\n" +
      "         execution impossible (e.g. missing required input data).";

   /** The command method comment for the pipelet's initialization method. */
   protected final static String PIPELET_INIT_METHOD_COMMENT = 
      "The pipelet's initialization method is called whenever the pipeline\n" +
      "is loaded in the context of a pipeline. The init method should be\n" +
      "used to read and process pipelet configuration values that are required\n" +
      "during the pipelet execution later on.\n" +
      " \n" +
      "@throws  PipelineInitializationException\n" +
      "         Thrown if some error occured when reading the pipelet configuration.\n";

   /**
    * Per-project cache of the resolved Pipelet base type. Only successful lookups are stored, so a
    * project without the type is searched again on every call.
    */
   private static Map pipeletTypes = new HashMap();
   
   /**
    * Key of the persistent resource property that caches the classification done by
    * getClassNameForFile.
    */
   private static QualifiedName PERS_PROP_PIPELET_RESOURCE = BeehivePlugin.createQualifiedName("pipeletResource");
   
   // ++ REGISTRY
   
   protected CartridgePipeletRegistry pipeletRegistry;
   
  /**
   * Check for valid pipelet java source files or classes and return the
   * qualified class name if so, null if not. This is done by checking
   * persisted properties and only parsing on the first time when
   * the resource has changed.
   * @param file file to check for pipelet java source
   * @return the class name of the file as String
   * @throws CoreException
   * @throws IOException
   */
  public static String getClassNameForFile (IFile file) throws CoreException, IOException 
  {
    String name = null;
    if (null == file || !file.exists ())
    {
      return null;
    }
    // check for supported types
    String extension = file.getFileExtension ();
    // Only XML, Java and class files are classified. Any other extension returns null without
    // reading or writing the persistent property.
    if ("xml".equalsIgnoreCase (extension)
        || "java".equalsIgnoreCase (extension)
        || "class".equalsIgnoreCase (extension))
    {
      // check if persisted values can be used or if we
      // have to parse again
      long timeStamp = file.getModificationStamp ();
      // The property holds 't' or 'f' (pipelet or not) followed by the modification stamp, e.g.
      // "t1234" for stamp 1234. The file is parsed again when the property is missing, or when the
      // text after its first character does not start with the current stamp.
      String props = file.getPersistentProperty (PERS_PROP_PIPELET_RESOURCE);
      if (null == props || props.startsWith (String.valueOf (timeStamp), 1) == false)
      {
        // no persisted values or resource has changed ==> parse
        name = getClassNameForPipeletDescriptor (file);
        // The descriptor check comes first. Java source analysis only runs when the file is not
        // accepted as an XML descriptor.
        if (null == name)
        {
          name = getClassNameForPipeletJavaSource (file);
        }
        // store result
        props = new StringBuilder ().append (name != null ? 't' : 'f')
          .append (String.valueOf (timeStamp)).toString ();
        // Stores the verdict together with the stamp so unchanged files are not read again. A null
        // result is cached as 'f'.
        file.setPersistentProperty (PERS_PROP_PIPELET_RESOURCE, props);
      }
      else if (props.charAt (0) == 't')
      {
        // the persisted values mark this resource as a pipelet
        name = getClassName (file.getProjectRelativePath ());
      }
    }
    // For a cached 't' the name is rebuilt from the project relative path without reading the
    // content. A cached 'f' leaves the name null.
    return name;
  }
  
  /**
   * check for existence of a pipelet description descriptor
   * @param file pipelet description descriptor to check for
   * @return name of the descriptor as String
   * @throws CoreException thrown if something weird occurs
   */
  public static String getClassNameForPipeletDescriptionDescriptor(IFile file) throws CoreException
  {
	  // Only XML files whose name has an underscore after the first character qualify, e.g.
	  // Foo_de.xml. Names like _de.xml or Foo.xml return null.
	  String pipeletDescName = null;
	  String extension       = file.getFileExtension();
	  String fileName		 = file.getFullPath().lastSegment();
	  
	  // shortcut for non-pipelets
	  if(extension == null || (!extension.equalsIgnoreCase("xml")) || (fileName == null || fileName.indexOf("_") <= 0))
	  {
		  return pipeletDescName;
	  }

	  // only check for files existing in the filesystem
	  if (file.isAccessible ()) 
	  {
	      try 
	      {
	        BufferedReader reader = null;
	        try 
	        {
	    	  reader = new BufferedReader (new InputStreamReader (file.getContents (true)));
	
	    	  String line;   
	    	  int lineCounter = 0;

		      // Only the first five lines are searched for the tag. A sixth line is read and
		      // discarded before the loop ends.
		      while (null != (line = reader.readLine ()) && lineCounter < 5) 
		      {
		    	  lineCounter++;
			        if (-1 != line.indexOf (PIPELET_DESCRIPTION_DESCRIPTOR_SEARCH_STRING)) 
			        {
			        	String className = getClassName(file.getProjectRelativePath());
				  		// Example: class name a.b.Foo_de_DE with locale de_DE matches
				  		// case-insensitively on _de_de. The last 6 characters are then cut, giving
				  		// a.b.Foo.
				  		String localeId = null;
				  		String localeLine = null;
				  		// posible candidate, parsing locale
				  		while ((localeLine=reader.readLine()) != null) {
				  			int idx = localeLine.indexOf("<localeId>");
				  			if (idx >= 0) {
				  				int idxTo = localeLine.indexOf("</localeId>");
				  				if (idxTo >= 0) {
				  					localeId = 
				  						localeLine.substring(idx+"<localeId>".length(), idxTo);
				  				}
				  				break;
				  			}
				  		}
				  		// verify locale exist
				  		if (localeId != null && className.toLowerCase().endsWith("_" + localeId.toLowerCase())) {
				  			// file is a description, remove ending _LOCALE to return locale-dependent className
				  			pipeletDescName = 
				  				className.substring(0, className.length() - localeId.length() - 1);
				  		} else {
				  			// file is a description, but looks more like a non-standard pipelet
				  			String simpleName = Signature.getSimpleName(className);
				  			// Fallback when no locale matches: the simple name is cut at its first
				  			// underscore and the package kept. a.b.Foo_bar_x gives a.b.Foo, and a
				  			// name without package gives just Foo.
				  			String packageName = Signature.getQualifier(className);
				  			if (simpleName.indexOf("_") > 0) {
				  				simpleName = simpleName.substring(0, simpleName.indexOf("_"));
				  			}
				  			pipeletDescName = packageName.length() > 0 ? packageName + "." + simpleName : simpleName;
				  		}
				  		break;
			        }
		      }    
	        }
	        finally 
	        {
	    	  if (null != reader) 
	    	  {
	    		  reader.close ();
	    	  }
	        }
	      }
	      catch (IOException ioex) 
	      {
	    	  throw new BeehiveCoreException ("Cannot determine state of description decriptor.", ioex);
	      }
	  }
	  else
	  {
		// file is not accessible, simply assume it is a pipelet description descriptor
		  String className = getClassName(file.getProjectRelativePath());
		  // Inaccessible files are not read. The same underscore cut is applied to the name
		  // derived from the path.
		  String simpleName = Signature.getSimpleName(className);
		  String packageName = Signature.getQualifier(className);
		  if (simpleName.indexOf("_") > 0) {
			  simpleName = simpleName.substring(0, simpleName.indexOf("_"));
		  }
		  pipeletDescName = packageName.length() > 0 ? packageName + "." + simpleName : simpleName;
	  }
	  return pipeletDescName;
  }

  /**
   * Check for valid pipelet descritors. An XML file is accepted as
   * pipelet descriptor if one of its first lines contains the
   * pipelet descriptor tag, or if it is not accessible.
   * @param file pipelet descriptor to check for
   * @return class name of this pipelet
   * @throws CoreException thrown if something weird occurs
   */
  public static String getClassNameForPipeletDescriptor(IFile file) throws CoreException
  {
	  String pipeletDesc = null;
	  String extension   = file.getFileExtension();
	  
	  // shortcut for non-pipelets
	  if(extension == null || (!extension.equalsIgnoreCase("xml")))
	  {
		  return pipeletDesc;
	  }

	  // only check for files existing in the filesystem
	  if (file.isAccessible ()) 
	  {
	      try 
	      {
	        BufferedReader reader = null;
	        try 
	        {
	    	  reader = new BufferedReader (new InputStreamReader (file.getContents (true)));
	
	    	  String line;   
	    	  int lineCounter = 0;

		      while (null != (line = reader.readLine ()) && lineCounter < 5) 
		      {
		    	  lineCounter++;
			        // The search string ends in a space, so only a <DPipelet tag followed by a
			        // space within the first five lines is recognized.
			        if (-1 != line.indexOf (PIPELET_DESCRIPTOR_SEARCH_STRING)) 
			        {
				    	  pipeletDesc = getClassName(file.getProjectRelativePath());
				    	  break;
			        }
		      }    
	        }
	        finally 
	        {
	    	  if (null != reader) 
	    	  {
	    		  reader.close ();
	    	  }
	        }
	      }
	      catch (IOException ioex) 
	      {
	    	  throw new BeehiveCoreException ("Cannot determine state of descriptor.", ioex);
	      }
	  }
	  else
	  {
		  // file is not accessible, simply assume it is a pipelet descriptor
    	  pipeletDesc = getClassName(file.getProjectRelativePath());
	  }
	  // An inaccessible XML file is accepted as a descriptor without reading and is named from its
	  // path.
	  return pipeletDesc;
  }

  /**
   * returns the fully qualified className if the compilation
   * unit of the passed file is a valid pipelet or null
   * @param file the file to return the compilation unit for
   * @return the fully qualified class name or null
   * @throws CoreException
   */
  public static String getClassNameForPipeletJavaSource(IFile file) throws CoreException 
  {
	    // Only elements that JavaCore maps to a compilation unit are examined. Class files and
	    // anything else yield null.
	    IJavaElement element = JavaCore.create(file);
	    if (element instanceof ICompilationUnit) 
	    {
	      return getClassNameForPipeletCompilationUnit ((ICompilationUnit) element);
	    }
	    return null;
  }
  
  /**
   * Return the fully qualified name of the primary type if the passed
   * compilation unit is a valid pipelet, null if not.
   * @param compilationUnit the compilation unit for which we want to know if it contains a pipelet.
   * @return the fully qualified class name of the class or null if not a pipelet 
   * @throws CoreException
   */
  public static String getClassNameForPipeletCompilationUnit (
    ICompilationUnit compilationUnit) throws CoreException 
  {
	  String javaSource = null;

    IType type = compilationUnit.findPrimaryType ();
    // Only a public, non-abstract primary type counts. A unit with no primary type returns null.
    if (type == null || !Flags.isPublic (type.getFlags ()) || Flags.isAbstract(type.getFlags()))
    {
      return null;
    }
    // check if type inherits Pipelet type
    IType pipeletType = CartridgePipeletJavaTools.getPipeletType (compilationUnit.getJavaProject ());
    // Without a Pipelet base type in the project, nothing is classified as a pipelet.
    if (pipeletType != null && JavaTools.isCompatibleTypeOf (type.getJavaProject (), type, pipeletType)) 
    {
      javaSource = type.getFullyQualifiedName ();
    }
    return javaSource;
  }

  /**
   * Return class name of a resource by path.
   * @param path the project relative path of the resource
   * @return the dotted class name
   */
  public static String getClassName(IPath path) {
    // drop the first path segment
	  return path.removeFirstSegments(1).removeFileExtension ().toString ().replace ('/', '.');
  }
  /**
   * retrieve the type of the pipelet base class <code>com.dralelor.beehive.core.capi.pipeline.Pipelet</code> from the passed
   * java project.
   * @param javaProject the java project to return the pipelet type for.
   * @return the pipelet's base type or <code>null</code> if the lookup of the type failed for any reason.
   */
  public static IType getPipeletType(IJavaProject javaProject) 
  {
    IType pipeletType = null;
    if (null != javaProject) 
    {
      // If type has not been computed yet for this project
      if (!pipeletTypes.containsKey (javaProject)) 
      {
        try 
        {
          if (javaProject.exists ()) 
          {
            // look up the pipelet base type in the project
            IType type = javaProject.findType (PACKAGE_PIPELET
                + "." + TYPE_PIPELET);
            if (type != null && type.exists ()) 
            {
              pipeletTypes.put (javaProject, type);
            } 
            else 
            {
              // Reset to null if existing project did not return
              // matching type
              type = null;
            }
          }
        } 
        catch (JavaModelException e) 
        {
          // Lookup errors are logged and treated as a missing type.
          BeehivePlugin.log (e);
        }
      }
      // Get type from registry
      pipeletType = (IType) pipeletTypes.get (javaProject);
      // If type not existing anymore
      if (pipeletType != null && !pipeletType.exists ()) 
      {
        // remove type from internal registry and search again
        pipeletTypes.remove (javaProject);
        // Stale handle: the entry is removed and the lookup repeated. The recursive call either
        // stores a fresh existing type or returns null, so it goes no deeper.
        pipeletType = getPipeletType (javaProject);
      }
    }
    return pipeletType;
  }
 
  public CartridgePipeletJavaTools(CartridgePipeletRegistry cartridgePipeletRegistry) 
  {
      this.pipeletRegistry = cartridgePipeletRegistry;
  }   

  /**
   * Create java source for this pipelet by checking the
   * className property of the pipelet. A runnable is run
   * that creates the java source file containing an empty
   * class that extends the given super type.
   * @param superTypeName super type to extend. If null, 
   * the pipelet base type is used
   * @throws JavaModelException
   * @throws BeehiveCoreException
   */
  public void createPipeletJavaSource(final CartridgePipelet pipelet, final String superTypeName) 
    throws JavaModelException, BeehiveCoreException 
  {
    // Requires a class name and a Beehive project. Otherwise the matching exception is thrown and
    // nothing is created.
    if (null != pipelet.getClassName ()) 
    {
      if (pipelet.hasBeehiveProject ()) 
      {
        try 
        {
          // The work runs inside the operation manager. Checked exceptions leave the runnable
          // wrapped in InvocationTargetException and are unwrapped in the catch below.
          BeehiveOperationManager.getInstance().run(new IRunnableWithProgress() 
          {
            public void run (IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
            {
              monitor.beginTask ("Creating pipelet java source", 5);
              try 
              {
                // A null super type falls back to the Pipelet base type, giving extends Pipelet
                // plus an import of com.dralelor.beehive.core.capi.pipeline.Pipelet.
                String superType = superTypeName;
            	if (superType == null) {
            		superType = CartridgePipeletJavaTools.PACKAGE_PIPELET + "."
            			+ CartridgePipeletJavaTools.TYPE_PIPELET;
            	}

                CartridgeDescriptor descriptor = pipelet.getCartridge().getDescriptor();

            	IPackageFragmentRoot root = pipelet.getJavaProject().getPackageFragmentRoot(descriptor.getFolder(descriptor.getJavaSourceDirectory()));
                if (null == root || !root.exists ()) 
                {
                  throw new BeehiveCoreException (pipelet,
                    "Cannot create pipelet java source: no root package found.");
                }
                // Create package and class name
                IPackageFragment fragment = root.getPackageFragment (Signature.getQualifier (pipelet.getClassName ()));
                // Missing package folders are created on demand.
                if (fragment.exists () == false) 
                {
                  // Create folder structure
                  fragment = root.createPackageFragment (fragment.getElementName(), true, null);
                }
                monitor.worked (1);
                // Create the compilation unit
                ICompilationUnit compilationUnit = fragment.createCompilationUnit (Signature.getSimpleName (pipelet.getClassName ()) + ".java", "", true, new SubProgressMonitor (monitor, 1));
                ICompilationUnit workingCopy = (ICompilationUnit) compilationUnit.getSharedWorkingCopy (null, JavaUI.getBufferFactory (), null);
                try
                {
                // Create pipelet java source stub
                StringBuffer buffer = new StringBuffer ();
                // The default package gets no package declaration.
                if (Signature.getQualifier (pipelet.getClassName ()).length () > 0) 
                {
                  buffer.append ("package ");
                  buffer.append (Signature.getQualifier (pipelet.getClassName ()));
                  buffer.append (";\n");
                }
                buffer.append ("\n\n");
                buffer.append ("public class ");
                buffer.append (Signature.getSimpleName (pipelet.getClassName ()));
                buffer.append (" extends ");
                // Only the simple super type name is written. The import added after reconciling
                // makes it resolve.
                buffer.append (Signature.getSimpleName (superType));
                buffer.append ("\n{");
                buffer.append ("\n}\n");
                workingCopy.getBuffer ().setContents (buffer.toString ());
                // Reconcile before createImport so the model reflects the new buffer. Then commit,
                // release the working copy and save the unit.
                workingCopy.reconcile ();
                workingCopy.createImport (superType, null, null);
                workingCopy.commit (true, new SubProgressMonitor (monitor, 1));
                }
                finally
                {
                  workingCopy.destroy ();
                }
                compilationUnit.save (null, true);
              } 
              catch (JavaModelException ex) 
              {
                throw new InvocationTargetException (ex);
              } 
              catch (BeehiveCoreException ex) 
              {
                throw new InvocationTargetException (ex);
              }
              finally
              {
                // The registry adds the pipelet of the new source on this forked thread; the
                // calling thread (the wizard's) holds a change operation open, which would keep
                // the addition from being broadcast.
                BeehiveElementManager.getInstance().notifyThreadElementChanges();
              }
            }
          }, 
          96);
        } 
        catch (InterruptedException e) 
        {
          // ignore
        } 
        catch (InvocationTargetException e) 
        {
          // Unwraps the causes thrown inside the runnable so callers see the original exception
          // types; any other cause is wrapped. An interruption is swallowed and the method returns
          // normally.
          if (e.getCause () instanceof JavaModelException) 
          {
            throw (JavaModelException) e.getCause ();
          } 
          else if (e.getCause () instanceof BeehiveCoreException) 
          {
            throw (BeehiveCoreException) e.getCause ();
          } 
          else 
          {
            throw new BeehiveCoreException (pipelet, "Problem creating pipelet java source.", e);
          }
        }
      } 
      else 
      {
        throw new NoBeehiveProjectException (pipelet);
      }
    } 
    else 
    {
      throw new BeehiveCoreException (pipelet,
        "Cannot create pipelet java source. The pipelet has no class name.");
    }
  }

  /**
   * <p>Check if the passed position is inside a method of the
   * Java source of this pipelet, where the pipelet config
   * could be accessed.</p>
   * @param pipelet pipelet to check validity for
   * @param position select position to check 
   * @return true if we can access pipelet config
   * at this position, false if not
   */
  public boolean canAccessConfiguration(CartridgePipelet pipelet, int position)
  {
    // Only a position whose innermost element is a method counts. Any failure, including a
    // position outside every element, yields false. The working copy is always disposed.
    BeehiveCompilationUnit workingCopy = null;
    try
    {
      workingCopy = pipelet.getCompilationUnit();
      IJavaElement elem = workingCopy.getCompilationUnit().getElementAt(position);
      return (elem.getElementType() == IJavaElement.METHOD);
    }
    catch (Throwable t)
    {
      // don't care
    }
    finally
    {
      if (null != workingCopy) workingCopy.dispose();
    }
    return false;
  }

   /**
    * <p>Check if the passed position is at a location where
    * we could access the pipeline dictionary by checking if
    * there is a PipelineDictionary parameter in the enclosing
    * method of the Java source of this pipelet.</p>
    * @param pipelet the pipelet to check
    * @param position the position at which we want to access the dictionary
    * @return true if the dictionary can be accessed at this position
    */
   public boolean canAccessDictionary(CartridgePipelet pipelet, int position)
   {
     // True only when the method enclosing the position has a parameter whose type name ends with
     // PipelineDictionary. Failures yield false.
     BeehiveCompilationUnit workingCopy = null;
     try
     {
         workingCopy = pipelet.getCompilationUnit();
         IType primaryType = workingCopy.ensurePrimaryType ();
      
         String dictionaryVariableName = getLocalDictionaryVariableName(primaryType, position);
         return (null != dictionaryVariableName);
     }
     catch (Throwable t)
     {
       // don't care
     }
     finally
     {
       if (null != workingCopy) workingCopy.dispose();
     }
     return false;
   }
   
  /**
   * FLAG_TYPE_CONFIG of the property status marks a configuration property. Returns false for
   * other properties, a missing associated field or a missing unit. Otherwise the source is parsed
   * with bindings and the visitor decides.
   */
  public boolean configPropertyIsInitialized(CartridgePipeletProperty cpp, IType primaryType) 
  {
	  // configuration property
	  if((cpp.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_CONFIG) != 0) {
		  IField field = getAssociatedField (null, cpp, primaryType);
		  if (field != null && field.exists ()) {
			  ICompilationUnit compilationUnit = primaryType.getCompilationUnit();
			  if (null != compilationUnit && compilationUnit.exists())
			  {
				  ASTParser parser = ASTParser.newParser (AST.JLS3);
				  parser.setResolveBindings (true);
				  parser.setSource (compilationUnit);
				  CompilationUnit unit = (CompilationUnit) parser.createAST (null);

				  // do AST analysis
				  ConfigInitializerVisitor fieldInitVisitor = new ConfigInitializerVisitor(field);
				  unit.accept (fieldInitVisitor);
				  return fieldInitVisitor.hasInitializer();
			  }
		  } 
	  }
	  return false;
  }

  /**
   * Same checks as configPropertyIsInitialized, but returns the visitor's statements, or null when
   * any check fails.
   */
  public List getConfigPropertyInitializationStatements(CartridgePipeletProperty property, IType primaryType) 
  {
	  // configuration property
	  if((property.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_CONFIG) != 0) {
		  IField field = getAssociatedField (null, property, primaryType);
		  if (field != null && field.exists ()) {
			  ICompilationUnit compilationUnit = primaryType.getCompilationUnit();
			  if (null != compilationUnit && compilationUnit.exists())
			  {
				  ASTParser parser = ASTParser.newParser (AST.JLS3);
				  parser.setResolveBindings (true);
				  parser.setSource (compilationUnit);
				  CompilationUnit unit = (CompilationUnit) parser.createAST (null);

				  // do AST analysis
				  ConfigInitializerVisitor fieldInitVisitor = new ConfigInitializerVisitor(field);
				  unit.accept (fieldInitVisitor);
				  return fieldInitVisitor.getFullStatement();
			  }
		  } 
	  }
	  return null;
  }

  /**
   * <p>Create a statement that accesses a pipeline dictionary.</p>
   * @param property the property to set dictionary access assignment for
   * @param dictionaryName the name of the dictionary to access or null to use default (dict)
   * @param variableName the name of the local variable to use or null to create a new name
   * @param variableType the type of the variable that is stored in the dictionary
   * @param parseStringToType the target type to parse the property value to or null
   * @param constantField the constant field used to access the dictionary or null to look up a matching constant
   * @param primaryType the primary type to create the assignment for
   * @param creationContextInfo the creation context information
   * @param statementType the creation status flags (see static CREATION_STATUS_XXX definitions)
   * @return the java source of the access
   * @throws JavaModelException
   * @throws BeehiveCoreException
   */
  public String createDictionaryAccessAssigment(
      CartridgePipeletProperty property,
      String dictionaryName,
      String variableName,
      String variableType,
      String parseStringToType,
      IField constantField,
      IType primaryType,
      PipeletCreationContext creationContextInfo,
      int statementType)  
    throws JavaModelException, BeehiveCoreException 
  {
    // Only properties for which hasPropertyStatus(FLAG_TYPE_DICTIONARY | FLAG_TYPE_SESSION) holds
    // are handled. Other properties, and an invalid primary type, throw instead of returning text.
    if (property.hasPropertyStatus (CartridgePipeletProperty.FLAG_TYPE_DICTIONARY | CartridgePipeletProperty.FLAG_TYPE_SESSION)) 
    {
      if (null != primaryType && primaryType.exists ()) 
      {
        StringBuffer buffer = new StringBuffer ();
        // set dictionary name to default
        if (null == dictionaryName || dictionaryName.length () == 0) 
        {
          // 'dict' is also the parameter name of the generated execute method.
          dictionaryName = "dict";
        }
        if (constantField == null)
        {
          // Without an explicit constant, one whose value equals the identifying name is looked up
          // in the registry's containers and the primary type.
          constantField = this.getConstantField(property.getIdentifyingName(), primaryType);
        }
        if (null != constantField) 
        {
          // A constant from another type needs an import. One from an interface also needs an
          // implements clause, because getAccessValueExpressionString then writes its bare name.
          if (primaryType.equals (constantField.getDeclaringType ()) == false) 
          {
            creationContextInfo.addToCreateImport (
                constantField.getDeclaringType ().getFullyQualifiedName ());
          }
          if (constantField.getDeclaringType ().isInterface ()) 
          {
            creationContextInfo.addToCreateImplements (
                constantField.getDeclaringType ().getFullyQualifiedName ());
          }
        }
        String propertyKey = getAccessValueExpressionString (property, primaryType,
            constantField);
        String propertyClass = property.getPropertyClass ();
        if (null != propertyClass) 
        {
          // A class found in the project is imported and written by simple name. An unknown class
          // is used as given. No class means Object, which also drops the cast.
          IType type = property.getJavaProject ().findType (propertyClass);
          if (type != null && type.exists()) 
          {
            creationContextInfo.addToCreateImport (type.getFullyQualifiedName ());
            propertyClass = type.getElementName ();
          }
        } 
        else 
        {
          propertyClass = "Object";
        }
        // FLAG_TYPE_DICTIONARY marks a dictionary property. The else branch generates a session
        // lookup instead.
        if ((property.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_DICTIONARY) != 0) 
        {
          // dictionary property: read (FLAG_TYPE_IN) or write access
          if ((property.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_IN) != 0)
          {
            if (null == variableName) 
            {
              variableName = getAccessVariableName (property);
            }
            String statementPre = new StringBuilder ().append (
                "\n// lookup '").append (property.getIdentifyingName ()).append (
                "' in pipeline dictionary\n").toString ();
            // Guards are added only for required properties (FLAG_REQUIRED) and only without
            // CREATION_STATUS_NO_GUARD. They make execute throw PipeletExecutionException, which
            // is recorded for import and for the throws clause.
            String guardMissing = "", guardErr = "";
            // required property (FLAG_REQUIRED) gets guards unless disabled
            if ((statementType & CREATION_STATUS_NO_GUARD) == 0
                && (property.getPropertyStatus () & CartridgePipeletProperty.FLAG_REQUIRED) != 0) 
            {
              guardMissing = new StringBuilder ().append (
                  "    throw new PipeletExecutionException(\"Mandatory input parameter '").append (
                      property.getIdentifyingName ()).append (
                      "' not available in pipeline dictionary.\");\n")
                  .toString ();
              guardErr = new StringBuilder ().append (
                  "    throw new PipeletExecutionException(\"Mandatory input parameter '").append (property.getIdentifyingName ()).append (
                          "' cannot be converted.\");\n")
                  .toString ();
              creationContextInfo.addToCreateImport (
                  CartridgePipeletJavaTools.CLASS_FULL_NAME_PIPELET_EXECUTION_EXCEPTION);
              creationContextInfo.addToThrowExecuteException (
                  CartridgePipeletJavaTools.CLASS_FULL_NAME_PIPELET_EXECUTION_EXCEPTION);
            }
            // Example: class String, key constant DN_FOO in the primary type, dictionary 'dict'
            // and no parse type give the value expression (String)dict.get(DN_FOO). A parse type
            // both sets the target type and turns on the conversion branches.
            ParseFromStringStatement parseExpression = getParseFromStringStatement(
                  variableName, "" + (propertyClass.equals("Object")?"":"("+propertyClass+")") + dictionaryName + ".get("
                      + propertyKey + ")",
                  parseStringToType != null?parseStringToType:propertyClass, 
                  true, 
                  parseStringToType != null,
                  guardMissing,
                  guardErr);
            if ((statementType & CREATION_STATUS_NO_COMMENT) != 0) statementPre = "";
            buffer.append (statementPre);
            buffer.append (parseExpression.getStatement());
          } 
          else 
          {
            String statementPre = new StringBuilder ().append (
                "\n// store '").append (property.getIdentifyingName ()).append (
            "' in pipeline dictionary\n").toString ();
            if (null == variableName) 
            {
              statementPre = new StringBuilder ().append (
                  statementPre).append ("// ").append (
                      JavaTools.getTodoTaskTag (property.getJavaProject ())).append (
                  " Put the value in dictionary\n").toString ();
              variableName = "null";
            }
            else
            {
              // Primitive values are boxed by constructing their wrapper, e.g. variable count of
              // type int becomes new Integer(count) when JavaTools maps int to Integer.
              String objectTypeString = JavaTools.getWrapperTypeName(variableType);
              if (objectTypeString != null)
              {
                variableName = "new " + Signature.getSimpleName(objectTypeString) + "(" + variableName + ")";
              }
            }
            // Example: dict.put(DN_FOO, foo); followed by a blank line.
            String statementPost = new StringBuilder ().append (
                dictionaryName).append (".put(").append (propertyKey)
                .append (", ").append (variableName).append (");\n\n")
                .toString ();
            if ((statementType & CartridgePipeletJavaTools.CREATION_STATUS_NO_COMMENT) != 0) statementPre = "";
            buffer.append (statementPre);
            buffer.append (statementPost);
          }
        } 
        else 
        {
          // Session branch. It yields "" instead of throwing when PipelineConstants or Session is
          // not found in the project. Otherwise it writes e.g. Session session =
          // (Session)dict.get(PipelineConstants.DN_CURRENT_SESSION); and the local is always named
          // session.
          String statementPre = "\n// users current session\n";
          IJavaProject project =
            property.getCartridge ().getBeehiveProject ().getJavaProject ();
          IType type = project.findType (
              CartridgePipeletJavaTools.TYPE_CORE_PIPELINE_CONSTANTS);
          IType session = project.findType (
              CartridgePipeletJavaTools.TYPE_SESSION);
          if (null == type || !type.exists() || null == session || !session.exists()) return "";
          creationContextInfo.addToCreateImport (type.getFullyQualifiedName ());
          creationContextInfo.addToCreateImport (session.getFullyQualifiedName());
          String statementPost = new StringBuilder ().append (
              session.getElementName()).append (" session = (")
              .append (session.getElementName()).append (")").append (dictionaryName).append (".get(")
              .append (type.getElementName ()).append (".")
              .append (CartridgePipeletJavaTools.DICT_KEY_CURRENT_SESSION_FIELD).append (");").toString ();
          if ((statementType & CartridgePipeletJavaTools.CREATION_STATUS_NO_COMMENT) != 0) statementPre = "";
          buffer.append (statementPre);
          buffer.append (statementPost);
        }
        return buffer.toString ();
      } 
      throw new BeehiveCoreException (property,
          "Could not create statement. Type " + primaryType + " is invalid.");          
    }
    throw new BeehiveCoreException (property,
      "Cannot create dictionary access: Not a dictionary property.");
  }
  
  /**
   * create 'execute' command on type passed
   * @param primaryType type to create command on
   * @throws JavaModelException
   */
  public void createPipeletExecuteMethod(IType primaryType, int creationStatus) throws JavaModelException 
  {
	// verify if 'execute' is already there
    if (null != primaryType && primaryType.exists ()) 
    {
      // Nothing is generated when execute(PipelineDictionary) already exists.
      IMethod method = getExecuteMethodOfType (primaryType); 
      if (method == null || method.exists () == false) 
      {
        StringBuffer methodBuffer = new StringBuffer ();
        String comment = PIPELET_EXECUTE_METHOD_COMMENT;
        if ((creationStatus & CartridgePipeletJavaTools.CREATION_STATUS_NO_COMMENT) == 0) {
          methodBuffer.append ("\n\n"
              + JavaTools.createJavaComment (comment, true, false));
        }
        methodBuffer.append ("public int execute(PipelineDictionary dict)\n");
        methodBuffer.append ("{\n");
        // The body delegates to super.execute(dict) when a super class offers an invocable
        // execute, and returns PIPELET_NEXT otherwise.
        methodBuffer.append ("    return ").append (
              JavaTools.hasInvokeableSuperMethod(this.pipeletRegistry.getJavaProject (), primaryType,
                      CartridgePipeletJavaTools.METHOD_EXECUTE, 
                      CartridgePipeletJavaTools.METHOD_PARAMETER_SIGNATURE_EXECUTE
                  )
                      ?"super.execute(dict)"
                      : CartridgePipeletJavaTools.FIELD_NAME_RETURN_NEXT).append (";\n");
        methodBuffer.append ("}");
        // Needed because the generated signature uses the simple name PipelineDictionary.
        primaryType.getCompilationUnit ().createImport (
            PACKAGE_DICTIONARY + ".PipelineDictionary", null, null);
        primaryType.createMethod (
            new StringBuilder ().append (
                JavaTools.formatJavaSource (methodBuffer.toString (), 1, null)).append (
                "\n\n").toString (), null, false, null);
        // Reconcile so that later model queries see the new method.
        if (primaryType.getCompilationUnit () != null)
        {
          primaryType.getCompilationUnit ().reconcile ();
        }
      }
    }
  }

  /**
   * create 'init' command on type passed
   * @param primaryType type to create command on
   * @throws JavaModelException
   */
  public void createPipeletInitMethod(IType primaryType, int creationStatus) throws JavaModelException 
  {
	  // verify if 'init' is already there
    if (null != primaryType && primaryType.exists())
    {
      // Nothing is generated when a parameterless init() already exists. The created body
      // calls super.init() when the direct superclass has an invocable init.
      IMethod method = getInitMethodOfType (primaryType);
      if (method == null || method.exists () == false) 
      {
        StringBuffer buffer = new StringBuffer ();
        String comment = PIPELET_INIT_METHOD_COMMENT;
        if ((creationStatus & CartridgePipeletJavaTools.CREATION_STATUS_NO_COMMENT) == 0) {
          buffer.append ("\n\n"
              + JavaTools.createJavaComment (comment, true, false));
        }
        buffer.append ("public void init()\n");        
        buffer.append ("{\n");
        boolean callSuperInit = JavaTools.hasInvokeableSuperMethod(this.pipeletRegistry.getJavaProject (), primaryType, 
        			CartridgePipeletJavaTools.METHOD_INIT, 
        			CartridgePipeletJavaTools.METHOD_PARAMETER_SIGNATURE_INIT);
        if (callSuperInit) buffer.append ("    super.init();\n");
        buffer.append ("}");
        primaryType.createMethod (new StringBuilder ().append (
            JavaTools.formatJavaSource (buffer.toString (), 0, null)).append (
            "\n\n").toString (), null, false, null);
        if (primaryType.getCompilationUnit () != null)
        {
          primaryType.getCompilationUnit ().reconcile ();
        }
      }
    }
  }

  /**
   * Create a statement that performs a config/dictionary access for the
   * passed property in the pipelet's Java source. The settings are taken
   * from the property's access creation context, which also receives the
   * inserted text and the suggested selection.
   * @param property the property to create the access for
   * @throws JavaModelException
   * @throws BeehiveCoreException
   */
  public void createPipeletPropertyAccess (final CartridgePipeletProperty property)
    throws JavaModelException, BeehiveCoreException 
  {
    // Reads the settings stored for this property. When doNotCreate is set, the buffer is not
    // touched.
    DictionaryAccessCreationContext accessContext = DictionaryAccessCreationContext.getAccessCreationContext(property);
    if (accessContext.doNotCreate)
    {
      return;
    }

    // Final so that the listener can update it. x is the caret offset, y the selection length.
    final Point
      suggestedSelection = new Point (0,0);    
    
    IBuffer buffer = null;
    IBufferChangedListener bufferChangedListener = null;
    BeehiveCompilationUnit workingCopy = null;
    PipeletAnalyzer analyzer = null;

    // offset and length of the selected text, if any
    int position = accessContext.selectedText != null ? accessContext.selectedText.getOffset() : 0;
    // With no selection, position and replace length start at 0 and the analyzers pick the
    // position.
    int replaceLength = accessContext.selectedText != null ? accessContext.selectedText.getLength() : 0;
    
    try
    {
        workingCopy = property.getPipelet().getCompilationUnit();
        // ----------------------------------
        // Create context object
        PipeletCreationContext ci = new PipeletCreationContext(property.getPipelet());

        // A selection only pins the insert position when its offset is above 0. Configuration
        // properties reset this below.
        buffer = workingCopy.getBuffer ();

        // check for selection
        boolean needsSelection = accessContext.selectedText != null && accessContext.selectedText.getOffset() > 0;

        // preselect code after text insertion
        bufferChangedListener = new IBufferChangedListener () 
        {
          public void bufferChanged (BufferChangedEvent event) 
          {
            // Keeps the caret offset valid while later edits land in the buffer. ci.apply() and
            // the deferred constant field creation add imports, implements clauses and fields
            // after the offset was computed. Only insertions before the offset move it, by the
            // inserted length: x = 500 with a 30 character import inserted at offset 40 gives x =
            // 530. Removals are not tracked. x == 0 means no caret has been suggested yet, so
            // nothing is shifted.
            if (suggestedSelection.x != 0) 
            {
              // if a text is inserted
              if (event.getOffset () < suggestedSelection.x
                  && event.getText () != null) 
              {
                // increment selection to keep the selection
                // in place
                suggestedSelection.x += event.getText ().length ();
              }
            }
          }
        };
        // Registered before any edit so that every later insertion is seen. The finally block
        // removes it again, also when an exception ends the creation early.
        buffer.addBufferChangedListener (bufferChangedListener);
        
        String statement = null;
        
        // ----------------------------------
        // Create constant reference on compilation
        // unit
        if (accessContext.getToCreateConstantField () != null) {
          // Only a handle is taken here, and it may name a field that does not exist yet. Such a
          // field is created after the statement has been inserted.
          accessContext.createdConstantField = workingCopy.ensurePrimaryType ().getField(accessContext.getToCreateConstantField ());
        }

        // check if method 'init' is present
        IMethod method = getInitMethodOfType (workingCopy.ensurePrimaryType ());
        // configuration property
        if ((property.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_CONFIG) != 0)
        {
          // Configuration accesses ignore the selection for placement. They are inserted into init
          // at the analyzer's suggestion.
          needsSelection = false;
          replaceLength = 0;
          
          // Create init method
          if (null == method)
          {
            // init is created first and the unit cache expired, so the analyzer parses a source
            // that already contains it.
            createPipeletInitMethod (workingCopy.ensurePrimaryType(), 0);
          }
          property.getPipelet().expireJavaCompilationUnitCache();
          
          analyzer = new PipeletConfigInsertAnalyzer (property, 0, null);
          analyzer.analyze();
          position = ((PipeletConfigInsertAnalyzer) analyzer).getSuggestedPosition();
          analyzer.cleanUp ();
                    
          // A position of 0 or less leaves statement null, which ends in the exception below.
          if (position > 0)
          {                    
            // The member field may get a numbered name when a field of the preferred name exists
            // with an incompatible type.
            statement = createConfigPropertyInitAssigment(property, 
                getAssociatedField (accessContext.getToCreateFieldName(), property, workingCopy.ensurePrimaryType ()).getElementName(), 
                accessContext.createdConstantField,
                workingCopy.ensurePrimaryType (), ci, accessContext.creationStatus);
          }
        } 
        else 
        {
          // check for insert position for dictionary access
          analyzer = new PipeletDictionaryInsertAnalyzer (property, position, null);
          analyzer.analyze();
          // The dictionary parameter name of the enclosing method becomes the receiver of get and
          // put.
          String dictionaryVariableName = ((PipeletDictionaryInsertAnalyzer) 
            analyzer).getDictionaryVariableName (); 
          if (needsSelection == false) 
          {
            // use suggested position
            position = ((PipeletDictionaryInsertAnalyzer) analyzer).getSuggestedPosition();
            // Write and session statements are moved to the start of the line holding the
            // suggested position, so they are inserted as whole lines. Read accesses keep the
            // exact analyzer position.
            if ((property.getPropertyStatus() & CartridgePipeletProperty.FLAG_TYPE_IN) == 0)
            {
              // move the position to the start of its line
              IScanner scanner = ToolFactory.createScanner(false, false, false, true);
              scanner.setSource (workingCopy.getBuffer ().getCharacters ());
              try 
              {
                int token = scanner.getNextToken ();
                while (token != ITerminalSymbols.TokenNameEOF) 
                {
                  if (position <= scanner.getCurrentTokenEndPosition ()) 
                  {
                    position = scanner.getLineStart (
                      scanner.getLineNumber (position));
                    break;
                  }
                  token = scanner.getNextToken ();
                }  
              }
              catch (InvalidInputException ex) 
              {
                BeehivePlugin.log (ex);  
              }
            }
          }
          // free analyzer resources
          analyzer.cleanUp ();
          // A preset local name from the access context is preferred. Only reads derive a name and
          // make it unique.
          String variableName = accessContext.getLocalVarName ();
          
          // dictionary read access
          if (property.hasPropertyStatus (CartridgePipeletProperty.FLAG_TYPE_IN))
          {
            // if no variable name passed, find a name
            if (variableName == null)
            {
              // The name is then made unique at the insert position, e.g. foo becomes foo_1 when
              // foo is already declared there.
              variableName = getAccessVariableName (property);
            }
            
            // check for scoped names
            variableName = getValidAccessVariableName (variableName, property, 
              workingCopy.ensurePrimaryType (), position);
          }
          
          statement = createDictionaryAccessAssigment(property,
            dictionaryVariableName,
            variableName,
            accessContext.getLocalVarType(),
            accessContext.parseStringToType,
            accessContext.createdConstantField,
            workingCopy.ensurePrimaryType (),
            ci, accessContext.creationStatus);
          // The chosen name is written back so callers can reuse it.
          accessContext.localVarName = variableName;
        }

        // Either no statement was produced or no usable position was found.
        if (statement == null || position <= 0) 
        {
          // Nothing could be created
          throw new BeehiveCoreException (property,
            "Could not create statement. No valid insertion place found.");          
        }

        // ------------------------------
        // Format the created pipeline access statements
        String statementText = JavaTools.formatJavaSource (statement, 0, null);
        if (needsSelection) 
        {
          // start offset of the line of the insert position
          int startOffset = 0;
          // Same line-start lookup as above. startOffset stays 0 if no token ends at or after the
          // position.
          IScanner scanner = ToolFactory.createScanner(false, false, false, true);
          scanner.setSource (workingCopy.getBuffer ().getCharacters ());
          try 
          {
            int token = scanner.getNextToken ();
            while (token != ITerminalSymbols.TokenNameEOF) 
            {
              if (position <= scanner.getCurrentTokenEndPosition ()) 
              {
                startOffset = scanner.getLineStart (
                  scanner.getLineNumber (position));
                break;
              }
              token = scanner.getNextToken ();
            }    
          }
          catch (InvalidInputException ex) 
          {
            BeehivePlugin.log (ex);  
          }
          // get existing content before passed position
          String originalText = workingCopy.getBuffer().getText (startOffset,
                  position-startOffset);
          // Any non-blank character between line start and position means the statement follows
          // code on that line, so it goes on a new line with indent 2. Only Unicode space
          // separators count as blank here, so a tab-indented prefix also takes this branch.
          for (int i = 0; i < originalText.length (); i++) 
          {
            if (Character.isSpaceChar (originalText.charAt (i)) == false) 
            {
              // indent whole statement on a new line
              statementText = JavaTools.indentString (
                new StringBuilder ().append ("\n").append (statementText).toString (), 2);
              originalText = null;
              break;
            }
          }
          if (null != originalText) 
          {
            // The prefix is pure spaces, so its text is reused as indent and the statement lines
            // up with the surrounding code.
            statementText = JavaTools.indentString (statementText, originalText);
          }
        }
        else
        {
          // indent whole statement  
          statementText = JavaTools.indentString (statementText, 2);
        }

        // The context keeps the formatted text exactly as inserted. It replaces replaceLength
        // characters at position.
        accessContext.insertedText = statementText;
        
        // --------------------------------
        // Add statement to document
        workingCopy.replace (position, replaceLength, statementText);
        
        // add properties to selection
        if ((property.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_CONFIG) == 0) 
        {
          // Caret placement for non-configuration properties. Session accesses (FLAG_TYPE_DICTIONARY
          // clear) and dictionary reads (FLAG_TYPE_IN) put the caret after the statement, ignoring
          // trailing whitespace. Position 100 with a 40 character text ending in three whitespace
          // characters gives x = 137. Dictionary writes select the 'null' placeholder instead.
          if ((property.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_DICTIONARY) == 0 ||
                  (property.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_IN) != 0) 
          {
            // place the cursor at the end of the inserted statement
            int suggestedEndOffset = 
              position + statementText.length ();              
            // skip trailing whitespace
            for (int cnt = statementText.length () - 1; cnt >= 0 && Character.isWhitespace (statementText.charAt (cnt)); cnt--) 
            {
              suggestedEndOffset--;
            }                
            suggestedSelection.x = suggestedEndOffset;
            suggestedSelection.y = 0;
          } 
          else 
          {
            // check for 'null' entry and select it
            int offset = statementText.indexOf ("null");
            // The first 'null' in the text is taken. An offset of 0 is never selected.
            if (offset > 0) 
            {
              suggestedSelection.x = position + offset;
              suggestedSelection.y = "null".length (); 
            }
          }
        }
    
        // --------------------------------
        // Add static field initialization after changes are 
        // added to document
        if (accessContext.createdConstantField != null
            && !accessContext.createdConstantField.exists()) 
        {
          // Created only now, after the access statement, and only when the handle still names no
          // existing field. The declaring type may differ from the primary type. The returned
          // handle replaces the one in the context.
          accessContext.createdConstantField = createPipeletConstantField(property,              
              accessContext.createdConstantField.getElementName(), accessContext.createdConstantField.getDeclaringType(),
              accessContext.getCreationStatus());
        }
        ci.apply();
        // ----------------------------------
        // Update suggested selection if available
        if (suggestedSelection.x > 0) 
        {
          // Only a positive caret offset is published. Configuration accesses never set one.
          accessContext.suggestedSelection = new TextSelection (
            suggestedSelection.x, suggestedSelection.y);
        }
    }
    finally
    {
      // Cleanup also runs on failure. The analyzer, the listener and the working copy are
      // released, and the cached unit is expired so later reads see the edits.
      if (null != analyzer) analyzer.cleanUp();
      if (buffer != null && bufferChangedListener != null)
      {
        buffer.removeBufferChangedListener (bufferChangedListener);
      }
      if (null != workingCopy) workingCopy.dispose();
      property.getPipelet().expireJavaCompilationUnitCache();
    }
  }

  /**
   * Create a new config/dictionary constant in the passed type or in the
   * primary type of the pipelet's compilation unit.
   *
   * @param cartridgePipeletProperty the pipelet property to create constant for
   * @param constantName name of the field
   * @param primaryType the type to add the created field to or null to use the primary type
   * @param status the creation status flags
   * @throws JavaModelException
   * @throws BeehiveCoreException
   */
  public IField createPipeletConstantField(CartridgePipeletProperty cartridgePipeletProperty, String constantName, IType primaryType, int status) 
    throws JavaModelException, BeehiveCoreException
  {
    // The working copy is always disposed, also when creation fails.
    BeehiveCompilationUnit workingCopy = cartridgePipeletProperty.getPipelet().getCompilationUnit();
    try 
    {
      if (primaryType == null)
      {
        primaryType = workingCopy.ensurePrimaryType();
      }
      StringBuffer buffer = new StringBuffer ();
      String comment;
      // The comment text follows the status: FLAG_TYPE_CONFIG configuration,
      // FLAG_TYPE_DICTIONARY dictionary, otherwise session.
      if (cartridgePipeletProperty.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_CONFIG))
      { 
        comment = new StringBuilder ().append (CartridgePipeletJavaTools.COMMENT_CONSTANT_FIELD_CONFIG).append(cartridgePipeletProperty.getKey()).append (CartridgePipeletJavaTools.COMMENT_CONSTANT_QUOTED_END).toString ();
      }
      else if(cartridgePipeletProperty.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_DICTIONARY))
      {
        comment = new StringBuilder ().append (CartridgePipeletJavaTools.COMMENT_CONSTANT_FIELD_DICTIONARY).append(cartridgePipeletProperty.getKey()).append (CartridgePipeletJavaTools.COMMENT_CONSTANT_QUOTED_END).toString ();
      }
      else
      {
    	 comment = new StringBuilder ().append (CartridgePipeletJavaTools.COMMENT_CONSTANT_FIELD_SESSION).append(cartridgePipeletProperty.getKey()).append (CartridgePipeletJavaTools.COMMENT_CONSTANT_QUOTED_END).toString ();
      }
      
      LocalizedString description = cartridgePipeletProperty.getLocalizedString("Description");
      // A localized description, if present, is appended on a line of its own.
      String descriptionText = description != null?"\n" + description.getText():"";

      if ((status&CartridgePipeletJavaTools.CREATION_STATUS_NO_COMMENT) == 0) 
      {
        buffer.append ("\n\n"
                + JavaTools.createJavaComment (comment + descriptionText, true, false));
      }
      // Field type is String literal
      
      buffer.append ("public static final String ");
      // Example: name DN_FOO and key Foo give public static final String DN_FOO = "Foo";
      buffer.append (constantName);
      buffer.append (" = \"");
      buffer.append (cartridgePipeletProperty.getKey());
      buffer.append("\";");
       
      // Create field in type, append final linefeed
      IField field = primaryType.createField (new StringBuilder ().append (
              JavaTools.formatJavaSource (buffer.toString (), 0, null)).append("\n\n").toString (), 
              null, false, null);

      return field;
    }
    finally 
    {
      workingCopy.dispose();
    }
  }

  /** 
   * <p>Internal method used for evaluating constants. Types
   * are searched for constant definitions and constants get
   * matched by key.</p>
   * @param charteredConstants map from constant value to the list of fields holding it
   * @param primaryType type in which we may have defined the constant
   */
  private void determineConstantFields (final Map charteredConstants, final IType primaryType)
  {
    // Fills charteredConstants with value to list of IField. Several fields may share one value.
    // The lists keep insertion order, which getConstantField relies on for its fallback.
    try
    {
        // Binary types only offer compile-time constants through getConstant, of any constant
        // type.
        if (primaryType.isBinary())
        { 
            // add imported ones
           IField[] allFields = primaryType.getFields();
    
           for (int i=0;i<allFields.length;i++)
           {
               Object val = allFields[i].getConstant();
               if (null != val)
               {                
                 if (!charteredConstants.containsKey(val)) charteredConstants.put(val, new ArrayList(1));
                 List fieldVals = (List) charteredConstants.get(val);
                 fieldVals.add(allFields[i]);
               }
           }
        }
        // parse the source for fields initialized with string literals
        if (primaryType.getCompilationUnit() != null)
        {
            // The source is parsed without bindings. Every field fragment initialized with a
            // string literal is recorded, whether or not it is static or final. The key is the
            // literal's unescaped value.
            ASTParser parser = ASTParser.newParser (AST.JLS3);
            parser.setSource (primaryType.getCompilationUnit());
            parser.setResolveBindings (false);
            CompilationUnit unit = (CompilationUnit) parser.createAST (null);
            unit.accept(new ASTVisitor()
            {
                @Override
                public boolean visit(FieldDeclaration node)
                {
                    for (VariableDeclarationFragment fragment : (List<VariableDeclarationFragment>) node.fragments())
                    {
                        if (fragment.getInitializer() != null &&
                            fragment.getInitializer() instanceof StringLiteral)
                        {
                            String val = ((StringLiteral) fragment.getInitializer()).getLiteralValue();
                            if (!charteredConstants.containsKey(val)) charteredConstants.put(val, new ArrayList());
                            List fields = (List) charteredConstants.get(val);
                            fields.add(primaryType.getField(fragment.getName().getIdentifier()));
                        }
                    }
                    return super.visit(node);
                }
            });
        }
    }
    catch (JavaModelException e)
    {
      // Model errors are logged. The map keeps whatever was collected before the failure.
      BeehivePlugin.log(e);
    }
    catch (IllegalArgumentException e)
    {
      // Parser argument errors are logged the same way.
      BeehivePlugin.log(e);
    }
  }
  
  public void dispose()
  {
  }

  /**
   * <p>Returns true if the given variable name exists local to the
   * set offset.</p>
   * @param name name of variable to search for
   * @param primaryType type to check
   * @param offset offset to check local variables for 
   * @return true if the given name exists locally 
   *   at the given position for the type
   */
  public boolean existsLocalVariable (final String name, 
    final IType primaryType, final int offset) 
  {
    // Compares the identifiers of the locals the analyzer reports at the offset.
    LocalVariableNameAnalyzer analyzer = new LocalVariableNameAnalyzer (primaryType,
        offset);
    for (Iterator iterator = analyzer.getLocalVariables ().iterator (); iterator.hasNext ();) 
    {
      if (name.equals (((SimpleName) iterator.next ()).getIdentifier ())) 
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * <p>Creates the Java expression used as key in pipeline dictionary
   * and configuration access for the passed property.</p>
   * 
   * @param property the property to access
   * @param primaryType the primary type where field references are resolved for
   * @param field the constant field holding the key or null to use a string literal
   * @return the Java source text that is used as parameter in all dictionary functions 
   * (dict.get(<code>getAccessValueExpressionString</code>)).
   * @throws JavaModelException
   */
  protected String getAccessValueExpressionString (
    final CartridgePipeletProperty property, 
    final IType primaryType, final IField field) throws JavaModelException 
  {
    // The default key expression is the identifying name as a quoted literal, e.g. "Basket" in
    // quotes.
    String operationInput = new StringBuilder ().append (
        "\"").append (property.getIdentifyingName ())
    .append ("\"")
    .toString ();
      
    if (field != null)
    {   
      // either we're in declaring class (or in interface) or we let 
      // the compiler handle this one
      if (field.getDeclaringType ().equals (primaryType) || field.getDeclaringType().isInterface())
      {
        // Own constants and interface constants are referenced by bare name. The caller adds the
        // implements clause for interfaces.
        operationInput = new StringBuilder ().append (field.getElementName()).toString ();
      }
      // reference to external field, just take full
      else
      {
        // Other constants are qualified with the simple declaring type name, e.g.
        // Consts.DN_BASKET. The caller adds the import.
        operationInput = new StringBuilder ().append (field.getDeclaringType ().getElementName ()).append (".").append (field.getElementName ()).toString ();
      }
    }

    return operationInput;
  }
  
  /**
   * Returns the variable name used for a config field variable
   * declaration or local variable and dictionary access.
   * @param property the property to get the variable name for
   * @return the access variable name used for this pipelet property
   */
  public String getAccessVariableName(CartridgePipeletProperty property)
  {
    // Configuration properties get the cfg_ prefix on top of the valid variable name, e.g. a valid
    // name timeout becomes cfg_timeout.
    String variableName = JavaTools.getAsValidVariableName(property.getIdentifyingName());
    // return temp variable with "cfg_" prepended if property is
    // configuration
    if ((property.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_CONFIG) != 0) 
    {
      return new StringBuilder ().append (CartridgePipeletJavaTools.CONFIG_FIELD_VARIABLE_PREFIX).append (variableName).toString();
    }
    else
    {
    	return variableName;
    }
  }
  
  /**
   * Returns an IField instance for a configuration property. If a field with
   * the target name exists but its type does not match the property class,
   * a non existing field with a numbered name is returned.
   * @param className field name to prefer or null to use the access variable name
   * @param property the property to get field for
   * @param primaryType the type to get the property for
   * @return a matching field or a non existing field with a unique name,
   * null if the property is no configuration property
   */
  public IField getAssociatedField (String className, CartridgePipeletProperty property, IType primaryType) 
  {
	  
    // Returns null for non-configuration properties. Otherwise it returns a handle that may not
    // exist yet.
    if ((property.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_CONFIG) != 0) 
    {
      boolean createNew = false;
      // Stays true, so the existing field is reused, unless its type differs from the property
      // class and its wrapper type does not match either.
      boolean needPrimitiveClass = true;

      if (className == null)
        className = getAccessVariableName(property);
      
      IField field = primaryType.getField(className);
      
      if (field.exists())
      {
          try
          {
              // check type of field
              String type = property.getPropertyClass();
              String realType = Signature.toString(field.getTypeSignature ());
              
              // Simple type names that are not all lowercase are resolved to qualified names for
              // the comparison, e.g. Integer may become java.lang.Integer. All-lowercase names
              // such as primitives are compared unchanged.
              if (-1 == realType.indexOf(".") && !realType.toLowerCase().equals(realType))
              {
                 String[][] resolved = primaryType.resolveType(realType);
                 if (resolved != null)
                 {
                     realType = resolved[0][0]+"."+resolved[0][1]; 
                 }
              }
              
              if (!realType.equals(type))
              {  
                  String wrapperType = JavaTools.getWrapperTypeName(realType);
                  
                  // A primitive field whose wrapper name equals the property class is accepted,
                  // e.g. an int field for a java.lang.Integer property when JavaTools maps int to
                  // that name.
                  if ((wrapperType != null && wrapperType.equals(type)))
                  {	  
                    needPrimitiveClass = true;
                  }
                  else if (!realType.equals(type)) 
                  {
                	  needPrimitiveClass = false;
                  }                
              }
              // If type inspection throws, createNew stays false and the existing field is
              // returned.
              createNew = !needPrimitiveClass;
          } 
          catch (IllegalArgumentException ignore) {}
          catch(JavaModelException ignore) {}          
      }
      else 
      {
        // no field with equal name found
        createNew = true;
      }
      // find an unused field name
      if (createNew) 
      {
        // Numbering starts at 1 from the base name, e.g. cfg_Foo_1, then cfg_Foo_2. The first
        // non-existing name is returned, whatever type the numbered fields have. If the preferred
        // name does not exist, the loop does not run and that handle is returned as is.
        int lookupCount = 1;
        // loop over fields and check field names until end is
        // reached
        while (field.exists()) 
        {
          field = primaryType.getField (className + "_" + lookupCount);
          lookupCount++;
        }
      } 
      return field;
    } 
    return null;
  }
  
  /**
   * <p>Returns the name of the last local variable before the given
   * position that holds the dictionary value of the property.</p>
   */
  public String getAssociatedLocalVariableName(CartridgePipeletProperty property, IType primaryType, int position)
  {
    // Dictionary properties only. Returns the last name in the analyzer's result that starts
    // before position, or null.
    if ((property.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_DICTIONARY) != 0) 
    {
      PipeletLocalVariableDictionaryAccessAnalyzer analyzer = null;
      try 
      {
        String variableName = null;
        analyzer = new PipeletLocalVariableDictionaryAccessAnalyzer (property, position, 
            null);
        analyzer.analyze();
        for (Iterator iter = ((List) analyzer.getResult()).iterator(); iter.hasNext();) 
        {
          SimpleName name = (SimpleName) iter.next();
          if (position > name.getStartPosition()) 
          {
            variableName = name.getIdentifier();
          }
        } 
        return variableName;
      } 
      finally 
      {
        analyzer.cleanUp();
      }
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Create config property initialization statement and register
   * the member field declaration in the creation context.
   *
   * @param cartridgePipeletProperty property to create init statement for
   * @param variableName name of the variable to create
   * @param constantField the constant field holding the key or null to look up a matching constant
   * @param primaryType the primary type
   * @param creationContextInfo the creation context containing local and global information on created context
   * @param status the creation status flags
   * @return the created statement
   * @throws JavaModelException
   * @throws BeehiveCoreException
   */
  public String createConfigPropertyInitAssigment (CartridgePipeletProperty cartridgePipeletProperty,
    String variableName, IField constantField, IType primaryType, 
    PipeletCreationContext creationContextInfo, int status) 
  throws JavaModelException, BeehiveCoreException
  {
    String valueString = "";
    // check for configuration property
    if (cartridgePipeletProperty.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_CONFIG)) 
    {
      if (null != primaryType && primaryType.exists ()) 
      {
        // The property class is imported by its full name in every case.
        creationContextInfo.addToCreateImport (
          cartridgePipeletProperty.getPropertyClass ());        
        if (constantField == null)
        {
           constantField = this.getConstantField(cartridgePipeletProperty.getIdentifyingName(), primaryType);
        }
        
        if (null != constantField)
        {
          if (primaryType.equals (constantField.getDeclaringType ()) == false) 
          {
            creationContextInfo.addToCreateImport (
              constantField.getDeclaringType ().getFullyQualifiedName ());
          }
          if (constantField.getDeclaringType ().isInterface ())
          {
            creationContextInfo.addToCreateImplements(constantField.getDeclaringType().getFullyQualifiedName());
          }
        }
        String propertyKey = getAccessValueExpressionString (cartridgePipeletProperty, primaryType, constantField);
        
        if (null == variableName) 
        {
          variableName = getAccessVariableName (cartridgePipeletProperty);
        }
        String statementPre = new StringBuilder ().append (
          "\n// store '").append (cartridgePipeletProperty.getIdentifyingName ()).append (
            "' config value in field variable\n").toString ();
        
        LocalizedString description = cartridgePipeletProperty.getLocalizedString("Description");
        String javaDescriptionText = description != null?"\n" + description.getText():"";
        if (javaDescriptionText.length() > 0)
        {
            javaDescriptionText = JavaTools.createJavaComment(javaDescriptionText,false,true);
        }
        String statementDef = new StringBuilder().append(
            "/**\n").append(
            " * Member attribute that holds the pipelet configuration value '").append(
            cartridgePipeletProperty.getIdentifyingName()).append(
            "'\n").append(javaDescriptionText).append(" */\n").toString();
         
        
        // required property
        boolean error = (cartridgePipeletProperty.getPropertyStatus() & CartridgePipeletProperty.FLAG_REQUIRED) != 0; 
     
        // CREATION_STATUS_NO_COMMENT drops both the statement comment and the field's Javadoc.
        if ((status & CartridgePipeletJavaTools.CREATION_STATUS_NO_COMMENT) != 0) 
        {
          statementPre = "";
          statementDef = "";
        }
       
        // Guards are added for required properties (FLAG_REQUIRED) regardless of
        // CREATION_STATUS_NO_GUARD. They make init throw PipelineInitializationException.
        String guardMissing = "";
        String guardErr = "";
        if (error) 
        {
          guardMissing = new StringBuilder().append("throw new PipelineInitializationException(\"Mandatory attribute '").append(
              cartridgePipeletProperty.getIdentifyingName()).append(
              "' not found in pipelet configuration.\");").toString();
          guardErr = new StringBuilder().append("throw new PipelineInitializationException(\"Mandatory attribute '").append(
              cartridgePipeletProperty.getIdentifyingName()).append(
              "' is invalid.\");").toString();
          creationContextInfo.addToThrowInitException(CLASS_FULL_NAME_PIPELINE_INIT_EXCEPTION);
          creationContextInfo.addToCreateImport(CLASS_FULL_NAME_PIPELINE_INIT_EXCEPTION);
        }        
        
        // Assigns the member field without declaring it, with conversion on. A java.lang.Integer
        // property cfg_Count gives cfg_Count =
        // Integer.valueOf((String)getConfiguration().get(CN_COUNT)).intValue(); inside a try that
        // runs the invalid guard on NumberFormatException.
        ParseFromStringStatement parseExpression = getParseFromStringStatement( 
                          variableName, 
                          "(String)getConfiguration().get(" + propertyKey + ")",
                          cartridgePipeletProperty.getPropertyClass (),
                          false,
                          true,
                          guardMissing,
                          guardErr);
        valueString = statementPre + parseExpression.getStatement();
        // declare the member field if it does not exist yet
        if (primaryType.getField(variableName).exists() == false) 
        {
          // The field is declared through the context only if it is absent. It is typed by the
          // converted form and takes its default, e.g. private int cfg_Count = 0;
          String 
            initialization = parseExpression.getInitialization().length() > 0?" = " + parseExpression.getInitialization():"";
            // java comment for fields
            creationContextInfo.addToCreateField(statementDef
                    + "private " 
                    + parseExpression.getTypeString() + " " 
                    + variableName 
                    + initialization 
                    + ";\n");
        }
      }
      else
      {
        throw new BeehiveCoreException (cartridgePipeletProperty,
          "Could not create statement. Type " + primaryType + " is invalid.");          
      }
    }
    else
    {
      throw new BeehiveCoreException (cartridgePipeletProperty,
        "Could not create statement. A configuration property is required.");
    }
    return valueString;
  }
  
  /**
   * <p>Get constant field for given key or <code>null</code> if no such
   * constant exists.</p>
   * @param constant key of constant to search for
   * @param primaryType type whose own constants are preferred, may be null
   * @return the field or <code>null</code> if no such constant exists
   */
  public IField getConstantField(String constant, IType primaryType) 
  {
      IField result = null;
      if (result == null)
      {
          // The map is rebuilt on each call, so every lookup parses all constant containers and
          // the primary type.
          Map charteredConstants = this.getConstantFields();        
          if (primaryType != null) determineConstantFields(charteredConstants, primaryType);
          if (charteredConstants.containsKey(constant))
          {
              List pipeletContainedFields = (List) charteredConstants.get(constant);
              for (Iterator iter = pipeletContainedFields.iterator (); iter.hasNext ();)
              {
                  IField field = (IField) iter.next();
                  // A field declared in primaryType wins at once. Otherwise the last source field
                  // in list order is kept. If only binary fields hold the value, the first one is
                  // used.
                  if (primaryType != null && field.getDeclaringType().getFullyQualifiedName().equals(primaryType.getFullyQualifiedName()))
                  {
                      result = field;
                      break;
                  }
                  else if (!field.getDeclaringType().isBinary())
                  {
                      result = field;
                  }
              }            
              if (result == null && pipeletContainedFields.isEmpty() == false)
              {
                  result = (IField) pipeletContainedFields.get(0);
              }
          }
      }
      return result;
  } 
  
  /**
   * retrieve all constants of the registry's constant containing types
   * @return map from constant value to the list of fields holding it
   */
  public Map getConstantFields()
  {
    Map constants = new HashMap(); 
    Iterator constantContainers = this.pipeletRegistry.getPipeletPropertyAccessConstantContainingTypes().iterator();
    while (constantContainers.hasNext())
    {
      determineConstantFields(constants, (IType)constantContainers.next());
    }
    return constants;
  }
  
  /**
   * return <code>execute</code> command instance for type passed or
   * null if nothing is found
   * @param type the type to get command for
   * @return the command instance or null if the command does not exist
   */
  public static IMethod getExecuteMethodOfType (IType type) 
  {
    return JavaTools.getMethod (type, CartridgePipeletJavaTools.METHOD_EXECUTE, CartridgePipeletJavaTools.METHOD_PARAMETER_SIGNATURE_EXECUTE);
  }  
   
  /**
   * return <code>init</code> command instance for type passed or
   * null if nothing is found
   * @param type the type to get command for
   * @return the command instance or null if the command does not exist
   */
  public static IMethod getInitMethodOfType (IType type) 
  {
    return JavaTools.getMethod (type, CartridgePipeletJavaTools.METHOD_INIT, CartridgePipeletJavaTools.METHOD_PARAMETER_SIGNATURE_INIT);
  }  

  /**
   * Get the variable name of the current local dictionary reference in 
   * the location (primaryType, offset)
   * @param primaryType the type to analyze
   * @param offset the position in the type to check
   * @return variable name or <code>null</code> if no local variable found
   * @throws JavaModelException
   */
  public String getLocalDictionaryVariableName(IType primaryType, int offset)
    throws JavaModelException 
  {
    if (primaryType == null) return null;
    ICompilationUnit primaryWorkingCopy = primaryType.getCompilationUnit();
    if (primaryWorkingCopy != null) 
    {
      // Only applies when the innermost element at the offset is a method. The first parameter
      // whose type name ends with PipelineDictionary wins, and the parameter name at the same
      // index is returned.
      IJavaElement element = primaryWorkingCopy.getElementAt (offset);
      if (element != null && element.getElementType () == IJavaElement.METHOD) 
      {
        IMethod method = (IMethod) element;
        String[] parameterTypes = method.getParameterTypes ();
        // check if parameter type is PipelineDictionary
        // return first real match
        for (int i = 0; i < parameterTypes.length; i++) 
        {
          if (Signature.toString (parameterTypes[i]).endsWith ("PipelineDictionary")) 
          {
            return method.getParameterNames ()[i];
          }
        }
      }
    }
    // nothing found
    return null;
  }

  /**
   * <p>Creates a constant field name for the pipelet's property from
   * its group and key.</p>
   * @param property the pipelet property that represents the configuration/dictionary
   * property and that shall be used for suggesting a constant name
   * @return the suggested constant name for this property
   */
  public String getSuggestedConstantNameByProperty (CartridgePipeletProperty property) 
  {
    // Prefix: a group starting with dictionary gives DN_, config gives CN_, any other group SN_,
    // and no group DN_.
    String suggestedName;
    StringBuffer suggestedNameBuffer = new StringBuffer ();
    String conditionValue, group;
    group = property.getDProperty().getGroup();
    if (group != null) 
    {
      if (group.startsWith ("dictionary")) 
      {
        suggestedNameBuffer.append (CartridgePipeletJavaTools.DEFAULT_PROPERTY_PREFIX_DICTIONARY);
      } 
      else if (group.startsWith ("config")) 
      {
        suggestedNameBuffer.append (CartridgePipeletJavaTools.DEFAULT_PROPERTY_PREFIX_CONFIGURATION);
      }
      else
      {
         suggestedNameBuffer.append (CartridgePipeletJavaTools.DEFAULT_PROPERTY_PREFIX_SESSION);
      }
    } 
    else 
    {
      suggestedNameBuffer.append (CartridgePipeletJavaTools.DEFAULT_PROPERTY_PREFIX_DICTIONARY);
    }

    // use key value of the property
    conditionValue = property.getDProperty().getKey();
    // capitalize all characters and add underscores for word
    // separation
    boolean underlinesAdded = true;
    // Identifier characters are kept. An underscore follows each lowercase character that precedes
    // a non-lowercase one. Each run of other characters becomes one underscore. Because
    // underlinesAdded starts true, leading separators add nothing after the prefix. Examples:
    // currentBasket gives DN_CURRENT_BASKET, order2 gives DN_ORDER_2, order.no gives DN_ORDER_NO.
    for (int i = 0; i < conditionValue.length (); i++) 
    {
      if (Character.isJavaIdentifierPart (conditionValue.charAt (i)))
      {
        underlinesAdded = false;
        suggestedNameBuffer.append (conditionValue.charAt (i));
        if (i < conditionValue.length () - 1
          && Character.isLowerCase (conditionValue.charAt (i)) 
          && Character.isLowerCase (conditionValue.charAt (i + 1)) == false)
        {
          suggestedNameBuffer.append ('_');
          underlinesAdded = true;
        }
      }
      else
      {
        if (underlinesAdded == false) 
        {
          suggestedNameBuffer.append ('_');
          underlinesAdded = true;
        }
      }
    }
    suggestedName = suggestedNameBuffer.toString ().toUpperCase (); 

    // Remove trailing _
    if (suggestedName.endsWith ("_")) 
    {
      // Only one trailing underscore is removed.
      suggestedName = suggestedName.substring (0, suggestedName.length () - 1); 
    }
    // add postfix for collection property types
    if (property.getDProperty().getPropertyClass().endsWith("Iterator")) 
    {
      // _ITERATOR is added for classes ending in Iterator and _PREFIX for keys ending in _*. Both
      // can apply.
      suggestedName += CartridgePipeletJavaTools.DEFAULT_PROPERTY_POSTFIX_COLLECTION; 
    }
    // add postfix whenever key entry ends with '_*'
    if (conditionValue.endsWith ("_*")) 
    {
      suggestedName += CartridgePipeletJavaTools.DEFAULT_PROPERTY_POSTFIX_STAR; 
    }   
    return suggestedName;
  }
  
  /**
   * Returns a temporary variable name that is locally valid on the
   * passed offset. If the intended variable name is already used, a
   * counter suffix is appended.
   * @param temporaryVariableName name of variable to test for scope clash
   * @param property property to get valid name for
   * @param primaryType type to test variable on
   * @param offset offset to check variable on
   * @return a valid variable name which is locally valid
   * at the given offset for the type
   */
public String getValidAccessVariableName (
    String temporaryVariableName, 
    CartridgePipeletProperty property, 
    IType primaryType, int offset) 
{  
  // Suffixes accumulate: foo, then foo_1, then foo_1_2, until no local of that name exists at the
  // offset.
  int lookupCount = 1;
  while (existsLocalVariable (temporaryVariableName, primaryType, offset)) 
  {
    temporaryVariableName = temporaryVariableName + "_" + lookupCount;
    lookupCount++;
  }
  return temporaryVariableName;
}

/**
 * <p>Returns a valid insert position for this config/dictionary property.</p>
 * @param property the property to get suggested insert position for
 * @return the offset to use for inserting
 */
public int getValidInsertPositionForProperty(CartridgePipeletProperty property)
{    
  // Returns 0 for a null property. Otherwise it returns the analyzer's suggestion, computed from
  // offset 0.
  PipeletAnalyzer analyzer = null;
  if (property != null) 
  {
    try
    {
    // configuration property
    if ((property.getPropertyStatus () & CartridgePipeletProperty.FLAG_TYPE_CONFIG) != 0) 
    {
      analyzer =
        new PipeletConfigInsertAnalyzer (property, 0, null);
      analyzer.analyze();
      return ((PipeletConfigInsertAnalyzer) analyzer).getSuggestedPosition();
    } 
    else 
    {
      analyzer = new PipeletDictionaryInsertAnalyzer (property, 0, null);
      analyzer.analyze();
      return ((PipeletDictionaryInsertAnalyzer) analyzer).getSuggestedPosition();
    }
  }
  finally
  {
    analyzer.cleanUp();
  }
  }
  return 0;
}

  /**
   * <p>Return a new parse statement that assigns (and optionally declares)
   * a variable from a String valued expression.</p>
   * @param variableName the name of the variable to hold the converted target data
   * @param valueString the expression delivering the value
   * @param typeString the type of the variable to convert the String to
   * @param declareVariable if true, the variable is declared
   * @param fetchFirstChar if true, values of wrapper and number types are converted
   *        to their primitive/parsed form; if false, only String values are handled specially
   * @param onMissing the code to add when the requested value does not exist
   * @param onInvalid the code to add when the requested value does exist but cannot be
   *        parsed into the requested target type
   */
  public ParseFromStringStatement getParseFromStringStatement
  (
      String variableName, 
      String valueString, 
      String typeString, 
      boolean declareVariable,
      boolean fetchFirstChar,
      String onMissing,
      String onInvalid)
  {
      // Type branches match by name suffix, so any type name ending in String takes the String
      // branch. The String and fallback branches declare the variable inline and clear
      // declareVariable. The conversion branches only assign, so the declaration with its default
      // value is prepended at the end.
      String result = null;
      String initialization = "null"; 
      String primitiveTypeString; 
      if (typeString.endsWith("String"))
      { 
          primitiveTypeString = "String"; 
          initialization = "\"\"";

          if (declareVariable)
          {
              result = 
                  primitiveTypeString 
                  + " " 
                  + variableName 
                  + " = " 
                  + valueString 
                  + "\n;";
              declareVariable = false;
          }
          else
          {
              result = 
                  variableName 
                  + " = " 
                  + valueString 
                  + ";\n";           
          }
          // Null guard only, emitted when onMissing is not empty.
          if (onMissing != null && onMissing.length() > 0)
          {
              result += 
                  new StringBuilder().append("if (null == ").append(variableName).append(")\n").append
                  ("{\n") .append (onMissing).append( "}\n").toString();
          }
      }
      else if (fetchFirstChar && typeString.endsWith("Character"))
      {
          primitiveTypeString = "char"; 
          initialization = "0";
          // A null source runs onMissing through NullPointerException. An empty string runs
          // onInvalid through StringIndexOutOfBoundsException.
          result = 
              "try\n{\n"
              + variableName 
              + " = (" 
              + valueString 
              + ").charAt(0);\n" 
              + "}\n" 
              + "catch (NullPointerException e)\n" 
              + "{\n" 
              + onMissing 
              + "}\n" 
              + "catch (StringIndexOutOfBoundsException e)\n" 
              + "{\n" 
              + onInvalid 
              + "}\n";   
      }
      else if (fetchFirstChar && typeString.endsWith("Integer"))
      { 
          primitiveTypeString = "int";
          initialization = "0";
          // onMissing is not used here. Integer.valueOf of a null String throws
          // NumberFormatException, so a missing value also runs onInvalid.
          result = 
              "try\n{\n"
              + variableName 
              + " = Integer.valueOf(" 
              + valueString 
              + ").intValue();\n" 
              + "}\n" 
              + "catch (NumberFormatException e)\n" 
              + "{\n" 
              + onInvalid 
              + "}\n";           
      }
      else if (fetchFirstChar && typeString.endsWith("Long"))
      { 
          primitiveTypeString = "long";  
          initialization = "0";
          // Same as the Integer branch: Long.valueOf of null throws NumberFormatException, so
          // missing values run onInvalid.
          result = 
              "try\n{\n"
              + variableName 
              + " = Long.valueOf(" 
              + valueString 
              + ").longValue();\n" 
              + "}\n" 
              + "catch (NumberFormatException e)\n" 
              + "{\n" 
              + onInvalid 
              + "}\n";           
      }
      else if (fetchFirstChar && typeString.endsWith("Boolean"))
      { 
          primitiveTypeString = "boolean";  
          initialization = "false";
          // No try and no guards are generated. Boolean.valueOf yields false for null or for any
          // text other than "true" in any case.
          result = variableName 
                  + " = Boolean.valueOf(" 
                  + valueString 
                  + ").booleanValue();";           
      }
      
      else if (fetchFirstChar && typeString.endsWith("Double"))
      { 
          primitiveTypeString = "double";
          initialization = "0.0";
    	  result = 
             "try\n{\n"
             + variableName 
             + " = Double.valueOf(" 
             + valueString 
             + ").doubleValue();\n" 
             + "}\n"
             + "catch (NullPointerException e)\n"
             + "{\n"
             + onMissing
             + "}\n" 
             + "catch (NumberFormatException e)\n" 
             + "{\n" 
             + onInvalid 
             + "}\n";                        	  
      }
      else if (fetchFirstChar && typeString.endsWith("Float"))
      {  
          primitiveTypeString = "float";
          initialization = "0.0f";
    	  result = 
               "try\n{\n"
               + variableName 
               + " = Float.valueOf(" 
               + valueString 
               + ").floatValue();\n" 
               + "}\n"
               + "catch (NullPointerException e)\n"
               + "{\n"
               + onMissing
               + "}\n" 
               + "catch (NumberFormatException e)\n" 
               + "{\n" 
               + onInvalid 
               + "}\n";                     	  
      }
      else if (fetchFirstChar && typeString.endsWith("Short"))
      {   
          primitiveTypeString = "short";  
          initialization = "0";
    	  result = 
             "try\n{\n"
             + variableName 
             + " = Short.valueOf(" 
             + valueString 
             + ").shortValue();\n" 
             + "}\n" 
             + "catch (NumberFormatException e)\n" 
             + "{\n" 
             + onInvalid 
             + "}\n";                        	  
      }
      else if (fetchFirstChar && typeString.endsWith("BigDecimal"))
      { 
          // initialization keeps its default "null".
          primitiveTypeString = "BigDecimal";    
    	  result = 
             "try\n{\n"
             + variableName 
             + " = new BigDecimal(" 
             + valueString 
             + ");\n" 
             + "}\n"
             + "catch (NullPointerException e)\n"
             + "{\n"
             + onMissing
             + "}\n" 
             + "catch (NumberFormatException e)\n" 
             + "{\n" 
             + onInvalid 
             + "}\n";                        	  
      }
      else if (fetchFirstChar && typeString.endsWith("BigInteger"))
      {  
          primitiveTypeString = "BigInteger";  
          initialization = "null";
    	  result = 
             "try\n{\n"
             + variableName 
             + " = new BigInteger(" 
             + valueString 
             + ");\n" 
             + "}\n"
             + "catch (NullPointerException e)\n"
             + "{\n"
             + onMissing
             + "}\n" 
             + "catch (NumberFormatException e)\n" 
             + "{\n" 
             + onInvalid 
             + "}\n";                        	  
      }
      else
      { 
          primitiveTypeString = typeString; 
   
          if (declareVariable)
          {
              result = 
                  primitiveTypeString
                  + " "
                  + variableName 
                  + " = " 
                  + valueString 
                  + ";\n"; 
              declareVariable = false;
          }
          else
          {
	              result = 
	                  variableName 
	                  + " = " 
	                  + valueString 
	                  + ";\n";
       	  }                    
          if (onMissing != null && onMissing.length() > 0)
          {
              result += 
                  new StringBuilder().append("if (null == ").append(variableName).append(")\n").append
                  ("{\n") .append (onMissing).append( "}\n").toString();
          }
      }
      // Example: variable count of type Integer with conversion and declareVariable gives "int
      // count = 0;\n" in front of the try block.
      if (declareVariable)
      { 
          result = 
              primitiveTypeString
              + " "
              + variableName 
              + " = " 
              + initialization 
              + ";\n" 
              + result;
      }

      return new ParseFromStringStatement(result , primitiveTypeString, initialization);
  }
  
  /**
   * This data structure is used to describe a parse
   * statement that converts a String to a target datatype.
   */
  public static class ParseFromStringStatement
  {
     /**
      * Holds the statement text, the converted field type (e.g. int for Integer) and the default
      * initializer text. Callers use the type and initializer to declare member fields.
      */
     String configAccessStatement;
     String fieldTypeString;
     String fieldInitialization;
     ParseFromStringStatement
     (
         String configAccessStatement,
         String fieldTypeString,
         String fieldInitialization         
     )
     {
         this.configAccessStatement = configAccessStatement;
         this.fieldTypeString = fieldTypeString;
         this.fieldInitialization = fieldInitialization;
     }
     
     public String getStatement()
     {
         return configAccessStatement;
     }
     
     public String getInitialization()
     {
         return this.fieldInitialization;
     }
     
     public String getTypeString()
     {
         return this.fieldTypeString;
     }
  }
  
  /**
   * Inserts guarded method invocation code into the pipelet's 'execute'
   * method and, if an init body is given, into its 'init' method. Missing
   * 'execute'/'init' methods are created first.
   * @param pipelet the pipelet to create the invocation in
   * @param property optional property that causes additional dictionary access to be added
   * @param initMethodBody the code to insert into the 'init' method or null/empty for none
   * @param initMethodExceptions list of exceptions of the 'init' code.
   * Each entry is an array of type strings, where the first entry is the
   * exception type name and the second entry is the message text.
   * @param executeMethodSignature not used
   * @param executeMethodBody the code to insert into the 'execute' method
   * @param executeMethodExceptions list of exceptions of the 'execute' code.
   * Each entry is an array of type strings, where the first entry is the
   * exception type name and the second entry is the message text.
   * @param importAdditions list of additional imports, can be null.
   * @param offset position in pipelet to insert statement to
   * @throws JavaModelException
   * @throws BeehiveCoreException
   */
  public void createMethodInvocation(
      CartridgePipelet pipelet,
      CartridgePipeletProperty property,
      String initMethodBody, 
      String[][] initMethodExceptions,
      String executeMethodSignature,
      String executeMethodBody,
      String[][] executeMethodExceptions,
      String[] importAdditions,
      int offset) throws JavaModelException, BeehiveCoreException 
  {
    // A null pipelet is ignored.
    if (null == pipelet) return;
    PipeletMethodGenerationOptions genOpt = PipeletMethodGenerationOptions.getOptions(pipelet);
    BeehiveCompilationUnit workingCopy = pipelet.getCompilationUnit();
    PipeletCreationContext ci = new PipeletCreationContext(pipelet);
    
    try
    {
        // A set, so an import named more than once is created once.
        Collection internalImportAdditions = new HashSet();
        if (null != importAdditions) 
        {
          internalImportAdditions.addAll(Arrays.asList(importAdditions));
        }
        // create pipelet execute method instance
        if (getExecuteMethodOfType (workingCopy.ensurePrimaryType ()) == null) 
        {
      	  // execute is created first and the unit cache expired, so the analyzer sees the method.
      	  createPipeletExecuteMethod(workingCopy.ensurePrimaryType (), 0);
        }
        pipelet.expireJavaCompilationUnitCache();
        PipeletExceuteMethodInsertAnalyzer analyzer = new PipeletExceuteMethodInsertAnalyzer (pipelet, offset, null);
        analyzer.analyze();          
        // Insertion needs both the dictionary parameter name and a positive position.
        if (analyzer.getDictionaryVariableName() == null || analyzer.getSuggestedPosition() <= 0) 
        {
          throw new BeehiveCoreException (pipelet,
            "Could not determine valid insertion place.");          
        }

        boolean executeMethodThrowsException = false;
        StringBuffer executeMethodStatement = new StringBuffer ();       
        // ----------------------------------------
        // Add try catch statement for execute method
        if (executeMethodExceptions.length > 0 || (executeMethodBody != null && executeMethodBody.length () > 0)) 
        {   
          executeMethodStatement.append (executeMethodExceptions.length > 0 ? "\n\ntry {" : "\n\n");
          executeMethodStatement.append (executeMethodBody);
          // The property's dictionary access is appended inside the try with status 0. It
          // therefore keeps its comments and, for required properties, its guards.
          if(null != property)
          {
              // create assigment statement using the property's access context
              DictionaryAccessCreationContext dacc = DictionaryAccessCreationContext.getAccessCreationContext(property);                   
              executeMethodStatement.append(createDictionaryAccessAssigment(
              		property, 
              		analyzer.getDictionaryVariableName(),
              		dacc.getLocalVarName(), 
              		dacc.getLocalVarType(),
              		null, 
              		dacc.getCreatedConstantField(), 
              		workingCopy.ensurePrimaryType (), 
              		ci, 
              		0));
          }
          if (executeMethodExceptions.length > 0) executeMethodStatement.append ("}");
          
          // create catches
          for (int i=0;i<executeMethodExceptions.length;i++) 
          {
        	   // In each entry, [0] is the full exception type, imported and caught by simple
        	   // name. [1] is the message placed in the generated exception.
        	   internalImportAdditions.add (executeMethodExceptions[i][0]);
        	   executeMethodStatement.append ("catch (");
        	   executeMethodStatement.append (Signature.getSimpleName (
        	     executeMethodExceptions[i][0]));
        	   executeMethodStatement.append (" e)\n");
        	   executeMethodStatement.append ("{");
        	   if(genOpt.hasStatus(PipeletMethodGenerationOptions.EXCEPTION_HANDLING_RETHROW)) 
        	   {
        		   executeMethodStatement.append ("throw new ");
        		   executeMethodStatement.append (Signature.getSimpleName (
        		     CartridgePipeletJavaTools.CLASS_FULL_NAME_PIPELET_EXECUTION_EXCEPTION));
        		   executeMethodStatement.append ("(\"");
        		   executeMethodStatement.append (executeMethodExceptions[i][1]);
        		   executeMethodStatement.append ("\", e);\n");
        		   executeMethodThrowsException = true;
        		   internalImportAdditions.add (
        				 CartridgePipeletJavaTools.CLASS_FULL_NAME_PIPELET_EXECUTION_EXCEPTION);
        	   } 
        	   else if (genOpt.hasStatus(PipeletMethodGenerationOptions.EXCEPTION_HANDLING_ERROR_EXIT)) 
        	   {
        		   executeMethodStatement.append (analyzer.getDictionaryVariableName());
        		   executeMethodStatement.append (".put(\"Exception\", e);\n");
        		   executeMethodStatement.append ("return PIPELET_ERROR;\n");
        	   }                                             
             executeMethodStatement.append ("}\n");
          }
        }

        // --------------------------------
        // Add statement to document
        int methodEndOffset = analyzer.getSuggestedPosition();
        // Snapped to the start of the line holding the analyzer position. If the lookup yields 0,
        // the analyzer position is used directly.
        int position = 0;
        // move the insert position to the start of its line
        IScanner scanner = ToolFactory.createScanner(false, false, false, true);
        scanner.setSource (workingCopy.getBuffer ().getCharacters ());
        try 
        {
          int token = scanner.getNextToken ();
          while (token != ITerminalSymbols.TokenNameEOF) 
          {
            if (methodEndOffset <= scanner.getCurrentTokenEndPosition ()) 
            {
              position = scanner.getLineStart (
                scanner.getLineNumber (methodEndOffset));
              break;
            }
            token = scanner.getNextToken ();
          }    
        }
        catch (InvalidInputException ex) 
        {
          BeehivePlugin.log (ex);  
        }
        if (position > 0) 
        {
          methodEndOffset = position;
        }              
        workingCopy.replace (methodEndOffset, 0, new StringBuilder ().append (
        JavaTools.formatJavaSource (executeMethodStatement.toString (), 2, null)).append (
        "\n\n").toString ());   
        // The throws clause is extended only after insertion, through a fresh method handle.
        if (executeMethodThrowsException) 
        {
          JavaTools.addToThrownExceptions (
            CartridgePipeletJavaTools.getExecuteMethodOfType (workingCopy.ensurePrimaryType ()), 
            CartridgePipeletJavaTools.CLASS_FULL_NAME_PIPELET_EXECUTION_EXCEPTION);
        }          

        // --------------------------------------
        // Create the 'init' body if needed
        if (initMethodBody != null && initMethodBody.length() > 0)
        {
          // create pipelet init method instance
          if (getInitMethodOfType (workingCopy.ensurePrimaryType ()) == null) 
          {
            createPipeletInitMethod (workingCopy.ensurePrimaryType (), 0);
          }
          pipelet.expireJavaCompilationUnitCache();
          PipeletInitMethodInsertAnalyzer initAnalyzer = new PipeletInitMethodInsertAnalyzer (pipelet, 0, null);
          initAnalyzer.analyze ();
          if (initAnalyzer.getSuggestedPosition () <= 0) 
          {
            throw new BeehiveCoreException (pipelet,
              "Could not determine valid insertion place.");          
          }

          boolean initFunctionThrowsException = false;
          StringBuffer initMethodStatement = new StringBuffer ();       
          // ----------------------------------------
          // Add try catch statement for init method
          if (initMethodExceptions.length > 0) 
          {
            initMethodStatement.append ("\n\ntry {");
            initMethodStatement.append (initMethodBody);
            initMethodStatement.append ("}");
            for (int i = 0; i < initMethodExceptions.length; i++) 
            {
              internalImportAdditions.add (initMethodExceptions[i][0]);
              initMethodStatement.append ("catch (");
              initMethodStatement.append (Signature.getSimpleName (
                initMethodExceptions[i][0]));
              initMethodStatement.append (" e)\n");
              initMethodStatement.append ("{");
              // init catches always rethrow PipelineInitializationException with the original
              // message appended. Message "Cannot read" gives new
              // PipelineInitializationException("Cannot read [" + e.getMessage() + "]").
              initMethodStatement.append ("throw new ");
              initMethodStatement.append (Signature.getSimpleName (
                CLASS_FULL_NAME_PIPELINE_INIT_EXCEPTION));
              initMethodStatement.append ("(\"");
              initMethodStatement.append (initMethodExceptions[i][1]);
              initMethodStatement.append (
                " [\" + e.getMessage() + \"]\");\n");
              initFunctionThrowsException = true;
              internalImportAdditions.add (
                  CartridgePipeletJavaTools.CLASS_FULL_NAME_PIPELINE_INIT_EXCEPTION);
              initMethodStatement.append ("}\n");
            }
          }
          else
          {
            initMethodStatement.append ("\n\n");
            initMethodStatement.append (initMethodBody);
          }
          // The init insertion uses the analyzer position as is, indented one level.
          workingCopy.replace (initAnalyzer.getSuggestedPosition (), 0, 
            new StringBuilder ().append (
              JavaTools.formatJavaSource (initMethodStatement.toString (), 1, null)).append (
              "\n\n").toString ());   
          if (initFunctionThrowsException) 
          {
            JavaTools.addToThrownExceptions (
              CartridgePipeletJavaTools.getInitMethodOfType (workingCopy.ensurePrimaryType ()), 
              CartridgePipeletJavaTools.CLASS_FULL_NAME_PIPELINE_INIT_EXCEPTION);
          }
        }
        // update all imports
        workingCopy.createImports (internalImportAdditions);
    }
    finally
    {
      // apply aggregated content
      if (null != ci)
      {
          // Whatever the context collected is applied even when an exception ended the generation
          // early. Only then is the working copy released.
          ci.apply();
      }
      if (null != workingCopy) workingCopy.dispose();
    }    
  }
  
  public boolean removeInitAccessSection(CartridgePipelet pipelet) throws JavaModelException, BeehiveCoreException
  {
      return removeInAccessSection(pipelet, new PipeletInitMethodInSectionAnalyzer(pipelet, null));
  }
  
  public boolean canRemoveInitAccessSection(CartridgePipelet pipelet)
  {
      return canRemoveInAccessSection(pipelet, new PipeletInitMethodInSectionAnalyzer(pipelet, null));
  }

  public boolean removeDictionaryInAccessSection(CartridgePipelet pipelet) throws JavaModelException, BeehiveCoreException
  {
      return removeInAccessSection(pipelet, new PipeletExecuteMethodInSectionAnalyzer(pipelet, null));
  }
  
  public boolean canRemoveDictionaryInAccessSection(CartridgePipelet pipelet)
  {
      return canRemoveInAccessSection(pipelet, new PipeletExecuteMethodInSectionAnalyzer(pipelet, null));
  }
  
  /**
   * Returns false for a null pipelet or when no section is found (start -1). Otherwise it deletes
   * the analyzer's range. The analyzer and the working copy are released in all cases.
   */
  protected boolean removeInAccessSection (final CartridgePipelet p, PipeletMethodInSectionAnalyzer sectionAnalyzer) throws JavaModelException, BeehiveCoreException
  {
     if (null != p)
     {  
         BeehiveCompilationUnit workingCopy = p.getCompilationUnit();
         try
         {
             sectionAnalyzer.analyze();
             if (-1 == sectionAnalyzer.getStartPosition())
             {
                 return false;// no section found
             }
             workingCopy.replace(sectionAnalyzer.getStartPosition(), sectionAnalyzer.getLength(), "");          
         }
         finally
         {
            sectionAnalyzer.cleanUp();
            workingCopy.dispose();
         }
         return true;
     }
     return false;
  }
  
  /**
   * Runs the same analysis without editing the source.
   */
  protected boolean canRemoveInAccessSection (final CartridgePipelet p, PipeletMethodInSectionAnalyzer sectionAnalyzer)
  {
     if (null != p)
     {            
         try
         {
             sectionAnalyzer.analyze();
             if (-1 == sectionAnalyzer.getStartPosition())
             {
                 return false;  
             }
         }
         finally
         {
            sectionAnalyzer.cleanUp();
         }
         return true;
     }
     return false; 
  }
}
