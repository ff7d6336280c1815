/*
 * Wraps a pipeline node and, on each request, asks a tree content provider for its children,
 * keeping only those that are neither transitions nor nodes, so that only info elements remain.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Describable info part for pipeline nodes.
 * @see DescribableInfo
 */

public class PipelineNodeInfo extends DescribableInfo
{
	/**
	 * Supplied at construction and queried on every getInfoElements call, so it must be non-null
	 * by then.
	 */
	private ITreeContentProvider contentProvider;

	public PipelineNodeInfo( CartridgePipelineNode modelObject, ITreeContentProvider contentProvider )
	{
		super( modelObject );
		this.contentProvider = contentProvider;
	}

	public CartridgePipelineNode getPipelineNode()
	{
		return (CartridgePipelineNode)getDescribable();
	}

	/**
	 * @see DescribableInfo#getInfoElements()
	 */
	public List getInfoElements()
	{
		List retList = new ArrayList( 2 );
		
		Object[] children = this.contentProvider.getChildren( getPipelineNode() );
		if( children.length > 0 )
		{
			// filter out transitions and nodes coming from the content provider
			for (int i = 0; i < children.length; i++)
			{
				// Order is kept; for example, children [transition, note, node] yield the list
				// [note].
				if (children[i] instanceof CartridgePipelineTransition || children[i] instanceof CartridgePipelineNode)
				{
					continue;
				}

				retList.add(children[i]);
			}
		}
		
		return retList;
	}
}
