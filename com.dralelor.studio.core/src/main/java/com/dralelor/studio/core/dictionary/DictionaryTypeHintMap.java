/*
 * Maps object paths to type-hint strings in a HashMap. Both storing and looking up strip every run
 * of newlines, tabs and spaces, so "a. b" and "a.b" share one entry.
 */
package com.dralelor.studio.core.dictionary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DictionaryTypeHintMap
{

    private Map typeHints = null;


    public DictionaryTypeHintMap()
    {
        super();

        this.typeHints = new HashMap();
    }


    public void setTypeHint( String objectPath, String typeHint )
    {
        if (objectPath != null) {
            // objectPath is normalized (remove newlines, tabs and spaces)
            objectPath = objectPath.replaceAll( "[\\n\\t ]+", "" );

            if (typeHint != null) {
                typeHints.put( objectPath, typeHint );
            }
            else {
                // A null hint clears any hint stored for the normalised path.
                typeHints.remove( objectPath );
            }
        }
    }


    public String getTypeHint( String objectPath )
    {
        // objectPath is normalized the same way as in setTypeHint.
        if (objectPath != null) {
            // A null path is passed on unchanged; setTypeHint never stores a null key, so this
            // returns null.
            objectPath = objectPath.replaceAll( "[\\n\\t ]+", "" );
        }
        return (String) typeHints.get( objectPath );
    }


    public Iterator getRegisteredObjectPaths()
    {
        // The iterator walks the map's live key set, which holds the normalised paths.
        return typeHints.keySet().iterator();
    }
}
