package com.dralelor.studio.vpm.editor.edit.tools;

import org.eclipse.gef.tools.MarqueeDragTracker;
import org.eclipse.gef.tools.MarqueeSelectionTool;

/**
 * Marquee tracker for drags that start on the pipeline background. Besides the nodes inside the
 * marquee it selects the transitions between them, so transition actions (layout, remove bend
 * points) apply to a marquee selection.
 */
public class PipelineEditorMarqueeDragTracker extends MarqueeDragTracker {

    public PipelineEditorMarqueeDragTracker() {
        super();
        setMarqueeBehavior(MarqueeSelectionTool.BEHAVIOR_NODES_AND_CONNECTIONS);
    }

}
