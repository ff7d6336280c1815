/*
 * Wraps GEF command execution so that execute, redo and undo are final entry points that call the
 * overridable doExecute and doUndo hooks and pass any CoreException to handleException. A handled
 * or severe exception is stored in problemOccured, and canUndo then returns false. redo replays
 * doExecute, so a subclass that captures old state only while its field is still null keeps the
 * values from the first run. The class also holds a list of transitions that must not be laid out,
 * and an optional ICommandInitializer that init delegates to.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.vpm.VPMPlugin;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.ErrorDialog;

/**
 * base class for command that handles exceptions
 */
public abstract class PipelineEditorCommand extends Command implements ITransitionLayoutCommand,
                ICommandInitializer
{

    public PipelineEditorCommand()
    {
        super();
    }

    public PipelineEditorCommand(final String label)
    {
        super(label);
    }

    /* CHECKSTYLE:OFF */
    public final int EXCEPTION_DO_LOG = 1;

    /**
     * EXCEPTION_DO_LOG is bit 1 and EXCEPTION_INFORM_USER is bit 2, so passing flags 3 to
     * handleException both logs the status and opens the dialog.
     */
    public final int EXCEPTION_INFORM_USER = 2;

    public final int EXCEPTION_DEFAULT = EXCEPTION_INFORM_USER;

    /* CHECKSTYLE:ON */

    private Throwable problemOccured = null;

    @Override
    public final void execute()
    {
        try
        {
            // Only CoreException is caught here. A RuntimeException from doExecute, including the
            // one thrown by handleSevereException, reaches the caller.
            doExecute();
        }
        catch (CoreException ex)
        {
            handleException(ex);
        }
    }

    protected void doExecute() throws CoreException
    {
        super.execute();
    }

    @Override
    public final void redo()
    {
        try
        {
            doRedo();
        }
        catch (CoreException ex)
        {
            handleException(ex);
        }
    }

    protected final void doRedo() throws CoreException
    {
        // Redo runs the same hook as execute, so doExecute must still work when it runs again
        // after doUndo.
        doExecute();
    }

    @Override
    public final void undo()
    {
        try
        {
            doUndo();
        }
        catch (CoreException ex)
        {
            handleException(ex);
        }
    }

    protected void doUndo() throws CoreException
    {
        super.undo();
    }

    protected final void handleException(final CoreException ex)
    {
        handleException(ex, null, null, EXCEPTION_DEFAULT);
    }

    /**
     * flags is a bit mask of EXCEPTION_DO_LOG and EXCEPTION_INFORM_USER. The default value
     * EXCEPTION_INFORM_USER shows the dialog without logging. A null title or message falls back to text built from the
     * command label.
     */
    protected void handleException(final CoreException ex, final String title, final String message, final int flags)
    {
        // The exception is recorded whatever the flags are, so even flags 0 turn off undo.
        problemOccured = ex;
        if ((flags & EXCEPTION_DO_LOG) != 0)
        {
            VPMPlugin.log(ex.getStatus());
        }

        if ((flags & EXCEPTION_INFORM_USER) != 0)
        {
            String theTitle = title;
            String theMessage = message;

            if (theTitle == null)
            {
                theTitle = "Error " + getLabel();
            }

            if (theMessage == null)
            {
                theMessage = "An unexpected error occured while performing action " + getLabel();
            }

            ErrorDialog.openError(VPMPlugin.getActiveWorkbenchShell(), theTitle, theMessage, ex.getStatus());
        }
    }

    protected void handleSevereException(final Throwable ex) throws RuntimeException
    {
        problemOccured = ex;
        // The cause is wrapped in an unchecked exception, so the catch blocks in execute, redo and
        // undo do not handle it.
        throw new RuntimeException(ex);
    }

    @Override
    public boolean canUndo()
    {
        // problemOccured is never reset in this class, so after one failure undo stays off for
        // this command instance.
        if (problemOccured == null)
        {
            return true;
        }
        return false;
    }

    private java.util.List doNotLayoutTransitions;

    public void setDoNotLayoutTransitions(final List doNotLayoutTransitions)
    {
        this.doNotLayoutTransitions = doNotLayoutTransitions;
    }

    protected List getDoNotLayoutTransitions()
    {
        // When no list has been set, callers get an empty list rather than null.
        return doNotLayoutTransitions != null ? doNotLayoutTransitions : Collections.EMPTY_LIST;
    }

    /**
     * Handler that might be used to initialize the command before execution.
     */
    private ICommandInitializer initializer = null;

    public void setCommandInitializer(final ICommandInitializer anInitializer)
    {
        initializer = anInitializer;
    }

    public boolean init()
    {
        if (initializer != null)
        {
            // With no initializer set, init returns true and the command goes ahead.
            return initializer.init();
        }
        return true;
    }

}
