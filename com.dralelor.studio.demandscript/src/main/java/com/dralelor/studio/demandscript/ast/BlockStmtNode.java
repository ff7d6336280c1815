package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.metadata.INameScope;

/**
 * Represents a statement block, which can be delimited by braces, or implicitly as a
 * single statement delimited by a semicolon.
 */
public class BlockStmtNode extends SyntaxTreeNode
{
    /**
     * Set only by checkSyntax when the node has a parent and a block. Otherwise it stays null.
     */
    BlockScope blockScope;
    
    public BlockStmtNode(SyntaxTree syntaxTree, SourceToken startToken, boolean isStandinNode)
    {
        super(syntaxTree, startToken, isStandinNode);
    }
    
    public void checkSyntax()
    {
    	super.checkSyntax();
    	checkBlockSyntax();
    	
        // Each checkSyntax run replaces the scope, dropping members declared in earlier runs. The
        // new scope is chained to the parent's scope.
        if (getParent() != null && nodeHasBlock())
        {
            blockScope = new BlockScope(getParent().getNameScope());
        }
    }    
    
    public INameScope getNameScope()
    {
        // Without a block, names resolve in the inherited scope.
        if (blockScope != null)
            return blockScope;
        return super.getNameScope();
    }    
}
