/*
 * Puts the pipeline editor's actions into the workbench's menus, toolbar, status line and key
 * bindings. GEF calls buildActions and declareGlobalActionKeys before the contribute methods run.
 * The contribute methods then read actions back from the registry through getAction, so every ID
 * they use has to match one registered in buildActions. When an editor becomes active,
 * setActiveEditor registers every action in the registry with that editor's key binding service
 * and passes a PipelineEditor on to the status line. The status line object lives as long as the
 * contributor and is disposed last.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.vpm.editor.PipelineEditor;
import com.dralelor.studio.vpm.editor.PipelineEditorStatusLine;

import java.util.Iterator;

import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

public class PipelineEditorActionBarContributor extends ActionBarContributor
{

    /**
     * holds the status line that displays selection and error-messages.
     */
    private PipelineEditorStatusLine editorStatusLine;

    public PipelineEditorActionBarContributor()
    {
        // Created eagerly because contributeToStatusLine can run before any editor has been made
        // active.
        editorStatusLine = new PipelineEditorStatusLine();
    }

    protected void buildActions()
    {
        // Copy, paste and cut are window-level retarget actions from ActionFactory. They are added
        // with addAction rather than addRetargetAction, so dispose has to detach them by hand.
        addAction(ActionFactory.COPY.create(getPage().getWorkbenchWindow()));
        addAction(ActionFactory.PASTE.create(getPage().getWorkbenchWindow()));
        addAction(ActionFactory.CUT.create(getPage().getWorkbenchWindow()));
        // addRetargetAction registers the action and makes it a part listener, so the active
        // editor's handler with the same ID takes over its enabled state and execution.
        addRetargetAction(new UndoRetargetAction());
        addRetargetAction(new RedoRetargetAction());
        addRetargetAction(new DeleteRetargetAction());
        addRetargetAction(new RotateRetargetAction());
        addRetargetAction(new OpenReferencedRetargetAction());
        addRetargetAction(new LayoutRetargetTransitionAction());
        // The action classes hold these retarget instances statically, and the same object is
        // registered here rather than a new one.
        addRetargetAction(LayoutPipelineAction.layoutPipelineRetargetAction);

        RetargetAction action = new ZoomInRetargetAction();
        // The definition IDs let the zoom retarget actions answer the GEF zoom key commands.
        action.setActionDefinitionId("org.eclipse.gef.zoom_in");
        addRetargetAction(action);
        action = new ZoomOutRetargetAction();
        action.setActionDefinitionId("org.eclipse.gef.zoom_out");
        addRetargetAction(action);
       
        addRetargetAction(SelectAllAction.selectAllActionRetargetAction);
        addRetargetAction(ShowTooltipAction.showTooltipRetargetAction);
        addRetargetAction(GotoGridAction.gotoGrid);
        addRetargetAction(QuickfixAction.QUICK_FIX_RETARGET_ACTION);
    
    }

    protected void declareGlobalActionKeys()
    {
        // Each key routes the workbench's standard global action with this ID to the editor's
        // action registered under the same ID.
        addGlobalActionKey(ActionFactory.PRINT.getId());
        addGlobalActionKey(ActionFactory.UNDO.getId());
        addGlobalActionKey(ActionFactory.REDO.getId());
        addGlobalActionKey(ActionFactory.COPY.getId());
        addGlobalActionKey(ActionFactory.CUT.getId());
        addGlobalActionKey(ActionFactory.PASTE.getId());
        addGlobalActionKey(ActionFactory.DELETE.getId());
        
    }

    /**
     * @see EditorActionBarContributor#contributeToMenu(IMenuManager)
     */
    public void contributeToMenu(IMenuManager menubar)
    {
        super.contributeToMenu(menubar);

        // The View menu holds only zoom in and zoom out.
        MenuManager view = new MenuManager("&View");
        view.add(getAction(GEFActionConstants.ZOOM_IN));
        view.add(getAction(GEFActionConstants.ZOOM_OUT));

        IMenuManager edit = menubar.findMenuUsingPath(IWorkbenchActionConstants.M_EDIT);
        // If an Edit menu exists, the View menu goes right after it; otherwise it is appended at
        // the end of the menu bar.
        if ( edit != null ) menubar.insertAfter(IWorkbenchActionConstants.M_EDIT, view);
        else menubar.add(view);
        if ( edit != null )
        {
            // The tooltip and quick fix entries are added only when an Edit menu exists, into its
            // "add.ext" group, and are looked up by literal ID.
            edit.appendToGroup("add.ext", getAction("com.dralelor.studio.vpm.command.tooltip.show"));
            edit.appendToGroup("add.ext", getAction(QuickfixAction.QUICKFIX_ACTION_ID));
        }
        
    }

    /**
     * @see ActionBarContributor#contributeToToolBar(IToolBarManager)
     */
    public void contributeToToolBar(IToolBarManager toolBarManager)
    {
        toolBarManager.add(new Separator());

        // The toolbar entries are found by ID, so these must match the IDs set on the registered
        // retarget actions.
        toolBarManager.add(getAction(RotatePipelineNodeAction.ID_ROTATE_PIPELINE_NODE));
        toolBarManager.add(getAction("com.dralelor.studio.vpm.command.transition.layout"));
        toolBarManager.add(getAction("com.dralelor.studio.vpm.command.pipeline.layout"));
        toolBarManager.add(new Separator());
        toolBarManager.add(new Separator());
        // Adds the fit-all, fit-height and fit-width choices to the zoom combo next to the numeric
        // zoom levels.
        String[] zoomStrings = new String[]
            { ZoomManager.FIT_ALL, ZoomManager.FIT_HEIGHT, ZoomManager.FIT_WIDTH };
        toolBarManager.add(new ZoomComboContributionItem(getPage(), zoomStrings));
    }

    public void contributeToStatusLine(IStatusLineManager statusLineManager)
    {
        editorStatusLine.contributeToStatusBar(statusLineManager);
    }

    public void setActiveEditor(IEditorPart part)
    {
        super.setActiveEditor(part);

        IKeyBindingService kbService = part.getEditorSite().getKeyBindingService();
        // Registering each action lets its definition ID trigger it through the key bindings while
        // this editor is active.
        for (Iterator it = getActionRegistry().getActions(); it.hasNext();)
            kbService.registerAction((IAction) it.next());

        // Parts that are not a PipelineEditor leave the status line attached to whatever editor it
        // had before.
        if (part instanceof PipelineEditor) editorStatusLine.setEditor((PipelineEditor) part);
    }

    public void dispose()
    {
        // These three are not among the retarget actions that super.dispose detaches, so they are
        // removed here first.
        disposeFactoryAction(ActionFactory.COPY.getId());
        disposeFactoryAction(ActionFactory.PASTE.getId());
        disposeFactoryAction(ActionFactory.CUT.getId());
        super.dispose();
        // The status line is disposed only after the superclass has torn down the actions.
        editorStatusLine.dispose();
    }

    private void disposeFactoryAction(String id)
    {
        IAction action = getAction(id);
        // Skips an ID whose registered action is missing or is not a RetargetAction.
        if (action instanceof RetargetAction)
        {
            // ActionFactory retarget actions listen on the window's part service, so they are
            // removed from that service before they are disposed.
            getPage().getWorkbenchWindow().getPartService().removePartListener((RetargetAction) action);
            ((RetargetAction) action).dispose();
        }
    }

}
