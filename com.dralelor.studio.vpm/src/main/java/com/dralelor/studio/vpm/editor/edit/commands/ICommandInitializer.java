/*
 * Declares one init callback that returns a boolean to its caller.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

public interface ICommandInitializer {

	public boolean init();
}
