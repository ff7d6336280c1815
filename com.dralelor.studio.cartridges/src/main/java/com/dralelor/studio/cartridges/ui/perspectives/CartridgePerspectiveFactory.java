/*
 * Builds the cartridge perspective's initial layout: three folders are split off around the editor
 * area, each filled by a protected configure method that subclasses can override, and then menu
 * shortcuts for views, perspectives and new wizards are registered. Folder ids come from the
 * implemented constants interface.
 */
package com.dralelor.studio.cartridges.ui.perspectives;

import com.dralelor.studio.cartridges.ui.ICartridgesUIConstants;

import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * Cartridge perspective.
 * 
 */
public class CartridgePerspectiveFactory implements IPerspectiveFactory, ICartridgesUIConstants {

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout( IPageLayout layout ) {
		String editorArea = layout.getEditorArea();
		// The ratio goes to the left part of the split, so the explorer folder takes 25% of the
		// width and the editor keeps 75%.
		configureExplorerArea( layout.createFolder( ID_EXPLORER_AREA, IPageLayout.LEFT, 0.25f, editorArea ) );
		// For BOTTOM the editor keeps the top 75%, leaving this folder the lower 25% of the
		// height.
		configurePropertiesArea( layout.createFolder( ID_PROPERTIES_AREA, IPageLayout.BOTTOM, 0.75f,editorArea ) );
		// Because it is split after the bottom folder, the outline folder takes the right 25% of
		// only the editor's remaining upper region.
		configureOutlineArea( layout.createFolder( ID_OUTLINE_AREA, IPageLayout.RIGHT, 0.75f,editorArea ) );
		layout.addActionSet( "org.eclipse.ui.NavigateActionSet" );
		layout.addPerspectiveShortcut( "org.eclipse.jdt.ui.JavaPerspective" );
		layout.addPerspectiveShortcut( "org.eclipse.debug.ui.DebugPerspective" );
		// These only fill the Show View menu for this perspective; they open nothing.
		layout.addShowViewShortcut( IPageLayout.ID_BOOKMARKS );
		layout.addShowViewShortcut( IPageLayout.ID_PROBLEM_VIEW );
		layout.addShowViewShortcut( IPageLayout.ID_RES_NAV );
		layout.addShowViewShortcut( IPageLayout.ID_TASK_LIST );

		layout.addShowViewShortcut( "org.eclipse.ui.views.PropertySheet" );
		layout.addShowViewShortcut( IPageLayout.ID_RES_NAV );

		layout.addShowViewShortcut( NewSearchUI.SEARCH_VIEW_ID );
		
		// These wizards are offered directly under File > New while this perspective is active.
		layout.addNewWizardShortcut("com.dralelor.studio.server.ui.NewServerProject");
		layout.addNewWizardShortcut("com.dralelor.studio.beehiveProjectCreationWizard" );
		layout.addNewWizardShortcut("com.dralelor.studio.beehivePipelineCreationWizard");
		layout.addNewWizardShortcut("com.dralelor.studio.beehiveTemplateCreationWizard" );
		layout.addNewWizardShortcut("com.dralelor.studio.beehiveScriptCreationWizard" );
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder" );
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file" );
	}


	/**
	 * Configurations properties area.
	 * 
	 * @param bottom
	 *            the bottom folder.
	 */
	protected void configurePropertiesArea( IFolderLayout bottom ) {
		bottom.addView( IPageLayout.ID_PROP_SHEET );
		bottom.addView( IPageLayout.ID_PROBLEM_VIEW );
		// Placeholders reserve a slot so these views dock here when opened, without showing them
		// at startup.
		bottom.addPlaceholder( NewSearchUI.SEARCH_VIEW_ID );
		bottom.addPlaceholder( IConsoleConstants.ID_CONSOLE_VIEW );
		bottom.addPlaceholder( IPageLayout.ID_BOOKMARKS );
		bottom.addPlaceholder( IPageLayout.ID_PROGRESS_VIEW );
	}


	/**
	 * Configues explorer area.
	 * 
	 * @param topLeft
	 *            the top left folder.
	 */
	protected void configureExplorerArea( IFolderLayout topLeft ) {
		// The resource navigator added last shares this tabbed folder with the custom views.
		topLeft.addView( "com.dralelor.studio.ui.views.cartridgeView" );
		topLeft.addView( "com.dralelor.studio.ui.views.pipelineView" );
		topLeft.addView( "com.dralelor.studio.ui.views.pipeletView" );
		topLeft.addView( "com.dralelor.studio.ui.views.templateView" );
		topLeft.addView( "com.dralelor.studio.ui.views.scriptView" );
		topLeft.addView( "com.dralelor.studio.ui.views.controllerView" );
		topLeft.addView( IPageLayout.ID_RES_NAV );
	}
	
	/**
	 * Configures outline area.
	 * 
	 * @param topRight
	 *            the top right folder.
	 */
	protected void configureOutlineArea( IFolderLayout topRight ) {
		topRight.addView( IPageLayout.ID_OUTLINE );
		// This view is not shown initially but opens beside the outline when requested.
		topRight.addPlaceholder( "com.dralelor.studio.ui.views.dictionaryView" );
	}

}
