/*
 * Eclipse adapter factory that supplies one shared workbench adapter for any object it is asked to
 * adapt, and null for every other adapter type.
 */
package com.dralelor.studio.core.template.isml.parser;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class ASTNodeAdapterFactory
	implements IAdapterFactory
{
	private final static Class[] ADAPTER_LIST = new Class[] { IWorkbenchAdapter.class };

	private final static IWorkbenchAdapter GENERIC_AST_WA = new ASTNodeWorkbenchAdapter();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		// Only IWorkbenchAdapter is answered, and the same shared instance is returned whichever
		// node is adapted.
		if (adapterType == IWorkbenchAdapter.class)
		{
			return GENERIC_AST_WA;
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList()
	{
		return ADAPTER_LIST;
	}
}
