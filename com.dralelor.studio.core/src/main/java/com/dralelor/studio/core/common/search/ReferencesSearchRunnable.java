package com.dralelor.studio.core.common.search;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElementInContext;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * a special search for occurences of a beehive element in parent elements of 
 * context elements
 * 
 * parent elements are identified by occurences of elements of class B or a parent class of B
 * referencing the beehive element
 * 
 * 
 */
public class ReferencesSearchRunnable extends BeehiveElementBaseSearchRunnable
{

    /**
     * constructor
     * 
     * @param element the element
     */
    public ReferencesSearchRunnable(BeehiveElement element)
    {
        // keep this one argument constructor: SearchResultPropertySourceAdapter creates search
        // runnables by reflection through a public (BeehiveElement) constructor
        super(element);
    }

    /**
     * constructor
     * 
     * @param context the context
     * @param collector the collector
     * @param element the element
     */
    public ReferencesSearchRunnable(BeehiveElementSearchContext context, ISearchCollector collector, BeehiveElement element)
    {
        super(context,collector,element);
    }
    
    /**
     * subclass implementation
     */
    public void doSearch(
                                  ISearchCollector collector,
                                  BeehiveElement element,
                                  Cartridge cartridge,
                                  IProgressMonitor monitor)
                    throws InterruptedException
    {
        // start up monitor and make it cancelable
        try
        {
            // find parent element classes containing reference to B
            Set b_refs = getReferencedByBElements(getBeehiveElement().getClass());
            // one unit per candidate element class plus one, e.g. three candidate classes give
            // four units
            monitor.beginTask(getMonitorString(), 1+b_refs.size());
            // reference candidates
            for ( Iterator it = b_refs.iterator() ; it.hasNext(); )
            {
                // cancel is checked per candidate class and per reference; the
                // InterruptedException still passes through monitor.done in the finally block
                if ( monitor.isCanceled() )
                    throw new InterruptedException();
                
                BElement belement = (BElement) it.next();
                
                try
                {
                    // every child of the candidate class in the whole cartridge is scanned
                    BeehiveElement[] children = cartridge.getAllTypedChildren(belement.getElementClass());

                    // check children
                    for (int i = 0; i < children.length; i++)
                    {
                        BeehiveElement child = children[i];

                        if (child instanceof IReferencesBeehiveElement)
                        {
                            Object[] refs = null;
                            // context aware children take precedence and resolve their references
                            // against the current search context
                            if ( child instanceof IReferencesBeehiveElementInContext )
                            {
                                refs = ((IReferencesBeehiveElementInContext)child)
                                .getReferencedBeehiveElements(getContext());
                            }
                            else
                            {
                                refs = ((IReferencesBeehiveElement)child).getReferencedBeehiveElements();
                            }
                            
                            // a null reference array is treated as no references
                            if (refs != null)
                            {
                                for (int y = 0; y < refs.length; y++)
                                {
                                    if ( monitor.isCanceled() )
                                        throw new InterruptedException();
                                    
                                    // is it a direct references to 
                                    boolean add = (getBeehiveElement() == refs[y]);
                                    
                                    // check if IAdaptable and T , then refer to beehive
                                    // element - but remember the position to use
                                    if ( !add && !(refs[y] instanceof BeehiveElement) && (refs[y] instanceof IAdaptable) )
                                    {
                                        // only non element adaptables are unwrapped, and the
                                        // adapter must be the very same instance as the searched
                                        // element
                                        if ( getBeehiveElement() == ((IAdaptable)refs[y]).getAdapter(BeehiveElement.class) )
                                        {
                                            // positions are reported with their offset in the referencing child
                                            if (  (refs[y] instanceof BeehiveElementPosition ) ) 
                                            {
                                                // positions are re-anchored to the referencing
                                                // child, keeping offset, length and line number
                                                BeehiveElementPosition origPos = (BeehiveElementPosition) refs[y];
                                                // create out own position from that beehiveposition
                                                BeehiveElementPosition myBE = new BeehiveElementPosition( child, origPos.getOffset(), origPos.getLength(), origPos.getLineNr());
                                                addPotentialMatch( myBE, monitor, child.getIdentifyingName());
                                                // the position was already reported, so the child
                                                // itself is not added again for this reference
                                                add = false;
                                            }
                                            else
                                            {
                                                add = true;
                                            }
                                        }
                                    }
                                    
                                    if (add)
                                    {
                                        // called once per matching reference, so a child that
                                        // references the element twice is passed twice
                                        addPotentialMatch(child, monitor, child.getIdentifyingName());
                                    }
                                }
                            }

                        }
                    }
                }
                catch (ClassNotFoundException e)
                {
                    // a candidate class that cannot be loaded is logged and skipped; the remaining
                    // candidate classes are still searched
                    BeehivePlugin.getLogger().log(
                                                  "Errors during search for references of "
                                                                  + belement
                                                                  + ":"
                                                                  + e.getMessage(), e);
                }
            }
        }
        finally
        {
            // runs on normal end, on cancel and on failure
            monitor.done();
        }
    }

  
    
    /**
     * returns the set of element classes referenced by certain references b element
     * 
     * @param clazz defining element 
     * @return Set a set of element classes whose instances may reference the beehive element
     */
    private Set getReferencedByBElements(Class clazz)
    {
        Set set = new HashSet();
        
        // for non null class read out the hierarchy as the potential set of b elems 
        if ( clazz != null )
        {
            BElement belem = ElementManager.getInstance().getElement(clazz);
            // a class without a registration adds no candidate classes
            if ( belem != null  )
            {
                // the set holds each candidate class once, even when it is named by several levels
                // of the hierarchy
                set.addAll(belem.getReferencedBy());
                
                // traverse to parents to capture inherited dependency 
                for( Iterator it = belem.getParentChain().iterator(); it.hasNext(); )
                {
                    // referrers of supertypes count as well, since a reference to a parent type
                    // can point to this element
                    BElement parent = (BElement) it.next();
                    set.addAll(parent.getReferencedBy());
                }
            }
           
        }
        
        // fallback to all referencing elements registered in the element manager
        if ( set.isEmpty() ) set = ElementManager.getInstance().getReferencingElements();
        
        return set;
    }
}
