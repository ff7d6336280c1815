/*
 * Resolves names against nested maps, starting from the constructor's map or from a map passed as
 * root. Colons in a name step one map level down, one segment at a time.
 */
package com.dralelor.studio.core.template.isml.analyze;

import java.util.Map;

/**
 * Evaluates objects based upon fields that are set via maps.
 * 
 */
public class CollectionBasedEvaluationContext implements IDictionary
{
    private Map dictionary = null;

    public CollectionBasedEvaluationContext(Map dict)
    {
        this.dictionary = dict;
    }

    @Override
    public Object get(Object root, String name)
    {
        // A null root falls back to the stored dictionary, while a root that is not a map yields
        // null.
        Map current = this.dictionary;
        if (null != root)
        {
            if (!(root instanceof Map))
            {
                return null;
            }
            current = (Map) root;
        }

        while (null != current)
        {
            // The full remaining name is tried before splitting. For "a:b:c", the lookup tries
            // "a:b:c", then descends into the map under "a" and tries "b:c", then descends under
            // "b" and looks up "c".
            Object result = current.get(name);
            // A key mapped to null is treated the same as a missing key.
            if (null != result)
            {
                return result;
            }
            
            int ix = name.indexOf(":");
            if(-1 == ix)
            {
                return null;
            }
            Object newCurrent = current.get( name.substring(0, ix));
            if(newCurrent instanceof Map)
            {
                current = (Map) newCurrent;
                name = name.substring(1+ix);
            }
            else
            {
                return null;
            }
        }
        // Reached only when the stored dictionary is null.
        return null;
    }
}
