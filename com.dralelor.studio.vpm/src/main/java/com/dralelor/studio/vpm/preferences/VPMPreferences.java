/*
 * Defines the VPM preference keys, the values some keys may hold, the palette entry names and the
 * default values for these keys. getPreferenceStore hands out the plugin's store.
 * initializeDefaultValues fills in defaults on a given store: plain values directly, and colours
 * inside a display syncExec.
 */
package com.dralelor.studio.vpm.preferences;

import com.dralelor.studio.vpm.VPMPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class VPMPreferences {

	/**
	 * Every key is this prefix plus a suffix, so GRID_WIDTH is
	 * "com.dralelor.studio.vpm.preferences.grid.width". The OUTLINE_PAGE_* and PALETTE_ENTRY_*
	 * constants are values, not keys, and carry no prefix.
	 */
	private static final String PREFERENCE_PREFIX = "com.dralelor.studio.vpm.preferences.";

	public static final String AUTO_LAYOUT_TRANSITIONS = PREFERENCE_PREFIX + "autolayout.transitions";
	
	public static final String GRID_DRAW_GRID = PREFERENCE_PREFIX + "grid.drawGrid";
	public static final String SHOW_RULER = PREFERENCE_PREFIX + "showRuler";
	public static final String GRID_COLOR = PREFERENCE_PREFIX + "grid.color";
	public static final String GRID_WIDTH = PREFERENCE_PREFIX + "grid.width";
	public static final String GRID_HEIGHT = PREFERENCE_PREFIX + "grid.height";
	
	public static final String CONNECTOR_SHOW_DEFAULT_NAMES = PREFERENCE_PREFIX + "connector.show_default_names";
	
	public static final String FORCE_JOIN_NODE_USAGE = PREFERENCE_PREFIX + "compatibility.forceJoinNodes";
	public static final String NEW_JOIN_NODES = PREFERENCE_PREFIX + "compatibility.newJoinNodes";
	
	public static final String TEXT_NODE_BORDER_COLOR = PREFERENCE_PREFIX + "textNode.border.color";
	
	public static final String HOVER_FEEDBACK = PREFERENCE_PREFIX + "hoverFeedback";

	public static final String SELECTION_COLOR = PREFERENCE_PREFIX + "selection.color";

	public static final String ZOOM_LEVEL = PREFERENCE_PREFIX + "zoom.level";
	
	public static final String OUTLINE_PAGE = PREFERENCE_PREFIX + "outline.page";
	/**
	 * These are the values OUTLINE_PAGE may hold. The preference page's combo maps the labels
	 * Outline, Table and Overview to them.
	 */
	public static final String OUTLINE_PAGE_OUTLINE_TREE = "tree";
	public static final String OUTLINE_PAGE_ELEMENTS_TABLE = "table";
	public static final String OUTLINE_PAGE_OVERVIEW = "overview";
	
	public static final int CONNECTION_ROUTER_DIRECT = 0;
	public static final int CONNECTION_ROUTER_MANHATTEN = 1;
	
	public static final String SYNCH_OUTLINE_WITH_EDITOR = PREFERENCE_PREFIX + "outline.page.synch";
	
	/**
	 * Holds a comma-separated list of PALETTE_ENTRY_* names. Its default comes from
	 * getVisiblePaletteEntriesDefault.
	 */
	public static final String VISIBILE_PALETTE_ENTRIES = PREFERENCE_PREFIX + "palette.visibleEntries";
	
	
	/**
	 * Item names used inside the VISIBILE_PALETTE_ENTRIES list, not preference keys.
	 */
	public static final String PALETTE_ENTRY_END_NODE = "EndNode";
	public static final String PALETTE_ENTRY_STOP_NODE = "StopNode";
	public static final String PALETTE_ENTRY_INTERACTION_CONTINUE_NODE = "InteractionContinueNode";
	public static final String PALETTE_ENTRY_INTERACTION_NODE = "InteractionNode";
	public static final String PALETTE_ENTRY_LOOP_NODE = "LoopNode";
	public static final String PALETTE_ENTRY_PLACE_HOLDER_NODE = "PlaceHolderNode";
	public static final String PALETTE_ENTRY_JOIN_NODE = "JoinNode";
	public static final String PALETTE_ENTRY_DECISION_NODE = "DecisionNode";
	public static final String PALETTE_ENTRY_JUMP_NODE = "JumpNode";
	public static final String PALETTE_ENTRY_CALL_NODE = "CallNode";
	public static final String PALETTE_ENTRY_START_NODE = "StartNode";
	public static final String PALETTE_ENTRY_PAGE_NODE = "PageNode";
	public static final String PALETTE_ENTRY_ACTION_NODE = "ActionNode";
	public static final String PALETTE_ENTRY_TEXT_TOOL = "TextTool";
	public static final String PALETTE_ENTRY_TRANSITION = "Transition";
	
	/**
	 * Returns the cartridge plugin scoped preference store.
	 * 
	 * @return plugin scoped preference store.
	 */
	public static IPreferenceStore getPreferenceStore() {
		return VPMPlugin.getInstance().getPreferenceStore();
	}

	/**
	 * Initialize the default preference values on the given <code>store</code>.
	 * 
	 * @param store
	 *            preference store to initialize.
	 */
	public static void initializeDefaultValues(final IPreferenceStore store) {
		// A default only applies while the store has no value of its own for the key. For example,
		// the grid is drawn with cells 150 wide and 100 high until the user changes these on the
		// preference page.
		store.setDefault(VPMPreferences.GRID_DRAW_GRID, true);
		store.setDefault(VPMPreferences.SHOW_RULER, false);
		store.setDefault(VPMPreferences.GRID_WIDTH, 150);
		store.setDefault(VPMPreferences.GRID_HEIGHT, 100);
		store.setDefault(VPMPreferences.FORCE_JOIN_NODE_USAGE, true);
		// NEW_JOIN_NODES gets a default here even though the preference page shows no editor for
		// it.
		store.setDefault(VPMPreferences.NEW_JOIN_NODES, true);
		store.setDefault(VPMPreferences.CONNECTOR_SHOW_DEFAULT_NAMES, false);
		store.setDefault(VPMPreferences.ZOOM_LEVEL, "100%");
		store.setDefault(VPMPreferences.HOVER_FEEDBACK, false);
		store.setDefault(VPMPreferences.OUTLINE_PAGE, VPMPreferences.OUTLINE_PAGE_OVERVIEW);
		store.setDefault(VPMPreferences.SYNCH_OUTLINE_WITH_EDITOR, true);
		store.setDefault(VPMPreferences.AUTO_LAYOUT_TRANSITIONS, true);
		store.setDefault(VPMPreferences.VISIBILE_PALETTE_ENTRIES, getVisiblePaletteEntriesDefault());

		// syncExec runs the block on the display's UI thread and waits for it to finish. This
		// means the colour defaults are in place when this method returns.
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				// PreferenceConverter stores each RGB under its key as a string. The defaults are
				// black text node borders, a light grey grid and a dark blue selection.
				PreferenceConverter.setDefault(store, VPMPreferences.TEXT_NODE_BORDER_COLOR, new RGB(0, 0, 0));
				PreferenceConverter.setDefault(store, VPMPreferences.GRID_COLOR, new RGB(208, 208, 208));
				PreferenceConverter.setDefault(store, VPMPreferences.SELECTION_COLOR, new RGB(0,0,128));
			}
		});
	}
	
	/**
	 * Joins 14 of the 15 PALETTE_ENTRY_* names and leaves out PALETTE_ENTRY_PLACE_HOLDER_NODE. The
	 * result starts "CallNode,EndNode,DecisionNode," and ends "ActionNode,PageNode".
	 */
	private static String getVisiblePaletteEntriesDefault()
	{
		String defaultVisible = "";
		
		defaultVisible += PALETTE_ENTRY_CALL_NODE + ",";
		defaultVisible += PALETTE_ENTRY_END_NODE + ",";
		defaultVisible += PALETTE_ENTRY_DECISION_NODE + ",";
		defaultVisible += PALETTE_ENTRY_INTERACTION_CONTINUE_NODE + ",";
		defaultVisible += PALETTE_ENTRY_INTERACTION_NODE + ",";
		defaultVisible += PALETTE_ENTRY_JOIN_NODE + ",";
		defaultVisible += PALETTE_ENTRY_JUMP_NODE + ",";
		defaultVisible += PALETTE_ENTRY_LOOP_NODE + ",";
		defaultVisible += PALETTE_ENTRY_START_NODE + ",";
		defaultVisible += PALETTE_ENTRY_STOP_NODE + ",";
		defaultVisible += PALETTE_ENTRY_TEXT_TOOL + ",";
		defaultVisible += PALETTE_ENTRY_TRANSITION + ",";
		defaultVisible += PALETTE_ENTRY_ACTION_NODE + ",";
		// The last name is added without a comma, so the list has no trailing separator.
		defaultVisible += PALETTE_ENTRY_PAGE_NODE;
		
		return defaultVisible;
	}
	private VPMPreferences() {
	}
}
