/*
 * Creation factory that hands out one fixed pipelet: each getNewObject call returns the same
 * instance passed to the constructor, and the object type is that instance's runtime class.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

import org.eclipse.gef.requests.CreationFactory;

public class PipeletNodeCreationFactory implements CreationFactory {

	private CartridgePipelet pipelet;
	
	/**
	 * Constructs this PipeletNodeCreationFactory.
	 * @param pipelet.
	 */
	public PipeletNodeCreationFactory(CartridgePipelet pipelet) {
		this.pipelet = pipelet;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.requests.CreationFactory#getNewObject()
	 */
	public Object getNewObject() {
		return pipelet;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.requests.CreationFactory#getObjectType()
	 */
	public Object getObjectType() {
		return pipelet.getClass();
	}
}
