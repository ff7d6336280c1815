package com.dralelor.studio.core.common.server;

/**
 * This is the public listener for Beehive Scoping and project activation
 * changes
 */
public interface IBeehiveServerScopeListener
{
    /**
     * The server scope has changed, update your listeners
     */
    public void serverScopeChanged();
}
