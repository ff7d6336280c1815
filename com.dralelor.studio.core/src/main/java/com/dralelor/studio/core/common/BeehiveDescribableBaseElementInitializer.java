package com.dralelor.studio.core.common;

import com.dralelor.beehive.core.common.DObject;

/** Utility class for initializing a {@link BeehiveDescribableBaseElement}. Holds required data
 * to set up a describable base element.
 */
public class BeehiveDescribableBaseElementInitializer
{
    private String baseName = null;
    private DObject dObject = null;
    private boolean fromCache = false;
    
    /**
     * @param baseName Base name of the describable object
     */
    public BeehiveDescribableBaseElementInitializer(String baseName,DObject dObject,boolean fromCache)
    {
        super();
        // The check runs only with assertions enabled; otherwise a null base name is stored as
        // given. The digital object is never checked here and may be null.
        assert (baseName != null) : "Cannot create base element initializer: baseName must not be null";
        this.baseName = baseName;
        this.dObject = dObject;
        this.fromCache = fromCache;
    }
    
    /** @return base name */
    public String getBaseName()
    {
        return this.baseName;
    }
    
    /** @return digital object */
    public DObject getDObject()
    {
        return this.dObject;
    }
    
    /** @return <code>true</code> when element is initialized from cache */
    public boolean isFromCache()
    {
        return this.fromCache;
    }
}
