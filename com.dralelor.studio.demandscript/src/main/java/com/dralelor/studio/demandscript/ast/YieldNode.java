/*
 * Checks a yield statement. It reports a parse error when no FunctionDefinitionNode encloses it,
 * then always runs the inherited checks, and then checks the expression that follows the keyword.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;

public class YieldNode extends GeneralExpressionContainerNode {

    public YieldNode(SyntaxTree tree, SourceToken firstToken, boolean addingTokens) {
        super(tree, firstToken, addingTokens);
    }

    @Override
    public void checkSyntax() {
        // The error is only recorded and the method does not return, so the inherited and
        // expression checks still run.
        if (getAncestorOfType(FunctionDefinitionNode.class) == null) {
            reportSourceCodeError(getFirstToken(), getFirstToken(),
                    "yield statements must be inside functions",
                    SourceCodeError.SEVERITY_ERROR,
                    SourceCodeError.PARSE_ERROR,
                    null);
        }
        super.checkSyntax();
        // A yield with no token after the keyword skips the expression check, and so does one
        // followed directly by a semicolon.
        if (getTokens().size() > 1) {
            SourceToken token1 = getToken(1);
            // Token 1 is the token after the keyword; if it is of kind SEMICOLON it is not checked as an
            // expression.
            if (token1.getToken().kind != DemandScriptParserConstants.SEMICOLON) {
                checkExpression(1);
            }
        }
    }
}
