/*
 * Supplies edit-domain event dispatching whose tool tips come from a VPMToolTipHelper. The helper
 * is built on the first request and reused for the lifetime of this dispatcher.
 */
package com.dralelor.studio.vpm.editor;

import org.eclipse.draw2d.ToolTipHelper;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.parts.DomainEventDispatcher;

public class VPMEventDispatcher extends DomainEventDispatcher {
	
	/** {@link ToolTipHelper} delegate. */
	private VPMToolTipHelper helper = null;

	/**
	 * @param domain
	 * @param viewer
	 */
	public VPMEventDispatcher(EditDomain domain, EditPartViewer viewer) {
		super(domain, viewer);
	}

	/**
	 * @see org.eclipse.gef.ui.parts.DomainEventDispatcher#getToolTipHelper()
	 */
	@Override
	protected ToolTipHelper getToolTipHelper() {
		// The helper is bound to the inherited control field, which the superclass constructor
		// sets.
		if (helper == null) {
			helper = new VPMToolTipHelper(control);
		}
		return helper;
	}
}
