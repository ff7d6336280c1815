/*
 * A field is a class-member variable that may be marked synthetic.
 */
package com.dralelor.studio.metadata;

public interface IField
    extends IVariable, IClassMember
{
    public boolean isSynthetic();
}
