package com.dralelor.studio.core.common;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Marker interface signifying that this object provides adaptable support on behalf of a Beehive element
 */
public interface IAdaptsBeehiveElement extends IAdaptable {

}
