/*
 * Block statement node for try; its syntax check looks at the sibling right after it in the
 * parent's children and reports an error unless that sibling is a CatchNode or a FinallyNode.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

import java.util.List;

public class TryNode extends BlockStmtNode {

	public TryNode(SyntaxTree syntaxTree, SourceToken srcToken,
			boolean anyNewLineAhead)
	{
		super(syntaxTree, srcToken, anyNewLineAhead);
	}

	@Override
	public void checkSyntax()
	{
		super.checkSyntax();
		SyntaxTreeNode parent = getParent();
		if (parent != null) {
			// the following sibling must be a catch or finally part
			List<SyntaxTreeNode> peers = parent.getChildren();
			int index = peers.indexOf(this);
			SyntaxTreeNode nextPeer = null;
			// If this node is last among its siblings, or is not found, nextPeer stays null and
			// both instanceof tests fail, so the error is reported; a node with no parent is not
			// checked.
			if (index != -1 && index != peers.size()-1) {
				nextPeer = (SyntaxTreeNode) parent.getChildren().get(index+1);
			}
			if (!(nextPeer instanceof CatchNode) && !(nextPeer instanceof FinallyNode)) {
				reportSourceCodeError(getFirstToken(), getFirstToken(), "try statement missing catch and/or finally part", SourceCodeError.SEVERITY_ERROR, "ParseError", null);
			}
		}
	}

}
