package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DEndNode;
import com.dralelor.studio.core.common.search.ISearchName;

/**
 * This class represents an end node of a pipeline.
 */
public class CartridgePipelineEndNode extends CartridgePipelineNode implements ISearchName
{

	/**
	 * Convenience method, returns own BEEHIVE element as a cast to the sub
	 * class.
	 * 
	 * @return own BEEHIVE element
	 */
	public DEndNode getDEndNode()
	{
		// Assumes the wrapped node is a DEndNode.
		return (DEndNode) getDNode();
	}

	/**
	 * End nodes have no defaults to apply.
	 */
	@Override
	public void applyDefaults()
	{
	}

	// ////////// Methods for the name attribute //////////////

	/**
	 * Event id fired when the name of the end node changes.
	 */
	public static final String EVENT_ID_NAME = "name";

	/**
	 * Sets the external name of the end node.
	 * 
	 * @param name
	 *            the external name of the node which must not be null.
	 */
	public void setEndNodeName( final String name )
	{
		assert name != null : "Name must not be null.";

		// The comparison uses getEndNodeName, which maps null to "". Setting "" on an unnamed node
		// therefore fires no event and leaves the name null.
		if (!name.equals(getEndNodeName()))
		{
			final String oldName = getEndNodeName();
			getDEndNode().setName(name);
			// The event carries the previous name.
			fireElementChangeEvent(EVENT_ID_NAME, oldName);
		}
	}

	/**
	 * Returns the external name of the end node.
	 */
	public String getEndNodeName()
	{
		// Callers never see null; an unnamed end node reads as "".
		return getDEndNode().getName() != null ? getDEndNode().getName() : "";
	}

	// ////////////// Methods for the in/out parameter /////////////

	@Override
	public ConnectionAnchorDescription[] getInConnectionAnchors()
	{
		return ConnectionAnchorDescription.DEFAULT_IN_ARRAY;
	}

	/**
	 * This end node does not have any outgoing connections
	 */
	@Override
	public ConnectionAnchorDescription[] getOutConnectionAnchors()
	{
		// Callers must handle null here rather than an empty array.
		return null;
	}

	@Override
	public String getDefaultInConnectorName()
	{
		return "in";
	}

	/**
	 * This end node does not have any outgoing connections
	 */
	@Override
	public String getDefaultOutConnectorName()
	{
		return null;
	}

	@Override
	public String getNameForSearch()
	{
		return getEndNodeName();
	}
}
