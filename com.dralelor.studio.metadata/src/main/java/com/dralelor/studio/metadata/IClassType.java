/*
 * Class type that is both a named type and a scope, with fields, methods, flags and a supertype.
 */
package com.dralelor.studio.metadata;

public interface IClassType
    extends INamedType, INameScope
{
    public IField[] getDefinedFields();
    public IMethod[] getDefinedMethods();
    public boolean isIndexable();
    public boolean isDynamic();
    public boolean isDeprecated();
    public IClassType getSupertype();
}
