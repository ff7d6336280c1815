package com.dralelor.studio.core.template;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.BeehiveLocaleDependendFileElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IReferencesBeehiveElementInContext;
import com.dralelor.studio.core.common.search.BeehiveElementPosition;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.template.isml.analyze.ISMLTemplateReferencesDetector;
import com.dralelor.studio.core.template.isml.analyze.TemplateReference;
import com.dralelor.studio.core.template.isml.parser.ASTISML;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Represents on template inside the source folder
 * of a {@link Cartridge}.
 * 
 * 
 */
public class CartridgeTemplateFileElement extends BeehiveLocaleDependendFileElement implements IReferencesBeehiveElementInContext
{
    /**
     * Event ID sent with the AST creation events fired by fireASTCreation.
     */
    public static final String EVENT_ID_AST_CREATION = "astCreation";
    public static final String EVENT_ID_AST_CHANGE = "astChange";
    
    /**
     * The ISML handler.
     */
    private IISMLHandler astHandler = null;

    /*
     * (non-Javadoc)
     * @see com.dralelor.studio.core.common.BeehiveLocaleDependendFileElement#init(java.lang.Object)
     */
    @Override
    public void init(Object data_p) throws BeehiveCoreException
    {
        // The base init runs first. The handler is then reset to the shared default, which
        // replaces any handler set before init.
        super.init(data_p);
        
        // init handler
        this.astHandler = DefaultISMLHandler.getInstance();
     }

    /**
     * @param astHandler_p
     */
    public void setASTHandler(IISMLHandler astHandler_p)
    {
        // A null handler is allowed; getAST then falls back to the default handler.
        this.astHandler = astHandler_p;
    }

    /**
     * 
     * @param monitor_p
     * @return
     * @throws CoreException
     */
    public ASTISML getAST(final IProgressMonitor monitor_p) throws CoreException
    {
        // Each call asks the handler for an AST; this class keeps no cached copy.
        ASTISML ast = null;
        
        // no handler - instantiate default
        if (this.astHandler == null)
        {
            ast = DefaultISMLHandler.getInstance().getAST(this, monitor_p);
        }
        // use handler
        else
        {
            ast = this.astHandler.getAST(this, monitor_p);
        }

        if (ast != null)
        {
            // Links the AST back to this template. A null AST is returned unchanged.
            ast.setTemplate(this);
        }
        
        return ast;
    }
    
    
    /**
     * Fires a AST_CREATION event.
     */
    public void fireASTCreation(ASTISML old, ASTISML _new)
    {
        // The event carries the old and new AST, in that order, as a two-element array.
        fireElementChangeEvent(IBeehiveElementChangeEvent.NO_LABEL_CHANGE, EVENT_ID_AST_CREATION, new ASTISML[]{old,_new});
    }    
    
    /**
     * Returns all Beehive elements which are referenced in the given search context.
     * <br>
     * 
     * @param context_p
     *            the search context.
     */
    public Object[] getReferencedBeehiveElements(BeehiveElementSearchContext context_p)
    {
        try
        {
        	// A new AST is parsed on each call. A parse failure surfaces as CoreException, is
        	// logged and yields null.
        	ASTISML ast = getAST(new NullProgressMonitor());
        	
        	ISMLTemplateReferencesDetector refDetector = new ISMLTemplateReferencesDetector(context_p, ISMLTemplateReferencesDetector.DETECT_ALL_REFERENCED);
        	
        	ast.jjtAccept(refDetector, null);
        	
        	TemplateReference[] refElements = refDetector.getReferencedElements();
        	
        	// Returns null, not an empty array, when nothing is referenced.
        	if (refElements.length == 0)
        	{
        		return null;
        	}
        	
        	// prepare result
            List result = new ArrayList();
            for (int i = 0; i < refElements.length; i++)
            {
            	// References that did not resolve to an element are dropped, so the result can be
            	// empty even when refElements is not.
            	if (refElements[i].getBeehiveElement() != null)
            	{
            		// Each position records the referenced element, its offset and length, and the
            		// line of the node's first token.
            		result.add(new BeehiveElementPosition(refElements[i].getBeehiveElement(), refElements[i].getOffset(), refElements[i].getLength(), refElements[i].getASTNode().getFirstToken().beginLine));
            	}
            }
            
        	return result.toArray();
        }
        catch(CoreException ce)
        {
            BeehivePlugin.log(ce);
            return null;
        }

    }
    
    /**
     * Returns all Beehive elements which are referenced by this template's cartridge.
     * 
     * @return the Beehive elements referenced by this element.
     */
    public Object[] getReferencedBeehiveElements()
    {
    	// Searches this template's cartridge and the cartridges it requires.
    	return getReferencedBeehiveElements(BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(this.getCartridge()));
    }    
    
    /**
     * Sets the template dictionary providing element
     * 
     * @param element_p
     *            the dictionary providing element.
     */
    public void setDictionaryProvidingElement(BeehiveElement element_p)
    {
    	// Stores only the handle identifier string; getDictionaryProvidingElement recreates the
    	// element from it.
    	setProperty("dictionaryProvider", element_p.getHandleIdentifier());
    }
    
    /**
     * Returns the template dictionary providing element.
     * 
     * @return the dictionary providing element or <code>null</code> if none is set
     */
    public BeehiveElement getDictionaryProvidingElement() throws CoreException
    {
    	String handle = (String) getProperty("dictionaryProvider");
    	if (handle != null)
    	{
    		// A new element is created from the stored handle on each call.
    		return BeehiveElementManager.getInstance().create(handle);
    	}

    	return null;
    }    
}
