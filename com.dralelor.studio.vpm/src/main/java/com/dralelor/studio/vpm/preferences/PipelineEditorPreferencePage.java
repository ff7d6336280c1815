/*
 * Builds the pipeline editor's preference page, putting each field editor under one of three
 * categories (General, Layout, Nodes) by passing the category name to getFieldEditorParent. Every
 * editor is bound to a key from VPMPreferences and reads and writes the VPM plugin's preference
 * store, which the constructor sets. getCategories and getDescription give the category names and
 * their descriptions, and the combo editors take label/value tables from the static arrays.
 */
package com.dralelor.studio.vpm.preferences;

import com.dralelor.studio.common.ui.fieldeditors.ComboFieldEditor;
import com.dralelor.studio.common.ui.fieldeditors.IntegerFieldEditor;
import com.dralelor.studio.common.ui.fieldeditors.LabelFieldEditor;
import com.dralelor.studio.common.ui.preferences.FieldEditorPreferencePageWithCategories;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference Page for Pipeline Editor Settings.
 * 
 */
public class PipelineEditorPreferencePage extends FieldEditorPreferencePageWithCategories implements IWorkbenchPreferencePage
{
	/**
	 * These names are the keys passed to getFieldEditorParent(String) and compared in
	 * getDescription(String), so a category name must be the same in both places.
	 */
	private static final String CAT_NODES = "Nodes";
	private static final String CAT_LAYOUT = "Layout";
	private static final String CAT_GENERAL = "General";
	
	/**
	 * getCategories returns this array, giving the order General, Layout, Nodes.
	 */
	private static final String[] CATEGORIES = { CAT_GENERAL, CAT_LAYOUT, CAT_NODES };
	
	/**
	 * Each row is a label/value pair for the combo. Label and stored value are the same, so
	 * picking 150% stores "150%", and the default "100%" from VPMPreferences matches one of these
	 * rows.
	 */
	private static final String[][] ZOOM_LEVELS_ARRAY = new String[][] { { "50%", "50%" }, { "75%", "75%" },
			{ "100%", "100%" }, { "150%", "150%" }, { "200%", "200%" }, { "400%", "400%" } };
	
	/**
	 * Maps the labels shown to the short values that are stored. For example, choosing Table
	 * stores "table". The default set in VPMPreferences is the "overview" row.
	 */
	private static final String[][] OUTLINE_PAGES_ARRAY = new String[][] { { "Outline", VPMPreferences.OUTLINE_PAGE_OUTLINE_TREE },
			{ "Table", VPMPreferences.OUTLINE_PAGE_ELEMENTS_TABLE }, { "Overview", VPMPreferences.OUTLINE_PAGE_OVERVIEW } };

	/**
	 * Constructor - needs to be public to be called by the workbench.
	 */
	public PipelineEditorPreferencePage()
	{
		super("Pipeline Editor");
		setDescription("Configure the appearance of the pipeline editor.");
		// Every field editor added in createFieldEditors reads and writes its value through this
		// plugin store.
		setPreferenceStore(VPMPreferences.getPreferenceStore());
	}

	/**
	 * Create field editors for preferences of the pipeline editor.
	 */
	protected void createFieldEditors()
	{
		addField(new ComboFieldEditor(VPMPreferences.OUTLINE_PAGE, "Default Outline Page: ", OUTLINE_PAGES_ARRAY, getFieldEditorParent(CAT_GENERAL)));
		addField(new BooleanFieldEditor(VPMPreferences.SYNCH_OUTLINE_WITH_EDITOR, "Synchronize Outline view selection with pipeline editor", getFieldEditorParent(CAT_GENERAL) ));
		addField(new BooleanFieldEditor(VPMPreferences.AUTO_LAYOUT_TRANSITIONS, "Automatically layout transitions", getFieldEditorParent(CAT_GENERAL) ));
		
		
		addField(new ComboFieldEditor(VPMPreferences.ZOOM_LEVEL, "Default Zoom Level: ", ZOOM_LEVELS_ARRAY, getFieldEditorParent(CAT_LAYOUT)));
		
		addField(new BooleanFieldEditor(VPMPreferences.GRID_DRAW_GRID, "Draw Grid", getFieldEditorParent(CAT_LAYOUT)));
		addField(new ColorFieldEditor(VPMPreferences.GRID_COLOR, "Grid Color:", getFieldEditorParent(CAT_LAYOUT)));
		addField(new IntegerFieldEditor(VPMPreferences.GRID_WIDTH, "Grid Width:", getFieldEditorParent(CAT_LAYOUT), 4));
		addField(new IntegerFieldEditor(VPMPreferences.GRID_HEIGHT, "Grid Height:", getFieldEditorParent(CAT_LAYOUT), 4));

		
		// A (*) in a label marks a setting that only affects editors opened later, as the note
		// added at the end explains.
		addField(new ColorFieldEditor(VPMPreferences.SELECTION_COLOR, "Selection Color (*):", getFieldEditorParent(CAT_LAYOUT)));
		addField(new BooleanFieldEditor(VPMPreferences.SHOW_RULER, "Show Ruler", getFieldEditorParent(CAT_LAYOUT)));
		

		addField(new BooleanFieldEditor(VPMPreferences.FORCE_JOIN_NODE_USAGE, "Enforce join node usage (*)", getFieldEditorParent(CAT_NODES)));
		addField(new BooleanFieldEditor(VPMPreferences.CONNECTOR_SHOW_DEFAULT_NAMES, "Show default connector labels", getFieldEditorParent(CAT_NODES)));
		
		addField(new BooleanFieldEditor(VPMPreferences.HOVER_FEEDBACK, "Show triangles around nodes on hover", getFieldEditorParent(CAT_NODES)));
		addField(new ColorFieldEditor(VPMPreferences.TEXT_NODE_BORDER_COLOR, "Text Nodes Border Color:", getFieldEditorParent(CAT_NODES)));
		// Unlike every other editor here, this note uses the parent without a category argument.
		addField(new LabelFieldEditor(getFieldEditorParent(), "All preferences marked with an asteriks (*) only affects new editors. Already opened editors must be closed."));
	}

	/**
	 * Initializes the page for the workbench; nothing to do here.
	 * 
	 * @param workbench
	 *            the current workbench
	 */
	public void init(IWorkbench workbench)
	{
	}

	@Override
	protected String[] getCategories()
	{
		return CATEGORIES;
	}

	@Override
	protected String getDescription(String category)
	{
		// Compares with equals, so any name not listed, including null, falls through to the null
		// result.
		if (CAT_GENERAL.equals(category))
		{
			return "Customize general preferences";
		}
		else if (CAT_LAYOUT.equals(category))
		{
			return "Customize the pipeline editor layout";
		}
		else if (CAT_NODES.equals(category))
		{
			return "Configure preferences for pipeline nodes";
		}
		return null;
	}
}
