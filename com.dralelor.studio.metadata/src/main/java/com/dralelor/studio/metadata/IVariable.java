/*
 * A variable is a named object with a declared type and a read-only flag.
 */
package com.dralelor.studio.metadata;

public interface IVariable
    extends INamedObject
{
    public INamedType getDeclaredType();
    public boolean isReadOnly();
}
