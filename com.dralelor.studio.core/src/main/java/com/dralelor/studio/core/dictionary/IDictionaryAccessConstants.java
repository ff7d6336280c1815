package com.dralelor.studio.core.dictionary;

/**
 * Prefixes and suffixes used for method accesses.
 */
public interface IDictionaryAccessConstants
{

    /** The is prefix for the methodAccess. */
    public static final String METHOD_ACCESS_PREFIX_IS           = "is";

    /** The get prefix for the methodAccess. */
    public static final String METHOD_ACCESS_PREFIX_GET          = "get";

    /** The get prefix for the methodAccess with an iterator. */
    public static final String METHOD_ACCESS_PREFIX_GET_ITERATOR = "create";

    /** The get suffix for the methodAccess with an iterator. */
    public static final String METHOD_ACCESS_SUFFIX_GET_ITERATOR = "Iterator";

    /** The set prefix for the methodAccess. */
    public static final String METHOD_ACCESS_PREFIX_SET          = "set";

}
