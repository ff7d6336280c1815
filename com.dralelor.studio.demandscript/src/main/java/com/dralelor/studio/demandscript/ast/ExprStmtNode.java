package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SourceTokenLexer;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParser;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.ParseException;

import java.util.List;

/**
 * Root node for an expression statement. Only certain types of expressions like assignments, increments, etc.
 * are allowed in "expression statement" context.
 *
 */
public class ExprStmtNode extends GeneralExpressionContainerNode 
{
	public ExprStmtNode(SyntaxTree syntaxTree, SourceToken startToken, boolean isStandinNode) 
	{
		super(syntaxTree, startToken, isStandinNode);
	}

	public void checkSyntax() 
	{
		super.checkSyntax();

		List tokens = getTokens();

		SourceTokenLexer lexer = new SourceTokenLexer(tokens);

		// first try to parse all tokens of this node as a single expression
		
		ExpressionNode node = null;
		
		ParseException parseException = null;
		SourceToken lastToken = null;
		
		try {
			node = checkSyntaxInternal(lexer);
			// Names are resolved only if the whole token list parses.
			checkNameResolution(node, getNameScope(), lexer);		
		} catch (ParseException e) {
			parseException = e;
			lastToken = lexer.getLastConsumedToken();
		}

		if (parseException != null && lastToken != null)
		{
			SourceToken firstToken = (SourceToken)tokens.get(0);
			// Splitting happens only when the error is on a later line than the first token. An
			// example is a statement on line 4 followed by tokens on line 5 with no semicolon
			// between them.
			if (lastToken.getLineNumber() > firstToken.getLineNumber())
			{
				// the error lies on a later line: split the tokens at the first line break and
				// check both parts as separate expressions
				
				parseException = null;
				
				// If no token lies on a later line, this stays 0. The whole list is then parsed as
				// the second part, and the first part is empty.
				int secondStartIndex = 0;
				
				for (int i = 1; i < tokens.size(); ++i)
				{
					SourceToken token = (SourceToken)tokens.get(i);
					
					if (token.getLineNumber() > firstToken.getLineNumber())
					{
						secondStartIndex = i;
						break;
					}
				}
			
				List secondTokens = tokens.subList(secondStartIndex, tokens.size());
				
				try 
				{
					// The second part is parsed first. Names in either part are resolved only
					// after both parse.
					SourceTokenLexer l2 = lexer = new SourceTokenLexer(secondTokens);
					ExpressionNode node2 = checkSyntaxInternal(l2);
					
					List firstTokens = tokens.subList(0, secondStartIndex);					
					lexer = new SourceTokenLexer(firstTokens);
					
					ExpressionNode node3 = checkSyntaxInternal(lexer);
					
					checkNameResolution(node3, getNameScope(), lexer);
					checkNameResolution(node2, getNameScope(), l2);
				}
				catch (ParseException e)
				{
					parseException = e;
					// The position comes from the second-part lexer if the second part failed, or
					// from the first-part lexer if the first part failed.
					lastToken = lexer.getLastConsumedToken();
				}

			}
		}

		if (parseException != null) 
		{
			reportSourceCodeError(lastToken, lastToken, parseException.getMessage(), SourceCodeError.SEVERITY_ERROR, "ParseError", null);					
		}
	}
	
	/**
	 * Parses one expression statement. A stray final token of the list gives a missing-semicolon
	 * report at SEVERITY_WARNING and no exception. Stopping on an earlier token throws.
	 */
	protected ExpressionNode checkSyntaxInternal(SourceTokenLexer lexer) throws ParseException
	{
		ExpressionNode node = null;
		
		DemandScriptParser parser = new DemandScriptParser(lexer);
		ParseException parseException = null;

		try 
		{
			node = parser.expressionStatement();
			
			// check that we aren't missing a semicolon at the end. Some tokens that are reported as last token are OK.
			// We also ignore "standin" tokens since those might be virtually inserted by the syntax tree.
			
        	SourceToken lastToken = lexer.getLastConsumedToken();
			if (lastToken != null)
			{
				int kind = lastToken.getToken().kind;
				// Kinds EOF, SEMICOLON and COLON, and standin tokens, are accepted as the last consumed
				// token.
				if (kind != DemandScriptParserConstants.EOF && kind != DemandScriptParserConstants.SEMICOLON 
						&& kind != DemandScriptParserConstants.COLON 
						&& !lastToken.isStandinToken())
				{
					if (lastToken == lexer.getLastSourceToken())
					{
						reportSourceCodeError(lastToken, lastToken, 
								"Missing semicolon at end of statement", SourceCodeError.SEVERITY_WARNING, 
								"ParseError", null);
					}
					else
					{
						parseException = new ParseException("Syntax error. Unexpected token " + lastToken);
					}
				}							
			}
		} 
		catch (ParseException pe) 
		{
			// The parser's own message is replaced by a generic one.
			parseException = new ParseException("Syntax error in statement.");
		}
		
		if (parseException != null)
			throw parseException;
		
		return node;
	}
}
