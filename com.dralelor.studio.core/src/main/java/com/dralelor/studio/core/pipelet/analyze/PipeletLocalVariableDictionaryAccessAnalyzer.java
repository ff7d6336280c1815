/*
 * Runs the property's dictionary-access visitor over the execute method and keeps only the read
 * accesses. For each read, it climbs from the call over enclosing casts and parentheses to find
 * what receives the value. It records the receiving local variable's name when that name starts
 * before the position. The collected names are then sorted by start offset, so the order does not
 * depend on the visitor. The list is built only by analyze(), and getResult() returns null once
 * cleanUp() has run.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Finds the local variables of the execute method that receive the dictionary value of a
 * property: "Foo foo = (Foo)dict.get(KEY)" or "foo = (Foo)dict.get(KEY)". The result is the List
 * of their names (SimpleName) in source order, those starting before the given position.
 */
public class PipeletLocalVariableDictionaryAccessAnalyzer extends PipeletDictionaryAccessAnalyzer {
	private FindDictionaryAccessForPropertyVisitor findVisitor = null;
	private int position = 0;
	/**
	 * Raw List of SimpleName, filled by analyze() and set to null by cleanUp().
	 */
	private List localVariables = new ArrayList();

	public PipeletLocalVariableDictionaryAccessAnalyzer (CartridgePipeletProperty property, int position, IProgressReporter progressReporter) {
		super (property.getPipelet(), progressReporter);
		// Exclusive upper bound on a name's start offset; for example, with 500 a name at 480 is
		// kept and one at 500 is dropped.
		this.position = position;
		this.findVisitor = new FindDictionaryAccessForPropertyVisitor (this, property);
	}

	public void analyze() {
		MethodDeclaration executeMethod = getExecuteMethod();
		if (executeMethod == null) return;

		executeMethod.accept(findVisitor);

		for (Iterator it = ((List)findVisitor.getResult()).iterator(); it.hasNext(); ) {
			PipeletDictionaryAccess access = (PipeletDictionaryAccess)it.next();
			// Only reads can hand a value to a variable, so every other access type is skipped.
			if (access.getAccessType() != PipeletDictionaryAccess.ACCESS_TYPE_GET) continue;

			// climb over casts and parentheses to what receives the value
			ASTNode node = access.getMethodInvocationNode();
			// For "Foo f = (Foo)(dict.get(K))" the parents are ParenthesizedExpression, then
			// CastExpression, then the fragment, so node ends on the cast.
			ASTNode parent = node.getParent();
			while (parent instanceof CastExpression || parent instanceof ParenthesizedExpression) {
				node = parent;
				parent = parent.getParent();
			}

			SimpleName name = null;
			// A declaration gives its declared name; an assignment counts only when the value is
			// its right-hand side and the left is a plain name, so a write like "this.foo = ..."
			// yields no name.
			if (parent instanceof VariableDeclarationFragment) {
				name = ((VariableDeclarationFragment)parent).getName();
			} else if (parent instanceof Assignment && ((Assignment)parent).getRightHandSide() == node
					&& ((Assignment)parent).getLeftHandSide() instanceof SimpleName) {
				name = (SimpleName)((Assignment)parent).getLeftHandSide();
			}

			if (name != null && name.getStartPosition() < position) {
				localVariables.add(name);
			}
		}

		// Offsets are small ints, so the subtraction gives a correct ascending order.
		Collections.sort(localVariables, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((ASTNode)o1).getStartPosition() - ((ASTNode)o2).getStartPosition();
			}
		});
	}

	public PipeletASTVisitor getASTVisitor () {
		return this.findVisitor;
	}

	public Object getResult() {
		return localVariables;
	}

	public void cleanUp() {
		// Fields are released before the superclass cleanup; getResult() returns null afterwards.
		this.findVisitor = null;
		this.localVariables = null;

		super.cleanUp();
	}
}
