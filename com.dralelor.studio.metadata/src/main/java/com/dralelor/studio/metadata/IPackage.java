/*
 * A package is a named scope that reports whether it is public.
 */
package com.dralelor.studio.metadata;

public interface IPackage
    extends INamedObject, INameScope 
{
    public boolean isPublic();
}
