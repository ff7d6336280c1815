/*
 * Tracks an object literal while the editor feeds it tokens, then checks it. processToken keeps
 * RBRACE and COMMA tokens in this node, and each token it does not hand on opens a
 * LiteralElementNode binding child. That child takes the following tokens until a depth-zero COMMA
 * or an RBRACE sends control back here. Statement starts, semicolons and any token after the
 * closing RBRACE go to the parent. checkSyntax parses only this node's own tokens with the
 * parser's objectLiteral rule.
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

import java.util.List;

/**
 * Code that's an object literal.
 *
 */
public class ObjectLiteralNode extends GeneralExpressionContainerNode {
	
	public ObjectLiteralNode(SyntaxTree syntaxTree, SourceToken firstToken, boolean anyNewLineAhead)
	{
		super(syntaxTree, firstToken, anyNewLineAhead);
	}
	
	/**
	 * Braces and COMMA tokens stay in this node. Any other token opens a new binding child, and
	 * a copy of it is recorded here.
	 */
	@Override
	public SyntaxTreeNode processToken(SourceToken srcToken, SourceToken previousToken, boolean anyNewLineAhead)
	{
		// the literal has been closed by a curly brace
		if (previousToken != null && previousToken.getToken().kind == DemandScriptParserConstants.RBRACE) {
			// Once the previous token is the closing RBRACE, the literal is finished and each
			// later token goes to the parent, with the parent's last token as its previous token.
			// With no parent, the token falls through to the rules below.
			if (getParent() != null) {
				return getParent().processToken(srcToken, getParent().getLastToken(), anyNewLineAhead);
			}
		}
		
		int kind = srcToken.getToken().kind;
		
		if (getParent() != null) {
			if (tokenStartsStatement(srcToken) || kind == DemandScriptParserConstants.SEMICOLON) {
				// Even if FUNCTION counts as a statement start, it is not sent to the parent here;
				// it falls through and opens a binding child.
				if (kind != DemandScriptParserConstants.FUNCTION) {
					return getParent().processToken(srcToken, getParent().getLastToken(), anyNewLineAhead);
				}
			}
		}

		if (kind == DemandScriptParserConstants.RBRACE || kind == DemandScriptParserConstants.COMMA) {
			addToken(srcToken);
			return this;
		}
		
		// stand-in token for the element, the element itself goes into a child node
		Token srcTok = srcToken.getToken();
		// The element's first token is recorded here as a new Token with the same begin and end
		// positions and its image followed by ":_"; its kind is not copied. For {a: 1, b: 2} this
		// node's tokens become {, a:_, comma, b:_, } while the two children hold "a : 1" and "b :
		// 2".
		Token processedToken = new Token();
		processedToken.beginLine = srcTok.beginLine;
		processedToken.beginColumn = srcTok.beginColumn;
		processedToken.endLine = srcTok.endLine;
		processedToken.endColumn = srcTok.endColumn;
		processedToken.image = srcTok.image + ":_";
		addToken( new SourceToken(srcToken.getSourceLine(), processedToken, false, false) );
		
		LiteralElementNode literalElementNode = new LiteralElementNode(this.syntaxTree, true);
		addChild(literalElementNode);
		// The child handles the same token with the same previous token and is returned, so later
		// tokens go to it until it passes one back.
		return literalElementNode.processToken(srcToken, previousToken, anyNewLineAhead);
	}
	
	public void checkSyntax()
	{
		super.checkSyntax();
		
		List<SourceToken> nodeTokens = getTokens();
		
		// check syntax for the ObjectLiteralNode as an expression
		if (nodeTokens.size() == 0) {
			return;
		}
		
		// The two brace checks are independent, so a literal missing both braces gets two errors
		// before the parser runs.
		Token firstToken = getFirstToken().getToken();
		if ( firstToken.kind != DemandScriptParserConstants.LBRACE ) {
			reportSourceCodeError(getFirstToken(), getFirstToken(), "object-literal: missing opening curly brace", SourceCodeError.SEVERITY_ERROR, "ParseError", null);
		}
		
		Token lastToken = getLastToken().getToken();
		if ( lastToken.kind != DemandScriptParserConstants.RBRACE ) {
			reportSourceCodeError(getLastToken(), getLastToken(), "object-literal: missing closing curly brace", SourceCodeError.SEVERITY_ERROR, "ParseError", null);
		}
		
		// The element values live in the children, so the parser sees only this node's braces,
		// commas and copied element tokens.
		SourceTokenLexer tokenLexer = new SourceTokenLexer(nodeTokens);
		DemandScriptParser parser = new DemandScriptParser(tokenLexer);
		try {
			
			ExpressionNode expr = parser.objectLiteral();

			checkNameResolution(expr, getNameScope(), tokenLexer );
			
		} catch (ParseException e) {
			SourceToken errorTokenFirst = tokenLexer.getLastConsumedToken();
			int errorKindFirst = errorTokenFirst == null ? 0 : errorTokenFirst.getToken().kind;
			// An error with no consumed token, or one of kind EOF, is not reported.
			if (errorKindFirst != DemandScriptParserConstants.EOF) {
				reportSourceCodeError(errorTokenFirst, errorTokenFirst, "object literal: " + e.getMessage(), SourceCodeError.SEVERITY_ERROR, "ParseError", null);
			}
		}
	}
		
}
