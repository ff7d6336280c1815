/*
 * Collects the dictionary accesses whose access value equals the key of one given property, and
 * returns them as PipeletDictionaryAccess entries from getResult.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.dom.MethodInvocation;

public class FindDictionaryAccessForPropertyVisitor extends PipeletASTVisitor
{

	private List dictionaryAccessNodes = new ArrayList();

	private CartridgePipeletProperty property;

	public FindDictionaryAccessForPropertyVisitor( PipeletAnalyzer analyzer, CartridgePipeletProperty property )
	{
		super( analyzer );
		this.property = property;
	}
	

	public boolean visit( MethodInvocation node )
	{
		// Check if current method invocation has a pipeline dictionary expression type
		if ( ((PipeletDictionaryAccessAnalyzer) getAnalyzer()).isPipelineDictionaryType( node.getExpression() ) )
		{
			PipeletDictionaryAccess pda = new PipeletDictionaryAccess( getAnalyzer(), node );
			// The property's key must not be null, because equals is called on it.
			if ( property.getKey().equals( pda.getAccessValue() ) )
			{
				// collect accesses to the property's key
				dictionaryAccessNodes.add( pda );
			}
		}
		return true;
	}

	public List getMethodInvocationsToBeAnalyzed()
	{
		// No invoked methods are followed, so only the visited AST itself is searched.
		return Collections.EMPTY_LIST;
	}

	public Object getResult()
	{
		return dictionaryAccessNodes;
	}

}
