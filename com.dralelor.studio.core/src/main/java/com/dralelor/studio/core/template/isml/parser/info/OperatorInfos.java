/*
 * Defines one OperatorInfo constant per ISML infix operator. Each one carries the parser's token
 * constant as its ID, a result status, the operator symbol, a short description, and OperandInfo
 * entries describing its left and right operands. The class implements ISML2ASTConstants so that
 * names such as ADD and I_EG can be used unqualified. The arithmetic operators build their own
 * named operands, while comparison and boolean operators share private OperandInfo instances per
 * operand kind. OPERATORS collects all sixteen constants into one array for callers that iterate
 * over the operator set.
 */
package com.dralelor.studio.core.template.isml.parser.info;

import com.dralelor.studio.core.template.isml.parser.ISML2ASTConstants;

/**
 * Provides info for ISML operators, aka infix functions.
 */
public class OperatorInfos implements ISML2ASTConstants {

    /**
     * Operator IDs run from ADD to NOT, one per operator, and must stay unique. The status groups
     * the operators: arithmetic uses STATUS_NUMBER, comparisons and boolean operators use
     * STATUS_BOOLEAN, and concatenation uses STATUS_STRING. Operand IDs group the same way:
     * numeric operands use 46, string operands 30 and boolean operands 142.
     */
    public static final OperatorInfo OPERATOR_ADD = new OperatorInfo(ADD, AttributeInfo.STATUS_NUMBER, "+", "Sum of two double values.", new OperandInfo(46, "summand", "Left summand"), new OperandInfo(46, "summand", "Right summand")); //$NON-NLS-1$ //$NON-NLS-2$ 
    /**
     * The left operand is the minuend and the right the subtracted value, matching their order in
     * the expression text. In 5 - 2, the left OperandInfo describes 5 and the right describes 2.
     */
    public static final OperatorInfo OPERATOR_SUB = new OperatorInfo(SUB, AttributeInfo.STATUS_NUMBER, "-", "Difference of two double values.", new OperandInfo(46, "minuend", "Minuend"), new OperandInfo(46, "subrahend", "Subrahend") ); //$NON-NLS-1$ //$NON-NLS-2$
    public static final OperatorInfo OPERATOR_MUL = new OperatorInfo(MUL, AttributeInfo.STATUS_NUMBER, "*", "Product of two double values.", new OperandInfo(46, "factor", "Left factor"), new OperandInfo(46, "factor", "Right factor") ); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * In 6 / 3, the left OperandInfo describes 6 (the dividend) and the right describes 3 (the
     * divisor).
     */
    public static final OperatorInfo OPERATOR_DIV = new OperatorInfo(DIV, AttributeInfo.STATUS_NUMBER, "/", "Quotient of two double values.", new OperandInfo(46, "dividend", "Divedend"), new OperandInfo(46, "divisor", "Divisor") ); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * These two instances are shared by all six numeric comparisons. Unlike the arithmetic
     * operands, they carry the generic name "operand", and only the description tells left from
     * right. Because the same object is referenced from six constants, an operand cannot be traced
     * back to a single comparison by identity.
     */
    private static final OperandInfo LEFT_NUMERIC_OPERAND = new OperandInfo(46, "operand", "Left operand"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final OperandInfo RIGHT_NUMERIC_OPERAND = new OperandInfo(46, "operand", "Right operand"); //$NON-NLS-1$ //$NON-NLS-2$ 
    /**
     * Numeric comparisons use symbolic operators and the I_-prefixed ID constants, whereas string
     * equality uses the word operators EQ and NE below. The status is boolean because the result
     * is a truth value, even though both operands are numeric.
     */
    public static final OperatorInfo OPERATOR_NUM_EQ = new OperatorInfo(I_EG, AttributeInfo.STATUS_BOOLEAN, "==", "Tests two doubles for equality.", LEFT_NUMERIC_OPERAND, RIGHT_NUMERIC_OPERAND); //$NON-NLS-1$ //$NON-NLS-2$
    public static final OperatorInfo OPERATOR_NUM_NE = new OperatorInfo(I_NE, AttributeInfo.STATUS_BOOLEAN, "!=", "Tests two doubles for non equality.", LEFT_NUMERIC_OPERAND, RIGHT_NUMERIC_OPERAND); //$NON-NLS-1$ //$NON-NLS-2$
    public static final OperatorInfo OPERATOR_NUM_GE = new OperatorInfo(I_GE, AttributeInfo.STATUS_BOOLEAN, ">=", "Greater than or equality test.", LEFT_NUMERIC_OPERAND, RIGHT_NUMERIC_OPERAND); //$NON-NLS-1$ //$NON-NLS-2$
    public static final OperatorInfo OPERATOR_NUM_LE = new OperatorInfo(I_LE, AttributeInfo.STATUS_BOOLEAN, "<=", "Lower than or equality test.", LEFT_NUMERIC_OPERAND, RIGHT_NUMERIC_OPERAND); //$NON-NLS-1$ //$NON-NLS-2$
    public static final OperatorInfo OPERATOR_NUM_GT = new OperatorInfo(I_GT, AttributeInfo.STATUS_BOOLEAN, ">", "Greater than test.", LEFT_NUMERIC_OPERAND, RIGHT_NUMERIC_OPERAND); //$NON-NLS-1$ //$NON-NLS-2$
    public static final OperatorInfo OPERATOR_NUM_LT = new OperatorInfo(I_LT, AttributeInfo.STATUS_BOOLEAN, "<", "Lower than test.", LEFT_NUMERIC_OPERAND, RIGHT_NUMERIC_OPERAND); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * This string operand pair is shared by concatenation and by the two string equality tests.
     */
    private static final OperandInfo LEFT_STRING_OPERAND = new OperandInfo(30, "operand", "Left string"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final OperandInfo RIGHT_STRING_OPERAND = new OperandInfo(30, "operand", "Right string"); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Concatenation is the only operator here whose status is STATUS_STRING. It is written as a
     * dot between its operands, as in a . b.
     */
    public static final OperatorInfo OPERATOR_CONCAT = new OperatorInfo(CAT, AttributeInfo.STATUS_STRING, ".", "String concatenation.", LEFT_STRING_OPERAND, RIGHT_STRING_OPERAND); //$NON-NLS-1$ //$NON-NLS-2$
    public static final OperatorInfo OPERATOR_EQ = new OperatorInfo(EQ, AttributeInfo.STATUS_BOOLEAN, "EQ", "Tests two strings for equality.", LEFT_STRING_OPERAND, RIGHT_STRING_OPERAND); //$NON-NLS-1$ //$NON-NLS-2$
    public static final OperatorInfo OPERATOR_NE = new OperatorInfo(NE, AttributeInfo.STATUS_BOOLEAN, "NE", "Tests two strings for non equality.", LEFT_STRING_OPERAND, RIGHT_STRING_OPERAND); //$NON-NLS-1$ //$NON-NLS-2$

    private static final OperandInfo LEFT_BOOLEAN_OPERAND = new OperandInfo(142, "operand", "Left boolean operand"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final OperandInfo RIGHT_BOOLEAN_OPERAND = new OperandInfo(142, "operand", "Right boolean operand"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final OperatorInfo OPERATOR_AND = new OperatorInfo(AND, AttributeInfo.STATUS_BOOLEAN, "AND", "Conjunction of two boolean values.", LEFT_BOOLEAN_OPERAND, RIGHT_BOOLEAN_OPERAND); //$NON-NLS-1$ //$NON-NLS-2$
    public static final OperatorInfo OPERATOR_OR = new OperatorInfo(OR, AttributeInfo.STATUS_BOOLEAN, "OR", "Disjunction of two boolean values.", LEFT_BOOLEAN_OPERAND, RIGHT_BOOLEAN_OPERAND); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * NOT passes null as its left operand, which is the documented case where
     * OperatorInfo.getLeftOperand returns null. Code that walks operands must therefore check the
     * left side first. Every operator here has a non-null right operand.
     */
    public static final OperatorInfo OPERATOR_NOT = new OperatorInfo(NOT, AttributeInfo.STATUS_BOOLEAN, "NOT", "Negation of the right operand.", null, RIGHT_BOOLEAN_OPERAND ); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Array order is not declaration order. The comparisons are listed LT, GT, LE, GE, although
     * the constants are declared GE, LE, GT, LT, and NOT precedes OR and AND. Callers should look
     * operators up by ID or symbol rather than by array index.
     */
    public static final OperatorInfo[] OPERATORS = new OperatorInfo[] {
        OPERATOR_ADD,
        OPERATOR_SUB,
        OPERATOR_MUL,
        OPERATOR_DIV,
        OPERATOR_NUM_EQ,
        OPERATOR_NUM_NE,
        OPERATOR_NUM_LT,
        OPERATOR_NUM_GT,
        OPERATOR_NUM_LE,
        OPERATOR_NUM_GE,
        OPERATOR_EQ,
        OPERATOR_NE,
        OPERATOR_NOT,
        OPERATOR_OR,
        OPERATOR_AND,
        OPERATOR_CONCAT
    };

}
