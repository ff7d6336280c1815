/*
 * Lets an element decide whether, and how, it is deleted.
 */
package com.dralelor.studio.core.common;

public interface IDeleteHandler {

	public boolean canDelete(BeehiveElement element);

	public boolean delete(BeehiveElement element);

}
