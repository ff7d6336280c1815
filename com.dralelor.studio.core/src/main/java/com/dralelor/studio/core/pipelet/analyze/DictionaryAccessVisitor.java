package com.dralelor.studio.core.pipelet.analyze;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * Records accesses made directly on the pipeline dictionary. Calls that receive the dictionary as
 * an argument are queued separately, so the called methods can be analyzed as well.
 */
public class DictionaryAccessVisitor extends PipeletASTVisitor
{

	private Set dictionaryAccessingMethods = new HashSet();

	private List dictionaryAccessNodes = new ArrayList();

	public DictionaryAccessVisitor( PipeletAnalyzer analyzer )
	{
		super( analyzer );
	}

	public Set getDictionaryTakingMethods()
	{
		return dictionaryAccessingMethods;
	}

	public void clearDictionaryTakingMethods()
	{
		dictionaryAccessingMethods.clear();
	}

	/**
	 * Only the first dictionary argument triggers key resolution, because the loop stops there.
	 * Children are still visited.
	 */
	public boolean visit( SuperMethodInvocation node )
	{
		for ( Iterator iterator = node.arguments().iterator(); iterator.hasNext(); )
		{
			// add parent method if we have dictionary parameter type
			if ( getAnalyzer().isPipelineDictionaryType( (Expression) iterator.next() ) )
			{
				// resolve possible dictionary keys from the arguments
				getAnalyzer().resolveArgumentStringValues( node, true );

				// add method invocation to dictionary method list
				dictionaryAccessingMethods.add( node );
				break;
			}
		}
		return true;
	}

	/**
	 * A call made on the dictionary itself counts as an access, and its arguments are not checked
	 * for a dictionary.
	 */
	public boolean visit( MethodInvocation node )
	{
		// Check if current method invocation has a pipeline dictionary expression type
		if ( getAnalyzer().isPipelineDictionaryType( node.getExpression() ) )
		{
			// record this dictionary access
			dictionaryAccessNodes.add( new PipeletDictionaryAccess( getAnalyzer(), node ) );
		}
		else
		{
			List arguments = node.arguments();
			for ( int j = 0; j < arguments.size(); j++ )
			{
				Expression expr = (Expression) arguments.get( j );

				if ( getAnalyzer().isPipelineDictionaryType( expr ) )
				{
					getAnalyzer().resolveArgumentStringValues( node, true );

					// add method invocation to dictionary taking methods list
					dictionaryAccessingMethods.add( node );
					// Returns at the first dictionary argument, so key resolution runs once per
					// call.
					return true;
				}
			}
		}
		return true;
	}

	public List getMethodInvocationsToBeAnalyzed()
	{
		return new ArrayList( getDictionaryTakingMethods() );
	}

	public Object getResult()
	{
		return dictionaryAccessNodes;
	}

	/**
	 * Both collections are set to null, so the visitor must not visit or return results after this
	 * call.
	 */
	public void cleanUp()
	{
		dictionaryAccessingMethods = null;
		dictionaryAccessNodes = null;
	}

}
