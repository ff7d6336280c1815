/*
 * Reports an invalid end node name, keeping a status bit mask and building the message from it and
 * the node's current name.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;

/**
 * class to represent a CartridgePipelineEndNodeProblem
 * STATUS_ENDNODE_NAME_INVALID
 *
 */
public class CartridgePipelineEndNodeProblem extends CartridgePipelineNodeProblem
{
	
	/** Invalid endNodeName **/ 
	public static final int STATUS_ENDNODE_NAME_INVALID = 1;
	
	
	private int status = 0;
	
	/**
	 * @param node, severity, statusToUse
	 */
	public CartridgePipelineEndNodeProblem(CartridgePipelineEndNode node, int severity, int statusToUse)
	{
		super(node, severity);
		this.status |= statusToUse; 
	}
	
	
	public String getMessage()
	{
		String mes = "";
		
		String endNodeName = ((CartridgePipelineEndNode)getPipelineNode()).getEndNodeName();
		// The message stays empty unless the invalid-name bit is set and the name is non-empty;
		// for example status 1 with name Done gives "Invalid end node name: Done.".
		if(((status & STATUS_ENDNODE_NAME_INVALID ) != 0) && (endNodeName.length() > 0))
		{
			mes = 
				new StringBuilder(mes).append("Invalid end node name: ").
				append(endNodeName).append(".").toString();
		}
		return mes;
	}
	
	
}
