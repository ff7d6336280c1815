package com.dralelor.studio.vpm.editor;

import org.eclipse.gef.commands.Command;

/**
 * Listeners are asked in registration order. The first one returning false stops the operation,
 * and later listeners are not asked.
 */
public interface IVetoableCommandStackListener {
    /**
     * Called before a command is executed; returning false vetoes the execution.
     */
    boolean beforeExecute(Command command);
    
    /**
     * Called before a command is undone; returning false vetoes the undo.
     */
    boolean beforeUndo(Command command);
    
    /**
     * Called before a command is redone; returning false vetoes the redo.
     */
    boolean beforeRedo(Command command);
}
