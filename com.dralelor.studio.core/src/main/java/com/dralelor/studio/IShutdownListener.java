package com.dralelor.studio;

/**
 * This interface is implemented by classes which need notification when {@link BeehivePlugin}
 * is shutdown.
 */
public interface IShutdownListener
{
    /**
     * Event that is fired when {@link BeehivePlugin} shuts down.
     */
    public void shutdown();
}
