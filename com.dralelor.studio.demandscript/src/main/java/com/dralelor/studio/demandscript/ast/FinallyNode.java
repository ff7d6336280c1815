/*
 * A syntax tree node for a finally block. It takes several children only once it has a braced
 * block, and it treats every token that does not open a block as the start of a statement. Its
 * syntax check also requires the sibling just before it to be a try or catch node.
 */
package com.dralelor.studio.demandscript.ast;

import com.dralelor.studio.demandscript.editorsupport.SourceCodeError;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;

public class FinallyNode extends BlockStmtNode {

	public FinallyNode(SyntaxTree tree, SourceToken firstToken, boolean systemGenerated) {
		super(tree, firstToken, systemGenerated);
	}

	protected boolean allowsMultipleChildren() {
		return nodeHasBlock();
	}
	
	protected boolean tokenStartsStatement(SourceToken token, SourceToken followingToken) {
		return !tokenStartsBlock(token);
	}
	
	public void checkSyntax() {
		super.checkSyntax();
		SyntaxTreeNode parent = getParent();
		if (parent != null) {
			int pos = parent.getChildren().indexOf(this);
			// When this node is its parent's first child, prevNode is null, so the instanceof test
			// below fails and the error is reported.
			SyntaxTreeNode prevNode = pos == 0 ? null : (SyntaxTreeNode)parent.getChildren().get(pos - 1);
			if (!(prevNode instanceof TryNode || prevNode instanceof CatchNode)) {
				reportSourceCodeError(getFirstToken(), getFirstToken(), "finally clause not part of try statement", SourceCodeError.SEVERITY_ERROR, "ParseError", null);
			}
		}
	}
}
