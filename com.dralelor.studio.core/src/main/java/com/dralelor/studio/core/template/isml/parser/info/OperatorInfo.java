package com.dralelor.studio.core.template.isml.parser.info;

/**
 * Provides ISML operator info.
 */
public class OperatorInfo extends Info {
    
    /**
     * This is null for prefix operators, as OPERATOR_NOT shows, so callers must check it before
     * use. The right operand is not checked for null here.
     */
    private final OperandInfo leftOperand;
    private final OperandInfo rightOperand;

    /**
     * Constructs a new ISML operator info.
     * 
     * @param id the operator ID.
     * @param status the operator status.
     * @param name the operator name.
     * @param description the operator description.
     * @param leftOperand the left operand for that operator. May be <code>null</code>.
     * @param rightOperand the right operand for that operator.
     */
    public OperatorInfo(int id, int status, String name, String description, OperandInfo leftOperand, OperandInfo rightOperand) {
        // Info takes the ID first and the status second, the reverse of the AttributeInfo calls in
        // OperandInfo and ParameterInfo.
        super(id, status, name, description);
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
    }

    /**
     * Gets the left operand of this operator or <code>null</code>.
     * @return the left operand of this operator or <code>null</code>.
     */
    public OperandInfo getLeftOperand() {
        return leftOperand;
    }

    /**
     * Gets the right operand of this operator.
     * @return the right operand of this operator.
     */
    public OperandInfo getRightOperand() {
        return rightOperand;
    }

}
