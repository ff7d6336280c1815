package com.dralelor.studio.core.template.isml.parser.info;

/**
 * Provides operand info.
 */
public class OperandInfo extends AttributeInfo {

    /**
     * Constructs a new operand info.
     * @param id the operand ID.
     * @param name the operand name.
     * @param description the operand description.
     */
    public OperandInfo(int id, String name, String description) {
        // Every operand passes 0 as the first AttributeInfo argument and its own ID second.
        super(0, id, name, description);
    }
    
}
