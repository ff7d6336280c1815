/*
 * Draws one connection point of a pipeline node as an invisible ellipse with an inner shape that
 * carries the visible fill. On each validation the current policy sets the cursor and fill from
 * the node's transitions, so the parent container must be set before validation. The anchor used
 * for routing is created in the constructor. Its direction is derived from the description and the
 * parent container's orientation.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;
import com.dralelor.studio.vpm.editor.edit.commands.PipelineNodeLayoutHelper;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.gef.SharedCursors;

public class PipelineNodeConnectionAnchorFigure extends Ellipse implements IPipelineConnectionAnchorFigure {

    /**
     * The preferred size is twice these values, 16 by 16. After the 4-pixel margin border,
     * StackLayout gives the inner shape 8 by 8.
     */
    public final int SIZE_X = 8;
    public final int SIZE_Y = 8;

    private IPipelineNodeConnectionAnchor anchor = null;

    /**
     * Only this inner shape is filled. The outer ellipse keeps fill and outline off.
     */
    protected final Shape representation;

    /**
     * Created on first use, then reused so later calls only change its text.
     */
    private Label toolTipLabel = null;

    /**
     * Provides default style for figure:
     * <ul>
     *  <li>Fill color when anchor is engaged</li>
     *  <li>Cursor when anchor is engaged</li>
     * </ul>
     */
    protected static final IConnectionAnchorPolicy DEFAULT_FORMATTING_POLICY = new DefaultPolicy();

    /**
     * Current anchor settings. Anchor settings defines look and feel for anchor
     */
    private IConnectionAnchorPolicy policy = DEFAULT_FORMATTING_POLICY;

    /**
     * Constructor to create anchor figure with ellipse shape.
     * @param anchorDescription
     */
    public PipelineNodeConnectionAnchorFigure(ConnectionAnchorDescription anchorDescription) {
        this(anchorDescription, new Ellipse());
    }

    /**
     * Constructor to create anchor figure with specified shape.
     * @param anchorDescription
     */
    public PipelineNodeConnectionAnchorFigure(ConnectionAnchorDescription anchorDescription, Shape shapedFigure) {
        // Built through an overridable factory, so subclasses can supply their own anchor type.
        anchor = createPipelineNodeConnectionAnchor(anchorDescription);

        setLayoutManager(new StackLayout());

        setPreferredSize(SIZE_X * 2, SIZE_Y * 2);
        setBorder(new MarginBorder(4));

        setFill(false); // initially anchor is free (not engaged), default color
        setOutline(false);

        // The tooltip is the description when it is non-empty, else the name. When both are null
        // or empty, no tooltip is set.
        String toolTip = null;
        {
            if (anchorDescription.getDescription() != null && anchorDescription.getDescription().length() > 0) {
                toolTip = anchorDescription.getDescription();
            } else {
                toolTip = anchorDescription.getName();
            }

            if (toolTip != null && toolTip.length() > 0) {
                setToolTipText(toolTip);
            }
        }

        // The shape is the only child, so StackLayout stretches it over the client area.
        this.representation = shapedFigure;
        add(shapedFigure);
    }

    protected IPipelineNodeConnectionAnchor createPipelineNodeConnectionAnchor(ConnectionAnchorDescription anchorDescription) {
        return new PipelineNodeConnectionAnchor(this, anchorDescription);
    }

    /**
     * Direction returns according pipeline element orientation.
     * @return anchor direction
     */
    public int getOrientedDirection() {
        // Without a parent the orientation defaults to 1, which returns the described direction
        // unchanged.
        int result = 1;
        if (this.getParent() != null) {
            // The cast requires the parent to be an IPipelineNodeFigureContainer.
            result = ((IPipelineNodeFigureContainer) this.getParent()).getOrientation();
        }
        int anchorDirection = anchor.getConnectionDescription().getDirection();
        // orientation 0 turns the anchor direction
        return result == 0 ? PipelineNodeLayoutHelper.turnDirection(anchorDirection) : anchorDirection;
    }

    public void setDirection(int direction) {
        // Direction is always derived from the description and orientation, never stored.
        throw new UnsupportedOperationException("Unable to set direction");
    }

    public void setToolTipText(String toolTipText) {
        // Repeated calls update the same label instead of creating new ones.
        if (toolTipLabel == null) {
            toolTipLabel = new ToolTipLabel();
        }

        toolTipLabel.setText(toolTipText);
        setToolTip(toolTipLabel);
    }

    /**
     * Draws figure.
     * @param graphics
     */
    public void paintFigure(Graphics graphics) {
        super.paintFigure(graphics);
    }

    public IPipelineNodeConnectionAnchor getPipelineNodeConnectionAnchor() {
        return anchor;
    }

    /**
     * Running the policy here makes cursor and fill follow transitions added or removed since the
     * last validation.
     */
    public void validate() {
        policy.format(this); // format anchor before painting
        super.validate();
    }

    public IPipelineNodeFigureContainer getPipelineNodeFigureContainer() {
        // Returns null until the figure is added to a parent.
        return (IPipelineNodeFigureContainer) this.getParent();
    }

    /**
     * Passing null restores the default policy.
     */
    public void setCursorFactory(IConnectionAnchorPolicy policy) {
        if (policy != null) {
            this.policy = policy;
        } else {
            this.policy = DEFAULT_FORMATTING_POLICY;
        }
    }

    /**
     * Either kind of anchor gets a cross cursor and is filled when a transition with its name
     * exists. When none exists, a source anchor gets the plug cursor and a target anchor gets no
     * cursor.
     */
    private static class DefaultPolicy implements IConnectionAnchorPolicy {

        public void format(IPipelineConnectionAnchorFigure anchorFigure) {
            IPipelineNodeConnectionAnchor anchor = anchorFigure.getPipelineNodeConnectionAnchor();
            CartridgePipelineNode pipeletNode = anchorFigure.getPipelineNodeFigureContainer().getPipelineNode();

            boolean anchorEngaged = false;
            if (anchor.getConnectionDescription().isSource()) {
                boolean edgeSet = pipeletNode.getOutTransition(anchor.getConnectionDescription().getName()) != null;
                if (edgeSet) {
                    anchorFigure.setCursor(Cursors.CROSS);
                    anchorEngaged = true;
                } else {
                    anchorFigure.setCursor(SharedCursors.CURSOR_PLUG);
                }
            } else {
                boolean edgeSet = pipeletNode.getInTransition(anchor.getConnectionDescription().getName()) != null;
                if (edgeSet) {
                    anchorFigure.setCursor(Cursors.CROSS);
                    anchorEngaged = true;
                } else {
                    anchorFigure.setCursor(null);
                }
            }

            // The fill colour is the container's main colour whether or not the anchor is filled.
            PipelineNodeConnectionAnchorFigure pnaf = (PipelineNodeConnectionAnchorFigure) anchorFigure;
            pnaf.representation.setFill(anchorEngaged);
            pnaf.representation.setBackgroundColor(
                    ((PipelineNodeConnectionAnchorFigure) anchorFigure).getPipelineNodeFigureContainer().getMainColor());
        }
    }

}
