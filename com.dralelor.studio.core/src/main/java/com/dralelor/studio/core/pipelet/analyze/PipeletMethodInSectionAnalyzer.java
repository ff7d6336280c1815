package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * Finds the section of a pipelet method that reads the pipelet's input: the statements of the
 * method body from the first to the last one that reads an input. A declaration right before the
 * section whose variable the first read assigns, and a guard (if statement testing a variable of
 * the last read) right after it, belong to the section. Only a method declared in the pipelet's
 * own compilation unit is looked at. The start position is -1 if there is no section.
 */
public abstract class PipeletMethodInSectionAnalyzer extends PipeletAnalyzer {
	private int startPosition = -1;
	private int length = 0;

	public PipeletMethodInSectionAnalyzer(CartridgePipelet pipelet, IProgressReporter progressReporter) {
		super (pipelet, progressReporter);
	}

	/**
	 * The method holding the section, or null.
	 */
	protected abstract MethodDeclaration getSectionMethod();

	/**
	 * Whether the statement, a direct child of the method body, reads an input.
	 */
	protected abstract boolean isInAccess(Statement statement);

	public void analyze() {
		startPosition = -1;
		length = 0;

		MethodDeclaration method = getSectionMethod();
		if (method == null || method.getRoot() != getPipeletASTCompilationUnit()) return;

		Block block = method.getBody();
		if (block == null) return;

		List statements = block.statements();
		int first = -1;
		int last = -1;
		for (int i = 0; i < statements.size(); i++) {
			if (isInAccess((Statement)statements.get(i))) {
				if (first == -1) first = i;
				last = i;
			}
		}
		if (first == -1) return;

		if (first > 0 && statements.get(first - 1) instanceof VariableDeclarationStatement) {
			Set declared = getVariableNames((Statement)statements.get(first - 1));
			declared.retainAll(getVariableNames((Statement)statements.get(first)));
			if (!declared.isEmpty()) first--;
		}
		if (last + 1 < statements.size() && statements.get(last + 1) instanceof IfStatement) {
			Set tested = getNames(((IfStatement)statements.get(last + 1)).getExpression());
			tested.retainAll(getVariableNames((Statement)statements.get(last)));
			if (!tested.isEmpty()) last++;
		}

		Statement firstStatement = (Statement)statements.get(first);
		Statement lastStatement = (Statement)statements.get(last);
		startPosition = firstStatement.getStartPosition();
		length = lastStatement.getStartPosition() + lastStatement.getLength() - startPosition;
	}

	/**
	 * Names of the variables the statement declares or assigns.
	 */
	private Set getVariableNames(Statement statement) {
		final Set names = new HashSet();
		statement.accept(new ASTVisitor() {
			public boolean visit(VariableDeclarationFragment node) {
				names.add(node.getName().getIdentifier());
				return true;
			}

			public boolean visit(Assignment node) {
				if (node.getLeftHandSide() instanceof SimpleName) {
					names.add(((SimpleName)node.getLeftHandSide()).getIdentifier());
				}
				return true;
			}
		});
		return names;
	}

	private Set getNames(org.eclipse.jdt.core.dom.Expression expression) {
		final Set names = new HashSet();
		expression.accept(new ASTVisitor() {
			public boolean visit(SimpleName node) {
				names.add(node.getIdentifier());
				return false;
			}
		});
		return names;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public int getLength() {
		return length;
	}

	public PipeletASTVisitor getASTVisitor() {
		return null;
	}
}
