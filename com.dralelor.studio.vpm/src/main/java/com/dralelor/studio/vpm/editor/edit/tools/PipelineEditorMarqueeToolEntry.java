package com.dralelor.studio.vpm.editor.edit.tools;

import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.tools.MarqueeSelectionTool;

/**
 * Palette entry of the marquee tool. Like {@link PipelineEditorMarqueeDragTracker} it selects the
 * nodes inside the marquee together with the transitions between them.
 */
public class PipelineEditorMarqueeToolEntry extends MarqueeToolEntry {

    public PipelineEditorMarqueeToolEntry() {
        super();
        setToolProperty(MarqueeSelectionTool.PROPERTY_MARQUEE_BEHAVIOR, new Integer(
                MarqueeSelectionTool.BEHAVIOR_NODES_AND_CONNECTIONS));
    }

}
