/*
 * Checks a let declaration and declares its variables in the parent node's scope. The tokens are
 * first parsed as one let statement. If that fails on a later line than the one where the
 * statement starts, the first line is parsed as the let statement and the remaining lines as an
 * assignment expression. At most one parse error is reported. Every "decl" item with a "var" then
 * becomes a BasicVariable in the parent's scope.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SourceTokenLexer;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParser;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.ParseException;
import com.dralelor.studio.demandscript.parser.Token;
import com.dralelor.studio.metadata.BasicTypeReference;
import com.dralelor.studio.metadata.BasicVariable;
import com.dralelor.studio.metadata.INameScope;

import java.util.List;

public class LetDeclNode extends GeneralExpressionContainerNode {

    public LetDeclNode(SyntaxTree syntaxTree, SourceToken startToken, boolean canConsumeParens) {
        super(syntaxTree, startToken, canConsumeParens);
    }

    @Override
    public void checkSyntax() {
        List<SourceToken> tokens = this.getTokens();
        SourceTokenLexer lexer = new SourceTokenLexer(tokens);
        ExpressionNode root = null;
        ParseException pe = null;
        SourceToken parseExceptiontoken = null;
        try {
            root = checkSyntaxInternal(lexer, false);
            // Name resolution runs only when the parse succeeded.
            checkNameResolution(root, getNameScope(), lexer);
        }
        catch (ParseException firstPE) {
            // save the exception so that we can report
            // the exact error during analysis.
            pe = firstPE;
            parseExceptiontoken = lexer.getLastConsumedToken();
        }
        if (pe != null && parseExceptiontoken != null) {
            SourceToken startToken = tokens.get(0);
            if (parseExceptiontoken.getLineNumber() > startToken.getLineNumber()) {
                // retry with the first line parsed as the let statement and the following lines as an expression
                pe = null;
                // startIdx becomes the index of the first token on a later line than the start
                // token; if there is none it stays 0.
                int startIdx = 0;
                for (int i = 1; i < tokens.size(); i++) {
                    SourceToken nextToken = tokens.get(i);
                    if (nextToken.getLineNumber() > startToken.getLineNumber()) {
                        startIdx = i;
                        break;
                    }
                }

                List<SourceToken> nextTokens = tokens.subList(startIdx, tokens.size());
                // failingLexer tracks which lexer is active at each step, so the reported token
                // comes from the parse that actually failed.
                SourceTokenLexer failingLexer = lexer;
                try {
                    SourceTokenLexer nextLexer = new SourceTokenLexer(nextTokens);
                    failingLexer = nextLexer;
                    // The trailing lines are parsed first as an assignment expression; only then
                    // is root replaced by a let-statement parse of the first line alone.
                    ExpressionNode nextRoot = checkSyntaxInternal(nextLexer, true);

                    nextTokens = tokens.subList(0, startIdx);
                    lexer = new SourceTokenLexer(nextTokens);
                    failingLexer = lexer;
                    root = checkSyntaxInternal(lexer, false);
                    checkNameResolution(root, getNameScope(), lexer);
                    failingLexer = nextLexer;
                    checkNameResolution(nextRoot, getNameScope(), nextLexer);
                }
                // save the exception so that we can report
                // the exact error during analysis.
                catch (ParseException secondSyntaxParseException) {
                    pe = secondSyntaxParseException;
                    parseExceptiontoken = failingLexer.getLastConsumedToken();
                }
            }
        }
        // When the retry succeeded, pe was cleared and the original error is dropped.
        if (pe != null) {
            // report the error, but continue with analysis
            reportSourceCodeError(parseExceptiontoken, parseExceptiontoken, pe.getMessage(), SourceCodeError.SEVERITY_ERROR, "ParseError", null);
        }
        // root is non-null only when some let-statement parse succeeded, so a retry that fails
        // before reparsing the first line declares nothing.
        if (root != null && getParent() != null) {
            INameScope nameScope = getParent().getNameScope();
            List<ExpressionNode.Item> letDeclItems = root.getItems("decl");
            for (ExpressionNode.Item nextItem : letDeclItems) {
                ExpressionNode nextExprNode = nextItem.getNode();
                if (nextExprNode.getItem("var") != null) {

                    Token variableNameToken = nextExprNode.getItem("var").getToken();
                    BasicTypeReference typeRef = null;
                    final ExpressionNode.Item typeItem = nextExprNode.getItem("type");
                    String varName = variableNameToken.image;
                    if (typeItem != null) {
                        // The type is kept as a name plus scope rather than resolved here.
                        typeRef = new BasicTypeReference(nameScope, typeItem.toString());
                    }
                    BasicVariable nextVar = new BasicVariable(nameScope, varName, typeRef, null);
                    // Each variable's declaration offset is the end of the last token of its own
                    // declaration item.
                    nextVar.setDeclarationOffset(lexer.getSourceToken(nextExprNode.getLastToken()).getEndOffset());

                    nameScope.addDeclaredMember(nextVar);
                }
            }
        }
    }

    /**
     * standardCall true parses an assignment expression, false a let statement. Any parser error
     * becomes a generic "Syntax error in let statement." The last consumed token must be a SEMICOLON
     * unless setStandinToken marked it.
     */
    protected ExpressionNode checkSyntaxInternal(SourceTokenLexer lexer, boolean standardCall) throws ParseException {
        // A missing semicolon on the final token of the input only adds a warning and the parse
        // result is still returned.
        DemandScriptParser parser = new DemandScriptParser(lexer);

        ParseException pe = null;

        ExpressionNode expr = null;

        try {
            if (standardCall) {
                expr = parser.assignmentExpression();
            }
            else {
                expr = parser.letStatement();
            }

            SourceToken lastToken = lexer.getLastConsumedToken();
            if (lastToken != null && lastToken.getToken().kind != DemandScriptParserConstants.SEMICOLON && !lastToken.isStandinToken()) {
                // the statement should end with a SEMICOLON token
                if (lastToken == lexer.getLastSourceToken()) {
                    // report only a warning if it was the last token of the input
                    reportSourceCodeError(lastToken, lastToken, "Missing semicolon at end of statement", SourceCodeError.SEVERITY_WARNING, "ParseError", null);
                }
                else {
                    // This exception is created, not thrown, so the catch below does not replace
                    // its message; it is thrown after the try.
                    pe = new ParseException("Syntax error. Unexpected token " + lastToken);
                }
            }
        } catch (ParseException syntaxParseException) {
            // Parser errors lose their original message and become this generic one.
            pe = new ParseException("Syntax error in let statement.");
        }

        if (pe != null) {
            throw pe;
        }

        return expr;
    }

}
