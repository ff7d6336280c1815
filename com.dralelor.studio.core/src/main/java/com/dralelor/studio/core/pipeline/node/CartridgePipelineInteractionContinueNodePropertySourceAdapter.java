/*
 * Exposes an interaction continue node's start name, session mode and secure-connection flag to
 * the property sheet. Start name and session mode are read and written on the raw node. The secure
 * flag goes through the facade node, which fires a change event. Every branch that changes the
 * model then commits the describable element. Unknown ids fall through to the parent adapter.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DInteractionContinueNode;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Provides the properties of the interaction continue node.
 */
public class CartridgePipelineInteractionContinueNodePropertySourceAdapter extends
CartridgePipelineInteractionNodePropertySourceAdapter
{
	/**
	 * Id of the secure property.
	 */
	public static final String PROP_ID_INTERACTION_CONTINUE_NODE_SECURE = "secure";

	public CartridgePipelineInteractionContinueNodePropertySourceAdapter( final BeehiveElement element )
	{
		super(element);
	}

	private static final String PROP_START_NAME = "externalName";
	/**
	 * This id is served by the get and set methods below but gets no descriptor here.
	 */
	private static final String PROP_SESSION_MODE = "sessionMode";

	/**
	 * A interaction node knows the following properties:
	 * 
	 * <ol>
	 * <li>{@value #PROP_START_NAME}</li>
	 * <li>{@value #PROP_ID_INTERACTION_CONTINUE_NODE_SECURE}</li>
	 * </ol>
	 */
	@Override
	protected List getPropertyDescriptorList()
	{
		// get all the parent property descriptors
		final List propertyDescriptorList = super.getPropertyDescriptorList();

		// add Interaction node specific properties
		propertyDescriptorList.add(new BeehivePropertyDescriptor(PROP_START_NAME, "Start Name", "Properties",
			null, null, false, "Start name of the interaction continue node"));		

		// Filed under "Call Properties" rather than "Properties", so it shows in its own category.
		propertyDescriptorList.add(new BooleanPropertyDescriptor(PROP_ID_INTERACTION_CONTINUE_NODE_SECURE, "Secure Connection Required",
			"Call Properties",
			null, null, false));

		return propertyDescriptorList;
	}

	@Override
	public Object doGetPropertyValue( final Object propertyID ) throws CoreException
	{
		if (PROP_START_NAME.equals(propertyID))
		{
			// A missing start name shows as an empty string, so the editor never receives null.
			final String startName = ((DInteractionContinueNode) getDNode()).getStartName();
			return startName == null ? "" : startName;
		}
		else if (PROP_SESSION_MODE.equals(propertyID))
		{
			final String sessionMode = ((DInteractionContinueNode) getDNode()).getSessionMode();
			return sessionMode == null ? "" : sessionMode;
		}		
		else if (propertyID.equals(PROP_ID_INTERACTION_CONTINUE_NODE_SECURE))
		{
			return getInteractionContinueNode().isSecureConnectionRequired() ? Boolean.TRUE : Boolean.FALSE;
		}
		else
		{
			return super.doGetPropertyValue(propertyID);
		}
	}

	@Override
	public void doSetPropertyValue( final Object propertyID, final Object value ) throws Exception
	{
		// A null value becomes "", so start name and session mode are stored as empty rather than
		// null.
		final String valueAsString = value == null ? "" : value.toString();
		if (PROP_START_NAME.equals(propertyID))
		{
			((DInteractionContinueNode) getDNode()).setStartName(valueAsString);
			// The raw node is written directly, not through the facade's setStartName, so the
			// facade's start-name events are not fired here.
			getDescribableElement().commit();
		}
		else if (PROP_SESSION_MODE.equals(propertyID))
		{
			((DInteractionContinueNode) getDNode()).setSessionMode(valueAsString);
			getDescribableElement().commit();
		}
		else if (propertyID.equals(PROP_ID_INTERACTION_CONTINUE_NODE_SECURE))
		{
			// Only Boolean.TRUE counts as true. Null or any other object clears the flag.
			final boolean flag = Boolean.TRUE.equals(value);
			// The facade returns true only when the flag actually changed. An unchanged value
			// causes no commit.
			if (getInteractionContinueNode().setSecureConnectionRequired(flag))
			{
				getDescribableElement().commit();
			}
		}
		else
		{
			super.doSetPropertyValue(propertyID, value);
		}
	}

	/**
	 * The cast assumes the adapted pipeline node is an interaction continue node.
	 */
	private CartridgePipelineInteractionContinueNode getInteractionContinueNode()
	{
		return (CartridgePipelineInteractionContinueNode) getPipelineNode();
	}
}
