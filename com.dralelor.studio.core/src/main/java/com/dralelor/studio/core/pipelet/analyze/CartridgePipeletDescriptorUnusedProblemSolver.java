/*
 * Deletes a pipelet property from its pipelet's descriptor and saves. The property is either the
 * marked element itself or, when a pipelet is marked, found by name among its properties for an id
 * taken from the context string "id:name". The result is cached in pipeletProperty, so canRun,
 * getOptionMessages and solveProblem share one lookup.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.core.runtime.CoreException;

public class CartridgePipeletDescriptorUnusedProblemSolver extends BeehiveElementProblemSolver {

	/**
	 * Lookup cache; once set, it is never recomputed.
	 */
	private CartridgePipeletProperty pipeletProperty = null;

	public CartridgePipeletProperty getPipeletProperty() {
		// the property problems mark the property itself
		if (pipeletProperty == null && getBeehiveElement() instanceof CartridgePipeletProperty) {
			pipeletProperty = (CartridgePipeletProperty) getBeehiveElement();
		}
		if (pipeletProperty == null && getBeehiveElement() instanceof CartridgePipelet) {
			CartridgePipelet pipelet = (CartridgePipelet) getBeehiveElement();

			String unusedProperty = getProblemResolutionContextString();
			// For "2:Amount" the id is 2 and the name is "Amount". Without a ":" after index 0 the
			// property stays null and canRun returns false; a non-numeric id throws
			// NumberFormatException.
			if (unusedProperty != null && unusedProperty.indexOf(":") > 0) {
				int id = Integer.parseInt(unusedProperty.substring(0, unusedProperty.indexOf(":")));
				unusedProperty = unusedProperty.substring(1 + unusedProperty.indexOf(":"));
				BeehiveElement[] properties = pipelet.getPipeletProperties(id);
				for (int i = 0; i < properties.length; i++) {
					// The first property with a matching identifying name wins; with no match the
					// cache stays null.
					if (unusedProperty.equals(properties[i].getIdentifyingName())) {
						// found property
						pipeletProperty = (CartridgePipeletProperty) properties[i];
						break;
					}
				}
			}
		}
		return pipeletProperty;
	}

	public void solveProblem() throws CoreException {
		CartridgePipeletProperty toRemove = getPipeletProperty();
		CartridgePipelet pipelet = toRemove.getPipelet();
		pipelet.removeProperty(toRemove);
		pipelet.save();
	}

	public String[] getOptionMessages() {
		StringBuffer desc = new StringBuffer("Delete property ");
		desc.append(getPipeletProperty().getIdentifyingName());
		desc.append(" from descriptor of pipelet ");
		desc.append(getPipeletProperty().getPipelet().getIdentifyingName());
		return new String[] { desc.toString()};
	}

	public boolean canRun() {
		if (getPipeletProperty() == null) {
			return false;
		}
		if (!super.canRun()) {
			return false;
		}
		return true;
	}
}
