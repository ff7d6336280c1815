/*
 * Collects configuration reads of the form getConfiguration().get(...) as PipeletConfigAccess
 * entries, and gathers other invoked methods so the analyzer can follow them later.
 * clearInvocedMethods empties only that method set between passes; the collected accesses keep
 * accumulating.
 */
package com.dralelor.studio.core.pipelet.analyze;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

public class ConfigAccessVisitor extends PipeletASTVisitor
{
	private Set invokedMethods = new HashSet();
	private List configAccesses = new ArrayList();

	public ConfigAccessVisitor( PipeletAnalyzer analyzer )
	{
		super( analyzer );
	}

	public void clearInvocedMethods()
	{
		invokedMethods.clear();
	}

	public boolean visit( SuperMethodInvocation node )
	{
		// Super calls are recorded, but their arguments are not descended into.
		invokedMethods.add( node );
		return false;
	}

	public boolean visit( MethodInvocation node )
	{
		// A "get" call whose receiver is not getConfiguration() is neither recorded nor followed;
		// it is only descended into.
		if ( node.getName().getIdentifier() != null && node.getName().getIdentifier().equals( "get" ))
		{
			SimpleName configAccessName = null;
			if(node.getExpression() instanceof MethodInvocation)
			{
				configAccessName = ((MethodInvocation)node.getExpression()).getName();
			}
			else if(node.getExpression() instanceof SuperMethodInvocation)
			{
				configAccessName = ((SuperMethodInvocation)node.getExpression()).getName();
			}
			
			if (configAccessName!=null && configAccessName.getIdentifier().equals( "getConfiguration" ))
			{
				configAccesses.add( new PipeletConfigAccess( getAnalyzer(), node ) );
				return false;
			}
		}

		else
		{
			invokedMethods.add( node );
		}

		// We should still visit children since we might have something like this:
		// myKey = getConfiguration().getString(foo.getPrefix())
		// We should visit foo.getPrefix();
		return true;
	}

	public List getMethodInvocationsToBeAnalyzed()
	{
		// Returns a copy, so clearing the set afterwards leaves the returned list intact.
		return new ArrayList( invokedMethods );
	}

	public Object getResult()
	{
		return configAccesses;
	}
}
