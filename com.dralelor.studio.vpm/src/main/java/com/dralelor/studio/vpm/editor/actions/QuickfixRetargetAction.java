/*
 * A retarget placeholder for quick fix that carries QuickfixAction's ID and definition ID, so the
 * active editor's handler takes over this entry.
 */
package com.dralelor.studio.vpm.editor.actions;

import org.eclipse.ui.actions.RetargetAction;

class QuickfixRetargetAction extends RetargetAction {

    public QuickfixRetargetAction ()
    {
        super(null, null);
        setText("Quick Fix");
        setActionDefinitionId("com.dralelor.studio.vpm.command.quickfix");
        setId("com.dralelor.studio.vpm.command.quickfix");
    }
}
