package com.dralelor.studio.vpm.perspective;

import com.dralelor.studio.cartridges.ui.perspectives.CartridgePerspectiveFactory;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class VPMPerspectiveFactory extends CartridgePerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		super.createInitialLayout(layout);
	}

	@Override
	protected void configureOutlineArea(IFolderLayout folder) {
		super.configureOutlineArea(folder);

		// Adds the dictionary view to the outline folder after the views the superclass places
		// there.
		folder.addView("com.dralelor.studio.ui.views.dictionaryView");
	}
}
