/*
 * Autoexpose helper that scrolls the owner's viewport while the pointer is in a border band just
 * inside its visible area, 18 pixels per side unless other insets are given. detect reports
 * whether the point is in that band and resets the step timer. step is then called repeatedly and
 * moves the view by an amount that grows with the time since its previous step.
 */
package com.dralelor.studio.vpm.editor.edit.tools;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AutoexposeHelper;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.ViewportAutoexposeHelper;

public class ExtendedViewportAutoexposeHelper extends ViewportAutoexposeHelper implements AutoexposeHelper {

    private static final Insets DEFAULT_EXPOSE_THRESHOLD = new Insets(18);

    private Insets threshold;
    /**
     * Zero means no step has run since the last detect.
     */
    private long lastStepTime = 0;

    /**
     * Constructs an ExtendedViewportAutoexposeHelper.
     * 
     * @param owner
     */
    public ExtendedViewportAutoexposeHelper(GraphicalEditPart owner) {
        super(owner);
        threshold = DEFAULT_EXPOSE_THRESHOLD;
    }

    /**
     * Creates an ExtendedViewportAutoexposeHelper
     * 
     * @param owner
     * @param threshold
     *            area inside viewport to do not autoscroll
     */
    public ExtendedViewportAutoexposeHelper(GraphicalEditPart owner, Insets threshold) {
        super(owner);
        this.threshold = threshold;
    }

    /*
     * @see org.eclipse.gef.AutoexposeHelper#detect(org.eclipse.draw2d.geometry.Point)
     */
    @Override
    public boolean detect(Point p) {
        lastStepTime = 0;

        Viewport viewport = findViewport(owner);
        // The shared scratch rectangle is refilled on each call, so area must not be kept
        // afterwards.
        Rectangle area = Rectangle.SINGLETON;
        viewport.getClientArea(area);
        viewport.translateToParent(area);
        viewport.translateToAbsolute(area);

        if (area.contains(p)) {
            // Example: with a 400x300 area at the origin and default insets, the inner box is
            // 364x264, so (10,100) returns true and (100,100) returns false.
            if (area.crop(threshold).contains(p))
                return false;
            return true;
        }
        return false;
    }

    /*
     * @see org.eclipse.gef.AutoexposeHelper#step(org.eclipse.draw2d.geometry.Point)
     */
    @Override
    public boolean step(Point p) {
        Viewport viewport = findViewport(owner);
        Rectangle area = Rectangle.SINGLETON;
        viewport.getClientArea(area);
        viewport.translateToParent(area);
        viewport.translateToAbsolute(area);

        if (area.getCropped(threshold).contains(p)) {
            return false;
        }

        int speed = 0;
        // The first step after detect only starts the timer; its delta is about 0, so it returns
        // true without moving.
        if (lastStepTime == 0) {
            lastStepTime = System.currentTimeMillis();
        }

        long timeDelta = System.currentTimeMillis() - lastStepTime;
        if (timeDelta > 0) {
            // One pixel per 3 ms elapsed, so 30 ms moves 10 pixels; 1 or 2 ms resets the timer but
            // moves nothing.
            speed = (int) timeDelta / 3;
            lastStepTime = System.currentTimeMillis();
        }

        if (speed == 0)
            return true;

        area.crop(threshold);
        // Taken against the inner box, so a corner point yields both a vertical and a horizontal
        // move.
        int dir = area.getPosition(p);
        Point pos = viewport.getViewLocation();

        if ((dir & PositionConstants.SOUTH) != 0)
            pos.y += speed;
        else if ((dir & PositionConstants.NORTH) != 0)
            pos.y -= speed;
        if ((dir & PositionConstants.EAST) != 0)
            pos.x += speed;
        else if ((dir & PositionConstants.WEST) != 0)
            pos.x -= speed;

        // Only the lower bound is clamped, keeping the view from scrolling past the origin.
        if (pos.x < 0) {
            pos.x = 0;
        }
        if (pos.y < 0) {
            pos.y = 0;
        }

        viewport.setViewLocation(pos);
        return true;
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ViewportAutoexposeHelper for: " + owner;//$NON-NLS-1$
    }

}
