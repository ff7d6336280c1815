/*
 * Sets the descriptor's pipelet name to the simple name of the linked Java type and saves. canRun
 * requires both a pipelet and its Java type, which solveProblem and getOptionMessages use without
 * further checks.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.core.runtime.CoreException;

public class CartridgePipeletINDescriptorProblemSolver extends BeehiveElementProblemSolver {

	public void solveProblem() throws CoreException {
		// For a type com.example.DoThing the name becomes "DoThing".
		getPipelet().getDPipelet().setPipeletName(getPipelet().getJavaElement().getElementName());
		getPipelet().save();
	}

	public String[] getOptionMessages() {
		return new String[] { "Set pipelet name to " + getPipelet().getJavaElement().getElementName()};
	}

	protected CartridgePipelet getPipelet() {
		if (getBeehiveElement() instanceof CartridgePipelet) {
			return (CartridgePipelet) getBeehiveElement();
		} else {
			return null;
		}
	}

	public boolean canRun() {
		if (getPipelet() == null || getPipelet().getJavaElement() == null) {
			return false;
		}
		return super.canRun();
	}

}
