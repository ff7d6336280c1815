/*
 * Toggles a pipelet's error connector. solveProblem flips the FLAG_ERROR_CONNECTOR state and
 * saves, and getOptionMessages words the single option to match the current state. canRun requires
 * a non-null marked element plus the parent checks.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.core.runtime.CoreException;

public class CartridgePipeletDescriptorECProblemSolver extends BeehiveElementProblemSolver {

	public String[] getOptionMessages() {
		// The option text mirrors solveProblem: when FLAG_ERROR_CONNECTOR is set, the connector is
		// removed, otherwise it is added.
		return new String[] { getPipelet().hasPipeletStatus(CartridgePipelet.FLAG_ERROR_CONNECTOR) ? ("Remove the error connector from pipelet " + getPipelet().getIdentifyingName())
				: ("Add the error connector to pipelet " + getPipelet().getIdentifyingName())};
	}

	public void solveProblem() throws CoreException {
		// Inverting the current flag lets one solver handle both the missing and the unneeded
		// connector.
		getPipelet().setErrorConnector(!getPipelet().hasPipeletStatus(CartridgePipelet.FLAG_ERROR_CONNECTOR));
		getPipelet().save();
	}

	protected CartridgePipelet getPipelet() {
		// A plain cast, so a marked element that is not a pipelet throws ClassCastException.
		return (CartridgePipelet) getBeehiveElement();
	}

	public boolean canRun() {
		if (getPipelet() == null) {
			return false;
		}
		if (!super.canRun()) {
			return false;
		}
		return true;
	}
}
