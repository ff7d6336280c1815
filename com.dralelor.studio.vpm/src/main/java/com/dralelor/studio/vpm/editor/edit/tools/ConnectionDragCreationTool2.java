/*
 * Drag-based connection creation tool that keeps autoexpose scrolling going while a connection is
 * being drawn and reports every hover as handled.
 */
package com.dralelor.studio.vpm.editor.edit.tools;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.ConnectionDragCreationTool;

public class ConnectionDragCreationTool2 extends ConnectionDragCreationTool {

    public ConnectionDragCreationTool2() {
        super();
    }

    public ConnectionDragCreationTool2(CreationFactory factory) {
        super(factory);
    }

    /**
     * The autoexpose helper is refreshed only once a source has been chosen.
     */
    @Override
    protected boolean handleDragInProgress() {
        // connection started
        if (isInState(STATE_CONNECTION_STARTED))
            updateAutoexposeHelper();
        return super.handleDragInProgress();
    }

    /**
     * Returning true without calling super skips the superclass hover handling.
     */
    @Override
    protected boolean handleHover() {
        // always handle hover
        return true;
    }

}
