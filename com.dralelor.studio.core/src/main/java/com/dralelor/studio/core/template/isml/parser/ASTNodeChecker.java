/*
 * Validates one parsed template node and returns at most one problem for it, or null. getProblem
 * first looks at the parse error recorded on the node: it unwraps reflective wrappers down to a
 * ParseException and reports it only when no descendant failed at the same current token, so an
 * error shared down a chain of nodes is reported once, on the lowest node that carries it. Without
 * a parse error, each attribute allowed for the node's tag is checked through getAttributeProblem,
 * and the first problem found is returned. The two predicates at the end test an attribute node
 * for an expression child or a plain value.
 */
package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.core.template.isml.parser.info.AttributeInfo;
import com.dralelor.studio.core.template.isml.parser.info.AttributeValue;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

class ASTNodeChecker implements ISML2ASTConstants {
	
	/**
	 * A recorded parse error ends the check here, so attribute rules are never applied to a node
	 * that failed to parse, even when the error is reported on a descendant.
	 */
	static IProblem getProblem(SimpleNode node) {
		
		if (node.parserError != null) {
			ParseException thisE = getParseException(node.parserError);
			// If some descendant failed at the same current token, that descendant reports the
			// problem and this node returns null to avoid a duplicate.
			if (!hasEqualParseExceptionInChildren(node, thisE)) return new ISMLExceptionProblem(node);
			return null;
		}
		// Attributes are checked in the order of the allowed array and only the first problem is
		// returned, so fixing one attribute may reveal the next.
		AttributeInfo[] attrs = ISMLTagHelper.getAllowedAttributes(node);
		for (int i = 0; i < attrs.length; i++) {
			IProblem problem = getAttributeProblem(attrs[i], node);
			if (problem != null) return problem;
		}
		return null;
	}
	
	/**
	 * Nested InvocationTargetExceptions are unwrapped recursively; any other throwable, or null,
	 * gives null, and a null exception matches nothing, so a non-parse error on a node is still
	 * reported by getProblem.
	 */
	static ParseException getParseException(Throwable t) {
		if (t instanceof ParseException) {
			return (ParseException) t;
		} 
		else if (t instanceof InvocationTargetException) {
			return getParseException( ((InvocationTargetException)t).getTargetException() );
		}
		return null;
	}
	
	/**
	 * Matches when this node's own error has the same current token as thisE (compared with
	 * equals), or when a descendant matches; a node without a parse error ends the search and its
	 * children are not examined.
	 */
	static boolean hasEqualParseException(SimpleNode node, ParseException thisE) {
		if (thisE == null) return false;
		ParseException thatE = getParseException(node.parserError);
		if (thatE == null) return false;
		if (thisE.currentToken.equals(thatE.currentToken)) return true;
		if (hasEqualParseExceptionInChildren(node, thisE)) return true;
		return false;
	}
	
	static boolean hasEqualParseExceptionInChildren(SimpleNode node, ParseException thisE) {
		SimpleNode[] children = node.getChildren();
		for (int i = 0; i < children.length; i++) {
			if(hasEqualParseException(children[i], thisE)) return true;
		}
		return false;
	}
	
    /**
     * Checks one allowed attribute against its status bits. A literal value needs
     * STATUS_MAY_BE_VALUE and must then pass the integer (STATUS_NUMBER), double (STATUS_DOUBLE),
     * boolean (STATUS_BOOLEAN) and value-list checks in that order. Without a literal, an
     * expression child needs STATUS_MAY_BE_EXPRESSION and an object path child needs
     * STATUS_MAY_BE_OBJECTPATH. STATUS_REQUIRED on an absent attribute means it is required.
     */
    protected static IProblem getAttributeProblem(AttributeInfo attr, SimpleNode parent) {

        ASTAttribute attrNode = null;
        // A nonzero start token id takes precedence; an id of 0 means the attribute is looked up
        // by its name instead.
        if (attr.getStartTokenID() != 0) attrNode = parent.getAttribute(attr.getStartTokenID());
        else attrNode = parent.getAttribute(attr.getName());
        if (attrNode != null) {
            // A non-null string value means a literal was written; otherwise the attribute's
            // children decide whether it holds an expression or an object path.
            Object value = attrNode.getAttributeStringValue();
            if (value != null) {
                if (!attr.hasStatus(AttributeInfo.STATUS_MAY_BE_VALUE)) {
                    return new ISMLProblem(attrNode, "Attribute '" + attr.name + "' must not have a simple value.", true);
                }
                // The checks run in order and stop at the first failure: for the value 12.5 on an
                // attribute marked both STATUS_NUMBER and STATUS_DOUBLE, the integer parse fails
                // and the integer message is returned before the double check runs.
                if (attr.hasStatus(AttributeInfo.STATUS_NUMBER)) {
                    try {
                        Integer.parseInt(value.toString());
                    } catch (NumberFormatException nfe) {
                        return new ISMLProblem(attrNode, "Attribute '" + attr.name + "' must have an integer value.", true);
                    }
                }
                if (attr.hasStatus(AttributeInfo.STATUS_DOUBLE)) {
                    try {
                        Double.parseDouble(value.toString());
                    } catch (NumberFormatException nfe) {
                        return new ISMLProblem(attrNode, "Attribute '" + attr.name + "' must have a double value.", true);
                    }
                }
                if (attr.hasStatus(AttributeInfo.STATUS_BOOLEAN)) {
                    if (!"true".equalsIgnoreCase(value.toString()) && !"false".equalsIgnoreCase(value.toString())) {
                        return new ISMLProblem(attrNode, "Attribute '" + attr.name + "' may be either 'true' or 'false'.", false);
                    }
                }
                AttributeValue[] attrValues = attr.getAttributeValues();
                if (attrValues != null) {
                    boolean found = false;
                    for (int i = 0; i < attrValues.length; i++) {
                        // Names compare case-insensitively, so YES matches a listed yes; a null
                        // list skips this check, while an empty list rejects every literal.
                        if (attrValues[i].getName().equalsIgnoreCase(value.toString())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        return new ISMLProblem(attrNode, "Attribute value of '" + attr.name + "' must be one of " + Arrays.asList(attrValues), false);
                }
            } else {
                // Expression children are looked for before object path children, so an attribute
                // holding both is judged only by the expression rule.
                ASTExpression exp = (ASTExpression) attrNode.getFirstChildOfType(ISML2ASTTreeConstants.JJTEXPRESSION);
                if (exp != null) {
                    if (!attr.hasStatus(AttributeInfo.STATUS_MAY_BE_EXPRESSION)) {
                        return new ISMLProblem(attrNode, "Attribute '" + attr.name + "' value must not be an expression.", true);
                    }
                } else {
                    ASTObjectPath objPath = (ASTObjectPath) attrNode.getFirstChildOfType(ISML2ASTTreeConstants.JJTOBJECTPATH);
                    if (objPath != null) {
                        if (!attr.hasStatus(AttributeInfo.STATUS_MAY_BE_OBJECTPATH)) {
                            return new ISMLProblem(attrNode, "Attribute '" + attr.name + "' value must not be an expression.", true);
                        }
                    }
                }
            }
        } else {
            // For an absent attribute that has alternates, each alternate is checked recursively
            // and the first problem wins; STATUS_REQUIRED on the attribute itself is then not
            // consulted. getAlternateAttributes must not return null here.
            AttributeInfo[] alternateAttributes = attr.getAlternateAttributes();
            if (alternateAttributes.length > 0) {
                for (int i = 0; i < alternateAttributes.length; i++) {
                    IProblem problem = getAttributeProblem(alternateAttributes[i], parent);
                    if (problem != null) return problem;
                }
            } else if (attr.hasStatus(AttributeInfo.STATUS_REQUIRED)) {
                return new ISMLProblem(parent, "Missing required attribute '" + attr.name + "'", true);
            }
        }
        return null;
    }
    
    protected static boolean isExpressionAttribute(SimpleNode attrNode) {
        // Only direct children are examined, and a node without a children array counts as having
        // no expression.
        if (attrNode == null || attrNode.children == null) return false;
        for (int i = 0; i < attrNode.children.length; i++) {
            if (attrNode.children[i] instanceof ASTExpression) {
                return true;
            }
        }
        return false;
    }
    
    protected static boolean isValueAttribute(SimpleNode attrNode) {
        // Any non-null value, including an empty one, makes this true.
        if (attrNode == null || attrNode.getValue() == null) return false;
        return true;
    }

}
