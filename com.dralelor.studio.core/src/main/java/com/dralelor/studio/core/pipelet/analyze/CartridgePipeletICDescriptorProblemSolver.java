/*
 * Fixes an invalid pipelet class in the descriptor. If the pipelet already has a linked Java type,
 * its fully qualified name is written into the descriptor and saved. Otherwise
 * CreateJavaSourceRunnable generates the source through BeehiveOperationManager, and the pipelet
 * is reloaded. getOptionMessages tests the same condition, so the offered text matches the action,
 * and canRun requires the marked element to be a pipelet.
 */
package com.dralelor.studio.core.pipelet.analyze;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.wizard.pipelet.runnable.CreateJavaSourceRunnable;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;

public class CartridgePipeletICDescriptorProblemSolver extends BeehiveElementProblemSolver {

	public void solveProblem() throws CoreException {
		if (getPipelet().getJavaElement() != null) {
			getPipelet().setClassName(getPipelet().getJavaElement().getFullyQualifiedName());
			getPipelet().save();
		} else {
			try {
				CreateJavaSourceRunnable runnable = new CreateJavaSourceRunnable(getPipelet());
				// simple context (STATUS_SIMPLE_CONTEXT): the quick fix holds the workspace lock in
				// this thread, so neither this run nor the nested ones may fork
				BeehiveOperationManager.getInstance().run(runnable, BeehiveOperationManager.STATUS_SIMPLE_CONTEXT | BeehiveOperationManager.STATUS_CANCELABLE | BeehiveOperationManager.STATUS_FORK | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_BEEHIVE_OPERATION);
				// Reload runs only after the source run returns normally, so the pipelet picks up
				// the new class.
				getPipelet().load();
			} catch (InvocationTargetException ite) {
				handleException("Could not create pipelet java source code.", ite);
			} catch (InterruptedException e) {
				// A cancelled run ends quietly without reloading.
				return;
			} catch (BeehiveCoreException bce) {
				// The load failure is wrapped so the same handleException overload reports it.
				handleException("Problem loading the pipelet.", new InvocationTargetException(bce));
			}
		}
	}

	public String[] getOptionMessages() {
		if (getPipelet().getJavaElement() == null) {
			return new String[] { "Create pipelet class " + getPipelet().getClassName()};
		} else {
			return new String[] { "Set pipelet class to " + getPipelet().getJavaElement().getFullyQualifiedName()};
		}
	}

	protected CartridgePipelet getPipelet() {
		if (getBeehiveElement() instanceof CartridgePipelet) {
			return (CartridgePipelet) getBeehiveElement();
		} else {
			return null;
		}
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
