/*
 * Freeform layer that paints a dotted grid, lays children out with a GridLayout, and records where
 * the mouse last moved so callers can ask for that spot in absolute or grid coordinates. When
 * added to a figure tree it hooks a motion listener onto the topmost ancestor and unhooks it on
 * removal; each mouse move updates lastPosition. Painting and the position queries both shift by
 * the layout's origin, so drawn lines and reported grid positions share one reference point. Layer
 * lookups are delegated to the layer manager given at construction.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.layout.GridLayout;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class GridFigure extends FreeformLayer implements IEditorLayers, IFigureContainer {

    private boolean drawGrid = true;
    private Color gridColor;
    /**
     * Cell size in pixels, 100 wide by 150 high by default; the setters ignore values of zero or
     * below.
     */
    private int gridHeight = 150, gridWidth = 100;
    private IEditorLayers layerManager;
    /**
     * Public and mutable; holds the last mouse location relative to this layer, before any origin
     * shift.
     */
    public Point lastPosition = new Point();

    MouseMotionListener currentPositionListener = new MouseMotionListener() {

        public void mouseDragged(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseHover(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) {
            updateLastPosition(e);
        }
    };

    public GridFigure(IEditorLayers layerManager) {
        this.layerManager = layerManager;
        setOpaque(false);
        setLayoutManager(new GridLayout());
    }

    public Color getGridColor() {
        return gridColor;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public boolean isDrawGrid() {
        return drawGrid;
    }

    /**
     * @see org.eclipse.draw2d.Figure#addNotify()
     */
    @Override
    public void addNotify() {
        IFigure root = getRoot();
        if (root != null) {
            // The root exists only once the figure has ancestors; with no parent, no listener is
            // attached.
            root.addMouseMotionListener(currentPositionListener);
        }
        super.addNotify();
    }

    /**
     * @see org.eclipse.draw2d.Figure#removeNotify()
     */
    @Override
    public void removeNotify() {
        IFigure root = getRoot();
        if (root != null) {
            // Unhooks the listener from the root found by the same ancestor walk as addNotify.
            root.removeMouseMotionListener(currentPositionListener);
        }
        super.removeNotify();
    }

    protected IFigure getRoot() {
        IFigure parent = this;
        IFigure lastParent = null;
        // Follows parent links to the topmost ancestor; returns null, not this, when the figure
        // has no parent.
        while ((parent = parent.getParent()) != null) {
            lastParent = parent;
        }

        return lastParent;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);

        if (isDrawGrid()) {

            if (getGridColor() != null) {
                graphics.setForegroundColor(getGridColor());
            }

            // Offset from the layer's location to the layout origin; e.g. bounds at (0,0) and
            // origin (20,10) shift the drawn grid 20 right and 10 down.
            Dimension delta = getGridLayout().getOrigin(getParent()).getDifference(getBounds().getLocation());
            Rectangle r = getBounds().getTranslated(delta.width, delta.height);
            // Trims the insets so the frame and lines stay inside the border area.
            r.crop(getInsets());

            // draw the four sides of the canvas
            graphics.drawLine(r.getLeft().x, r.getTop().y, r.getLeft().x, r.getBottom().y); // left line
            graphics.drawLine(r.getLeft().x, r.getTop().y, r.getRight().x, r.getTop().y); // top line
            graphics.drawLine(r.getLeft().x, r.getBottom().y, r.getRight().x, r.getBottom().y); // bottom line
            graphics.drawLine(r.getRight().x, r.getTop().y, r.getRight().x, r.getBottom().y); // right line

            // The frame above uses the current line style; only the inner grid lines are dotted.
            graphics.setLineStyle(Graphics.LINE_DOT);
            // Steps one cell width from the left edge; a 250-pixel-wide area with cell width 100
            // draws lines at offsets 0, 100 and 200.
            for (int x = r.getLeft().x; x <= r.getRight().x; x += gridWidth) {
                graphics.drawLine(x, r.getTop().y, x, r.getBottom().y);
            }

            for (int y = r.getTop().y; y <= r.getBottom().y; y += gridHeight) {
                graphics.drawLine(r.getLeft().x, y, r.getRight().x, y);
            }
        }
    }

    public GridLayout getGridLayout() {
        return (GridLayout) getLayoutManager();
    }

    public boolean setDrawGrid(boolean draw) {
        // Both branches return the previous setting: on change it is the negation of the new
        // value, otherwise the unchanged flag.
        if (drawGrid != draw) {
            drawGrid = draw;
            repaint();
            return !draw;
        } else
            return drawGrid;
    }

    public void setGridColor(Color color) {
        if (gridColor != color) {
            gridColor = color;
            repaint();
        }
    }

    public void setGridHeight(int pixels) {
        // A change revalidates so the layout can reposition children on the new cell size.
        if (gridHeight != pixels && pixels > 0) { // must be greater than zero
            gridHeight = pixels;
            revalidate();
        }
    }

    public void setGridWidth(int pixels) {
        if (gridWidth != pixels && pixels > 0) { // must be greater than zero
            gridWidth = pixels;
            revalidate();
        }
    }

    @Override
    public void setLayoutManager(LayoutManager manager) {
        // Any other manager is refused because getGridLayout casts without checking; the
        // constructor's GridLayout passes through this same check.
        if (!(manager instanceof GridLayout)) {
            throw new IllegalArgumentException("layout manager must be of type GridLayout");
        }

        ((GridLayout) manager).setGridFigure(this);
        super.setLayoutManager(manager);
    }

    public IFigure getLayer(Object key) {
        return this.layerManager.getLayer(key);
    }

    protected void updateLastPosition(MouseEvent e) {
        // Events from a freeform layered pane are used as given; all others are converted with
        // translateToRelative first.
        if (e.getSource() instanceof FreeformLayeredPane) {
            this.lastPosition.x = e.x;
            this.lastPosition.y = e.y;
        } else {
            Point mouseLocation = e.getLocation();
            this.translateToRelative(mouseLocation);
            this.lastPosition.x = mouseLocation.x;
            this.lastPosition.y = mouseLocation.y;
        }
    }

    public Point getCurrentMouseLocation() {
        // Shifts the stored point so the layout origin becomes (0,0), then converts it to
        // absolute; e.g. last position (120,60) and origin (20,10) give (100,50) before
        // translateToAbsolute.
        Point currentMousePosition = this.lastPosition.getTranslated(getGridLayout().getOrigin(this).getNegated());

        this.translateToAbsolute(currentMousePosition);
        return currentMousePosition;
    }

    public Point getCurrentMouseGridPosition() {
        // Same origin shift as getCurrentMouseLocation but without the absolute conversion; the
        // layout maps the shifted point to a cell constraint.
        return getGridLayout().getConstraintFor(this.lastPosition.getTranslated(getGridLayout().getOrigin(this).getNegated()));
    }
}
