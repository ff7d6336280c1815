/*
 * Registry of a cartridge's static files, rooted at the static files directory named by the
 * cartridge descriptor and built on the shared locale-dependent element registry. The overrides
 * tell the base class which file, folder and element classes to create and where sources live, as
 * a workspace folder or, for server cartridges, as a resolved file on disk. The static accessor
 * finds a cartridge's registry through the extension registered under EXTENSION_ID. The path
 * lookup walks a search context's elements in order and returns the first static file a registry
 * holds at that path.
 */
package com.dralelor.studio.core.staticfile;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.common.tools.ResourceTools;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;

import java.io.File;

import org.eclipse.core.resources.IFolder;

public class CartridgeStaticFileRegistry extends BeehiveLocaleDependendElementRegistry
{    
	/** ID of this extension */
	public final static String EXTENSION_ID = "StaticFileRegistry";
	

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry#getLocaleDependendFileClass()
	 */
	@Override
	public Class getLocaleDependendFileClass()
	{
		return CartridgeStaticFile.class;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry#getLocaleDependendFolderClass()
	 */
	@Override
	public Class getLocaleDependendFolderClass()
	{
		return CartridgeStaticFileFolder.class;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry#getLocaleDependendFileElementClass()
	 */
	@Override
	public Class getLocaleDependendFileElementClass()
	{
		return CartridgeStaticFileElement.class;
	}

  /*
   * (non-Javadoc)
   * 
   * @see com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry#getSourceFolder()
   */
  @Override
  protected IFolder getSourceFolder()
  {
    // The workspace folder is the descriptor's static files directory, turned into a folder by the
    // descriptor itself.
    CartridgeDescriptor cartridgeDescriptor = getCartridge().getDescriptor();
    return cartridgeDescriptor.getFolder(cartridgeDescriptor.getStaticFilesDirectory());
  }
  

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry#getSourceFolderForServerCartridge()
	 */
	@Override
	protected File getSourceFolderForServerCartridge()
	{
    
	    // Without a configured static files directory there is no server-side source folder, and
	    // the check keeps a null path from reaching ResourceTools.
	    if(getCartridge().getDescriptor().getStaticFilesDirectory() == null)
	    {
	      return null;
	    }

		return ResourceTools.getResolvedPath(getCartridge().getDescriptor().getStaticFilesDirectory()).toFile();
	} 
	
  /**
   * Returns the static file registry for a given Beehive element or <code>null</code>
   * if it shouldn't exist.
   * 
   * @param element
   *          the Beehive element or <code>null</code>
   * @return the corresponding {@link CartridgeStaticFileRegistry} or <code>null</code>
   *         if no such registry exists for the Beehive element
   */
  public static CartridgeStaticFileRegistry getCartridgeStaticFileRegistry(BeehiveElement element)
  {
    if (element == null)
    {
      return null;
    }
    
    Cartridge cartridge = element.getCartridge();
    
    if (cartridge != null)
    {
      // The cast requires the extension registered under this ID to be a static file registry; any
      // other type throws ClassCastException.
      return (CartridgeStaticFileRegistry) cartridge.getExtensionElement(EXTENSION_ID);
    }

    return null;
  }

  public CartridgeStaticFile getCartridgeStaticFileByPath(String path_p, BeehiveElementSearchContext context_p)
  {
    if (context_p == null)
    {
      return null;
    }
    
    // Null or empty paths return null before any registry is searched.
    if (path_p == null || path_p.length() <= 0)
    {
      return null;
    }

    BeehiveElement[] contextElements = context_p.getContextElements();
    // Context order sets precedence: if two cartridges hold the same path, the earlier context
    // element wins.
    for (int i = 0; i < contextElements.length; i++)
    {
      CartridgeStaticFileRegistry registry = getCartridgeStaticFileRegistry(contextElements[i]);
      
      if (registry != null)
      {
        BeehiveLocaleDependendElement element = registry.getElementByPath(path_p);
        
        // A folder, another element kind or null at the path fails this test, so the search moves
        // on to the next context element.
        if(element instanceof CartridgeStaticFile)
        {
          return (CartridgeStaticFile) element;
        }
      }
    }

    return null;
  }
	
	@Override
  public BeehiveLocaleDependendElementRegistry getLocaleDependendElementRegistry(BeehiveElement resourceElement_p)
  {
    // Resolves through the given element's own cartridge, so the result may be another cartridge's
    // registry, or null.
    return CartridgeStaticFileRegistry.getCartridgeStaticFileRegistry(resourceElement_p);
  }  

}
