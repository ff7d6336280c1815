/*
 * Node for a block-terminating token that, after the base checks, reports "extra block terminator"
 * unless it has a parent for which nodeHasBlock is true.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

class ScriptBlockEndNode extends SyntaxTreeNode {

	public ScriptBlockEndNode(SyntaxTree syntaxTree, SourceToken srcToken, boolean anyNewLineAhead)
	{
		super(syntaxTree, srcToken, anyNewLineAhead);
	}
	
	@Override
	public void checkSyntax()
	{
		super.checkSyntax();
		// A terminator with no parent is always reported.
		if (getParent() == null || !getParent().nodeHasBlock()) {
			reportSourceCodeError(getFirstToken(), getFirstToken(), "extra block terminator", SourceCodeError.SEVERITY_ERROR, "ParseError", null);
		}
	}

}
