package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

/**
 * Created without a first token of its own.
 */
class ThenNode extends BlockStmtNode {
	
	public ThenNode( SyntaxTree syntaxTree, SyntaxTreeNode parent)
	{
		super( syntaxTree, null, false);
	}
	
    @Override
    protected boolean isSubstatementNode() {
    	return true;
    }
    
    @Override
    protected boolean allowsMultipleChildren()
    {
    	// Without a block, only the first statement is kept as a child.
    	return nodeHasBlock();
    }
    
	@Override
	public String toString()
	{
		return "[then]" + super.toString();
	}
	
	@Override
	protected boolean tokenStartsStatement(SourceToken srcToken, SourceToken previousToken) {
		// Every token except a block delimiter starts a statement, so this node never collects
		// expression tokens itself.
		return ( !tokenStartsBlock(srcToken) && !tokenEndsBlock(srcToken) );
	}
	
	@Override
	public SyntaxTreeNode processToken(SourceToken srcToken, SourceToken previousToken, boolean anyNewLineAhead)
	{
		// statements other than block delimiters become children of the then part;
		// without a block only the first one is kept
		SyntaxTreeNode nextNode = super.processToken(srcToken, previousToken, anyNewLineAhead);
		
		if ( tokenStartsBlock(srcToken) || tokenEndsBlock(srcToken) ) {
			return nextNode;
		}
		
		if (allowsMultipleChildren() || getChildren().size() == 0) {
			addChild(nextNode);
		}
		
		return nextNode;
	}
	
	// an else part is hosted by the parent instead of the then part
	@Override
	protected void addChild(int index, SyntaxTreeNode node) {
		// An else goes to the parent, becoming a sibling after the then part. With no parent it
		// stays here.
		if (getParent() != null && node instanceof ElseNode) {
			getParent().addChild(node);
		} else {
			super.addChild(index, node);
		}
    }
  
	@Override
	public void checkSyntax()
	{
		super.checkSyntax();
		
		checkBlockSyntax();
	}
	
}
