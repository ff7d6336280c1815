/*
 * Checks a do statement, which counts as a target for both break and continue. Its while part is
 * expected as the next sibling under the same parent, not as a child. That while node must not
 * have a block of its own.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

import java.util.List;

public class DoStmtNode extends BlockStmtNode
{
    public DoStmtNode(SyntaxTree syntaxTree, SourceToken startToken, boolean isStandinNode)
    {
        super(syntaxTree, startToken, isStandinNode);
    }
    
    protected boolean isBreakStatementContainer()
    {
        return true;
    }
    
    protected boolean isContinueStatementContainer()
    {
        return true;
    }

    public void checkSyntax() 
    {
    	super.checkSyntax();

        SyntaxTreeNode parent = getParent();
        
        if (parent != null)
        {
            List siblings = parent.getChildren();
            int pos = siblings.indexOf(this);
            SyntaxTreeNode n = null;
            // When this node is last among its siblings or is not found in the list, n stays null
            // and the missing-while error below is reported.
            if (pos != -1)
            {
                if (pos != siblings.size() - 1)
                    n = (SyntaxTreeNode)parent.getChildren().get(pos + 1);
            }
            
            if (n instanceof WhileLoopNode)
            {
                WhileLoopNode whileLoopNode = (WhileLoopNode)n;
                // The trailing while of a do statement carries only the condition, so a block
                // there is reported as an error.
                if (whileLoopNode.nodeHasBlock())
                {
    		    	reportSourceCodeError( getFirstToken(),  getFirstToken(), 
    		    			  		 "while part of do statement cannot have block", 
    		    			  		 SourceCodeError.SEVERITY_ERROR, "ParseError", null);
                }
            }
            else
            {
		    	reportSourceCodeError( getFirstToken(),  getFirstToken(), 
		    			  		 "do statement missing while part", 
		    			  		 SourceCodeError.SEVERITY_ERROR, "ParseError", null);
            }
        }
    }    
}
