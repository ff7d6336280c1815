/*
 * Builds the pipeline editor's context menu each time it is shown. It first lays down a fixed
 * sequence of named separator groups, then places registry actions into those groups, and finally
 * lets each of the editor's ActionGroups add its own entries. Actions that change the pipeline are
 * left out when the pipeline is read-only. appendToGroup also drops any action that is missing
 * from the registry or disabled when the menu is built.
 */
package com.dralelor.studio.vpm.editor;

import java.util.List;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;

/**
 * This is the context menu provider implementation for the pipeline editor.
 */
public class PipelineEditorContextMenuProvider extends ContextMenuProvider {
    
    private PipelineEditor editor;
    private ActionRegistry actionRegistry;
    
    public PipelineEditorContextMenuProvider(PipelineEditor editor,
            ActionRegistry registry) {
        // The menu belongs to the editor's graphical viewer; the editor itself is kept to reach
        // the pipeline's read-only flag and its action groups.
        super(editor.getGraphicalViewer());
        this.editor = editor;
        setActionRegistry(registry);
    }
    
    private ActionRegistry getActionRegistry() {
        return actionRegistry;
    }
    
    private void setActionRegistry(ActionRegistry actionRegistry) {
        this.actionRegistry = actionRegistry;
    }
    
    public void buildContextMenu(IMenuManager manager) {
        // Add standard action groups to the menu
        manager.add(new Separator("org.eclipse.gef.group.undo"));
        manager.add(new Separator("org.eclipse.gef.group.copy"));
        manager.add(new Separator("org.eclipse.gef.group.print"));
        manager.add(new Separator("org.eclipse.gef.group.edit"));
        manager.add(new Separator("org.eclipse.gef.group.view"));
        manager.add(new Separator("group.add"));
        manager.add(new Separator("group.new"));
        manager.add(new Separator("group.open"));
        manager.add(new Separator("group.reorganize"));
        manager.add(new Separator("group.generate"));
        manager.add(new Separator("group.build"));
        manager.add(new Separator("group.viewerSetup"));
        manager.add(new Separator("group.properties"));
        manager.add(new Separator("group.goto"));
        manager.add(new Separator("org.eclipse.gef.group.find"));
        manager.add(new Separator("group.search"));
        manager.add(new Separator("org.eclipse.gef.group.rest"));
        manager.add(new Separator("additions"));
        manager.add(new Separator("additions"));
        manager.add(new Separator("org.eclipse.gef.group.save"));
        
        // Undo and Redo
        boolean isReadOnly = editor.getPipeline().isReadOnly();
        if (!isReadOnly) {
            // Undo and redo are appended directly rather than through appendToGroup, so for
            // editable pipelines they appear even when disabled.
            manager.appendToGroup("org.eclipse.gef.group.undo",
                    getActionRegistry().getAction(ActionFactory.UNDO.getId()));
            
            manager.appendToGroup("org.eclipse.gef.group.undo",
                    getActionRegistry().getAction(ActionFactory.REDO.getId()));
        }
        
        // Zoom is offered for read-only pipelines as well, because show is always true here.
        appendToGroup(true, manager, "group.viewerSetup", "org.eclipse.gef.zoom_in");
        appendToGroup(true, manager, "group.viewerSetup", "org.eclipse.gef.zoom_out");

        // Copy, Cut, Paste and Delete
        appendToGroup(true, manager, "org.eclipse.gef.group.copy",
                ActionFactory.COPY.getId());
        // Example: for a read-only pipeline show is false, so cut, paste, delete, direct edit, the
        // node, transition and pipeline layout commands and save never reach the menu, while zoom,
        // copy and selection_action still can.
        appendToGroup(!isReadOnly, manager, "org.eclipse.gef.group.copy",
                ActionFactory.CUT.getId());
        appendToGroup(!isReadOnly, manager, "org.eclipse.gef.group.copy",
                ActionFactory.PASTE.getId());
        appendToGroup(!isReadOnly, manager, "org.eclipse.gef.group.edit",
                ActionFactory.DELETE.getId());
        appendToGroup(!isReadOnly, manager, "org.eclipse.gef.group.edit",
                "org.eclipse.gef.direct_edit");
        appendToGroup(true, manager, "org.eclipse.gef.group.edit",
                "selection_action");
        appendToGroup(!isReadOnly, manager, "org.eclipse.gef.group.edit",
                "insert_pipeline_node");
        appendToGroup(!isReadOnly, manager, "org.eclipse.gef.group.edit",
                "com.dralelor.studio.vpm.command.node.rotate");
        appendToGroup(!isReadOnly, manager, "org.eclipse.gef.group.edit",
                "reset_text_node_size");
        appendToGroup(!isReadOnly, manager, "org.eclipse.gef.group.edit", "com.dralelor.studio.vpm.command.transition.layout");
        appendToGroup(!isReadOnly, manager, "org.eclipse.gef.group.edit", "com.dralelor.studio.vpm.command.transition.removebendpoints");
        appendToGroup(!isReadOnly, manager, "org.eclipse.gef.group.edit", "com.dralelor.studio.vpm.command.pipeline.layout");
        // Save is placed in the last group, so it ends up at the bottom of the menu.
        appendToGroup(!isReadOnly, manager, "org.eclipse.gef.group.save",
                ActionFactory.SAVE.getId());
        
        // fill contributions
        for (ActionGroup actionGroup : (List<ActionGroup>) editor.getActionGroups()) {
            actionGroup.fillContextMenu(manager);
        }
    }
    
    /**
     * Appends an enabled action to the given group of the context menu.
     * 
     * @param show
     *        indicates if this action should be visible
     */
    private void appendToGroup(boolean show, IMenuManager context,
            String groupID, String id) {
        // When show is false the registry is never consulted; an action the registry lacks, or one
        // disabled at build time, adds nothing to the menu.
        if (show) {
            IAction action = getActionRegistry().getAction(id);
            if (action != null && action.isEnabled()) {
                context.appendToGroup(groupID, action);
            }
        }
    }
}
