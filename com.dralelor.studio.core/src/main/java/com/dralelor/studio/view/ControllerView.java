/*
 * Eclipse view that lists Controller elements. It plugs a ControllerContentProvider and a
 * ControllerTableLabelProvider into BaseElementView, and supplies the view's title, view ID and
 * help ID.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.controller.Controller;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;

import org.eclipse.jface.viewers.IContentProvider;

public class ControllerView extends BaseElementView implements IHelpAssigned {

	/**
	 * getViewID returns this ID.
	 */
	public static final String CONTROLLER_VIEW_ID = "com.dralelor.studio.ui.views.controllerView";
	public static final String HELP_ID = "com.dralelor.studio.core.controllerView";

	public ControllerView() {
		super();
	}

	@Override
	protected IContentProvider createContentProvider() {
		return new ControllerContentProvider(this);
	}

	@Override
	protected BeehiveTableLabelProvider createLabelProvider() {
		// Passes the same initial flags that DescribableBaseElementView passes to its label
		// provider.
		return new ControllerTableLabelProvider(20);
	}

	@Override
	protected String getBaseTitle() {
		return "Controllers";
	}

	@Override
	protected Class getDescribableClass() {
		return Controller.class;
	}

	@Override
	protected String getViewID() {
		return CONTROLLER_VIEW_ID;
	}

	public String getHelpID() {
		return HELP_ID;
	}
}
