/*
 * Wraps GEF execute, undo and redo so that each pass runs between startBeehiveElementChange and
 * finishBeehiveElementChange on the BeehiveElementManager, lets registered
 * IVetoableCommandStackListener instances cancel it, and reports any Throwable through a log entry
 * plus an error dialog. After a successful execute or redo, a command implementing
 * IPerformSelectionCommand has its elements selected in the owning PipelineEditor. After execute,
 * an IPerformDirectEditCommand also opens direct edit on the edit part registered for its element.
 */
package com.dralelor.studio.vpm.editor;

import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.edit.commands.ICommandInitializer;
import com.dralelor.studio.vpm.editor.edit.commands.IPerformDirectEditCommand;
import com.dralelor.studio.vpm.editor.edit.commands.IPerformSelectionCommand;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.custom.BusyIndicator;

public class PipelineEditorCommandStack extends CommandStack {
    
    /**
     * Listeners are asked in ListenerList order, and the first one returning false stops both the
     * loop and the operation.
     */
    ListenerList vetoableListeners = new ListenerList();
    private final PipelineEditor pipelineEditor;

    public PipelineEditorCommandStack(PipelineEditor pipelineEditor) {
        super();
        this.pipelineEditor = pipelineEditor;
    }

    /**
     * Initializes the command first (which may ask for user input), then executes it
     * under a busy indicator unless a vetoable listener objects.
     */
    public void execute(final Command command) {
        // init runs before the busy indicator and before the change bracket opens, so a false
        // result or an exception from it leaves both the stack and the manager untouched.
        if (command instanceof ICommandInitializer) {
            try {
                if (!((ICommandInitializer)command).init()) {
                    return;
                }
            } catch (Throwable e) {
                handleException(e, command);
                return;
            }
        }
        
        BusyIndicator.showWhile(pipelineEditor.getDisplay(), new Runnable() {
            public void run() {
                boolean commandWasExecuted = false;
                //lets notify the PSE that he may block its events now
                BeehiveElementManager.getInstance().startBeehiveElementChange();
                // A veto returns from run() inside this try, so the finally still calls
                // finishBeehiveElementChange, and commandWasExecuted stays false, which skips
                // selection and direct edit.
                try {
	                Object[] listeners = vetoableListeners.getListeners();
	                for (int i = 0 ; i < listeners.length ; i++) {
	                	if (!((IVetoableCommandStackListener)listeners[i]).beforeExecute(command)) {
	                		return;
	                	}
	                }
	                superExecute(command);
	                commandWasExecuted = true;
                } catch (Throwable e) {
                    handleException(e, command);
                }
                finally {
                    //notify the PSE that is is allowed to refresh now.
                    BeehiveElementManager.getInstance().finishBeehiveElementChange();
                }
                // Selection and direct edit run only after the change bracket has been closed, and
                // only when superExecute returned normally.
                if (commandWasExecuted && getSelectionOwner() != null) {
                    if (command instanceof IPerformSelectionCommand) {
                        getSelectionOwner().selectBeehiveElements(((IPerformSelectionCommand)command).getBeehiveElementsToSelect());
                    }
                    if (command instanceof IPerformDirectEditCommand) {
                        Object modelElementToEdit = ((IPerformDirectEditCommand)command).getElementToEdit();
                        if (modelElementToEdit != null) {
                            // The viewer's registry maps model objects to edit parts; if no part
                            // is registered for the element, direct edit is silently skipped.
                            EditPart part = (EditPart) getSelectionOwner().getGraphicalViewer().getEditPartRegistry().get(modelElementToEdit);
                            if (part != null) {
                              part.performRequest(new DirectEditRequest());
                            }
                        }
                    }
                }
            }
        });

    }
    
    /**
     * Lets the anonymous Runnable call the inherited CommandStack.execute, since super inside the
     * Runnable refers to the Runnable's own superclass.
     */
    void superExecute(Command command) {
        super.execute(command);
    }
    
    public void redo() {

        boolean commandWasExecuted = false;
        BeehiveElementManager.getInstance().startBeehiveElementChange();
        // The command is captured before super.redo() moves it back onto the undo side, so the
        // same object reaches the listeners, handleException and the selection step.
        Command commandToRedo = getRedoCommand();
        try {
            Object[] listeners = vetoableListeners.getListeners();
            for (int i = 0 ; i < listeners.length ; i++) {
                if (!((IVetoableCommandStackListener)listeners[i]).beforeExecute(commandToRedo)) {
                    return;
                }
            }
            super.redo();
            commandWasExecuted = true;
        } catch (Throwable e) {
            handleException(e, commandToRedo);
        } finally {
            BeehiveElementManager.getInstance().finishBeehiveElementChange();
        }
        if (commandWasExecuted && getSelectionOwner() != null) {
            if (commandToRedo instanceof IPerformSelectionCommand) {
                getSelectionOwner().selectBeehiveElements(((IPerformSelectionCommand)commandToRedo).getBeehiveElementsToSelect());
            }
        }
    }
    
    public void undo() {
        // Unlike execute and redo, undo runs without a busy indicator and ends without any
        // selection step.
        BeehiveElementManager.getInstance().startBeehiveElementChange();
        Command commandToUndo = getUndoCommand();
        try {
            Object[] listeners = vetoableListeners.getListeners();
            for (int i = 0 ; i < listeners.length ; i++) {
                if (!((IVetoableCommandStackListener)listeners[i]).beforeUndo(commandToUndo)) {
                    return;
                }
            }
            super.undo();
        } catch (Throwable e) {
            handleException(e, commandToUndo);
        } finally {
            BeehiveElementManager.getInstance().finishBeehiveElementChange();
        }
    }
    
    public void addVetoableCommandStackListener(IVetoableCommandStackListener listener) {
        vetoableListeners.add(listener);
    }
    
    public void removeVetoableCommandStackListener(IVetoableCommandStackListener listener) {
        vetoableListeners.remove(listener);
    }
    
    protected void handleException(Throwable e, Command command) {
        // The error is logged first and then shown in a modal dialog whose text ends with the
        // command label, e.g. a label "Delete" yields "... performing action Delete"; the shell is
        // null when no workbench window is active.
        VPMPlugin.log(e);
        String message = "An unexpected error occured while performing action " + command.getLabel();
        ErrorDialog.openError(VPMPlugin.getActiveWorkbenchShell(), 
                "Error", 
                message, 
                new Status(IStatus.ERROR, VPMPlugin.PLUGIN_ID, 0, message, e));
    }

    /**
     * @return The element owning the corresponding selection handling.
     */
    public PipelineEditor getSelectionOwner() {
        return pipelineEditor;
    }
}
