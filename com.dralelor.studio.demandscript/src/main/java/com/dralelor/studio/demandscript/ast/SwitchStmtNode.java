/*
 * Block statement node for switch that marks itself as a break-statement container; SwitchCaseNode
 * requires a parent of this type.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

class SwitchStmtNode extends BlockStmtNode {

	public SwitchStmtNode(SyntaxTree syntaxTree, SourceToken srcToken, boolean anyNewLineAhead)
	{
		super(syntaxTree, srcToken, anyNewLineAhead);
	}
	
	protected boolean isBreakStatementContainer()
	{
		return true;
	}
	
}
