/*
 * A method is a class-member function that reports whether it overrides one.
 */
package com.dralelor.studio.metadata;

public interface IMethod
    extends IFunction, IClassMember
{
    public boolean isOverridingMethod();
}
