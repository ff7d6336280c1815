package com.dralelor.studio.core.common;

/**
 * Used to report the progress of an operation if it
 * is running in foreground or just report errors
 * if run in background mode.
 */
public interface IProgressReporter {
    /**
     * Reports progress back to the user.
     * 
     * @param detail what is currently reported.
     */
    public void reportProgress(String detail);

    /**
     * Returns the state of the cancellation.
     * 
     * @return true if yes false otherwise
     */
    public boolean isCanceled();
}
