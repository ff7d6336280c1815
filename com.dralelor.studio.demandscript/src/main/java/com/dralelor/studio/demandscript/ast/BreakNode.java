/*
 * Checks that a break statement sits inside a construct that accepts it, and reports an error on
 * the break's first token otherwise.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

/**
 * Represents the break statement
 */
class BreakNode extends SyntaxTreeNode
{
    public BreakNode(SyntaxTree syntaxTree, SourceToken startToken, boolean isStandinNode)
    {
        super(syntaxTree, startToken, isStandinNode);
    }

    public void checkSyntax()
    {
    	super.checkSyntax();
    	
        SyntaxTreeNode p = getParent();
        boolean found = false;
        
        // Walks all ancestors, not just the direct parent, so a break nested deeper, for example
        // in an if, is accepted when any enclosing node reports itself as a break container.
        while (p != null)
        {
            if (p.isBreakStatementContainer())
            {
                found = true;
                break;
            }
            p = p.getParent();
        }
        
        if (!found)
        {
	    	reportSourceCodeError( getFirstToken(),  getFirstToken(), 
						  "illegal context for break statement", SourceCodeError.SEVERITY_ERROR, 
						  "ParseError", null);						
        }
    }
}
