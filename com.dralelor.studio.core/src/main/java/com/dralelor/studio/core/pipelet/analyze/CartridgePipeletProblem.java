/*
 * Represents a problem found on a pipelet, keeping the pipelet as its element so getPipelet can
 * cast it back. Its message names the pipelet, and its marker ID and attributes tag it as a
 * pipelet problem located in the pipelet descriptor.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import java.util.HashMap;
import java.util.Map;

/**
 * An abstract base class for problems related to pipelets.
 */
public abstract class CartridgePipeletProblem extends BeehiveProblem
{

	public CartridgePipeletProblem( CartridgePipelet pipelet, int status )
	{
		super( pipelet, status, "Problem in pipelet " + pipelet.getIdentifyingName() );
	}

	public CartridgePipelet getPipelet()
	{
		// The cast holds because the constructor accepts only a CartridgePipelet as the element.
		return (CartridgePipelet) getBeehiveElement();
	}

	@Override
	public String getMarkerID()
	{
		return "com.dralelor.studio.core.pipelet_problem";
	}

	@Override
	public Map getAttributes()
	{
		// The base attributes are copied into a new map, so the location entry is added to the
		// copy and not to the superclass's map.
		HashMap<Object, Object> map = new HashMap<Object, Object>( super.getAttributes() );
		map.put( "location", "pipelet descriptor" );
		return map;
	}
}
