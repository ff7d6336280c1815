/*
 * Offers quick fixes for the problems of a single selected element edit part. getProblems reads
 * that part's problem model. calculateEnabled turns the action on when any problem is unfixed and
 * has resolutions. run collects the resolutions of those problems into a map from each resolution
 * to its problem, lets the user pick in a list dialog, and runs the picks through a command that
 * cannot be undone.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.common.ui.viewsupport.ListContentProvider;
import com.dralelor.studio.vpm.editor.edit.BeehiveElementProblemModel;
import com.dralelor.studio.vpm.editor.edit.BeehiveElementProblemModel.Problem;
import com.dralelor.studio.vpm.editor.edit.IBeehiveElementEditPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.dialogs.ListDialog;

public class QuickfixAction extends SelectionAction
{

    /**
     * The same ID is used by QuickfixRetargetAction and by the contributor's Edit menu lookup,
     * which is what links the three together.
     */
    public final static String QUICKFIX_ACTION_ID = "com.dralelor.studio.vpm.command.quickfix";

    /**
     * A single static retarget instance, registered by the action bar contributor.
     */
    public static RetargetAction QUICK_FIX_RETARGET_ACTION = new QuickfixRetargetAction();

    public QuickfixAction(IWorkbenchPart part)
    {
        super(part);
        setText("Quick Fix");
        setActionDefinitionId(QUICKFIX_ACTION_ID);
        setId(QUICKFIX_ACTION_ID);
        // Starts enabled; SelectionAction recomputes this through calculateEnabled whenever the
        // selection changes.
        setEnabled(true);
    }

    protected boolean calculateEnabled()
    {
        try
        {
            // A CoreException while reading problems is swallowed and leaves the action disabled.
            Problem[] problems = getProblems();
            if (problems != null)
            {
                for (int i = 0; i < problems.length; i++)
                {
                    if (!problems[i].isFixed() && problems[i].hasResolutions()) return true;
                }
            }
        }
        catch (CoreException e)
        {
        }
        return false;
    }

    protected Problem[] getProblems() throws CoreException
    {
        // Anything other than exactly one selected IBeehiveElementEditPart yields null, for
        // example a multi-selection or an empty selection, so the action stays disabled.
        if (getSelection() instanceof IStructuredSelection && 1 == ((IStructuredSelection) getSelection()).size()
                && ((IStructuredSelection) getSelection()).getFirstElement() instanceof IBeehiveElementEditPart)
        {
            BeehiveElementProblemModel model = ((IBeehiveElementEditPart) ((IStructuredSelection) getSelection())
                    .getFirstElement()).getElementProblemModel();
            if (model != null) return model.getProblems();
        }
        return null;
    }

    public void run()
    {
        try
        {
            // Keyed by resolution object, so a resolution instance returned by two problems keeps
            // only the last problem put. HashMap order also decides the order of the list shown in
            // the dialog.
            Map resolutions = new HashMap();
            String description = "Problem: ";
            Problem[] problems = getProblems();
            if (problems != null)
            {
                for (int i = 0; i < problems.length; i++)
                {
                    if (!problems[i].isFixed() && problems[i].hasResolutions())
                    {
                        IMarkerResolution[] resols = problems[i].getResolutions();
                        for (int j = 0; j < resols.length; j++)
                        {
                            resolutions.put(resols[j], problems[i]);
                        }
                        // Messages are joined with no separator: problems "A" and "B" give
                        // "Problem: AB".
                        description = description + problems[i].getMessage();
                    }
                }
            }

            if (!resolutions.isEmpty())
            {
                ListDialog dialog = new ListDialog(Display.getDefault().getActiveShell());
                dialog.setTitle("Quick Fix");
                dialog.setMessage(description);
                dialog.setContentProvider(new ListContentProvider());
                dialog.setLabelProvider(new LabelProvider()
                    {
                        @Override
                        public Image getImage(Object element)
                        {
                            if (element instanceof IMarkerResolution2)
                            {
                                return ((IMarkerResolution2) element).getImage();
                            }
                            return null;
                        }
                        @Override
                        public String getText(Object element)
                        {
                            return ((IMarkerResolution) element).getLabel();
                        }
                    });

                // The dialog's input is a copy of the resolution keys; the map itself is kept to
                // find each picked resolution's problem.
                List list = new ArrayList(resolutions.keySet());
                dialog.setInput(list);

                if (dialog.open() == Window.OK)
                {
                    Object[] result = dialog.getResult();
                    if (result != null)
                    {
                        // execute sends the command through the editor's command stack.
                        execute(new QuickfixCommand(result, resolutions));
                    }
                }
            }
        }
        catch (CoreException e)
        {
            // The CoreException's status is shown in a standard error dialog.
            ErrorDialog.openError(Display.getDefault().getActiveShell(), "Quick Fix", null, e.getStatus());
        }
    }

    /**
     * Runs the picked marker resolutions once, each on the marker of the problem it came from.
     */
    private final class QuickfixCommand extends Command
    {
        private Object[] quickfixes;

        private Map resolutions;

        public QuickfixCommand(Object[] quickfixes, Map resolutions)
        {
            this.quickfixes = quickfixes;
            this.resolutions = resolutions;
        }

        public void execute()
        {
            // Both fields are cleared after the first run, so executing the command again does
            // nothing.
            if (quickfixes != null && resolutions != null)
            {
                for (int i = 0; i < quickfixes.length; i++)
                {
                    IMarkerResolution resolution = (IMarkerResolution) quickfixes[i];
                    resolution.run(((Problem) resolutions.get(resolution)).getMarker());
                }
                quickfixes = null;
                resolutions = null;
            }
        }

        public boolean canUndo()
        {
            // Marker resolutions are not reversed, so the command reports that it cannot be
            // undone.
            return false;
        }
    }
}
