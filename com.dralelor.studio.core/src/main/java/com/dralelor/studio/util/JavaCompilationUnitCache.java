/*
 * Builds JDT ASTs for Java types and keeps them keyed by fully qualified type name, so later
 * lookups for the same type reuse one parse. The constructor flags decide whether a shared working
 * copy replaces the saved source and whether the parser resolves bindings. Each built AST is
 * tagged with the type it came from. Lookups that yield no AST store null, so later calls return
 * null without parsing again.
 */
package com.dralelor.studio.util;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.IProgressReporter;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.ui.JavaUI;

/**
 *         Cache to reduce AST builds for java model types.
 */
public class JavaCompilationUnitCache {

	/**
	 * AST property key whose value is the IType the tree was built for.
	 */
	public static final String AST_PROPERTY_JAVA_MODEL_TYPE = "_javaModelType";

	/**
	 * Maps fully qualified type names to CompilationUnit ASTs or null.
	 */
	protected Map astCache = new HashMap();

	protected boolean useWorkingCopies;
	protected boolean resolveTypeBindings;

	public JavaCompilationUnitCache(boolean useWorkingCopies, boolean resolveTypeBindings) {
		this.useWorkingCopies = useWorkingCopies;
		this.resolveTypeBindings = resolveTypeBindings;
	}

	public CompilationUnit getCompilationUnit(IJavaProject javaProject, String className, IProgressReporter progress) throws JavaModelException {
		// An absent project or empty name yields null without touching the cache.
		if (javaProject == null || ! javaProject.exists() || className == null || className.length() <= 0) {
			return null;
		}

		IType javaClass = javaProject.findType(className);

		return getCompilationUnit(javaClass, progress);
	}

	public CompilationUnit getCompilationUnit(IType javaClass, IProgressReporter progress) throws JavaModelException {

		if (javaClass == null || ! javaClass.exists()) {
			return null;
		}

		// A stored null still counts as present, so failed builds are not retried.
		if (! astCache.containsKey(javaClass.getFullyQualifiedName())) {

			if (BeehivePlugin.DEBUG_AST_CACHE) {
				BeehivePlugin.beginTrace("getCompilationUnit", "Build CompilationUnit of " + javaClass.getFullyQualifiedName());
			}

			if (progress != null) {
				// A cancelled request returns before anything is stored, so a later call will try
				// again.
				if (progress.isCanceled()) {
					return null;
				}
				else {
					progress.reportProgress("parse " + javaClass.getElementName());
				}
			}

			CompilationUnit compilationUnit = null;

			// Binary types skip parsing and end up cached as null.
			if (! javaClass.isBinary()) {
				ICompilationUnit source = javaClass.getCompilationUnit();

				if (source != null) {
					// Unsaved editor changes are parsed when a shared working copy exists.
					if (useWorkingCopies) {
						// use the shared working copy instead, if it does exist.
						ICompilationUnit workingCopy = (ICompilationUnit) source.findSharedWorkingCopy(
								JavaUI.getBufferFactory()
						);

						if (workingCopy != null) {
							source = workingCopy;
						}
					}

					// Parses at the JLS3 language level.
					ASTParser parser = ASTParser.newParser(AST.JLS3);

					parser.setResolveBindings(resolveTypeBindings);
					parser.setSource(source);

					compilationUnit = (CompilationUnit) parser.createAST(null);
				}
				else {
					IClassFile classFile = javaClass.getClassFile();

					// The class file is parsed only when it has a source range, that is, when
					// source is attached.
					if (classFile.getSourceRange() != null) {
						ASTParser parser = ASTParser.newParser(AST.JLS3);

						parser.setResolveBindings(resolveTypeBindings);
						parser.setSource(classFile);

						compilationUnit = (CompilationUnit) parser.createAST(null);
					}
				}
			}

			if (compilationUnit != null) {
				// remember the java model type the AST was built for.
				compilationUnit.setProperty(AST_PROPERTY_JAVA_MODEL_TYPE, javaClass);
			}

			if (BeehivePlugin.DEBUG_AST_CACHE) {
				BeehivePlugin.endTrace("getCompilationUnit", javaClass.getFullyQualifiedName());
			}

			if (progress != null) {
				progress.reportProgress("");
			}

			// Null is stored as well when no AST could be built.
			astCache.put(javaClass.getFullyQualifiedName(), compilationUnit);
		}

		return (CompilationUnit) astCache.get(javaClass.getFullyQualifiedName());
	}
}
