/*
 * Lets a command draw the pipeline editor's focus tooltip by asking the editor for its tooltip
 * helper. The action definition id ties this action to the command so key bindings reach it, and a
 * static retarget action with the same id is shared by all instances.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.vpm.editor.PipelineEditor;
import com.dralelor.studio.vpm.editor.VPMToolTipHelper;

import org.eclipse.draw2d.ToolTipHelper;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;

public class ShowTooltipAction extends Action
{
	public static final String ID_SHOW_TOOLTIP = "com.dralelor.studio.vpm.command.tooltip.show"; //$NON-NLS-1$
	public static ShowTooltipRetargetAction showTooltipRetargetAction = new ShowTooltipRetargetAction();

	private final PipelineEditor pipelineEditor;

	public ShowTooltipAction(PipelineEditor editor)
	{
		pipelineEditor = editor;
		setText("Show Tooltip Description"); //$NON-NLS-1$
		setDescription("Shows the tooltip in sticky information window."); //$NON-NLS-1$
		setToolTipText("Shows the tooltip in sticky information window."); //$NON-NLS-1$
		setActionDefinitionId(ID_SHOW_TOOLTIP);
		setId(ID_SHOW_TOOLTIP);
		setEnabled(true);
	}

	public void runWithEvent(Event event)
	{
		// Only a VPMToolTipHelper adapter can draw it; any other adapter, or none, makes this do
		// nothing.
		ToolTipHelper adapter = (ToolTipHelper) pipelineEditor.getAdapter(ToolTipHelper.class);
		if (adapter instanceof VPMToolTipHelper)
		{
			((VPMToolTipHelper) adapter).drawFocusToolTip();
		}
	}

}
