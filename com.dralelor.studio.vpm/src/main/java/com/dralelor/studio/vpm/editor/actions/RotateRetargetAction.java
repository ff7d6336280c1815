/*
 * A retarget placeholder for rotating nodes. It shares the ID, text, description, definition ID
 * and icon of RotatePipelineNodeAction, so the toolbar entry forwards to the active editor's
 * rotate handler.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.vpm.VPMImages;

import org.eclipse.ui.actions.RetargetAction;

public class RotateRetargetAction extends RetargetAction
{
    public RotateRetargetAction()
    {
        super(RotatePipelineNodeAction.ID_ROTATE_PIPELINE_NODE, "Change Orientation");
        setDescription("Changes the Orientation of Pipeline Nodes.");
        setToolTipText("Changes the Orientation of Pipeline Nodes.");
        setActionDefinitionId(RotatePipelineNodeAction.ID_ROTATE_PIPELINE_NODE);
        setImageDescriptor(VPMImages.DESC_ACTION_ROTATE);
    }
}
