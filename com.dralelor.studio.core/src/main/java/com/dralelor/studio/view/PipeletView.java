/*
 * Lists CartridgePipelet elements in a describable-element view by filling in the hooks its base
 * view asks for: the title, the registry that holds pipelets for a given element, the view and
 * help identifiers, and the element class. It also builds its own search context when the
 * com.dralelor.studio.java bundle is not installed, and uses the inherited context otherwise.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.core.common.BeehiveDescribableElementRegistry;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletRegistry;

import org.eclipse.core.runtime.Platform;

/**
 * A view onto BeehiveElement model elements of type CartridgePipelet.
 *
 */
public class PipeletView
     extends DescribableBaseElementView
     implements IHelpAssigned
{


	/**
	 * Returned by getViewID, so the base view can identify this view by it.
	 */
	public static final String PIPELET_VIEW_ID = "com.dralelor.studio.ui.views.pipeletView"; //$NON-NLS-1$
	public static final String HELP_ID="com.dralelor.studio.core.pipeletView"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.dralelor.studio.ui.viewsupport.DescribableBaseElementView#getBaseTitle()
	 */
	protected String getBaseTitle() {
		return "Pipelets"; //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.ui.viewsupport.BaseElementView#getRegistry()
	 */
	protected BeehiveDescribableElementRegistry getRegistry(BeehiveElement element)
	{
		// The registry is fetched anew through the static accessor for each element passed in,
		// rather than held by this view.
		return CartridgePipeletRegistry.getCartridgePipeletRegistry(element);
	}
	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.ui.viewsupport.BaseElementView#getViewID()
	 */
	protected String getViewID()
	{
		return PIPELET_VIEW_ID;
	}

	public String getHelpID()
	{
		return HELP_ID;
	}
	/* (non-Javadoc)
	 * @see com.dralelor.studio.ui.viewsupport.DescribableBaseElementView#getDescribableClass()
	 */
	protected Class getDescribableClass() {
		return CartridgePipelet.class;
	}

    /* (non-Javadoc)
     * @see com.dralelor.studio.ui.viewsupport.BaseElementView#getSearchContext() */
    public BeehiveElementSearchContext getSearchContext()
    {
        // Platform.getBundle returns null when the bundle is not installed; only then does this
        // view pick the context itself, otherwise the base class decides.
        if ( Platform.getBundle("com.dralelor.studio.java") == null ) // without the java bundle search the active server or all cartridges
        {
            if ( 4 == this.getScopeType() ) // server scope
                return BeehiveElementSearchEngine.createActiveServerSearchContext();
            else
                return BeehiveElementSearchEngine.createAllCartridgesSearchContext();
        }
        else 
            return super.getSearchContext();
    }
}
