/*
 * Finds the initializer of a field with a given name in the visited field declarations and turns
 * it into a string. A string literal gives its literal value; any other initializer is passed to
 * SimpleExpressionAnalyzeVisitor with the same analyzer.
 */
package com.dralelor.studio.core.pipelet.analyze;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class ConstantFieldValueResolveVisitor extends ASTVisitor
{
	private String resolvedValue = null;

	private String fieldName = null;

	private PipeletAnalyzer analyzer = null;

	public ConstantFieldValueResolveVisitor( String fieldName, PipeletAnalyzer analyzer )
	{
		this.fieldName = fieldName;
		this.analyzer = analyzer;
	}

	public boolean visit( FieldDeclaration node )
	{
		List fragmentList = node.fragments();
		for ( Iterator iterator = fragmentList.iterator(); iterator.hasNext(); )
		{
			VariableDeclarationFragment fragment = (VariableDeclarationFragment) iterator.next();
			Expression expr = fragment.getInitializer();
			if ( expr != null )
			{
				// If several declarations use the name, the last one visited wins; a declaration
				// without an initializer never changes the result.
				if ( !fragment.getName().getIdentifier().equals( fieldName ) )
					continue;

				if ( expr instanceof StringLiteral )
				{
					resolvedValue = ((StringLiteral) expr).getLiteralValue();
				}
				else
				{
					SimpleExpressionAnalyzeVisitor analyzeVisitor = new SimpleExpressionAnalyzeVisitor( analyzer );
					expr.accept( analyzeVisitor );
					resolvedValue = analyzeVisitor.getResolvedValue();
				}
			}
		}
		// ASTVisitor returns true here, so the visit goes on into the declaration's children.
		return super.visit( node );
	}

	public String getResolvedValue()
	{
		return this.resolvedValue;
	}

}
