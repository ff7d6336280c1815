package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

/**
 * Represents a "script expression" within an embedded script statement (e.g. <% this is an expression %>)
 */
class EmbeddedScriptExprNode extends SyntaxTreeNode
{
    public EmbeddedScriptExprNode(SyntaxTree syntaxTree, SourceToken startToken, boolean isStandinNode)
    {
        super(syntaxTree, startToken, isStandinNode);
    }
    
    public void checkSyntax() 
    {
    	super.checkSyntax();    	
        // The inherited checks run first. The node's tokens are then validated through
        // checkExpression.
        checkExpression(1);
    }
}
