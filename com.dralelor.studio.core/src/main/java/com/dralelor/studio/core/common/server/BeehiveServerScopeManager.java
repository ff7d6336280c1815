package com.dralelor.studio.core.common.server;

import com.dralelor.studio.common.tools.ListenerList;

/**
 * A simple wrapper for a listener pattern implementation surrounding the
 * changing of scopes in beehive server navigation
 * 
 */
public class BeehiveServerScopeManager
{
    /**
     * Registration and removal go through this list; fireBeehiveScopeChanged only ever casts its
     * entries to IBeehiveServerScopeListener.
     */
    private ListenerList scopeListeners = new ListenerList();

    private static BeehiveServerScopeManager instance = null;

    /**
     * Created lazily on the first call, and the same instance is returned after that.
     */
    public static BeehiveServerScopeManager getInstance()
    {
        if (instance == null)
            instance = new BeehiveServerScopeManager();
        return instance;
    }

    private BeehiveServerScopeManager()
    {}

    /**
     * Notifies all registered scope listeners of a scope change
     */
    public void fireBeehiveScopeChanged()
    {
        Object[] listeners = scopeListeners.getListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            // Empty slots in the listener array are skipped.
            if (listeners[i] != null)
                ((IBeehiveServerScopeListener) listeners[i]).serverScopeChanged();
        }
    }

    public void addBeehiveServerScopeListener(IBeehiveServerScopeListener listener)
    {
        scopeListeners.add(listener);
    }

    public void removeBeehiveServerScopeListener(IBeehiveServerScopeListener listener)
    {
        scopeListeners.remove(listener);
    }
}
