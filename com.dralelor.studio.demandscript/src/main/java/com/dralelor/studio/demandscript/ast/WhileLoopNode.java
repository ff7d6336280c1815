/*
 * Block statement node for while loops, a container for both break and continue. Without a block
 * it takes a single body statement: allowsMultipleChildren is then false, and processToken hosts
 * the first statement after the condition. checkSyntax requires a parenthesized condition from
 * index 1 and, when that check passes, at least one child.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

class WhileLoopNode extends BlockStmtNode {

	public WhileLoopNode(SyntaxTree syntaxTree, SourceToken srcToken, boolean anyNewLineAhead)
	{
		super(syntaxTree, srcToken, anyNewLineAhead);
	}
	
	@Override
	protected boolean allowsMultipleChildren()
	{
		return this.nodeHasBlock();
	}
	
	@Override
	protected boolean isBreakStatementContainer()
	{
		return true;
	}
	
	protected boolean isContinueStatementContainer()
	{
		return true;
	}
	
	public SyntaxTreeNode processToken(SourceToken srcToken, SourceToken previousToken, boolean anyNewLineAhead)
	{
		// without a block, the first statement after the complete condition
		// is hosted as the single loop body
		if ( !nodeHasBlock() && !tokenStartsBlock(srcToken) && this.getChildren().size() == 0 && hasBalancedExpression() ) {
			// For "while (i < n) i++;", once the condition is balanced, the token i is not a block
			// start and there is no child yet, so the syntax tree builds a node for it; that node
			// becomes the body and receives the following tokens.
			SyntaxTreeNode node = this.syntaxTree.makeSyntaxTreeNode(srcToken, anyNewLineAhead);
			addChild(node);
			return node;
		}

		return super.processToken(srcToken, previousToken, anyNewLineAhead);
	}
	
	@Override
	public void checkSyntax()
	{
		super.checkSyntax();
		// The body check runs only when the condition check returns true, so a bad condition does
		// not also report "no loop body".
		if (checkParenthesizedExpression(1)) {
			if (this.getChildren().size() < 1) {
				reportSourceCodeError(
					this.getFirstToken(), 
					this.getFirstToken(), 
					"no loop body", 
					SourceCodeError.SEVERITY_ERROR, 
					"ParseError", null);
			}
		}
		
		checkBlockSyntax();
	}

}
