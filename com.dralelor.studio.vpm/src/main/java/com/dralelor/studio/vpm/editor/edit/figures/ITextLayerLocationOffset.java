/*
 * Supplies a Dimension offset for text layer placement, with an overload taking a repaint reason.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.geometry.Dimension;

public interface ITextLayerLocationOffset {
    public Dimension getOffset(int repaintReason);
    public Dimension getOffset();
}
