/*
 * Finds, for a problem marker, the pipelet and the exact JDT AST node the problem was reported on,
 * using a context string laid out as path:::::nodeType:start:length==|==rest. getPipelet takes the
 * workspace path in front of ":::::" and adapts that file to a CartridgePipelet. getASTNode
 * reparses that pipelet's compilation unit and walks it for the node whose type, start and length
 * all match. getProblemResolutionContextString hides this prefix, so subclasses see only the text
 * after "==|==". The astNode field is scratch state written by the visitor and cleared after each
 * lookup.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.util.BeehiveCompilationUnit;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;

public abstract class CartridgePipeletASTNodeProblemResolver extends BeehiveElementProblemSolver {

	/**
	 * Written only by the visitor in getASTNode and reset to null in its finally block, so it
	 * holds a value only during a single lookup.
	 */
	protected ASTNode astNode;

	public CartridgePipelet getPipelet() {
		String pipeletResource = getPipeletResourcePathString();
		if (pipeletResource != null) {
			// getFile returns a handle whether or not the file exists, so existence is checked
			// before adapting.
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(pipeletResource));
			if (resource != null && resource.exists()) {
				// Any adapter result other than a CartridgePipelet, including null, falls through
				// to return null.
				BeehiveElement e = resource.getAdapter(BeehiveElement.class);
				if (e instanceof CartridgePipelet) {
					return (CartridgePipelet) e;
				}
			}
		}
		return null;
	}

	private String getPipeletResourcePathString() {
		String propertyResolutionContext = super.getProblemResolutionContextString();
		// Both markers must occur after index 0; for "a/b.xml:::::42:100:7==|==rest" the result is
		// "a/b.xml".
		if (propertyResolutionContext.indexOf("==|==") > 0) {
			// the pipelet resource path precedes the ":::::" marker
			if (propertyResolutionContext.indexOf(":::::") > 0) {
				propertyResolutionContext = propertyResolutionContext
						.substring(0, propertyResolutionContext.indexOf(":::::"));
				return propertyResolutionContext;
			}
		}
		return null;
	}

	private String getASTNodeDescriptionString() {
		String propertyResolutionContext = super.getProblemResolutionContextString();
		if (propertyResolutionContext.indexOf("==|==") > 0) {
			// the AST node description lies between ":::::" and "==|=="
			if (propertyResolutionContext.indexOf(":::::") > 0) {
				// Adding 5 skips the five-character ":::::" marker; the sample string gives
				// "42:100:7".
				propertyResolutionContext = propertyResolutionContext.substring(5 + propertyResolutionContext
						.indexOf(":::::"), propertyResolutionContext.indexOf("==|=="));
				return propertyResolutionContext;
			}
		}
		return null;
	}

	public ASTNode getASTNode() {
		// set up astnode search; the description has the form nodeType:startPosition:length
		ASTNode nodeResult = null;
		try {
			String astNodeDescription = getASTNodeDescriptionString();
			if (astNodeDescription != null) {
				// Tracing "42:100:7": nodeType is 42, the rest becomes "100:7", startPosition is
				// 100 and length is 7. A non-numeric part throws NumberFormatException, which is
				// not caught here.
				final int nodeType = Integer.parseInt(astNodeDescription.substring(0, astNodeDescription.indexOf(":")));
				astNodeDescription = astNodeDescription.substring(1 + astNodeDescription.indexOf(":"));
				final int startPosition = Integer.parseInt(astNodeDescription.substring(0, astNodeDescription.indexOf(":")));
				final int length = Integer.parseInt(astNodeDescription.substring(1 + astNodeDescription.indexOf(":")));

				IResource resource = getMarker().getResource();
				if (resource != null && resource.exists()) {
					// resolve compilation unit
					CartridgePipelet pipelet = getPipelet();
					if (getPipelet() != null) {
						BeehiveCompilationUnit cu = null;
						try {
							cu = pipelet.getCompilationUnit();
							if (cu != null) {
								ASTParser parser = ASTParser.newParser(AST.JLS3);
								parser.setSource(cu.getCompilationUnit());
								parser.setResolveBindings(true);
								CompilationUnit icu = (CompilationUnit) parser.createAST(null);
								// Every node is checked after its children; if more than one
								// matches, the last one visited in post-order is kept.
								icu.accept(new ASTVisitor() {
									public void postVisit(ASTNode node) {
										if (node.getNodeType() == nodeType && node.getStartPosition() == startPosition
												&& node.getLength() == length) {
											astNode = node;
										}
									}
								});
							}
						} catch (JavaModelException e) {
							BeehivePlugin.log(e);
						} catch (BeehiveCoreException e) {
							BeehivePlugin.log(e);
						} finally {
							if (cu != null) {
								// The compilation unit is disposed on every path once it was
								// obtained, including after a logged exception.
								cu.dispose();
							}
						}

					}

				}
				// The result is copied out before the finally block clears the shared field.
				nodeResult = astNode;
			}
		} finally {
			this.astNode = null;
		}
		return nodeResult;
	}

	/**
	 * For "x:::::42:100:7==|==0:Foo:bar" subclasses get "0:Foo:bar"; a string without the marker
	 * is returned unchanged.
	 */
	public String getProblemResolutionContextString() {
		String bec = super.getProblemResolutionContextString();
		// strip off previous astnodedescriptor string
		int indexOf = bec.indexOf("==|==");
		if (indexOf > 0) {
			bec = bec.substring(indexOf + 5);
		}
		return bec;
	}

	/**
	 * Child classes add checks for the additional data they need.
	 * 
	 */
	@Override
	public boolean canRun() {
		// The pipelet lookup runs first, so a context without the node prefix or with a missing
		// file disables the fix before the parent checks.
		if (getPipelet() == null) {
			return false;
		}
		if (!super.canRun()) {
			return false;
		}
		return true;
	}

}
