package com.dralelor.studio.view.action;

import com.dralelor.studio.view.BeehiveView;

/**
 * Defines base action group for Beehive views.
 */
public abstract class BeehiveViewActionGroup extends BeehiveActionGroup {

	public BeehiveViewActionGroup( BeehiveView beehiveView ) {
		super( beehiveView );
	}

	public BeehiveView getBeehiveView() {
		// The cast relies on the part being the BeehiveView given to the constructor.
		return (BeehiveView)getPart();
	}
}
