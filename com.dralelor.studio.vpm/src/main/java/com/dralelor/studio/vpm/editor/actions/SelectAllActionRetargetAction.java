package com.dralelor.studio.vpm.editor.actions;

import org.eclipse.swt.SWT;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Global Ctrl+A "Select All" entry. It forwards to whichever handler the active part registers
 * under the platform Select All id.
 */
class SelectAllActionRetargetAction extends RetargetAction
{
    /**
     * Construct a new <code>SelectAllActionRetargetAction</code> with a default ID and text.
     */
    public SelectAllActionRetargetAction()
    {
        super(ActionFactory.SELECT_ALL.getId(), "Select All"); //$NON-NLS-1$
        setText("Select All"); //$NON-NLS-1$
        setDescription("Selects all nodes."); //$NON-NLS-1$
        setToolTipText("Selects all nodes."); //$NON-NLS-1$
        setAccelerator(SWT.CONTROL | 'A');
        setEnabled(true);
    }
}
