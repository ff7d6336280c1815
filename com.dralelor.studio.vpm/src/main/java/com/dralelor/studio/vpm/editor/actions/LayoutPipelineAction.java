/*
 * Provides an editor action that lays out the whole pipeline of a PipelineEditor, plus one shared
 * retarget action with the same id for menus and key bindings. The editor action is always enabled
 * and, when run, hands the editor's pipeline to a new PipelineLayouter.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.vpm.VPMImages;
import com.dralelor.studio.vpm.editor.PipelineEditor;
import com.dralelor.studio.vpm.editor.layout.PipelineLayouter;

import org.eclipse.gef.ui.actions.EditorPartAction;
import org.eclipse.ui.actions.RetargetAction;

public class LayoutPipelineAction extends EditorPartAction
{
    public static final String ID_LAYOUT_PIPELINE = "com.dralelor.studio.vpm.command.pipeline.layout";
    /**
     * A single static instance shared by every user, created when the class loads.
     */
    public static LayoutPipelineActionRetargetAction layoutPipelineRetargetAction = new LayoutPipelineActionRetargetAction();
 
	public LayoutPipelineAction(PipelineEditor part) {
		super(part);
	}

    protected boolean calculateEnabled()
    {
        return true;
    }

	public void run() {
		// Constructing the layouter is the whole action; the instance is not kept and no command
		// is executed here.
		new PipelineLayouter(getPipelineEditor().getPipeline());
	}
	
    protected PipelineEditor getPipelineEditor()
    {
        return ((PipelineEditor) getEditorPart());
    }

    protected void init()
    {
        // GEF's action constructor calls init, so these labels are in place once construction
        // ends; the definition id links the action to the command of the same id.
        super.init();
        setText("Layout Pipeline");
        setDescription("Lays out the Pipeline.");
        setToolTipText("Lays out the Pipeline.");
        setId(ID_LAYOUT_PIPELINE);
        setActionDefinitionId(ID_LAYOUT_PIPELINE);
        setImageDescriptor(VPMImages.DESC_ACTION_REMOVE_BEND_POINTS_TRANSITION);
    }
    
	static class LayoutPipelineActionRetargetAction extends RetargetAction
	{
		public LayoutPipelineActionRetargetAction()
		{
			super(ID_LAYOUT_PIPELINE, "Layout Pipeline");
			setImageDescriptor(VPMImages.DESC_ACTION_REMOVE_BEND_POINTS_TRANSITION);
			setDescription("Lays out the Pipeline.");
			setToolTipText("Lays out the Pipeline.");
			setActionDefinitionId(ID_LAYOUT_PIPELINE);
			this.setEnabled(true);
		}
	}

}
