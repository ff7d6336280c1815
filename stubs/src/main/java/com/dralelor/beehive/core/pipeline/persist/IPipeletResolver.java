/*
 * Replacement of the server maker's pipeline library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.pipeline.persist;

import com.dralelor.beehive.core.rapi.pipeline.DPipelet;

/**
 * Finds the descriptor of a pipelet a pipeline uses.
 */
public interface IPipeletResolver {

	/**
	 * @return the pipelet of that name in that cartridge, or null if there is none
	 */
	DPipelet findDPipelet(String cartridgeName, String pipeletName);
}
