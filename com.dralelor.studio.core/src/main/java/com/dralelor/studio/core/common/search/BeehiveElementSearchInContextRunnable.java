package com.dralelor.studio.core.common.search;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * a search runnable base implementation
 * 
 * subclasses should override the doSearch method with the
 * specific search implementation
 * 
 * 
 */
public abstract class BeehiveElementSearchInContextRunnable extends
                SearchRunnable
{

    /**
     * constructor
     * 
     * @param context the context
     * @param collector the search collector
     */
    public BeehiveElementSearchInContextRunnable(
                                                 BeehiveElementSearchContext context,
                                                 ISearchCollector collector)
    {
        super(context, collector);

    }

    /**
     * iterate over the context elements and search the containing
     * cartridge
     * 
     * @param monitor the progress monitor
     * @throws InvocationTargetException in case of errors
     * @throws InterruptedException if cancelled
     */
    protected void performSearch(IProgressMonitor monitor)
                    throws InvocationTargetException,
                    InterruptedException
    {
        // context elements are read again on each pass; each one gets one unit of the parent
        // monitor through its own sub monitor
        for (int i = 0; i < getContext().getContextElements().length; i++)
        {
            // search cartridge
            BeehiveElement element = getContext().getContextElements()[i];
            Cartridge cartridge = element.getCartridge();
            // a cancel ends the whole search; a context element without a cartridge is skipped
            // and later context elements are still searched
            if (monitor.isCanceled())
            {
                return;
            }
            if (cartridge == null)
            {
                continue;
            }

            setMonitorPrefix("Processing search...");
            monitor.subTask("Searching in cartridge "
                            + cartridge.getIdentifyingName());

            if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_SEARCH)
            {
                BeehivePlugin.trace(
                                    "beehiveElementSearch",
                                    " search in: "
                                                    + cartridge);
            }

            // the sub monitor takes one unit of the parent's work and puts the main task label in
            // front of its subtasks
            IProgressMonitor sub = new SubProgressMonitor(
                                                          monitor, 1,
                                                          SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);

            try
            {
                // the element sees the sub monitor only while doSearch runs
                element.setProgressMonitor(sub);
                doSearch(
                         getCollector(), element, cartridge, sub);
            }
            finally
            {
                // runs even when doSearch throws, so no element keeps a monitor from an earlier
                // search
                element.setProgressMonitor(null);
            }
            // skipped when doSearch throws
            sub.done();

        }

    }

    /**
     * subclasses must implement that method with their
     * specific search behavior
     * 
     * @param collector the searh collector to add occurences
     *            to
     * @param element the context element
     * @param cartridge the cartridge to search in
     * @param monitor the progress monitor
     * @throws InterruptedException if cancelled via
     *             progressmonitor
     */
    public abstract void doSearch(
                                  ISearchCollector collector,
                                  BeehiveElement element,
                                  Cartridge cartridge,
                                  IProgressMonitor monitor)
                    throws InterruptedException;
}
