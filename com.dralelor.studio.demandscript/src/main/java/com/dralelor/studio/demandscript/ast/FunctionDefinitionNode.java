/*
 * Registers a function's signature as a name scope and resolves the names in its declaration.
 * checkSyntax re-parses the node's own tokens as a function declaration. checkFunctionSyntax turns
 * the parsed name, return type and parameters into a BasicFunction, adds it to the parent's scope
 * and keeps it in functionScope. If the node has a block, a BlockScope is then built over that
 * function. getNameScope returns the innermost of these scopes that exists, so it only returns the
 * function's own scopes after checkSyntax has run.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SourceTokenLexer;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParser;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.ParseException;
import com.dralelor.studio.metadata.BasicFunction;
import com.dralelor.studio.metadata.BasicFunctionParameter;
import com.dralelor.studio.metadata.BasicTypeReference;
import com.dralelor.studio.metadata.INameScope;
import com.dralelor.studio.metadata.INamedType;
import com.dralelor.studio.metadata.ScopeUtils;

import java.util.List;

public class FunctionDefinitionNode extends SyntaxTreeNode {

    private boolean functionExpression = false;
    /**
     * Set only by checkFunctionSyntax, so it stays null when the declaration fails to parse;
     * blockScope is built on top of it.
     */
    BasicFunction functionScope;
    BlockScope blockScope;

    public FunctionDefinitionNode(SyntaxTree syntaxTree, SourceToken startToken, boolean canConsumeParens) {
        super(syntaxTree, startToken, canConsumeParens);
    }

    public boolean isFunctionExpresssion() {
        return functionExpression;
    }
    public void setFunctionExpression(boolean functionExpression) {
        this.functionExpression = functionExpression;
    }

    @Override
    public SyntaxTreeNode processToken(SourceToken tok, SourceToken nextTok, boolean canConsumeParens) {
        // A function expression ends when the following token is kind RBRACE and a parent exists. The
        // parent then processes the token, with its own last token as lookahead, so the parent
        // keeps consuming input.
        if (isFunctionExpresssion() && nextTok != null && nextTok.getToken().kind == DemandScriptParserConstants.RBRACE && getParent() != null) {
            // hand the token back to the enclosing node
            SourceToken lastToken = getParent().getLastToken();
            return getParent().processToken(tok, lastToken, canConsumeParens);
        }
        // Any other token, or a function expression without a parent, goes through the normal node
        // handling.
        return super.processToken(tok, nextTok, canConsumeParens);
    }

    /**
     * Reads the items "params", "type" and "name" from the parse result; a missing return type or
     * name leaves null, so an anonymous function expression gets a null scope name.
     */
    public void checkFunctionSyntax(ExpressionNode expressionRoot, SourceTokenLexer lexer) {
        ExpressionNode.Item paramConstNode = expressionRoot.getItem("params");
        // getParent() must be non-null here, and all type names are resolved in the parent's
        // scope, not in the new function's scope.
        INameScope parentScope = getParent().getNameScope();
        INamedType returnType = null;

        final ExpressionNode.Item returnTypeParamItem = expressionRoot.getItem("type");
        if (returnTypeParamItem != null) {
            returnType = ScopeUtils.resolveType(returnTypeParamItem.toString(), parentScope);
        }
        BasicTypeReference returnTypeReference = returnType == null ? null : new BasicTypeReference(returnType);

        final ExpressionNode.Item nameItem = expressionRoot.getItem("name");
        String scopeName = nameItem == null ? null : nameItem.toString();
        BasicFunction scopeBody = new BasicFunction(scopeName, null, returnTypeReference, parentScope);

        if (paramConstNode != null) {
            for (ExpressionNode.Item param : (List<ExpressionNode.Item>) paramConstNode.getNode().getItems("param")) {
                ExpressionNode nextParam = param.getNode();

                String paramName = nextParam.getItem("name").toString();
                String typeName;
                INamedType type;
                if (nextParam.getItem("type") != null) {
                    typeName = nextParam.getItem("type").toString();
                    type = ScopeUtils.resolveType(typeName, parentScope);
                }
                else {
                    type = null;
                }
                // A parameter with no declared type, or with a type that does not resolve, gets a
                // null type reference rather than an error.
                BasicTypeReference typeRef = type == null ? null : new BasicTypeReference(type);

                BasicFunctionParameter nextVar = new BasicFunctionParameter(scopeBody, paramName, typeRef, null);
                // Every parameter receives the same declaration offset, the end of the token
                // returned by getLastToken(true).
                SourceToken firstToken = getLastToken(true);
                if (firstToken != null) {
                    nextVar.setDeclarationOffset(firstToken.getEndOffset());
                }

                scopeBody.addParameter(nextVar);
            }
        }

        // The function is stored and registered before checkNameResolution runs, which resolves
        // the declaration's names against scopeBody.
        parentScope.addDeclaredMember(scopeBody);
        functionScope = scopeBody;

        checkNameResolution(expressionRoot, scopeBody, lexer);
    }

    @Override
    public void checkSyntax() {
        SourceTokenLexer lexer = new SourceTokenLexer(getTokens());
        DemandScriptParser parser = new DemandScriptParser(lexer);
        try {
            checkFunctionSyntax(parser.functionDeclaration(), lexer);
        } catch (ParseException pe) {
            // The error is reported at the last token the lexer consumed, and checking continues,
            // so block checks still run after a parse error.
            SourceToken lastToken = lexer.getLastConsumedToken();
            reportSourceCodeError(lastToken, lastToken, pe.getMessage(), SourceCodeError.SEVERITY_ERROR, "ParseError", null);
        }
        super.checkSyntax();
        this.checkBlockSyntax();
        // No BlockScope is built when parsing failed, because functionScope is then null.
        if (functionScope != null && nodeHasBlock()) {
            blockScope = new BlockScope(functionScope);
        }
    }

    @Override
    public INameScope getNameScope() {
        // Order matters: the block scope wraps the function scope, which in turn has the parent
        // scope as its parent.
        if (blockScope != null) {
            return blockScope;
        }
        else if (functionScope != null) {
            return functionScope;
        }
        else {
            return super.getNameScope();
        }
    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.demandscript.ast.SyntaxTreeNode#hasParameterList()
     */
    @Override
    public boolean hasParameterList() {
        return true;
    }

}
