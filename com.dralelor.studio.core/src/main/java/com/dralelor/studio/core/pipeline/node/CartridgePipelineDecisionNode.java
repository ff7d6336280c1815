/*
 * Models a decision node with two out connections, "yes" and "no", and reports the dictionary
 * values its condition reads. The condition operator decides which type the left operand is
 * expected to have. That type is attached to each read access built from the condition key and the
 * condition item.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DDecisionNode;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryReadAccess;
import com.dralelor.studio.core.pipeline.dataflow.IDictionaryAccessor;

public class CartridgePipelineDecisionNode extends CartridgePipelineNode implements IDictionaryAccessor,
                                                                           IDecisionNodeConstants {

    public static final String CONNECTION_NO = "no";
    public static final String CONNECTION_YES = "yes";

    /**
     * "yes" uses anchor position SOUTH and "no" uses EAST. "yes" is also the default out connector.
     */
    private static final ConnectionAnchorDescription[] DECISION_OUT = new ConnectionAnchorDescription[] {
                                                              new ConnectionAnchorDescription(CONNECTION_YES,
                                                                                              ConnectionAnchorDescription.SOUTH,
                                                                                              ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE,
                                                                                              ConnectionAnchorDescription.NEEDS_TRANSITION_REQUIRED),
                                                              new ConnectionAnchorDescription(CONNECTION_NO,
                                                                                              ConnectionAnchorDescription.EAST,
                                                                                              ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE,
                                                                                              ConnectionAnchorDescription.NEEDS_TRANSITION_REQUIRED,
                                                                                              false) };

    /**
     * The operator is set after the superclass defaults, so it is "expr" whatever they leave
     * behind.
     */
    public void applyDefaults() {
        super.applyDefaults();
        getDDecisionNode().setConditionOperator("expr");
    }

    public String getDefaultOutConnectorName() {
        return CONNECTION_YES;
    }

    protected DDecisionNode getDDecisionNode() {
        return (DDecisionNode) getDNode();
    }

    public ConnectionAnchorDescription[] getInConnectionAnchors() {
        return ConnectionAnchorDescription.DEFAULT_IN_ARRAY;
    }

    public ConnectionAnchorDescription[] getOutConnectionAnchors() {
        return DECISION_OUT;
    }

    /**
     * True only when the decision node exists and names a condition item; a condition key alone
     * does not count.
     */
    public boolean isDictionaryKeyComparator() {
        if (getDDecisionNode() != null) {
            if (getDDecisionNode().getConditionItem() == null) { return false; }
            return true;
        }
        return false;
    }

    /**
     * The sets are checked in the order string, numeric, loop, boolean, so an operator found in
     * several of them gets the first matching type. A null or unlisted operator yields null.
     */
    public String getExpectedLeftOperandTypeName() {
        String op = getDDecisionNode().getConditionOperator();
        if (op != null) {
            if (STRING_OPERATORS.contains(op)) { return "java.lang.String"; }
            if (NUMERIC_OPERATORS.contains(op)) { return "java.lang.Number"; }
            if (LOOP_OPERATORS.contains(op)) { return "java.util.Iterator"; }
            if (BOOLEAN_OPERATORS.contains(op)) { return "java.lang.Boolean"; }
        }
        return null;
    }

    /**
     * Builds one read access for the condition key and one for the condition item, and both carry
     * the same operator-derived type. With both set, count is 2, the key goes to index 1 and the
     * item to index 0. With only one set, count is 1 and that access lands at index 0.
     */
    public DictionaryAccess[] getDictionaryAccesses(String projectCartridgePath) {
        DDecisionNode dDecNde = getDDecisionNode();
        int count = 0;
        if (dDecNde.getConditionKey() != null) {
            count++;
        }
        if (dDecNde.getConditionItem() != null) {
            count++;
        }
        if (count > 0) {
            DictionaryAccess[] accesses = new DictionaryAccess[count];
            if (dDecNde.getConditionKey() != null) {
                accesses[count - 1] = new DictionaryReadAccess(this,
                                                               dDecNde.getConditionKey(),
                                                               null,
                                                               getExpectedLeftOperandTypeName(),
                                                               false);
            }
            if (dDecNde.getConditionItem() != null) {
                accesses[0] = new DictionaryReadAccess(this,
                                                       dDecNde.getConditionItem(),
                                                       null,
                                                       getExpectedLeftOperandTypeName(),
                                                       false);
            }
            return accesses;
        }
        // Null, not an empty array, means neither key nor item is set, so callers must check for
        // null.
        return null;
    }

}
