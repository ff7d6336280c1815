/*
 * Drag tracker that selects on double click, keeps autoexpose scrolling going during normal and
 * keyboard drags, and reports every hover as handled.
 */
package com.dralelor.studio.vpm.editor.edit.tools;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.tools.DragEditPartsTracker;

public class DragEditPartsTracker2 extends DragEditPartsTracker {

    public DragEditPartsTracker2(EditPart sourceEditPart) {
        super(sourceEditPart);
    }

    @Override
    protected boolean handleDoubleClick(int button) {
        // Selecting first makes the clicked part the selection before the default double-click
        // handling runs.
        performSelection();
        return super.handleDoubleClick(button);
    }

    /**
     * Either drag state triggers the refresh, since the two flags are combined with a bitwise OR.
     */
    @Override
    protected boolean handleDragInProgress() {
        // drag in progress or accessible drag in progress
        if (isInState(STATE_DRAG_IN_PROGRESS | STATE_ACCESSIBLE_DRAG_IN_PROGRESS))
            updateAutoexposeHelper();
        return super.handleDragInProgress();
    }

    @Override
    protected boolean handleHover() {
        // always handle hover
        return true;
    }

}
