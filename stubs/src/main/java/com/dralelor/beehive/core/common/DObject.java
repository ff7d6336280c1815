/*
 * Replacement of the server maker's pipeline model library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.core.common;

import java.io.Serializable;

/**
 * Root of the pipeline model. The Studio copies and compares model objects by serializing them,
 * and fills them by reflection through public no-argument constructors and setters.
 */
public abstract class DObject implements Serializable {

	private static final long serialVersionUID = 1L;
}
