package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * This is a simple Manager to compute, store and find AccessSets for selected elements.
 */
public class DictionaryAccessSetManager implements IBeehiveElementChangeListener
{

    /**
     * Created on the first getInstance call.
     */
    private static DictionaryAccessSetManager instance = null;


    public static DictionaryAccessSetManager getInstance()
    {
        if (instance == null) {
            instance = new DictionaryAccessSetManager();
        }

        return instance;
    }

    /**
     * One cached set per element, dropped again by elementChange.
     */
    private Map accessSets = new HashMap();


    private DictionaryAccessSetManager()
    {
        super();
    }


    /**
     * @param element
     * @param monitor
     * @return The computed set or <code>null</code> if the element has no dictionary provider.
     * @throws CoreException
     */
    public DictionaryAccessSet getAccessSet( BeehiveElement element, IProgressMonitor monitor )
                    throws CoreException
    {
        // The cached set, not a fresh one, is handed to the provider on every call, and it is not
        // cleared here first. Returns null when the element has no IDictionaryProvider adapter.
        Object adapter = element.getAdapter( IDictionaryProvider.class );
        if (adapter != null) {
            DictionaryAccessSet set = getOrCreateSet( element );
            ((IDictionaryProvider) adapter).computeDictionaryAccesses( element, set, monitor );

            return set;
        }

        return null;
    }


    /**
     * @param elements
     * @param monitor
     * @return The merged set of all elements or <code>null</code> if none was computed.
     * @throws CoreException
     */
    public DictionaryAccessSet getAccessSet( BeehiveElement[] elements, IProgressMonitor monitor )
                    throws CoreException
    {
        // The first computed set is returned as is, the cached one itself. Later ones go into a
        // copy, so cached sets stay unchanged. For A, B, C the result is copy(copy(A)+B)+C, merged
        // in parallel mode.
        DictionaryAccessSet set = null;
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {

                // Cancellation is checked before each element and throws
                // OperationCanceledException.
                if ((monitor != null) && monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }

                DictionaryAccessSet itemSet = getAccessSet( elements[i], monitor );
                if (itemSet != null) {
                    if (set == null) {
                        set = itemSet;
                    }
                    else {
                        set = set.toCopy();
                        set.add( itemSet, DictionaryAccessSet.MERGE_MODE_PARALLEL );
                    }
                }
            }
        }

        return set;
    }


    /**
     * Returns a DictionaryAccessSet for the given <code>BeehiveElement</code> if it exist otherwise
     * it returns <code>null</code>.
     * 
     * (Hint: DictionaryAccessSets can be computed using the method
     * {@link #getAccessSet(BeehiveElement, IProgressMonitor)} if they did not exist).
     * 
     * @param element The element to search the set for.
     * @return The DictionaryAccessSet for the element or <code>null</code> if not yet created.
     */
    public DictionaryAccessSet getCreatedSet( BeehiveElement element )
    {
        // Never computes anything; returns null when no set is cached.
        return (DictionaryAccessSet) accessSets.get( element );
    }


    /**
     * @param element
     * @return The existing or newly created set for the element.
     */
    public DictionaryAccessSet getOrCreateSet( BeehiveElement element )
    {
        DictionaryAccessSet set = getCreatedSet( element );
        if (set == null) {

            set = DictionaryAccessSet.createAccessSet( element.getJavaProject() );
            accessSets.put( element, set );

            // The listener is added only when the set is first created, so each element gets it
            // once per cached set.
            element.addElementChangeListener( this );
        }
        return set;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.studio.core.common.IBeehiveElementChangeListener#elementChange(com.dralelor
     * .studio.core.common.IBeehiveElementChangeEvent)
     */
    @Override
    public void elementChange( IBeehiveElementChangeEvent event )
    {
        if (event.hasType( IBeehiveElementChangeEvent.DELETE )) {

            // After removal, the next getOrCreateSet builds a new set and registers the listener
            // again.
            accessSets.remove( event.getBeehiveElement() );
        }
    }
}
