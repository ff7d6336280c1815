/*
 * A function parameter: a BasicVariable built from its owning BasicFunction, name, type reference
 * and description.
 */
package com.dralelor.studio.metadata;

public class BasicFunctionParameter extends BasicVariable
{
    public BasicFunctionParameter(BasicFunction function, String name, ITypeReference typeRef, 
            String description)
    {
        super(function, name, typeRef, description);
    }
}
