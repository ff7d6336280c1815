package com.dralelor.studio.core.common;

import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;

/**
 * Listeners that implement this interface are getting notified about
 * a performed error check in a {@link BeehiveElementCheckSupport}.
 */
public interface IBeehiveElementCheckListener {
    /**
     * Called by the error check support when the error check is completed.  
     * 
     * @param element the element for which the check was running.
     * @param support the check support. 
     * @param changeInfo the change information, if the error check 
     * 			was done because of an element change. If this
     * 			parameter is <code>null</code> then the call was 
     * 			a direct manual call. 
     * @param errorCount the number of found errors. 
     * 			0 if there are no errors involved.
     */
    void checkFinished(
    		BeehiveElement element, 
    		BeehiveElementCheckSupport support,
    		IBeehiveElementChangeEvent changeInfo, 
    		long errorCount);
}
