package com.dralelor.studio.wizard.pipelet.runnable;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Properties and Methods for a pipelet specific jface runnable.
 */
public abstract class PipeletPrepareRunnable implements IRunnableWithProgress {

	/**
	 * Set once at construction, with no setter. Subclasses reach it through getPipelet.
	 */
	private CartridgePipelet pipelet;
	
	/**
	 * Creates a new PipeletPrepareRunnable
	 * 
	 * @param pipelet the pipelet this runnable works on.
	 */
	public PipeletPrepareRunnable(final CartridgePipelet pipelet) {
		// Null is not checked here. It fails later, when run calls methods on the pipelet.
		this.pipelet = pipelet;
	}
	
	/**
	 * Return the pipelet this runnable works on.
	 * 
	 * @return The pipelet this runnable works on.
	 */
	public CartridgePipelet getPipelet() {
		return pipelet;
	}
}
