package com.dralelor.studio.core.template.isml.parser.info;

/**
 * Provides function parameter info.
 */
public class ParameterInfo extends AttributeInfo {

    /** Status flag for signaling that this parameter accepts a variable number of parameters of that type. */
    public static final int STATUS_ELLIPSE = 1 << 11;
    
    /** An empty list of parameters. */
    private static final ParameterInfo[] NO_PARAMETERS = new ParameterInfo[0];

    /**
     * This stays null unless the instance was built with the FunctionInfo constructor.
     */
    private FunctionInfo associatedFunctionInfo;
    
    /**
     * A null value means no alternates, and the getter maps it to the shared empty array.
     */
    private ParameterInfo[] alternateParameters;

    /**
     * Constructs a new function parameter info.
     *
     * @param id the parameter ID.
     * @param name the parameter name.
     * @param description the parameter description.
     */
    public ParameterInfo(int id, String name, String description) {
        this(id, name, description, null);
    }
    
    /**
     * Constructs a new function parameter info.
     *
     * @param id the parameter ID.
     * @param name the parameter name.
     * @param description the parameter description.
     * @param values the valid values this parameter may take or <code>null</code> for no constraints.
     */
    public ParameterInfo(int id, String name, String description, AttributeValue[] values) {
        this(id, name, description, values, null);
    }

    /**
     * Constructs a new function parameter info, with an alternate parameter that can replace this one.
     *
     * @param id the parameter ID.
     * @param name the parameter name.
     * @param description the parameter description.
     * @param values the valid values this parameter may take or <code>null</code> for no constraints.
     * @param alternate an alternate parameter for this one or <code>null</code>.
     */
    public ParameterInfo(int id, String name, String description, AttributeValue[] values, ParameterInfo alternate) {
        super(0, id, name, description, values);
        if (alternate != null) {
            // A single alternate is wrapped in a one-element array. A null alternate leaves the
            // field null.
            setAlternateParameters(new ParameterInfo[] {alternate});
        }
    }
    
    /**
     * Constructs a new function parameter info.
     * @param id the parameter ID.
     * @param associatedFunctionInfo the associated function info.
     */
    public ParameterInfo(int id, FunctionInfo associatedFunctionInfo) {
        // Name, description and values come from the function info at construction. A null
        // associatedFunctionInfo throws NullPointerException here, before any field is set.
        this(id, associatedFunctionInfo.getName(), associatedFunctionInfo.getDescription(), associatedFunctionInfo.getAttributeValues() );
        this.associatedFunctionInfo = associatedFunctionInfo;
    }
    
    /**
     * Gets the associated function info or <code>null</code>.
     * @return the associated function info or <code>null</code>.
     */
    public FunctionInfo getFunctionInfo() {
        return associatedFunctionInfo;
    }

    /**
     * Gets the optional alternate parameters for this parameter.
     *
     * @return the optional alternate parameters for this parameter.
     */
    public ParameterInfo[] getAlternateParameters() {
        // This never returns null. It returns the stored array itself, not a copy, and the shared
        // empty array when there are no alternates.
        return alternateParameters != null?alternateParameters:NO_PARAMETERS;
    }
    
    /**
     * Sets the alternate parameters for this parameter.
     * @param alternateParameters the alternate parameters for this parameter.
     */
    public void setAlternateParameters(ParameterInfo[] alternateParameters) {
        // This stores the given reference directly. Passing null resets to no alternates.
        this.alternateParameters = alternateParameters;
    }

}
