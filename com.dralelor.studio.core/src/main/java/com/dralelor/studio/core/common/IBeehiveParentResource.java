package com.dralelor.studio.core.common;

/**
 * A resource that supports beehive child resources. E.g. folders are
 * beehive parent resources.
 */
public interface IBeehiveParentResource {

    // Empty marker interface

}
