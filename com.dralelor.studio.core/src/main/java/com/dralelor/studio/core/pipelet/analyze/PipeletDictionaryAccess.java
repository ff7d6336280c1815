/*
 * Records one pipeline dictionary access found in a pipelet: the key as a resolved string, the
 * kind of access derived from the method name, and the Java type of the value. The constructor
 * first classifies the call and then resolves the first argument for every recognized kind. It
 * then derives typeName from an enclosing cast for "get", fixed String or String[] for form
 * values, or the second argument's binding for put, and falls back to java.lang.Object. A key
 * built from a method parameter switches the reported node to the one stored on the enclosing
 * method declaration.
 */
package com.dralelor.studio.core.pipelet.analyze;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class PipeletDictionaryAccess {
	public static final int ACCESS_TYPE_GET        = 0x01;
	public static final int ACCESS_TYPE_GET_FORM   = 0x02;
	public static final int ACCESS_TYPE_GET_FORMS  = 0x03;
	public static final int ACCESS_TYPE_PUT        = 0x04;
	public static final int ACCESS_TYPE_REMOVE     = 0x05;
	public static final int ACCESS_TYPE_UNKNOWN    = 0x06;

	private transient MethodInvocation methodInvocation = null;
	boolean methodParameterUsed = false;
	private transient ASTNode refMethodInvocation = null;

	private String       typeName = null;
	private String       accessValue = null;
	private int          accessType = 0;

	public PipeletDictionaryAccess (PipeletAnalyzer analyzer, MethodInvocation mi)
	{
		this.methodInvocation = mi;

		// REMOVE counts as recognized, so its key is resolved here. The switch below derives no
		// type for it, so it ends up as java.lang.Object.
		if (getAccessType() != ACCESS_TYPE_UNKNOWN) {
			Expression arg1 = (Expression)mi.arguments().get(0);

			SimpleExpressionAnalyzeVisitor seav = new SimpleExpressionAnalyzeVisitor(analyzer);
			arg1.accept (seav);

			accessValue = seav.getResolvedValuePartIncludingStar();
			methodParameterUsed = seav.isContainsMethodParameter();

			if (methodParameterUsed) {
				MethodDeclaration methodDecl = getMethodDeclarationNode(mi);
				if (methodDecl!=null) {
					if (methodDecl.getProperty("_currentInvocationNode")!=null) {
						refMethodInvocation = (ASTNode)methodDecl.getProperty("_currentInvocationNode");
					}
				}
			}
		}

		if (this.accessValue==null) this.accessValue = "";

		// determine the type of the accessed value
		switch (getAccessType()) {
			case ACCESS_TYPE_GET:
				// When a reference node was found, the cast is searched for around that node
				// instead of the inner call.
				ASTNode parent = (this.refMethodInvocation!=null) ? this.refMethodInvocation.getParent() : mi.getParent();

				// look for an enclosing cast within the next three parent levels
				for (int i=0; i<3; i++) {
					// Up to three ancestors are checked: parent, grandparent and
					// great-grandparent. For example, in (String)(dict.get("k")) the parent is the
					// parenthesized expression and the cast is found on the second step, while a
					// cast further up leaves typeName null.
					if (parent instanceof CastExpression) {
						this.typeName = analyzer.getTypeName (((CastExpression)parent).resolveTypeBinding());

						break;
					} else if (parent!=null) {
						parent = parent.getParent();
					}
				}

				break;

			case ACCESS_TYPE_GET_FORM:
				this.typeName = "java.lang.String";
				break;

			case ACCESS_TYPE_GET_FORMS:
				this.typeName = "java.lang.String[]";
				break;

			case ACCESS_TYPE_PUT:
				// This assumes a second argument. "setFormValues" also maps to PUT, so its second
				// argument's type is used too.
				Expression arg2 = (Expression)mi.arguments().get(1);
				this.typeName = analyzer.getTypeName (arg2.resolveTypeBinding());
				break;
		}

		// An unmatched or unresolved type defaults to Object, so getTypeName never returns null.
		if (this.typeName==null) this.typeName = "java.lang.Object";
	}

	public String getTypeName() {
		return this.typeName;
	}

	public String getAccessValue () {
		return accessValue;
	}

	public String getMethodName () {
		return methodInvocation.getName().getIdentifier();
	}

	/**
	 * Determines the access type from the name of the invoked method.
	 */
	public int getAccessType () {
		// The result is cached after the first call, and both "put" and "setFormValues" map to
		// ACCESS_TYPE_PUT.
		if (accessType==0) {
			String name = getMethodName();
			if (name.equals ("get")) {
				accessType = ACCESS_TYPE_GET;
			} else if (name.equals ("getFormValue")) {
				accessType = ACCESS_TYPE_GET_FORM;
			} else if (name.equals ("getFormValues")) {
				accessType = ACCESS_TYPE_GET_FORMS;
			} else if (name.equals ("put") || name.equals ("setFormValues")) {
				accessType = ACCESS_TYPE_PUT;
			} else if (name.equals("remove")) {
				accessType = ACCESS_TYPE_REMOVE;
			} else {
				accessType = ACCESS_TYPE_UNKNOWN;
			}
		}

		return accessType;
	}

	public String getJavaDoc () {
		return "";
	}

	private MethodDeclaration getMethodDeclarationNode(ASTNode node) {
		if (node!=null) {
			if (node.getNodeType() == ASTNode.METHOD_DECLARATION) return (MethodDeclaration)node;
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

		IType type = (IType) node.getRoot().getProperty("_javaModelType");

		if (type!=null && type.exists()) {
			return type.getAdapter(IResource.class);
		}

		return null;
	}

	public String toString () {
		StringBuilder buf = new StringBuilder();

		buf.append ("(");
		buf.append (getTypeName());
		buf.append (") '");
		buf.append (getAccessValue());
		buf.append ("' ->");
		buf.append (this.methodInvocation.toString());
		buf.append (" in ");
		buf.append (getResource());

		return buf.toString();
	}
}
