package com.dralelor.studio.metadata;

/**
 * Partially resolved type-reference that resolves to the actual type on demand.
 */
public interface ITypeReference
{
    /**
     * Only the name is held; resolve() does the lookup each time it is called.
     */
    public String getTypeName();

    /** @return the actual type dynamically resolved at callTime (when looking up this type) */
    public INamedType resolve();
}
