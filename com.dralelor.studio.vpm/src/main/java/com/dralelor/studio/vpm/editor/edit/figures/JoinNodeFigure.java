/*
 * Draws a join node in one of two styles chosen at construction. The old style uses a shaped 24x24
 * figure and inherited anchor handling. The new style uses a plain 24x24 figure with one centered
 * anchor named join that acts as both source and target. Every anchor lookup maps to that anchor,
 * and its name is translated back to the node's default in or out connector name. A static policy
 * then sets the new anchor's fill and cursor from the node's transitions. Both styles return null
 * for the node label and skip anchor processing.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;
import com.dralelor.studio.vpm.editor.edit.JoinNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.JoinNodeShapes;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.SharedCursors;

public class JoinNodeFigure extends PipelineNodeFigureContainer {
	private final boolean newStyle;
	protected static final Dimension SIZE = new Dimension(24, 24);
	private static final String COMBINED_JOIN_IN_AND_OUT = "join"; //$NON-NLS-1$
	/**
	 * One description allows source and target connections at the center, so the in and out lists
	 * return the same array.
	 */
	private static final ConnectionAnchorDescription[] COMBINED_JOIN_IN_AND_OUT_ARRAY = new ConnectionAnchorDescription[]{new ConnectionAnchorDescription(COMBINED_JOIN_IN_AND_OUT, ConnectionAnchorDescription.CENTER, ConnectionAnchorDescription.CONNECTION_TYPE_SOURCE | ConnectionAnchorDescription.CONNECTION_TYPE_TARGET, ConnectionAnchorDescription.NEEDS_TRANSITION_RECOMMENDED)};

	protected static final IPipelineConnectionAnchorFigure.IConnectionAnchorPolicy NEW_JOIN_NODE_ANCHOR_POLICY = new NewJoinNodeConnectionAnchorPolicy();
	
	public JoinNodeFigure(JoinNodeEditPart edit, boolean newStyle) {
		super(edit);
		this.newStyle = newStyle;
	}

	@Override
	public IPipelineNodeFigure createPipelineNodeFigure() {
		// newStyle is fixed in the constructor, so the choice made here stays consistent with the
		// anchor methods below.
		if (newStyle) {
			return new BasePipelineNodeFigure() {
				@Override
				public EditPart getEditPart() {
					// The edit part comes from the enclosing container, and null is returned until
					// the figure is attached to one.
					return getPipelineNodeFigureContainer() != null ? getPipelineNodeFigureContainer().getEditPart(): null;
				}

				@Override
				public Dimension getPreferredSize(int wHint, int hHint) {
					return SIZE;
				}
			};
		} else {
			return new ShapedPipelineNodeFigure(JoinNodeShapes.JOIN_NODE_SHAPES, SIZE);
		}
	}

	@Override
	protected String checkNodeLabel() {
		return null;
	}

	/**
	 * The empty body skips both adding and removing for either style, so the inherited anchor
	 * processing never runs.
	 */
	@Override
	protected void processConnectionAnchors(ConnectionAnchorDescription[] ad,
			boolean add) {
	}

	@Override
	protected ConnectionAnchorDescription[] getInConnectionAnchors() {
		if (newStyle) {
			return COMBINED_JOIN_IN_AND_OUT_ARRAY;
		} else {
			return super.getInConnectionAnchors();
		}
	}

	@Override
	protected ConnectionAnchorDescription[] getOutConnectionAnchors() {
		if (newStyle) {
			return COMBINED_JOIN_IN_AND_OUT_ARRAY;
		} else {
			return super.getOutConnectionAnchors();
		}
	}

	@Override
	public IPipelineNodeConnectionAnchor getConnectionAnchor(String key) {
		if (newStyle) {
			// Whatever key is asked for, the new style returns the combined anchor.
			return super.getConnectionAnchor(COMBINED_JOIN_IN_AND_OUT);
		} else {
			return super.getConnectionAnchor(key);
		}
	}

	@Override
	public String getSourceConnectionAnchorName(ConnectionAnchor c, boolean suggest) {
		// The superclass reports join for the combined anchor. That name is replaced by the node's
		// default out connector name, and any other name passes through unchanged.
		if (newStyle && COMBINED_JOIN_IN_AND_OUT.equals(super.getSourceConnectionAnchorName(c,suggest))) {
			return getPipelineNode().getDefaultOutConnectorName();
		} else {
			return super.getSourceConnectionAnchorName(c, suggest);
		}
	}

	@Override
	public String getTargetConnectionAnchorName(ConnectionAnchor c) {
		// Same mapping for incoming connections, using the node's default in connector name.
		if (newStyle && COMBINED_JOIN_IN_AND_OUT.equals(super.getTargetConnectionAnchorName(c))) {
			return getPipelineNode().getDefaultInConnectorName();
		} else {
			return super.getTargetConnectionAnchorName(c);
		}
	}

	@Override
	protected IPipelineConnectionAnchorFigure createPipelineNodeConnectionAnchorFigure(ConnectionAnchorDescription descr) {
		if (newStyle) {
			// Only new-style anchor figures get the join policy; old-style figures keep whatever
			// the superclass sets.
			NewJoinNodeConnectionAnchorFigure fig = new NewJoinNodeConnectionAnchorFigure(descr);
			fig.setCursorFactory(NEW_JOIN_NODE_ANCHOR_POLICY);
			return fig;
		} else {
			return super.createPipelineNodeConnectionAnchorFigure(descr);
		}
	}

	private final static class NewJoinNodeConnectionAnchorFigure
		extends PipelineNodeConnectionAnchorFigure {
		public NewJoinNodeConnectionAnchorFigure(ConnectionAnchorDescription descr) {
			super(descr);
			// The 20x20 anchor fits inside the 24x24 node size.
			setPreferredSize(20, 20);
		}
	}

    /**
     * Updates graphic representation of the combined connection anchor depending on connections.
     */
    private final static class NewJoinNodeConnectionAnchorPolicy
    	implements IPipelineConnectionAnchorFigure.IConnectionAnchorPolicy
    {
        @Override
        public void format(IPipelineConnectionAnchorFigure af)
        {
            // The casts rely on this policy being attached only to join-node anchor figures of the
            // PipelineNodeConnectionAnchorFigure type, which
            // createPipelineNodeConnectionAnchorFigure ensures.
            CartridgePipelineJoinNode node = (CartridgePipelineJoinNode) af.getPipelineNodeFigureContainer()
                            .getPipelineNode();
            boolean isFilled = false;
            // With no outgoing transitions, the anchor is filled and has no cursor. With outgoing
            // but no incoming transitions, it is hollow with the plug cursor. With both, it is
            // filled with the plug cursor.
            if (node.getOutTransitions().length == 0)
            {
                af.setCursor(null);
                isFilled = true;
            }
            else
            {
                af.setCursor(SharedCursors.CURSOR_PLUG);
                if (node.getInTransitions().length != 0)
                {
                    isFilled = true;
                }
            }
            PipelineNodeConnectionAnchorFigure fig = (PipelineNodeConnectionAnchorFigure) af;
            // The fill color follows the container's main color, so a filled anchor matches the
            // node.
            fig.representation.setFill(isFilled);
            fig.representation
                            .setBackgroundColor(fig.getPipelineNodeFigureContainer()
                                            .getMainColor());
        }
    }
}
