package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SourceTokenLexer;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParser;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.ParseException;
import com.dralelor.studio.demandscript.parser.Token;

import java.util.List;

/**
 * Wraps expression when used as element in an object literal.
 * Special processToken dispatch logic for commas in objet literal
 * initialization expressions.
 */
public class LiteralElementNode extends GeneralExpressionContainerNode {
	/**
	 * When true the element is a property binding: it ends only at RBRACE, and checkSyntax
	 * expects a name and a colon before the value.
	 */
	private boolean isBinding;
	
	public LiteralElementNode(SyntaxTree syntaxTree, boolean isBinding)
	{
		super(syntaxTree);
		this.isBinding = isBinding;
	}
	
	/**
	 * Returns true if this literal element represents a property binding
	 * (e.g., "foo: bar").
	 * @return true if this literal element represents a property binding
	 */
	public boolean isObjectLiteralBinding()
	{
		return this.isBinding;
	}
	
	/**
	 * Binding elements end at the closing curly brace of the enclosing literal. Other elements end
	 * at RBRACKET, which bracesAreBalanced counts as closing a bracket.
	 */
	@Override
	protected boolean tokenEndsBlock(SourceToken srcToken)
	{
		int kind = srcToken.getToken().kind;
		
		if (isBinding) {
			// closing curly brace
			if (kind == DemandScriptParserConstants.RBRACE) {
				return true;
			}
			else {
				return false;
			}
		}
		
		if (kind == DemandScriptParserConstants.RBRACKET) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns true if all embedded braces are balanced
	 */
	private boolean bracesAreBalanced()
	{
		// Counts openers minus closers per bracket type over this node's tokens. A count at or
		// below zero passes, so only unclosed openers give false. Example: ( ( ) leaves parens at
		// 1, so not balanced.
		int balanceParens = 0;
		int balanceBrackets = 0;
		int balanceCurlies = 0;
		
		for (SourceToken sourceToken : (List<SourceToken>) getTokens()) {
			switch (sourceToken.getToken().kind) {
				case DemandScriptParserConstants.LPAREN:
					++balanceParens;
					break;
				case DemandScriptParserConstants.RPAREN:
					--balanceParens;
					break;
				case DemandScriptParserConstants.LBRACKET:
					++balanceBrackets;
					break;
				case DemandScriptParserConstants.RBRACKET:
					--balanceBrackets;
					break;
				case DemandScriptParserConstants.LBRACE:
					++balanceCurlies;
					break;
				case DemandScriptParserConstants.RBRACE:
					--balanceCurlies;
					break;
			}
		}
		
		return balanceParens <= 0 && balanceBrackets <= 0 && balanceCurlies <= 0;
	}
	
	@Override
	public SyntaxTreeNode processToken(SourceToken srcToken, SourceToken previousToken, boolean anyNewLineAhead)
	{
		// A COMMA token at depth zero ends this element and is handed to the parent. Inside
		// nested parens, brackets or braces it stays in the expression. The parent's own last
		// token is passed as the previous token.
		if (getParent() != null && srcToken.getToken().kind == DemandScriptParserConstants.COMMA && bracesAreBalanced()) {
			return getParent().processToken(srcToken, getParent().getLastToken(), anyNewLineAhead);
		}

		
		// A complex expression start that follows an expression-preceding token goes to the base
		// class before the statement-boundary checks below run.
		if (isComplexExpressionStartToken(srcToken) && isGeneralExprPrecedingToken(previousToken)) {
			return super.processToken(srcToken, previousToken, anyNewLineAhead);
		}

		int kind = srcToken.getToken().kind;
		
		if (getParent() != null) {
			if (tokenStartsStatement(srcToken) || tokenEndsBlock(srcToken) || kind == DemandScriptParserConstants.SEMICOLON) {
				// The function keyword stays in the element, so a function can be the element's
				// value.
				if (kind != DemandScriptParserConstants.FUNCTION) {
					return getParent().processToken(srcToken, getParent().getLastToken(), anyNewLineAhead);
				}
			}
		}
		addToken(srcToken);
		return this;
	}
	
	public void checkSyntax()
	{
		super.checkSyntax();
		
		List<SourceToken> nodeTokens = getTokens();
		
		// check syntax for the LiteralElementNode as an expression
		if (nodeTokens.size() == 0) {
			return;
		}
		
		if (isObjectLiteralBinding()) {
			// A binding needs at least a name, a colon and one value token. Fewer is reported at
			// the last token.
			if (nodeTokens.size() < 3) {
				reportSourceCodeError(getLastToken(), getLastToken(), "Syntax error in object-literal binding", SourceCodeError.SEVERITY_ERROR, "ParseError", null);
			}
			else {
				int tk0Kind = getToken(0).getToken().kind;
				int tk1Kind = getToken(1).getToken().kind;
				// property name followed by a colon
				if ( (tk0Kind == DemandScriptParserConstants.IDENTIFIER_NAME || tk0Kind == DemandScriptParserConstants.DQ_STRING || tk0Kind == DemandScriptParserConstants.SQ_STRING) && tk1Kind == DemandScriptParserConstants.COLON ) {
					// Only the value after "name :" is parsed below. subList is a view over the
					// node's token list.
					nodeTokens = nodeTokens.subList(2, nodeTokens.size());
				} else {
					reportSourceCodeError(getFirstToken(), getFirstToken(), "Syntax error in object-literal binding", SourceCodeError.SEVERITY_ERROR, "ParseError", null);
				}
			}
		}
		
		SourceTokenLexer tokenLexer = new SourceTokenLexer(nodeTokens);

		ExpressionNode expr = null;
		ParseException parseException = null;
		SourceToken errorTokenFirst = null;
		
		try {
			expr = checkSyntaxInternal(tokenLexer);
			
			checkNameResolution(expr, getNameScope(), tokenLexer );
			
		} catch (ParseException e) {
			parseException = e;
			// Parsing stopped at the last consumed token, so that token is the error location.
			errorTokenFirst = tokenLexer.getLastConsumedToken();
		}
		
		if (parseException != null) {
			reportSourceCodeError(errorTokenFirst, errorTokenFirst, parseException.getMessage(), SourceCodeError.SEVERITY_ERROR, "ParseError", null);
		}
	}
	
	/**
	 * Exactly one assignment expression must be present. A leftover token of any kind but EOF also
	 * fails, so "a b" is rejected. Parser messages are replaced by one generic message.
	 */
	protected ExpressionNode checkSyntaxInternal(SourceTokenLexer tokenLexer) throws ParseException
	{
        DemandScriptParser parser = new DemandScriptParser(tokenLexer);
        ParseException parseException = null;
        ExpressionNode rootExpr = null;

        try {
            rootExpr = parser.assignmentExpression();
        } catch (ParseException e) {
        	parseException = new ParseException("Syntax error in literal element.");
        }

        Token nextToken = parser.getNextToken();
        if (nextToken != null && nextToken.kind != DemandScriptParserConstants.EOF) {
        	parseException = new ParseException("Syntax error in literal element.");
        }

        if (parseException != null) {
        	throw parseException;
        }
        
		return rootExpr;
	}
	
}
