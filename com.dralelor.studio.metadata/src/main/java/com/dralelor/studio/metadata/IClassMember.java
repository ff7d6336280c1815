package com.dralelor.studio.metadata;

/**
 * Common interface for fields and methods of classes.
 */
public interface IClassMember extends INamedObject
{
    /**
     * isOverridingField casts this to IClassType when the field is synthetic.
     */
    public INamedType getDefiningType();
    public boolean isInstanceMember();
    public boolean isDeprecated();
}
