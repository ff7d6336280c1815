/*
 * Looks for a field assignment whose right-hand side calls getConfiguration, and records the
 * statements that make up that initialization. When associatedField is set, only assignments to
 * that field's name count; when it is null, any field does. The match is kept in
 * detectedAssignment and the statements in fullStatement, and both are read through the getters
 * after the AST has been visited.
 */
package com.dralelor.studio.core.pipelet.analyze;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.TryStatement;

public class ConfigInitializerVisitor extends ASTVisitor
{

	protected IField associatedField;

	protected Assignment detectedAssignment = null;

	/**
	 * Stays null until a matching assignment is found; it then holds either the enclosing try
	 * statement, or the expression statement and possibly the if statement after it.
	 */
	protected List fullStatement;

	public ConfigInitializerVisitor( IField associatedField )
	{
		this.associatedField = associatedField;
	}

	public boolean visit( Assignment node )
	{

		Expression lhs = node.getLeftHandSide();
		SimpleName simpleName = null;
		if ( lhs instanceof SimpleName )
		{
			simpleName = (SimpleName) lhs;
		}
		else if ( lhs instanceof FieldAccess )
		{
			simpleName = ((FieldAccess) lhs).getName();
		}
		if ( simpleName != null )
		{
			// Names are compared by identifier only; the binding check below then makes sure the
			// name is a field and not a local variable.
			if ( associatedField != null && !simpleName.getIdentifier().equals( associatedField.getElementName() ) )
				return false;

			// if the field name resolve to a field in the same source code
			IBinding lhsBinding = simpleName.resolveBinding();

			if ( lhsBinding instanceof IVariableBinding )
			{
				IVariableBinding ivb = (IVariableBinding) lhsBinding;

				// and is really a field
				if ( ivb.isField() )
				{
					Expression rhs = node.getRightHandSide();
					// iterate through potential method invocations of getConfiguration
					ASTVisitor configFinder = new ASTVisitor()
					{
						public boolean visit( MethodInvocation invocation )
						{
							if ( invocation.getName().getIdentifier().equals( "getConfiguration" ) )
							{
								detectedAssignment = node;
							}
							else
							{
								return super.visit( node );
							}
							return false;
						}

						public boolean visit( SuperMethodInvocation invocation )
						{
							if ( invocation.getName().getIdentifier().equals( "getConfiguration" ) )
							{
								detectedAssignment = node;
							}
							else
							{
								return super.visit( node );
							}
							return false;
						}
					};

					// detectedAssignment is never reset, so after one match it stays set for any
					// later assignment this visitor sees.
					rhs.accept( configFinder );

					if ( detectedAssignment != null )
					{
						fullStatement = new ArrayList();

						// An assignment nested inside another expression, such as a method
						// argument, leaves fullStatement as an empty list.
						if ( detectedAssignment.getParent() instanceof ExpressionStatement
								&& detectedAssignment.getParent().getParent() instanceof Block )
						{
							// add the enclosing try statement if the assignment is its only statement
							Block enclosingBlock = (Block) detectedAssignment.getParent().getParent();
							// For "try { x = getConfiguration().get(k); } catch ...", the whole
							// try statement is recorded, so its catch clauses go with it.
							if ( enclosingBlock.statements().size() == 1
									&& enclosingBlock.getParent() instanceof TryStatement )
							{
								fullStatement.add( enclosingBlock.getParent() );
								return false;
							}
							Iterator it = enclosingBlock.statements().iterator();
							while ( it.hasNext() )
							{
								ASTNode tempNode = (ASTNode) it.next();
								if ( tempNode.equals( detectedAssignment.getParent() ) )
								{
									// Otherwise the expression statement is taken. The if
									// statement directly after it is also added when its condition
									// text contains the field name.
									fullStatement.add( detectedAssignment.getParent() );
									// we hit the nail on the head, lets add the following if statement as well
									if ( it.hasNext() )
									{
										tempNode = (ASTNode) it.next();
										if ( tempNode instanceof IfStatement )
										{
											IfStatement ifStmt = (IfStatement) tempNode;
											// The match is a plain substring test on the
											// condition's text, so a field named "id" also matches
											// a condition like "valid == null".
											if ( ifStmt.getExpression() != null
													&& ifStmt.getExpression().toString().indexOf(
															simpleName.getIdentifier().toString() ) >= 0 )
											{
												fullStatement.add( ifStmt );
											}
										}
									}
									break;
								}
							}
						}
					}
				}
			}
		}
		// Returning false keeps the visitor out of the assignment's children, so an assignment
		// nested in the right-hand side is not examined.
		return false;
	}

	/**
	 * Returns the same value as getDetectedAssignment.
	 */
	public Assignment getDetectedAssigment()
	{
		return this.detectedAssignment;
	}

	public boolean hasInitializer()
	{
		if ( detectedAssignment != null )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public Assignment getDetectedAssignment()
	{
		return detectedAssignment;
	}

	public List getFullStatement()
	{
		return this.fullStatement;
	}
}
