package com.dralelor.studio.vpm.editor.actions;

import org.eclipse.ui.actions.RetargetAction;

/**
 * Retargetable reference to the goto grid cell command.
 */
class GotoGridActionRetargetAction extends RetargetAction {

	/**
	 * Constructs a new instance of the receiver
	 */
	public GotoGridActionRetargetAction() {
		// Id and text are set below, with the same ID as GotoGridAction so the editor's action
		// handles it.
		super(null, null);

		setText("Goto Cell");
		setDescription("Offers a dialog to go to a grid cell.");
		setToolTipText("Offers a dialog to go to a grid cell.");
		setActionDefinitionId(GotoGridAction.ID_GOTO_GRID);
		setId(GotoGridAction.ID_GOTO_GRID);

	}
}
