/*
 * Holds the branch that follows an else and checks that it sits directly under an if node. Without
 * a block the branch takes a single statement; with one it can take several.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

/**
 * Represents an "else" block, part of an "if" statement
 */
class ElseNode extends BlockStmtNode
{
    public ElseNode(SyntaxTree syntaxTree, SourceToken startToken, boolean isStandinNode)
    {
        super(syntaxTree, startToken, isStandinNode);
    }

    protected boolean isSubstatementNode()
    {
    	return true;
    }
    
    protected boolean allowsMultipleChildren()
    {
        return nodeHasBlock();
    }

    protected boolean tokenStartsStatement(SourceToken token, SourceToken previousToken)
    {
        // The previous token is ignored: any token other than a block opener starts a statement.
        return !tokenStartsBlock(token);
    }
    
    public SyntaxTreeNode processToken(SourceToken token, SourceToken previousToken, boolean consumed) 
    {
        SyntaxTreeNode toAddChild = super.processToken(token, previousToken, consumed);
        
        // Block delimiters are not adopted as children. Without a block only the first returned
        // node is added, so later statements are not attached here.
        if (!tokenStartsBlock(token) && !tokenEndsBlock(token))
        {
	        if (allowsMultipleChildren() || this.getChildren().size() == 0)
	            this.addChild(toAddChild);
        }
        return toAddChild;
    }
    
    public void checkSyntax()
    {
    	super.checkSyntax();
    	
        if (!(getParent() instanceof IfNode))
        {
	    	reportSourceCodeError( getFirstToken(),  getFirstToken(), 
						  			"else statement not part of if statement", 
						  			SourceCodeError.SEVERITY_ERROR, 
						  			"ParseError", null);                
        }
        
        checkBlockSyntax();
    }    
}
