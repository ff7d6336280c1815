package com.dralelor.studio.core.template;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeDescriptor;
import com.dralelor.studio.common.tools.ResourceTools;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendElement;
import com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry;
import com.dralelor.studio.core.common.NoBeehiveProjectException;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * Registry for templates.
 * 
 */
public class CartridgeTemplateRegistry extends BeehiveLocaleDependendElementRegistry
{
    /** ID of this extension */
    private static final String EXTENSION_ID = "TemplateRegistry";
    

    /** Template file suffix */
    public static final String TEMPLATE_SUFFIX = "isml";    
	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry#getSourceFolderForServerCartridge()
	 */
	@Override
	protected File getSourceFolderForServerCartridge()
	{

	    // Resolves the templates directory named by the descriptor into a java.io.File.
	    return ResourceTools.getResolvedPath(getCartridge().getDescriptor().getTemplatesDirectory()).toFile();
	}	

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry#getLocaleDependendFileClass()
	 */
	@Override
	public Class getLocaleDependendFileClass()
	{
		return CartridgeTemplate.class;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry#getLocaleDependendFolderClass()
	 */
	@Override
	public Class getLocaleDependendFolderClass()
	{
		return CartridgeTemplateFolder.class;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry#getLocaleDependendFileElementClass()
	 */
	@Override
	public Class getLocaleDependendFileElementClass()
	{
		return CartridgeTemplateFileElement.class;
	}

    /*
     * (non-Javadoc) 
     * @see com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry#getSourceFolder()
     */
    @Override
    protected IFolder getSourceFolder()
    {
      CartridgeDescriptor cartridgeDescriptor = getCartridge().getDescriptor();
      // Templates live in the directory named by the cartridge descriptor.
      return cartridgeDescriptor.getFolder(cartridgeDescriptor.getTemplatesDirectory());
    }
    
    /**
     * Returns the template registry for a given Beehive element or <code>null</code>
     * if it shouldn't exist.
     * 
     * @param element_p
     *            the Beehive element or <code>null</code>
     * @return the corresponding {@link CartridgeTemplateRegistry} or <code>null</code> if no such registry exists
     *         for the Beehive element
     */
    public static CartridgeTemplateRegistry getCartridgeTemplateRegistry(BeehiveElement element_p)
    {
        if(element_p == null)
        {
            return null;
        }
        
        Cartridge cartridge = element_p.getCartridge();
        if(cartridge != null)
        {
            // The cast assumes the extension under EXTENSION_ID is this class; anything else
            // throws ClassCastException.
            return (CartridgeTemplateRegistry) cartridge.getExtensionElement(EXTENSION_ID);
        }
        return null;
    }


    /**
     * Returns the template with the given template reference contained in this
     * registry's cartridge or the cartridges it requires.
     * 
     * @param templateRef_p
     *            the template reference
     * 
     * @return the corresponding {@link CartridgeTemplate} or <code>null</code>
     *         if no such template exists
     */
    public CartridgeTemplate getCartridgeTemplateByTemplateRef(String templateRef_p)
    {
        // Searches this registry's cartridge and the cartridges it requires.
        return getCartridgeTemplateByTemplateRef(templateRef_p,BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(getCartridge()));
    }

    /**
     * Returns the template with the given template reference contained in the
     * cartridges of the given search context.
     * 
     * @param templateRef_p
     *            the template reference
     * @param context_p
     *            the context searching for elements
     * @return the corresponding {@link CartridgeTemplate} or <code>null</code>
     *         if no such template exists
     */
    public CartridgeTemplate getCartridgeTemplateByTemplateRef(String templateRef_p, BeehiveElementSearchContext context_p)
    {
        // Returns null for a null context or for a null or empty reference.
        if (context_p == null)
        {
            return null;
        }
        
        if (templateRef_p == null || templateRef_p.length() <= 0)
        {
            return null;
        }

        String templateRef = templateRef_p;
        
        // if no suffix, add
        if (!templateRef.endsWith("." + TEMPLATE_SUFFIX))
        {
            // Example: "product/detail" becomes "product/detail.isml", while "product/detail.isml"
            // is kept as it is.
            templateRef = templateRef + "." + TEMPLATE_SUFFIX;
        }

        BeehiveElement[] contextElements = context_p.getContextElements();
        // Context elements are tried in order, and the first registry that holds a template at
        // that path wins.
        for (int i = 0; i < contextElements.length; i++)
        {
            CartridgeTemplateRegistry registry = getCartridgeTemplateRegistry(contextElements[i]);
            
            if (registry != null)
            {
                BeehiveLocaleDependendElement element = registry.getElementByPath(templateRef);
                
                // A path that resolves to a folder or another element type is skipped, and later
                // cartridges are still searched.
                if(element instanceof CartridgeTemplate)
                {
                    return (CartridgeTemplate) element;
                }
            }
        }

        return null;
    }    
    
    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveFolder#isValidFileName(java.lang.String)
     */
    @Override
    public boolean isValidFileName(String name_p)
    {
      // A name must pass the base check and end in ".isml". Because endsWith is case-sensitive,
      // "a.isml" passes and "a.ISML" fails.
      if(super.isValidFileName(name_p) && name_p.endsWith("." + TEMPLATE_SUFFIX))
      {
        return true;
      }
      
      return false;
    }

	public CartridgeTemplate createTemplate() throws CoreException
	{
		// A template can only be created when a Beehive project exists; otherwise
		// NoBeehiveProjectException is thrown.
		if (this.hasBeehiveProject())
		{
			// The working copy child is created with an empty name.
			CartridgeTemplate template = (CartridgeTemplate) createWorkingCopyChild(CartridgeTemplate.class, ""); //$NON-NLS-1$
			return template;
		}
		else
		{
			throw new NoBeehiveProjectException(this);
		}
	}    
    
  
    
    @Override
    public BeehiveLocaleDependendElementRegistry getLocaleDependendElementRegistry(BeehiveElement resourceElement_p)
    {
      // Lets base-class code find the matching template registry for any element. The result is
      // null when the element has no cartridge.
      return CartridgeTemplateRegistry.getCartridgeTemplateRegistry(resourceElement_p);
    }


	@Override
	public void removeChild(BeehiveElement element_p)
	{
		// A child that is itself a template registry is never removed here; every other child goes
		// to the base removal.
		if (element_p instanceof CartridgeTemplateRegistry)
		{
			return;
		}
		super.removeChild(element_p);
	}
}
