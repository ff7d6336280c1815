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
 * Container node for array literals
 */
public class ArrayLiteralNode extends GeneralExpressionContainerNode
{
    public ArrayLiteralNode(SyntaxTree tree, SourceToken startToken, boolean isStandinNode)
    {
        super(tree, startToken, isStandinNode);
    }
    
    /**
     * Routes one token. It is handed to the parent once the literal has closed or a new statement
     * starts. RBRACKET and COMMA stay on this node, and any other token opens a new literal
     * element.
     */
    public SyntaxTreeNode processToken(SourceToken token, SourceToken precedingToken, boolean isTokenConsumed)
    {
    	// a token following the closing square bracket is no longer part of
    	// this literal and is handed to the parent node
    	if (precedingToken != null && precedingToken.getToken().kind == DemandScriptParserConstants.RBRACKET 
    			&& getParent() != null)
    	{
    		// The parent's own last token is passed as the preceding token, so the parent judges
    		// the token against its own context rather than this literal's.
    		SourceToken newPrecedingToken = getParent().getLastToken();
    		return getParent().processToken(token, newPrecedingToken, isTokenConsumed);
    	}
    	// tokens that start a new statement are handed back to the parent node
    	int kind = token.getToken().kind;
    	
    	// FUNCTION stays in the literal even where it would start a statement. SEMICOLON is always
    	// handed up.
    	if(getParent() != null && (tokenStartsStatement(token) || kind == DemandScriptParserConstants.SEMICOLON) && kind != DemandScriptParserConstants.FUNCTION)
    	{
    		SourceToken newPrecedingToken = getParent().getLastToken();
    		return getParent().processToken(token, newPrecedingToken, isTokenConsumed);
    	}
    	
    	if (kind == DemandScriptParserConstants.RBRACKET || kind == DemandScriptParserConstants.COMMA)
        {
    		addToken(token);
            return this;
        }
    	else
    	{
    		// add a dummy literal element which represents the current token
    		// this is to make processing easier in the next step from token 
        	// list to full expression parsing.
    		
    		Token tok = token.getToken();
    		
    		Token literalMarker = new Token();
    		
    		// The marker copies the source range of the element's first token, so errors reported
    		// on it point at the real position.
    		literalMarker.beginLine = tok.beginLine;
    		literalMarker.beginColumn = tok.beginColumn;
    		literalMarker.endLine = tok.endLine;
    		literalMarker.endColumn = tok.endColumn;
    		literalMarker.image = "_";
    		SourceToken markerToken = new SourceToken(token.getSourceLine(), literalMarker, false, false);
    		addToken(markerToken);
    		
        	LiteralElementNode child = new LiteralElementNode(syntaxTree, false);
        	addChild(child);
        	// The new child gets the same token and preceding token, so the token is processed
        	// once, by the element rather than by this node.
        	return child.processToken(token, precedingToken, isTokenConsumed);
    	}
    }
    
    public void checkSyntax()
    {
    	super.checkSyntax();
    	
    	List<SourceToken> tokens = getTokens();
    	// An empty literal skips all brace and parse checks.
    	if (tokens.size() == 0)
    		return;

		// The two brace checks are independent, so a literal missing both braces gets two errors.
		if (getFirstToken().getToken().kind != DemandScriptParserConstants.LBRACKET)
		{
	    	reportSourceCodeError(getFirstToken(), getFirstToken(), 
	    			"array-literal: missing opening square brace", SourceCodeError.SEVERITY_ERROR, 
	    			"ParseError", null);			
           
		}
    	
       	if (getLastToken().getToken().kind != DemandScriptParserConstants.RBRACKET)
       	{
	    	reportSourceCodeError(getLastToken(), getLastToken(), 
	    			"array-literal: missing closing square brace", SourceCodeError.SEVERITY_ERROR, 
	    			"ParseError", null);			
           
       	}

        // The token list, with its "_" markers, is parsed as a whole array literal. Names are
        // resolved only if that parse succeeds.
        SourceTokenLexer lexer = new SourceTokenLexer(tokens);
        DemandScriptParser parser = new DemandScriptParser(lexer);

        try {
			ExpressionNode node = parser.arrayLiteral();
			checkNameResolution(node, getNameScope(), lexer);
		} 
        catch (ParseException e) 
        {
        	SourceToken lastToken = lexer.getLastConsumedToken();
        	// No error is reported when nothing was consumed or the last consumed token is kind EOF.
        	if (lastToken != null && lastToken.getToken().kind != DemandScriptParserConstants.EOF)
        	{
		        reportSourceCodeError(lastToken, 
		                   				lastToken, 
		                   				"array-literal: " + e.getMessage(), 
		                   				SourceCodeError.SEVERITY_ERROR, "ParseError", null);					
        	}
		}        
    }
}
