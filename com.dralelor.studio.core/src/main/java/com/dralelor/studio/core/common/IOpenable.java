package com.dralelor.studio.core.common;

/**
 * Interface for beehive elements that are able to be opened 
 * in the editor. 
 */
public interface IOpenable {
// empty marker interface
}
