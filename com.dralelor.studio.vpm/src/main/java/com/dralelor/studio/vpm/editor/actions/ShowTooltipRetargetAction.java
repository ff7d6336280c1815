package com.dralelor.studio.vpm.editor.actions;

import org.eclipse.ui.actions.RetargetAction;

/**
 * Overwriting {@link RetargetAction} in order to provide a static shared instance.
 */
class ShowTooltipRetargetAction extends RetargetAction
{
	/**
	 * Construct a new {@link RetargetAction} with a default ID and text.
	 */
	public ShowTooltipRetargetAction()
	{
		// No id is passed here; it is set below to ShowTooltipAction.ID_SHOW_TOOLTIP, so this
		// forwards to the editor's ShowTooltipAction.
		super(null, null);
		setText("Show Tooltip Description"); //$NON-NLS-1$
		setDescription("Shows the tooltip in sticky information window."); //$NON-NLS-1$
		setToolTipText("Shows the tooltip in sticky information window."); //$NON-NLS-1$
		setActionDefinitionId(ShowTooltipAction.ID_SHOW_TOOLTIP);
		setId(ShowTooltipAction.ID_SHOW_TOOLTIP);
	}
}
