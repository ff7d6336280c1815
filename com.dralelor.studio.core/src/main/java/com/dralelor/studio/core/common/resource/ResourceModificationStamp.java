/*
 * Snapshots the modification stamps of a set of workspace resources, so that two snapshots can be
 * compared later to tell whether any resource changed. Equality ignores resource order but needs
 * every resource to keep its stamp.
 */
package com.dralelor.studio.core.common.resource;

import org.eclipse.core.resources.IResource;

public class ResourceModificationStamp
{
    private IResource[] resources;
    private long[] modificationStamps;

    public ResourceModificationStamp(IResource[] resources)
    {
        super();
        
        if (resources != null)
        {
            // Stamps are read once, index-aligned with the resources. A null array leaves both
            // fields null.
            modificationStamps = new long[resources.length];
            for (int i = 0; i < resources.length; i++)
            {
                modificationStamps[i] = resources[i].getModificationStamp();
            }
            this.resources = resources;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // A snapshot built from a null array never equals anything, not even itself.
        if (resources == null)
        {
            return false;
        }
        try
        {
            ResourceModificationStamp stamp = (ResourceModificationStamp) obj;
            if (stamp == null || stamp.resources == null || resources.length != stamp.resources.length)
            {
                return false;
            }
            // resource array equals ignoring the order
            boolean result = true;
            for (int i=0; i < resources.length; i++)
            {
                boolean found = false;
                for (int j=0; j < stamp.resources.length; j++)
                {
                    if (resources[i].equals(stamp.resources[j]))
                    {
                        // A stamp of -1, which Eclipse reports for a missing resource, or a
                        // changed stamp makes them unequal. Example: {a:5, b:7} equals {b:7, a:5}
                        // but not {a:5, b:8}.
                        if (-1 == modificationStamps[i] || modificationStamps[i] != stamp.modificationStamps[j])
                        {
                            return false;
                        }
                        
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    result = false;
                    break;
                }
            }
            return result;
        }
        catch (ClassCastException e)
        {
            // Reached for any object that is not a ResourceModificationStamp.
            return false;
        }
    }
    
    @Override
    public int hashCode()
    {
        int result = 17;
        if (resources != null)
        {
            for (int i=0; i < resources.length; i++)
            {
                // Summing ignores order and stamps, matching equals.
                result += resources[i].hashCode();
            }
        }
        return result;
    }
}
