/*
 * Elliptical anchor that links its owner figure to the ConnectionAnchorDescription naming the
 * connection.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;

import org.eclipse.draw2d.EllipseAnchor;

/**
 * Represents connection anchor
 */
public class PipelineNodeConnectionAnchor extends EllipseAnchor implements IPipelineNodeConnectionAnchor {

	/**
	 * Anchor description
	 */
	private ConnectionAnchorDescription connectionDescription;

	/**
	 * Constructs PipelineNodeConnectionAnchor
	 * @param owner owner of anchor
	 * @param trigger anchor description
	 */
	public PipelineNodeConnectionAnchor(IPipelineConnectionAnchorFigure owner, ConnectionAnchorDescription trigger) {
		super(owner);
		this.connectionDescription = trigger;
	}

	@Override
	public IPipelineConnectionAnchorFigure getPipelineConnectionAnchorFigure() {
		// The cast holds for the owner set by the constructor, which only accepts an
		// IPipelineConnectionAnchorFigure.
		return (IPipelineConnectionAnchorFigure) getOwner();
	}

	@Override
	public ConnectionAnchorDescription getConnectionDescription() {
		return connectionDescription;
	}

}
