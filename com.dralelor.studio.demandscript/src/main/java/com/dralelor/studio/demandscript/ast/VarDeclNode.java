/*
 * Checks a var statement and registers what it declares. checkSyntax parses the node's tokens as a
 * var statement through checkSyntaxInternal, then resolves names. If that fails at a token on a
 * later line than the first, it retries with the tokens split at the first later-line token: the
 * tail is parsed as an assignment expression and the head as a var statement. Any parse error is
 * reported once. Each declarator of the resulting expression is then added to the parent's name
 * scope as a BasicVariable.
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

class VarDeclNode extends GeneralExpressionContainerNode {

    public VarDeclNode( SyntaxTree syntaxTree, SourceToken srcToken, boolean anyNewLineAhead)
    {
    	super( syntaxTree, srcToken, anyNewLineAhead);
    }
    
    @Override
	public void checkSyntax()
	{
		List<SourceToken> nodeTokens = getTokens();
		SourceTokenLexer tokenLexer = new SourceTokenLexer(nodeTokens);

		ExpressionNode expr = null;
		ParseException parseException = null;
		SourceToken errorTokenFirst = null;
		
		try {
			expr = checkSyntaxInternal(tokenLexer, false);
			
			checkNameResolution(expr, getNameScope(), tokenLexer );
			
		} catch (ParseException e) {
			parseException = e;
			errorTokenFirst = tokenLexer.getLastConsumedToken();
		}
		
		// special processing for "missing semicolon":
		// in case we aren't at the line that the var statement
		// starts on, reparse trailing part
		if (parseException != null && errorTokenFirst != null) {
			SourceToken firstNodeToken = nodeTokens.get(0);
			// Only a failure past the first line triggers the retry; an error on the starting line
			// is reported as it is.
			if (errorTokenFirst.getLineNumber() > firstNodeToken.getLineNumber()) {
				
				parseException = null;
				
				// Find the first token on a line after the first token's line; for "var a = 1"
				// followed by "b = 2;" on the next line, index points at b. If none were found,
				// index would stay 0 and the tail would be all tokens.
				int index = 0;
				int tokenCount = nodeTokens.size();
				for (int i = 1; i < tokenCount; ++i) {
					SourceToken sourceToken = nodeTokens.get(i);
					if (sourceToken.getLineNumber() > firstNodeToken.getLineNumber()) {
						index = i;
						break;
					}
				}
				
				List<SourceToken> subList = nodeTokens.subList(index, nodeTokens.size());
				SourceTokenLexer subTokenLexer = new SourceTokenLexer(subList);
				SourceTokenLexer failedLexer = subTokenLexer;
				try {

					// The tail is parsed first, then the head; failedLexer follows whichever lexer
					// is in use, so an error is reported at that lexer's last consumed token.
					ExpressionNode subExpr = checkSyntaxInternal(subTokenLexer, true);

					List<SourceToken> subList1 = nodeTokens.subList(0, index);
					tokenLexer = new SourceTokenLexer(subList1);
					failedLexer = tokenLexer;
					// In the example, if the head "var a = 1" ends with 1 as its last consumed
					// token, that is the last token of this lexer, so checkSyntaxInternal reports
					// the missing-semicolon warning instead of failing.
					ExpressionNode firstLineExpr = checkSyntaxInternal(tokenLexer, false);
					
					checkNameResolution(firstLineExpr, getNameScope(), tokenLexer );
					
					failedLexer = subTokenLexer;
					checkNameResolution(subExpr, getNameScope(), subTokenLexer );
					
					// Only the head's expression is kept, so declarations come from the head
					// alone, and tokenLexer now refers to the head's lexer, which matches expr for
					// the offset lookup below.
					expr = firstLineExpr;
					
				} catch (ParseException e) {
					parseException = e;
					errorTokenFirst = failedLexer.getLastConsumedToken();
				}
			}
		}
		
		if (parseException != null) {
			reportSourceCodeError(errorTokenFirst, errorTokenFirst, parseException.getMessage(), SourceCodeError.SEVERITY_ERROR, "ParseError", null);
		}
		
		// Declarations go into the parent's name scope, not this node's, so a node with no parent
		// registers nothing; nothing is registered either when no expression was produced.
		if (expr != null && getParent() != null) {
			// add variable declarations to nameScope
			INameScope nameScope = getParent().getNameScope();
			for (ExpressionNode.Item item : (List<ExpressionNode.Item>) expr.getItems("decl")) {
				ExpressionNode varDeclNode = item.getNode();
				if (varDeclNode.getItem("var") != null) {
					Token varToken = varDeclNode.getItem("var").getToken();
					
					BasicTypeReference typeRef = null;
					ExpressionNode.Item typeStrItem = varDeclNode.getItem("type");
					if (typeStrItem != null) {
						// A declarator with a "type" item gets a BasicTypeReference built from
						// that item's text; otherwise the type stays null.
						typeRef = new BasicTypeReference(nameScope, typeStrItem.toString());
					}
					
					BasicVariable variable = new BasicVariable(nameScope, varToken.image, typeRef, null);
					// The declaration offset is the end offset of the source token behind the
					// declarator's last parser token, looked up in the lexer that produced expr.
					int declarationOffset = tokenLexer.getSourceToken(varDeclNode.getLastToken()).getEndOffset();
					variable.setDeclarationOffset(declarationOffset);
					nameScope.addDeclaredMember(variable);
				}
			}
		}
	}
	
	/**
	 * parseAsExpression chooses an assignment expression instead of a var statement. A missing
	 * semicolon at the very last token is reported with SEVERITY_WARNING and parsing succeeds. Stopping
	 * earlier throws.
	 */
	protected ExpressionNode checkSyntaxInternal(SourceTokenLexer tokenLexer, boolean parseAsExpression) throws ParseException
	{
        DemandScriptParser parser = new DemandScriptParser(tokenLexer);
        
        ParseException parseException = null;
        ExpressionNode rootExpr = null;

        try {
        	if (parseAsExpression) {
        		rootExpr = parser.assignmentExpression();
        	} else {
        		rootExpr = parser.varStatement();
        	}

        	// the statement should end with a semicolon
        	SourceToken lastConsumedToken = tokenLexer.getLastConsumedToken();
        	// If nothing was consumed, no semicolon check is made.
        	if ( lastConsumedToken != null && lastConsumedToken.getToken().kind != DemandScriptParserConstants.SEMICOLON
        			&& !lastConsumedToken.isStandinToken() ) {
        		if ( lastConsumedToken == tokenLexer.getLastSourceToken() ) {
        			reportSourceCodeError(lastConsumedToken, lastConsumedToken, "Missing semicolon at end of statement", SourceCodeError.SEVERITY_WARNING, "ParseError", null);
        		} else {
        			// This exception is created inside the try but not thrown there, so the catch
        			// below does not replace its message; it is thrown after the try.
        			parseException = new ParseException("Syntax error. Unexpected token " + lastConsumedToken);
        		}
        	}
        } catch (ParseException e) {
           	// Any parser exception, whatever its message, is replaced by this one generic message.
           	parseException = new ParseException("Syntax error in var statement.");
        }

        if (parseException != null) {
        	throw parseException;
        }
        
		return rootExpr;
	}
    
}
