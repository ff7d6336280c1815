package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The IDictionaryProvider interface is used to collect all his access points to the dictionary.
 */
public interface IDictionaryProvider
{

    /**
     * Fills in all dictionary accesses for this provider into the given set.
     * 
     * @param resolvingContext The element to compute the accesses for.
     * @param state The set to fill.
     * @param monitor The progress monitor.
     */
    public abstract void computeDictionaryAccesses( BeehiveElement resolvingContext,
                                                    DictionaryAccessSet state,
                                                    IProgressMonitor monitor )
                    throws CoreException;

}
