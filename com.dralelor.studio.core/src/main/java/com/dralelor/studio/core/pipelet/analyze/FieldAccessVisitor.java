/*
 * Finds writes to fields whose declaring type JavaTools.isSubTypeOf relates to the pipelet type,
 * through assignments and postfix operations, and records each as a PipeletFieldAccess. It also
 * collects every method invocation it meets, so the analyzer can follow those methods. getResult
 * gives the set of field writes, or null when none was found. cleanUp drops both collections, so
 * the visitor must not be used after it.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.pipelet.java.CartridgePipeletJavaTools;
import com.dralelor.studio.util.JavaTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

public class FieldAccessVisitor extends PipeletASTVisitor
{
	private Set invalidFieldAccesses = null;

	private Set methodInvocations = new HashSet();

	public FieldAccessVisitor( PipeletAnalyzer analyzer )
	{
		super( analyzer );
	}

	public boolean visit( PostfixExpression node )
	{
		processBinding( node, resolveExpressionBinding( node.getOperand() ) );
		// Returning false skips the operand, which is already handled as the written field.
		return false;
	}

	public boolean visit( Assignment node )
	{
		processBinding( node, resolveExpressionBinding( node.getLeftHandSide() ) );
		// Children are visited, so chained assignments such as "a = b = 0" and calls on the
		// right-hand side are seen as well.
		return true;
	}

	private IBinding resolveExpressionBinding( Expression expression )
	{
		// Other targets, such as array elements, give null and are ignored by processBinding.
		IBinding binding = null;

		if ( expression instanceof SimpleName )
			binding = ((SimpleName) expression).resolveBinding();
		else if ( expression instanceof QualifiedName )
			binding = ((QualifiedName) expression).resolveBinding();
		else if ( expression instanceof FieldAccess )
			binding = ((FieldAccess) expression).getName().resolveBinding();

		return binding;
	}

	private void processBinding( Expression node, IBinding binding )
	{
		if ( binding instanceof IVariableBinding )
		{
			try
			{
				IVariableBinding ivb = (IVariableBinding) binding;
				if ( ivb.isField() )
				{
					ITypeBinding declaringClass = ivb.getDeclaringClass();
					if ( declaringClass != null )
					{
						IJavaProject project = getAnalyzer().getPipelet().getJavaProject();
						// The declaring class is looked up by qualified name in the pipelet's Java
						// project; a class not found there is skipped.
						IType type = project.findType( declaringClass.getQualifiedName() );

						if ( type != null )
						{
							IType pipeletType = CartridgePipeletJavaTools.getPipeletType( project );
							// A JavaModelException from these lookups is logged, and visiting goes
							// on with the next node.
							if ( JavaTools.isSubTypeOf( project, type, pipeletType ) )
								addFieldAssignment( node );
						}
					}
				}
			}
			catch ( JavaModelException e )
			{
				// continue
				BeehivePlugin.log( e );
			}
		}
	}

	public boolean visit( SuperMethodInvocation node )
	{
		methodInvocations.add( node );
		return true;
	}

	public boolean visit( MethodInvocation node )
	{
		methodInvocations.add( node );
		return true;
	}

	public List getMethodInvocationsToBeAnalyzed()
	{
		return new ArrayList( methodInvocations );
	}

	protected void addFieldAssignment( Expression n )
	{
		if ( this.invalidFieldAccesses == null )
		{
			this.invalidFieldAccesses = new HashSet();
		}
		this.invalidFieldAccesses.add( new PipeletFieldAccess( getAnalyzer(), n ) );
	}

	public Object getResult()
	{
		return invalidFieldAccesses;
	}

	public void cleanUp()
	{
		invalidFieldAccesses = null;
		methodInvocations = null;
	}

}
