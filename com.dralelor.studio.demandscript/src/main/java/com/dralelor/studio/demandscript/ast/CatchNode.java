/*
 * Checks a catch clause and declares its exception variable for the clause's body. The node's
 * tokens are first run through the script parser. Then the inherited block check builds the scope,
 * and the node must follow a try or another catch among its parent's children. Last, the header's
 * token shape is checked and, if there is a block, the caught name is added to the scope so the
 * body can resolve it.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SourceTokenLexer;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.parser.DemandScriptParser;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;
import com.dralelor.studio.demandscript.parser.ParseException;
import com.dralelor.studio.metadata.BasicVariable;

import java.util.List;

/**
 * The catch node represents a catch clause which can catch exceptions in a try
 * statement.
 */
public class CatchNode extends BlockStmtNode 
{
	public CatchNode(SyntaxTree syntaxTree, SourceToken startToken,
			boolean isStandinNode) 
	{
		super(syntaxTree, startToken, isStandinNode);
	}

	/**
	 * Returns true if the catch node has a block of statements
	 */
	protected boolean allowsMultipleChildren()
    {
    	// if this block has a statement block, more code can be nested within
    	
    	return nodeHasBlock();
    }

	/**
	 * An example is the header catch ( e if e instanceof T ), whose IF must stay on this node
	 * instead of opening a new statement.
	 */
	protected boolean tokenStartsStatement(SourceToken token)
    {
    	boolean result = super.tokenStartsStatement(token);
    	
    	// Only this single-argument form filters kind IF. The two-argument form below keeps the
    	// inherited behaviour.
    	if(result && token.getToken().kind == DemandScriptParserConstants.IF)
    	{
    		result = false;	// this token kind is part of the catch clause header
    	}
    	
    	return result;
    }
   
	protected boolean tokenStartsStatement(SourceToken token, SourceToken previousToken)
    {
    	return super.tokenStartsStatement(token, previousToken);
    }
   
    public void checkSyntax() 
	{
        // The parse sees only this node's tokens. A failure is reported at the last token the
        // lexer handed out, and checking then goes on with the other rules.
        SourceTokenLexer catchNodeLexer = new SourceTokenLexer(getTokens());
        DemandScriptParser parser = new DemandScriptParser(catchNodeLexer);
        try
        {
            parser.catchStatement();
        }
        catch (ParseException e)
        {
            SourceToken lastToken;
            lastToken = catchNodeLexer.getLastConsumedToken();
            reportSourceCodeError(lastToken, lastToken, 
		    				    	e.getMessage(), SourceCodeError.SEVERITY_ERROR, 
		    				    	"ParseError", null);
        }
        
        // This must run before the variable is declared below. The inherited check creates the
        // block scope when the node has a parent and a block, and getNameScope returns that scope
        // only once it exists.
        super.checkSyntax();
        
        SyntaxTreeNode parent = getParent();
        
        if (parent != null)
        {
            int pos = parent.getChildren().indexOf(this);
            SyntaxTreeNode prevNode = null;
            // A catch at index 0 has no previous sibling, so prevNode stays null, the instanceof
            // tests fail and the error is reported.
            if (pos != 0)
            {
                prevNode = (SyntaxTreeNode)parent.getChildren().get(pos - 1);
            }
            
            // Accepting a preceding catch lets several catch clauses follow one try.
            if (!(prevNode instanceof TryNode) && !(prevNode instanceof CatchNode))
            {
    	    	reportSourceCodeError( getFirstToken(),  getFirstToken(), 
    	    			  		"catch clause not part of try statement", 
    	    			  		SourceCodeError.SEVERITY_ERROR, "ParseError", null);
            }
        }
        
		List l = getTokens();
        
		// Five tokens fit catch ( e ) and nine fit catch ( e if e instanceof T ), each followed by
		// one token that is not checked here. Lengths other than five or nine get no shape report.
		if (l.size() == 5)
        {
            // catch clause with a single identifier
            if (
                    !checkTokenType(l, 0, DemandScriptParserConstants.CATCH) 
                    || 
                    !checkTokenType(l, 1, DemandScriptParserConstants.LPAREN) 
                    || 
                    !checkTokenType(l, 2, DemandScriptParserConstants.IDENTIFIER_NAME) 
                    || 
                    !checkTokenType(l, 3, DemandScriptParserConstants.RPAREN)
                )
            {
    	    	reportSourceCodeError( getFirstToken(),  getFirstToken(), 
                		"syntax error in catch clause", SourceCodeError.SEVERITY_ERROR, 
                		"ParseError", null);
            }
        }
        else if (l.size() == 9)
        {
            // catch clause with a condition on the identifier
            if (
                    !checkTokenType(l, 0, DemandScriptParserConstants.CATCH) 
                    || 
                    !checkTokenType(l, 1, DemandScriptParserConstants.LPAREN) 
                    || 
                    !checkTokenType(l, 2, DemandScriptParserConstants.IDENTIFIER_NAME) 
                    || 
                    !checkTokenType(l, 3, DemandScriptParserConstants.IF) 
                    || 
                    !checkTokenType(l, 4, DemandScriptParserConstants.IDENTIFIER_NAME)
                    || 
                    !checkTokenType(l, 5, DemandScriptParserConstants.INSTANCEOF) 
                    || 
                    !checkTokenType(l, 6, DemandScriptParserConstants.IDENTIFIER_NAME) 
                    || 
                    !checkTokenType(l, 7, DemandScriptParserConstants.RPAREN)
                )
            {
    	    	reportSourceCodeError( getFirstToken(),  getFirstToken(), 
                		"syntax error in catch clause", SourceCodeError.SEVERITY_ERROR, 
                		"ParseError", null);
            }
        }
        
        // A clause without a block declares nothing.
        if (nodeHasBlock() && checkTokenType(l, 2, DemandScriptParserConstants.IDENTIFIER_NAME))
        {
            // The name is token 2, which both accepted shapes require to be kind IDENTIFIER_NAME.
            String exceptionVarName = ((SourceToken)l.get(2)).getTokenString();
            // After the inherited check, getNameScope returns this node's block scope, so the
            // variable is visible only inside the clause's body.
            BasicVariable exceptionVar = new BasicVariable(getNameScope(), exceptionVarName, null, null);
            getNameScope().addDeclaredMember(exceptionVar);
        }
    }
    
    private static boolean checkTokenType(List l, int pos, int type)
    {
        // Positions past the end of the list give false rather than an exception, so short token
        // lists just fail the shape tests.
        SourceToken t = (pos < l.size()) ? (SourceToken)l.get(pos) : null;
        
        if (t != null && t.getToken().kind == type)
            return true;
        
        return false;
    }    
}
