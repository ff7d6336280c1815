/*
 * Wraps one method invocation found during pipelet analysis and records which configuration key it
 * reads. The constructor classifies the call by method name, and only for a "get" call does it
 * resolve the first argument through SimpleExpressionAnalyzeVisitor into the access value. When
 * that argument depends on a method parameter, the node stored on the enclosing method declaration
 * under "_currentInvocationNode" replaces the call for getMethodInvocationNode and getResource.
 * getResource reads the "_javaModelType" property from the root of whichever node is reported.
 */
package com.dralelor.studio.core.pipelet.analyze;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class PipeletConfigAccess {
	public static final int ACCESS_TYPE_GET    = 0x01;
	public static final int ACCESS_TYPE_PUT    = 0x02;
	public static final int ACCESS_TYPE_REMOVE = 0x03;
	public static final int ACCESS_TYPE_UNKNOWN = 0x04;

	private transient MethodInvocation methodInvocation = null;
	boolean methodParameterUsed = false;

	private String       typeName = "java.lang.String";

	private transient ASTNode refMethodInvocation = null;

	private String       accessValue = null;
	private int          accessType = 0;

	public PipeletConfigAccess (PipeletAnalyzer analyzer, MethodInvocation mi)
	{
		this.methodInvocation = mi;

		// getAccessType reads the method name, so methodInvocation must be set first. Only "get"
		// is recognized, so any other name yields UNKNOWN and the constructor never assigns PUT or
		// REMOVE.
		if (getAccessType() == ACCESS_TYPE_GET) {
			// This assumes a "get" call has at least one argument, since a call with none throws
			// IndexOutOfBoundsException here.
			Expression arg1 = (Expression)mi.arguments().get(0);

			SimpleExpressionAnalyzeVisitor seav = new SimpleExpressionAnalyzeVisitor(analyzer);
			arg1.accept(seav);

			accessValue = seav.getResolvedValuePartIncludingStar();
			methodParameterUsed = seav.isContainsMethodParameter();

			if (this.methodParameterUsed) {
				MethodDeclaration methodDecl = getMethodDeclarationNode(mi);
				if (methodDecl!=null) {
					if (methodDecl.getProperty("_currentInvocationNode")!=null) {
						refMethodInvocation = (ASTNode)methodDecl.getProperty("_currentInvocationNode");
					}
				}
			}
		}

		// Non-get calls and unresolved keys both end with an empty string, so getAccessValue never
		// returns null.
		if (this.accessValue==null) this.accessValue = "";
	}

	public String getAccessValue () {
		return accessValue;
	}

	public String getMethodName () {
		return methodInvocation.getName().getIdentifier();
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Determines the access type from the name of the invoked method.
	 */
	public int getAccessType () {
		// A value of 0 means not yet computed, and the first result is cached for later calls.
		if (accessType==0) {
			if (getMethodName().equals ("get")) {
				accessType = ACCESS_TYPE_GET;
			}
			else {
				accessType = ACCESS_TYPE_UNKNOWN;
			}
		}

		return accessType;
	}

	private MethodDeclaration getMethodDeclarationNode(ASTNode node) {
		if (node!=null) {
			if (node.getNodeType() == ASTNode.METHOD_DECLARATION) return (MethodDeclaration)node;
			// The search climbs parent links recursively and returns null when no method
			// declaration encloses the node.
			if (node.getParent() != null) return getMethodDeclarationNode (node.getParent());
		}

		return null;
	}

	public ASTNode getMethodInvocationNode() {
		if (refMethodInvocation!=null) {
			return refMethodInvocation;
		}

		return methodInvocation;
	}

	public IResource getResource() {
		ASTNode node = getMethodInvocationNode();

		// This returns null when the root has no "_javaModelType" property or the type no longer
		// exists.
		IType type = (IType) node.getRoot().getProperty("_javaModelType");

		if (type!=null && type.exists()) {
			return type.getAdapter(IResource.class);
		}

		return null;
	}

	public String toString () {
		StringBuilder buf = new StringBuilder();

		buf.append (getAccessValue());
		buf.append ("' ->");
		buf.append (this.methodInvocation.toString());
		buf.append (" in ");
		buf.append (getResource());

		return buf.toString();
	}
}
