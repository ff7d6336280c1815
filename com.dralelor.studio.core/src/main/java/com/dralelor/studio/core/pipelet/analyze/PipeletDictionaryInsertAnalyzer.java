package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * Finds where a dictionary access for a property should go: a method, a source position, the
 * innermost AST node at that position, and the name of the method's pipeline dictionary parameter.
 */
public final class PipeletDictionaryInsertAnalyzer extends PipeletDictionaryAccessAnalyzer {
	private CartridgePipeletProperty    property = null;

	protected int                       suggestedPosition = 0;
	protected ASTNode                   insertAtNode = null;
	protected String                    dictionaryVariableName = null;

	public PipeletDictionaryInsertAnalyzer (CartridgePipeletProperty property, int position, IProgressReporter progressReporter) {
		super (property.getPipelet(), progressReporter);
		this.property = property;
		this.suggestedPosition = position;
	}

	public void analyze() {
		// When FLAG_TYPE_CONFIG of the property status is set, nothing is computed and the
		// constructor's position is kept.
		if ((this.property.getPropertyStatus() & CartridgePipeletProperty.FLAG_TYPE_CONFIG)!=0) return;

		MethodDeclaration startMethod = null;

		// Runs at most once; each break selects where startMethod came from.
		while (true) {
			// A positive position selects the method around the closest node to that offset. The
			// walk stops at the compilation unit, leaving startMethod null if no method encloses
			// it.
			if (this.suggestedPosition>0) {
				CompilationUnit cu = getPipeletASTCompilationUnit();

				ClosestASTNodeFinderVisitor visitor = new ClosestASTNodeFinderVisitor (this.suggestedPosition, 0);
				cu.accept (visitor);

				ASTNode returnNode = visitor.getClosestAstNode();
				if (returnNode!=null) {
					ASTNode parent = returnNode;

					// find parent method declaration
					while (parent!=null && parent!=cu) {
						if (parent.getNodeType()==ASTNode.METHOD_DECLARATION) {
							startMethod = (MethodDeclaration)parent;
							break;
						}

						parent = parent.getParent();
					}
				}

				break;
			}

			// Otherwise the execute method is used if it is declared in this pipelet's own
			// compilation unit. If not, the hierarchy is analyzed and the first analyzed
			// declaration from this unit is used.
			startMethod = getExecuteMethod();
			if (startMethod!=null && startMethod.getRoot()==getPipeletASTCompilationUnit()) break;
			startMethod = null;

			super.analyze();

			Iterator<MethodDeclaration> it = getAnalyzedMethodDeclarations().iterator();

			while (it.hasNext()) {
				MethodDeclaration md = it.next();
				if (md.getRoot() == getPipeletASTCompilationUnit()) {
					startMethod = md;
					break;
				}
			}

			break;
		}

		if (startMethod==null) return;

		Block block = startMethod.getBody();

		// make sure there is a body (method declarations may not have implementations)
		if (block!=null) {
			if (this.suggestedPosition==0) {
				// With FLAG_TYPE_IN of the property status set, the position is just after the
				// opening brace.
				if ((this.property.getPropertyStatus() & CartridgePipeletProperty.FLAG_TYPE_IN) != 0) {
					if (this.suggestedPosition==0) this.suggestedPosition = block.getStartPosition()+1;
				} else {
					/**
					 * Uses the position of the last return statement in the method body,
					 * or the end of the body if there is no return statement.
					 */
					block.accept(new ASTVisitor() {
						// Returning false skips nested returns inside this statement. Later
						// returns overwrite earlier ones, so the last one visited wins.
						public boolean visit (ReturnStatement node) {
							insertAtNode = node;
							return false;
						}
					});

					if (insertAtNode!=null) {
						this.suggestedPosition = insertAtNode.getStartPosition();
						insertAtNode = null;
					} else {
						// For example, a body at offset 100 with length 50 gives 149, the offset
						// of the closing brace.
						this.suggestedPosition = block.getStartPosition()+block.getLength() - 1;
					}
				}
			}

			// postVisit runs after a node's children, so the first node covering the position is
			// the deepest one. A later node replaces it only if it starts inside it and ends
			// strictly earlier.
			block.accept(new ASTVisitor() {
				public void postVisit(ASTNode node) {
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
							insertAtNode = node;
						}
					}
				}
			});
		}

		// determine dictionary variable name
		for (SingleVariableDeclaration varDecl : (List<SingleVariableDeclaration>)startMethod.parameters()) {
			if (varDecl.resolveBinding()!=null) {
				if (isPipelineDictionaryType(varDecl.resolveBinding().getType())) {
					this.dictionaryVariableName = varDecl.getName().getIdentifier();
				}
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

	/**
	 * Drops the node reference and releases the base analyzer's resources.
	 */
	public void cleanUp() {
		// release AST resources
		this.insertAtNode = null;
		super.cleanUp();
	}
}
