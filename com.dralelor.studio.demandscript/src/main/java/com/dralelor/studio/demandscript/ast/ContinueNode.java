/*
 * Reports an error when a continue statement has no ancestor, at any depth, whose
 * isContinueStatementContainer returns true.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

/**
 * Represents the continue statement
 */
class ContinueNode extends SyntaxTreeNode
{
    public ContinueNode(SyntaxTree syntaxTree, SourceToken startToken, boolean isStandinNode)
    {
        super(syntaxTree, startToken, isStandinNode);
    }

    public void checkSyntax()
    {
    	// The inherited checks run first, and this method then adds at most one error of its own.
    	super.checkSyntax();

        SyntaxTreeNode p = getParent();
        boolean found = false;
        
        // The walk climbs through every enclosing node up to the root, so a continue nested
        // several levels inside a container is still accepted.
        while (p != null)
        {
            if (p.isContinueStatementContainer())
            {
                found = true;
                break;
            }
            p = p.getParent();
        }
        
        if (!found)
        {
	    	reportSourceCodeError( getFirstToken(),  getFirstToken(), 
						  "illegal context for continue statement", SourceCodeError.SEVERITY_ERROR, 
						  "ParseError", null);						
        }
    }
}
