/*
 * A named type that reports whether it is a predefined type.
 */
package com.dralelor.studio.metadata;

public interface INamedType
    extends INamedObject
{
    public boolean isPredefinedType();
}
