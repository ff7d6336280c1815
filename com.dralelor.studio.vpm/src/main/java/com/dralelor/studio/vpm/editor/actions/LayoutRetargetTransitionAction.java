/*
 * Retarget action for menus and key bindings that shares LayoutTransitionAction's id, so the
 * active part's handler registered under that id runs.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.vpm.VPMImages;

import org.eclipse.ui.actions.RetargetAction;

/**
 * Retarget action which lays out transitions.
 */
public class LayoutRetargetTransitionAction extends RetargetAction
{
    public LayoutRetargetTransitionAction()
    {
        super(LayoutTransitionAction.ID_LAYOUT_TRANSITION,
                "Layout Transition");
        setDescription("Lays Out Transitions.");
        setToolTipText("Lays Out Transitions");
        setActionDefinitionId(LayoutTransitionAction.ID_LAYOUT_TRANSITION);
        setImageDescriptor(VPMImages.DESC_ACTION_LAYOUT_TRANSITION);
    }
}
