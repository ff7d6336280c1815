package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

/**
 * Problem indicating bad dictionary IN or OUT access.
 */
public class CartridgePipelineNodePipelineDictionaryAccessProblem extends
		CartridgePipelineNodeProblem
{
	private String accessString;
	
	private boolean isOutAccess;
	
	private String requiredFor;
	
	/**
	 * Instantiates a new cartridge pipeline node pipeline dictionary access problem.
	 * 
	 * @param node the node
	 * @param severity the severity
	 * @param accessString the access string
     * @param isOutAccess true if the missing access is in the out dictionary
     * @param requiredFor string to describe why a reference is required
	 */
	public CartridgePipelineNodePipelineDictionaryAccessProblem(
			CartridgePipelineNode node, int severity, String accessString, boolean isOutAccess, String requiredFor)
	{
		super(node, severity);
		this.accessString = accessString;
        this.isOutAccess = isOutAccess;
        this.requiredFor = requiredFor;
	}
	
	/**
	 * Picks the "OUT" or "IN" wording from isOutAccess, then appends the access string and the
	 * reason. For example, OUT access "Basket" required for "Checkout" reads "Missing dictionary
	 * OUT 'Basket' required for Checkout". A null value shows up as the text "null".
	 */
	public String getMessage() {
        return (isOutAccess ? "Missing dictionary OUT '" : "Missing dictionary IN '") + accessString + "' required for " + requiredFor;
	}
}
