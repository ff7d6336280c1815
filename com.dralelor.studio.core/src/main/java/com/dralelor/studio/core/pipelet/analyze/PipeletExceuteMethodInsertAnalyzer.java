/*
 * Finds where to insert code in the pipelet's execute method and which parameter holds the
 * pipeline dictionary. Without a position from the constructor, it uses the start of the last
 * return statement, or otherwise the offset of the body's closing brace. It then picks the
 * innermost AST node of the body that spans that position as insertAtNode. Nothing is computed
 * when the execute method is missing or lives in a compilation unit other than the pipelet's own.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

public final class PipeletExceuteMethodInsertAnalyzer extends PipeletDictionaryAccessAnalyzer {
	protected int                       suggestedPosition = 0;
	protected String                    dictionaryVariableName = null;
	protected ASTNode                   insertAtNode = null;

	public PipeletExceuteMethodInsertAnalyzer (CartridgePipelet pipelet, int position, IProgressReporter progressReporter) {
		super (pipelet, progressReporter);
		this.suggestedPosition = position;
	}

	public void analyze() {
		MethodDeclaration startMethod = getExecuteMethod();
		// The root check keeps offsets tied to the pipelet's own source, not to an execute method
		// inherited from another unit.
		if (startMethod==null || startMethod.getRoot()!=getPipeletASTCompilationUnit()) return;

		Block block = startMethod.getBody();

		// make sure there is a body (method declarations may not have implementations)
		if (block!=null) {
			if (this.suggestedPosition==0) {
				/**
				 * Uses the position of the last return statement in the method body,
				 * or the end of the body if there is no return statement.
				 */
				block.accept(new ASTVisitor() {
					// Returns are visited in source order, so the last one seen wins, including
					// returns nested inside if or loop blocks. Returning false skips the return's
					// own subtree.
					public boolean visit (ReturnStatement node) {
						insertAtNode = node;
						return false;
					}
				});

				if (insertAtNode!=null) {
					this.suggestedPosition = insertAtNode.getStartPosition();
					// The field is cleared so that the containment pass below starts with no
					// candidate.
					insertAtNode = null;
				} else {
					// A body at offset 200 with length 50 gives 249, which is the closing brace.
					this.suggestedPosition = block.getStartPosition()+block.getLength() - 1;
				}
			}

			block.accept(new ASTVisitor() {
				public void postVisit(ASTNode node) {
					// A node spans the position when start <= position < start + length.
					if (node.getStartPosition() <= suggestedPosition &&
						node.getStartPosition() + node.getLength() > suggestedPosition) {
						if (insertAtNode==null) {
							insertAtNode = node;
							return;
						}

						// select better match if node with deeper parse tree level
						if (node != insertAtNode &&
							insertAtNode.getStartPosition() <= node.getStartPosition() &&
							insertAtNode.getStartPosition() + insertAtNode.getLength() > node.getStartPosition() + node.getLength()) {
							// postVisit runs after a node's children, so the first spanning node
							// found is already the innermost. Enclosing nodes seen later fail this
							// check, because it replaces the candidate only with a node lying
							// strictly inside it.
							insertAtNode = node;
						}
					}
				}
			});
		}

		// determine dictionary variable name
		for (SingleVariableDeclaration varDecl : (List<SingleVariableDeclaration>)startMethod.parameters()) {
			// When several parameters have the dictionary type, the last one in declaration order
			// wins.
			if (isPipelineDictionaryType(varDecl.resolveBinding().getType())) {
				this.dictionaryVariableName = varDecl.getName().getIdentifier();
			}
		}
	}

	public int getSuggestedPosition() {
		return this.suggestedPosition;
	}

	public ASTNode getInsertAtASTNode() {
		return this.insertAtNode;
	}

	public String getDictionaryVariableName() {
		return dictionaryVariableName;
	}

	public void cleanUp() {
		// release AST resources
		this.insertAtNode = null;
	}
}
