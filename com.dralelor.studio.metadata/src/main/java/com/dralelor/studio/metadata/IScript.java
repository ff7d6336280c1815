/*
 * A script is a named scope that also carries its source text.
 */
package com.dralelor.studio.metadata;

public interface IScript
    extends INamedObject, INameScope
{
    public String getScript();
}
