package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DInteractionContinueNode;
import com.dralelor.studio.core.common.InvalidNameException;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;

/**
 * Facade for the interaction continue node of the BEEHIVE model.
 */
public class CartridgePipelineInteractionContinueNode extends CartridgePipelineInteractionNode implements IMultipleOutputNode
{

	// Event IDs
	public static final String EVENT_ID_START_NAME = "startname";
	/**
	 * Event ids fired by the setters below.
	 */
	public static final String EVENT_ID_SECURE = "secure";	
	
	/**
	 * Convenience method that returns the described element as cast.
	 */
	public DInteractionContinueNode getDInteractionContinueNode()
	{
		// Assumes the describable is a DInteractionContinueNode.
		return (DInteractionContinueNode) getDescribable();
	}

	/* Overridden methods for anchors */

	/**
	 * The outgoing connection anchors are determined dynamically.
	 */
	@Override
	public ConnectionAnchorDescription[] getOutConnectionAnchors()
	{
		// Outgoing anchors are computed on each call, not fixed.
		return getDynamicOutConnectionAnchors();
	}

	/* Overridden methods for naming of anchors */

	@Override
	public boolean supportsNamedOutConnections()
	{
		return true;
	}

	@Override
	public String getDefaultOutConnectorName()
	{
		// The default outgoing connector is named "next".
		return "next";
	}

	/* Accessors */

	/**
	 * Returns <code>true</code> if a secure connection is required after this
	 * node.
	 */
	public boolean isSecureConnectionRequired()
	{
		return getDInteractionContinueNode().isSecureConnectionRequired();
	}

	/**
	 * Sets the 'requires secure connection' property. Fires an
	 * {@value #EVENT_ID_SECURE} change event if the value was changed.
	 * 
	 * @param secureConnectionRequired
	 *            whether a secure connection is required.
	 * @return <code>true</code> if the value was changed, <code>false</code>
	 *         otherwise.
	 */
	public boolean setSecureConnectionRequired( final boolean secureConnectionRequired )
	{
		// The event fires only on a real change. The return value lets the caller commit only
		// then.
		if (secureConnectionRequired != isSecureConnectionRequired())
		{
			getDInteractionContinueNode().setSecureConnectionRequired(secureConnectionRequired);
			fireElementChangeEvent(EVENT_ID_SECURE);
			return true;
		}
		return false;
	}

	/** Returns the name of the corresponding interaction start node. */
	public String getStartName()
	{
		return getDInteractionContinueNode().getStartName() != null ? getDInteractionContinueNode().getStartName() : "";
	}

	/** Sets the name of the corresponding interaction start node. */
	public boolean setStartName( final String name )
		throws InvalidNameException
	{
		// The assertion is checked only when assertions are enabled.
		assert name != null : "Start-name must not be null!";

		// The comparison uses getStartName, which maps null to "". Setting "" on a node without a
		// start name returns false and changes nothing.
		if (!getStartName().equals( name ))
		{
			try
			{
				// The old name is captured before the model changes, so the event can carry it.
				final String oldName = getStartName();

				// The change is bracketed. finishBeehiveElementChange runs even if setting the
				// name or firing events throws.
				startBeehiveElementChange();
				getDInteractionContinueNode().setStartName(name);
				fireElementChangeEvent(EVENT_ID_START_NAME, oldName);
				// element renamed event
				fireElementChangeEvent( IBeehiveElementChangeEvent.GROUP );
			}
			finally
			{
				finishBeehiveElementChange();
			}
			return true;
		}
		return false;
	}

	@Override
	public String getNameForSearch()
	{
		return getStartName();
	}
}
