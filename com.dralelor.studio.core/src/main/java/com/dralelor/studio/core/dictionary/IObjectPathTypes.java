package com.dralelor.studio.core.dictionary;

/**
 * 
 * This is a collection of arrays, the names are relating to its type, which are not -direct
 * supported. (For example all primitive types, its array, collection type and others and internal
 * types)
 */

public interface IObjectPathTypes
{
    /*** status for an object, this is a primitve object */
    int    STATUS_PRIMITIVE         = 1;

    /*** status for an object, this is a string object */
    int    STATUS_STRING            = 2;

    /*** status for an object, this is the last available object */
    int    STATUS_LOOP              = 4;

    /*** status for an object, this is a normal object */
    int    STATUS_OBJECT            = 8;

    /*** status for an object, this is a internal object */
    int    STATUS_INTERNAL          = 16;

    /*** status for an object, this is a object of the type array */
    int    STATUS_ARRAY             = 32;
    
    /*** unknown type */
    int    STATUS_UNKNOWN_TYPE      = 64;

    /** Names for all primitve objects */
    String PRIMITIVE_NAMES[]  = new String[] {
                                        "byte",
                                        "boolean",
                                        "double",
                                        "float",
                                        "int",
                                        "long",
                                        "short",
                                        "char"
                              };

    /**
     * Names for all internal objects This objects have no detailed information about them.
     */
    String INTERNAL_NAMES[]   = new String[] {
                                        "java.lang.String",
                                        "java.lang.Class",
                                        "java.lang.Object"
                              };

    /*** Names for all stirng primitve objects */
    String STRING_NAMES[]     = new String[] {
                                        "java.lang.String",
                                        "java.lang.StringBuffer"
                              };

    /** Names for all collection types */
    String COLLECTION_NAMES[] = new String[] {
                                        "java.util.Iterator",
                                        "java.util.List",
                                        "java.util.Map",
                                        "java.util.SortedSet",
                                        "java.util.SortedMap",
                                        "java.util.HashSet",
                                        "java.util.TreeSet",
                                        "java.util.ArrayList",
                                        "java.util.LinkedList",
                                        "java.util.Vector"
                              };
}
