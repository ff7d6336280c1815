/*
 * Configures a switchable two-pane chooser for pipelets, with a title, a wildcard prompt and three
 * display modes for pipelets, groups and cartridges.
 */
package com.dralelor.studio.view.dialog;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;

public class PipeletBrowseDialog extends SwitchableTwoPaneDialog
{
	public PipeletBrowseDialog(Shell shell, Collection items) throws Exception
	{
		// The label provider is passed as a class, not an instance.
		super(shell, BeehiveGroupedDescribableLabelProvider.class, items);
		
		setTitle("Pipelet");
		setMessage("Choose a pipelet (? = any character, * = any string):");		
	}
		
	protected SwitchModeDescription[] getSwitchModeDescriptions()
	{
		// Mode ids run 0 to 2, and only the first passes true.
		return new SwitchModeDescription[] {
			new SwitchModeDescription(0, "Show Pipelets", true),
			new SwitchModeDescription(1, "Show Groups", false),
			new SwitchModeDescription(2, "Show Cartridges", false)
		};
	}
}
