/*
 * Collects the names declared by local variable statements in the blocks around a source offset
 * inside a method of the given type. The constructor parses the type's compilation unit and asks
 * ClosestASTNodeFinderVisitor for the node at the offset. It then climbs from that node to the
 * enclosing MethodDeclaration, gathers the Block ancestors up to the method body, and runs
 * LocalVariableVisitor over each block. Results collect in localVariables as SimpleName nodes and
 * are read back through getLocalVariables. If any step yields nothing, the list stays empty.
 */
package com.dralelor.studio.core.pipelet.analyze;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

public class LocalVariableNameAnalyzer {
	
	/**
	 * The inner visitor fills this list. Each enclosing block is traversed in full, including its
	 * nested blocks, so a name declared in an inner block is added once for every enclosing block
	 * visited.
	 */
	protected List localVariables = new ArrayList();
	
	class LocalVariableVisitor extends ASTVisitor {
		
		public boolean visit(VariableDeclarationStatement variableDeclarationStatement) {
			
			for (Iterator it = variableDeclarationStatement.fragments().iterator(); it.hasNext(); ) {
				VariableDeclarationFragment variableDeclarationFragment = (VariableDeclarationFragment)it.next();
							
				localVariables.add(variableDeclarationFragment.getName());
			}
			
			// Returning false skips the declared type and the initializers, because the names have
			// already been taken from each fragment.
			return false;
		}
		
		/**
		 * Catch-clause variables and enhanced-for variables are also SingleVariableDeclaration
		 * nodes, so they are not collected either.
		 */
		public boolean visit(SingleVariableDeclaration singleVariableDeclaration) {
			/*
			 * Don't add parameter to local variable list!
			 */
			return false;
		}
		
		public boolean visit(AnonymousClassDeclaration anonymousClassDeclaration) {			
			/*
			 * Don't look for local variables in an anonymous inner class !
			 */
			return false;
		}
	}	
			
	public LocalVariableNameAnalyzer(IType type, int offset) {
		ICompilationUnit iCompilationUnit = type.getCompilationUnit();
		// Binary types have no compilation unit, so nothing is collected for them.
		if (iCompilationUnit != null) {				
			ASTParser astParser = ASTParser.newParser(AST.JLS3);
			astParser.setResolveBindings(true); 
			astParser.setSource(iCompilationUnit);
			CompilationUnit astCompilationUnit = (org.eclipse.jdt.core.dom.CompilationUnit)astParser.createAST(null);
			
			ClosestASTNodeFinderVisitor closetASTNodeFinderVisitor = new ClosestASTNodeFinderVisitor(offset);
			astCompilationUnit.accept(closetASTNodeFinderVisitor);
	
			ASTNode node = closetASTNodeFinderVisitor.getClosestAstNode();
	
			MethodDeclaration methodDeclaration = getMethodDeclaration(node);
			
			LocalVariableVisitor localVariableVisitor = new LocalVariableVisitor();
					
			if (methodDeclaration != null) {
	
				Block currentBlock = methodDeclaration.getBody();
				// The blocks are ordered innermost first and end with the method body when that
				// body lies on the path.
				List blocks = getEnclosingBlocks(node, currentBlock);
	
				for (Iterator it = blocks.iterator(); it.hasNext(); ) {
					Block block = (Block)it.next();
	
					block.accept(localVariableVisitor);
				}
			}
		}
	}
	
	/**
	 * Returns the node itself or its nearest MethodDeclaration ancestor, stopping at the root. For
	 * a position inside an anonymous class method, this is the inner method rather than the outer
	 * one. A null node gives null.
	 */
	protected MethodDeclaration getMethodDeclaration(ASTNode node) {
	
		if (node != null) {
			
			ASTNode currentElement = node;
			
			while ((currentElement != null) && (currentElement != currentElement.getRoot())) {
				
				switch (currentElement.getNodeType()) {
					case (ASTNode.METHOD_DECLARATION): {
						return (MethodDeclaration)currentElement;
					}
				}
				
				currentElement = currentElement.getParent();
			}
		}
		
		return null;
	}
	
	/**
	 * Climbs from node toward the root, recording every Block it passes and returning as soon as
	 * methodDcl has been added. If methodDcl is never met, for example when node lies outside the
	 * body, the walk runs all the way to the root.
	 */
	protected List getEnclosingBlocks(ASTNode node, Block methodDcl) {
		
		if (node != null) {
			
			List blocks = new ArrayList(1);
	
			ASTNode currentElement = node;
			
			while ((currentElement != null) && (currentElement != currentElement.getRoot())) {
				
				switch (currentElement.getNodeType()) {
					case (ASTNode.BLOCK): {
						blocks.add(currentElement);
						if (currentElement == methodDcl) {
							return blocks;
						}	
					}
				}
				
				currentElement = currentElement.getParent();
			}
			
			return blocks;
		}
		
		// A null node yields the shared immutable empty list.
		return Collections.EMPTY_LIST;
	}
	
	public List getLocalVariables() {
		return localVariables;
	}
}
