/*
 * Finds pipelet descriptors among a project's XML files by reading the start of each file and
 * matching a pipeletClass element in text that contains "<DPipelet". As a resource visitor it
 * walks every resource and gathers each class name found into pipelets. As a delta visitor it only
 * sets containsDesc once it sees a descriptor or a removed XML file, and after that it stops
 * descending. A builder reads the two protected fields after accept returns, and they are never
 * reset, so each traversal needs a fresh instance.
 */
package com.dralelor.studio.cartridge.build;

import com.dralelor.studio.BeehivePlugin;

import java.io.InputStream;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 *   This visitor iterates over the pipelet resources in a cartridge
 *   and collects all pipeletClass entries and their values.
 * 
 */

public class PipeletDescriptorVisitor implements IResourceDeltaVisitor, IResourceVisitor
{
  protected boolean containsDesc = false;
  /**
   * Holds class names as strings; duplicates collapse and iteration order is not defined.
   */
  protected HashSet pipelets = new HashSet();
  private Pattern classPattern = null;

  /**
   *    Construct a new visitor
   */

  public PipeletDescriptorVisitor()
  {
    // Captures the text between pipeletClass tags, ignoring case and surrounding whitespace, as
    // one run of characters other than whitespace, '<' or '^'. Example: "<PipeletClass> a.b.C
    // </pipeletClass>" yields "a.b.C".
    this.classPattern = Pattern.compile("<\\s*pipeletClass\\s*>\\s*([^\\s^<]*)\\s*</\\s*pipeletClass\\s*>", Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
  }  

  public boolean visit(IResource resource) throws CoreException
  {
    // Derived resources are not read, but their children are still visited.
    if (resource.isDerived())
    {
      return true;
    }
    else if (resource instanceof IFile)
    {
      IFile file = (IFile)resource;
      if ("xml".equals(file.getFileExtension()))
      {
        if (BeehivePlugin.getInstance().getBooleanDebugOption("pipelet_resource_builder/visitor"))
        {
          BeehivePlugin.getLogger().log(IStatus.INFO, "Visiting file " + file.getFullPath().toString());
        }

        String pipeletClassName = getPipeletClassNameFromDesc(file);
        if (pipeletClassName != null)
        {
          pipelets.add(pipeletClassName);
        }
      }
    }
    // Always true, so the whole tree is walked.
    return true;
  }

  /**
   *    Called once for each resource included in the delta. This implementation
   *    registers whether an xml file was removed or is a pipelet descriptor.
   */

  public boolean visit(IResourceDelta delta)
  {
    // Once containsDesc is set, later deltas are ignored.
    if (!containsDesc && !delta.getResource().isDerived() && delta.getResource() instanceof IFile)
    {
      IFile file = (IFile)delta.getResource();
      if ("xml".equals(file.getFileExtension()))
      {
        // A removed XML file is enough on its own to request a rebuild, whatever it contained.
        if (delta.getKind() == IResourceDelta.REMOVED)
          this.containsDesc = true;
        
        String pipeletClassName = getPipeletClassNameFromDesc(file);
        if (pipeletClassName != null)
        {
          //Always rebuild regardless of remove or modify
          if (BeehivePlugin.getInstance().getBooleanDebugOption("pipelet_resource_builder/visitor"))
            BeehivePlugin.getLogger().log(IStatus.INFO, "Descriptor found, must rebuild");
          this.containsDesc = true;
        }
      }
    }

    // Returning false once a match is found stops descent into children.
    return !this.containsDesc;
  }

  protected String getPipeletClassNameFromDesc(IFile file)
  {
    try
    {
      // Only the bytes from a single read of at most 2000 are inspected, so a pipeletClass element
      // further into the file is not found.
      byte buffer[] = new byte[2000];
      InputStream in = file.getContents(true);
      int len = in.read(buffer);
      in.close();

      if (len <= 0)
        return null;

      // Bytes are decoded with the platform default charset.
      String xmlString = new String(buffer, 0, len);
      // The marker may occur anywhere in the inspected text, with or without a preceding XML
      // declaration.
      if (0 <= xmlString.indexOf("<DPipelet"))
      {
        Matcher classMatcher = classPattern.matcher(xmlString);
        if (classMatcher.find())
        {
          String className = classMatcher.group(1);
          if (className != null)
          {
            if (BeehivePlugin.getInstance().getBooleanDebugOption("pipelet_resource_builder/visitor"))
            {
              BeehivePlugin.getLogger().log(IStatus.INFO, "Found class name " + className);
            }
            return className;
          }
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure while reading or matching is treated as not a descriptor.
      return null;
    }

    return null;
  }
}
