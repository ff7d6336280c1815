/*
 * Wraps one pipelet and gives access to its Java source, either as a JDT ICompilationUnit or as a
 * DOM CompilationUnit parsed with resolved bindings. Each call to getPipeletASTCompilationUnit
 * parses the source anew.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * Backend for analyzing pipelets.
 * 
 */
public class CartridgePipeletAnalyzer {

	private CartridgePipelet pipelet;

	public CartridgePipeletAnalyzer(CartridgePipelet pipelet) {
		this.pipelet = pipelet;
	}

	public CartridgePipelet getPipelet() {
		return pipelet;
	}

	public CompilationUnit getPipeletASTCompilationUnit() {
		ICompilationUnit jcu = getPipeletCompilationUnit();
		if (jcu != null) {
			ASTParser parser = ASTParser.newParser(AST.JLS3);
			parser.setSource(jcu);
			parser.setResolveBindings(true);
			// Bindings are resolved so callers can ask the tree for types; createAST runs without
			// a progress monitor.
			return (CompilationUnit) parser.createAST(null);
		}
		return null;
	}

	public ICompilationUnit getPipeletCompilationUnit() {
		IType type = pipelet.getJavaElement();
		if (type != null) {
			// Null when the pipelet has no Java type; JDT also returns null here for binary types.
			return type.getCompilationUnit();
		}
		return null;

	}
}
