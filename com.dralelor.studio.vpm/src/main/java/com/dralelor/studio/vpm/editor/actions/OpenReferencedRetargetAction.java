/*
 * Package-private retarget action for opening referenced elements. It is built with null id and
 * text, then given the same id and definition id as OpenReferencedAction, written as literals.
 */
package com.dralelor.studio.vpm.editor.actions;

import org.eclipse.ui.actions.RetargetAction;

/**
 * Retarget action which opens referenced elements.
 */
class OpenReferencedRetargetAction extends RetargetAction
{
    /**
     * Instantiates a new open handler.
     */
    public OpenReferencedRetargetAction()
    {
        super(null, null);
        setText("Open Referenced Element");
        setDescription("Opens referenced items or selects them in the cartridge explorer.");
        setToolTipText("Opens referenced items or selects them in the cartridge explorer.");
        setActionDefinitionId("com.dralelor.studio.open.referenced.element");
        setId("com.dralelor.studio.open.referenced.element");        
    }
}
