/*
 * Reports an unused pipelet descriptor property, with wording chosen by property type, and names
 * CartridgePipeletDescriptorUnusedProblemSolver as its single fix, which deletes the property and
 * saves the pipelet.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

public class CartridgePipeletDescriptorUnusedPropertyProblem extends CartridgePipeletPropertyProblem {

	public CartridgePipeletDescriptorUnusedPropertyProblem(CartridgePipeletProperty p, int id) {
		super(p, id);
	}

	public String getMessage() {
		// FLAG_TYPE_CONFIG selects the configuration wording; anything else is reported as a
		// dictionary property.
		String propertyText = getPipeletProperty().hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_CONFIG)
				? "Configuration property " : "Dictionary property ";
		// For a configuration property named Amount this yields "Configuration property Amount is
		// not used".
		return propertyText + getPipeletProperty().getIdentifyingName() + " is not used";
	}

	public Class[] getProblemResolutionActors() {
		return new Class[] { CartridgePipeletDescriptorUnusedProblemSolver.class};
	}
}
