/*
 * Two-pane browse dialog for pipelines, built from the given elements and labelled by the grouped
 * describable label provider. Three switch modes show pipelines, groups or cartridges, and only
 * mode 0 passes true as its flag.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.core.common.BeehiveElement;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;

public class PipelineBrowseDialog extends SwitchableTwoPaneDialog {

    public PipelineBrowseDialog(Shell parentShell, Collection<BeehiveElement> upperElements)
            throws Exception {
        super(parentShell, BeehiveGroupedDescribableLabelProvider.class, upperElements);
        setTitle("Pipelines");
        // The message tells the user that the filter accepts ? and * wildcards.
        setMessage("Choose a pipeline (? = any character, * = any string):");
    }

    @Override
    protected SwitchModeDescription[] getSwitchModeDescriptions() {
        return new SwitchModeDescription[] {
                new SwitchModeDescription(0, "Show Pipelines", true),
                new SwitchModeDescription(1, "Show Groups", false),
                new SwitchModeDescription(2, "Show Cartridges", false)
                };
    }
}
