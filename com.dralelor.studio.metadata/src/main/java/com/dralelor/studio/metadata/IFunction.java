/*
 * A function is a named scope with a return type and parameters.
 */
package com.dralelor.studio.metadata;

public interface IFunction
    extends INamedObject, INameScope
{
    public INamedType getDeclaredReturnType();
    public IVariable[] getDeclaredParameters();
}
