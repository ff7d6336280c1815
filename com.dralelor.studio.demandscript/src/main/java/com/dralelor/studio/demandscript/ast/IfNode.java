package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;

/**
 * If-statement node. It holds at most one then branch, created on demand, and adds an ElseNode
 * child for each ELSE token.
 */
class IfNode extends SyntaxTreeNode {

    ThenNode thenBranch;

    public IfNode(SyntaxTree syntaxTree, SourceToken token, boolean canConsumeParens) {
        super(syntaxTree, token, canConsumeParens);
    }

    @Override
    public SyntaxTreeNode processToken(SourceToken tok, SourceToken nextTok, boolean canConsumeParens) {
        // an ELSE token starts the else branch
        if (tok.getToken().kind == DemandScriptParserConstants.ELSE) {
            ElseNode elseNode = new ElseNode(this.syntaxTree, tok, canConsumeParens);
            this.addChild(elseNode);
            return elseNode;
        }
        else if (thenBranch == null && (hasBalancedExpression() || tokenStartsBlock(tok))) {
            // first token after if statement's condition belongs to the if statements then branch
            thenBranch = new ThenNode(this.syntaxTree, this);
            this.addChild(thenBranch);
            return thenBranch.processToken(tok, nextTok, canConsumeParens);
        }
        else {
            return super.processToken(tok, nextTok, canConsumeParens);
        }
    }

    @Override
    public void checkSyntax() {
        super.checkSyntax();
        // The missing-branch error is reported only when checkParenthesizedExpression(1) returns
        // true.
        if (checkParenthesizedExpression(1)) {
            if (thenBranch == null) {
                reportSourceCodeError(getFirstToken(), getFirstToken(), "no then branch in if statment", SourceCodeError.SEVERITY_ERROR, "ParseError", null);
            }
        }
    }

}
