/*
 * Extends the attribute description with a parameter list and an array of parent functions, both
 * stored by reference as passed. getParameters substitutes an empty array for a null list, while
 * getParents returns null when no parents were given, so callers must check for it.
 */
package com.dralelor.studio.core.template.isml.parser.info;

public class FunctionInfo extends AttributeInfo
{

    private ParameterInfo parameters[];
    private static final ParameterInfo[] NO_PARAMETERS = new ParameterInfo[0];
    
    private FunctionInfo parents[];

    
    
    public FunctionInfo(int id, int status, String name, String description)
    {
        this(id, status, name, description, null);
    }

    public FunctionInfo(int id, int status, String name, String description,
            ParameterInfo params[])
    {
        this(id, status, name, description, params, null);
    }
    
    public FunctionInfo(int id, int status, String name, String description,
            ParameterInfo params[], FunctionInfo parentFunctions[])
    {
        super(id, status, name, description);
        this.parameters = params;
        this.parents = parentFunctions;
    }

    public ParameterInfo[] getParameters()
    {
        return parameters != null ? parameters : NO_PARAMETERS;
    }
    
    /**
     * @return the parents
     */
    public FunctionInfo[] getParents()
    {
        return parents;
    }
}
