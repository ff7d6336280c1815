package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.core.template.isml.parser.info.Info;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Implementation of the workbench adapter which dispatches the workbench adapter 
 * calls directly to the {@link Info} of the {@link SimpleNode}
 */
public class ASTNodeWorkbenchAdapter implements IWorkbenchAdapter {
	
	/**
	 * Returns the node's own children array, not a copy, or an empty array for a leaf. Every method
	 * here casts its argument to SimpleNode.
	 */
	public Object[] getChildren(Object node) {
		Object[] children = ((SimpleNode)node).children;
		return children != null ? children : new Object[0];
	}

	public ImageDescriptor getImageDescriptor(Object node) {
		IWorkbenchAdapter infoAdapter = getInfoAdapter(node);
		return infoAdapter != null ? infoAdapter.getImageDescriptor(getInfo(node)) : null;
	}
	
	public String getLabel(Object node) {
		IWorkbenchAdapter infoAdapter = getInfoAdapter(node);
		// Without an info adapter, the label falls back to the node's toString.
		return infoAdapter != null ? infoAdapter.getLabel(getInfo(node)) : String.valueOf(node);
	}

	public Object getParent(Object node) {
		return ((SimpleNode)node).parent;
	}
	
	/**
	 * Null when the node has no Info or its Info offers no workbench adapter.
	 */
	protected IWorkbenchAdapter getInfoAdapter(Object node) {
		Info nodeInfo = getInfo(node);
		return nodeInfo != null ? (IWorkbenchAdapter) nodeInfo.getAdapter(IWorkbenchAdapter.class) : null;
	}
	
	protected Info getInfo(Object node) {
		return ((SimpleNode)node).getInfo();
	}

}
