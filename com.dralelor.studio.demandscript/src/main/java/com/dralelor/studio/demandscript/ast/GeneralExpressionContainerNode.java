package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.Token;

/**
 * Expression holder whose object literals, array literals and function expressions each get their
 * own child node. This node keeps a single token in their place.
 */
public class GeneralExpressionContainerNode extends SyntaxTreeNode {

    /**
     * Token kinds that, when found in the nextToken argument of processToken, let a
     * complex-expression start token count as part of an expression. Style flag STYLE_JS_PUNCT also
     * qualifies.
     */
    protected final static int[] GENERAL_EXPR_PRECEDING_TOKEN_TYPES = {
                                        DemandScriptParserConstants.LBRACE,
                                        DemandScriptParserConstants.LBRACKET,
                                        DemandScriptParserConstants.LPAREN,
                                        DemandScriptParserConstants.COMMA,
                                        DemandScriptParserConstants.COLON,
                                        DemandScriptParserConstants.ASSIGN,
                                        DemandScriptParserConstants.RETURN,
                                        DemandScriptParserConstants.THROW
                                        };

    public GeneralExpressionContainerNode(SyntaxTree syntaxTree) {
        super(syntaxTree);
    }

    public GeneralExpressionContainerNode(SyntaxTree syntaxTree, SourceToken startToken, boolean canConsumeParens) {
        super(syntaxTree, startToken, canConsumeParens);
    }

    protected boolean isGeneralExprPrecedingToken(SourceToken token) {
        int kind = token.getToken().kind;
        for (int tokType : GENERAL_EXPR_PRECEDING_TOKEN_TYPES) {
            if (tokType == kind) {
                return true;
            }
        }
        if ((token.getTokenStyle() & SourceToken.STYLE_JS_PUNCT) != 0) {
            // tokens carrying style flag STYLE_JS_PUNCT also precede an expression
            return true;
        }
        return false;
    }

    protected boolean isFunctionExprStartToken(SourceToken token) {
        if (token.getToken().kind == DemandScriptParserConstants.FUNCTION) {
            return true;
        }
        return false;
    }

    protected boolean isObjectLiteralStartToken(SourceToken token) {
        if (token.getToken().kind == DemandScriptParserConstants.LBRACE) {
            return true;
        }
        return false;
    }

    protected boolean isArrayLiteralStartToken(SourceToken token) {
        if (token.getToken().kind == DemandScriptParserConstants.LBRACKET) {
            return true;
        }
        return false;
    }

    protected boolean isComplexExpressionStartToken(SourceToken token) {
        return isFunctionExprStartToken(token) || isObjectLiteralStartToken(token) || isArrayLiteralStartToken(token);
    }

    @Override
    public SyntaxTreeNode processToken(SourceToken currentToken, SourceToken nextToken, boolean canConsumeParens) {
        // nextToken is tested against the preceding-token kinds; FunctionDefinitionNode passes its
        // parent's last token in this position. It must be non-null whenever currentToken is a
        // complex-expression start token.
        if (isComplexExpressionStartToken(currentToken) && isGeneralExprPrecedingToken(nextToken)) {
            // the current token should signal the start of an object literal, array literal or function expression within an expression.
            // it should be handled within the current node, rather than as the start node for a separate scope.
            SourceToken standinToken = createStandinSourceToken(currentToken);
            if (tokenStartsStatement(standinToken, nextToken)) {
                // an expression starting with a token that can only occur at the start of a statement
                // does not count as a literal or function expression
                return super.processToken(currentToken, nextToken, canConsumeParens);
            }
            else {
                SyntaxTreeNode node = createComplexExpressionNode(currentToken, canConsumeParens);

                // this node gets a stand-in token in place of the complex expression.
                this.addToken(standinToken);
                this.addChild(node);

                return node;
            }
        }
        else {
            return super.processToken(currentToken, nextToken, canConsumeParens);
        }
    }

    /**
     * Returns null for a token that none of the three start tests accepts. processToken only calls
     * this after isComplexExpressionStartToken has passed.
     */
    protected SyntaxTreeNode createComplexExpressionNode(SourceToken funcExprStartToken, boolean canConsumeParens) {
        if (isFunctionExprStartToken(funcExprStartToken)) {
            FunctionDefinitionNode root = new FunctionDefinitionNode(syntaxTree, funcExprStartToken, canConsumeParens);
            root.setFunctionExpression(true);
            return root;
        }
        else if (isObjectLiteralStartToken(funcExprStartToken)) {
            return new ObjectLiteralNode(syntaxTree, funcExprStartToken, canConsumeParens);
        }
        else if (isArrayLiteralStartToken(funcExprStartToken)) {
            return new ArrayLiteralNode(syntaxTree, funcExprStartToken, canConsumeParens);
        }
        else {
            return null;
        }
    }

    /**
     * Builds a token of kind NULL with the same begin and end line and column as the start token,
     * and a short image such as "{...}". The setStandinToken mark lets LetDeclNode skip it when checking
     * the statement's last token.
     */
    protected SourceToken createStandinSourceToken(SourceToken token) {
        Token firstToken = token.getToken();
        Token tok = new Token();
        tok.beginLine = firstToken.beginLine;
        tok.beginColumn = firstToken.beginColumn;
        tok.endLine = firstToken.endLine;
        tok.endColumn = firstToken.endColumn;
        tok.kind = DemandScriptParserConstants.NULL;
        if (isFunctionExprStartToken(token)) {
            tok.image = "function(){...}";
        }
        else if (isObjectLiteralStartToken(token)) {
            tok.image = "{...}";
        }
        else if (isArrayLiteralStartToken(token)) {
            tok.image = "[...]";
        }
        else {
            tok.image = "???";
        }
        SourceToken standinToken = new SourceToken(token.getSourceLine(), tok, false, false);
        standinToken.setStandinToken(true);
        return standinToken;
    }

}
