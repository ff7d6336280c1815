/*
 * Preference page with one path list editor for extra locations searched when resolving the build
 * path, saved under one option key in the plugin's preference store.
 */
package com.dralelor.studio.preference;

import com.dralelor.studio.BeehivePlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PathEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SourceLocationPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

    public SourceLocationPage()
    {
        // GRID lays the editor's controls out in columns; the store is set here so the editor
        // created later finds it.
        super(FieldEditorPreferencePage.GRID);
        this.setPreferenceStore(BeehivePlugin.getInstance().getPreferenceStore());
    }


    @Override
    protected void createFieldEditors()
    {
        PathEditor pe = new PathEditor("com.dralelor.studio.options.cartridgeSourceLocations", "Additional Locations"
                        + " that will be searched when" + " resolving the build path.", "", getFieldEditorParent());
        addField(pe);
    }


    // ---------- IWorkbenchPreferencePage methods ----------

    public void init(IWorkbench workbench)
    {
    }

}
