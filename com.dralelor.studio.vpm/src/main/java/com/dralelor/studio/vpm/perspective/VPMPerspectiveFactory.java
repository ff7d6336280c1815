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
		// The outline and, in place of the superclass's placeholder (a second entry for the same
		// view would show a second tab), the dictionary view.
		folder.addView(IPageLayout.ID_OUTLINE);
		folder.addView("com.dralelor.studio.ui.views.dictionaryView");
	}
}
