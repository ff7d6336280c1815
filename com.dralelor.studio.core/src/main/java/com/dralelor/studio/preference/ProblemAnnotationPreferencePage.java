/*
 * Builds a tabbed preference page with a base tab of on/off switches for problem annotations and
 * one tab per checker category, where each problem description gets a severity combo.
 * createContents first runs initializeCheckers, which walks every registered element's checkers to
 * group descriptions by category and map each category and description pair to an option key; the
 * tabs are then built from those two maps. Each field editor is recorded in fieldParentsByFields
 * with its parent composite, and that map drives loading, validation, enabling, defaults, storing
 * and disposal. Turning the enable switch off disables every other editor, and confirming that
 * change with OK can offer to delete existing annotations.
 */
package com.dralelor.studio.preference;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.fieldeditors.BooleanFieldEditor;
import com.dralelor.studio.common.ui.fieldeditors.ComboFieldEditor;
import com.dralelor.studio.common.ui.utils.ExceptionHandler;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementCheck;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ProblemAnnotationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage,
                IPropertyChangeListener
{
    /**
     * Each row is a label and a value; the combo shows the first entry and the second is what gets
     * stored under the problem's option key.
     */
    private static final String[][] ERROR_WARNING_IGNORE = { //
                    { "Error", "error" }, { "Warning", "warning" }, { "Info", "info" },
                                    { "Ignore", "ignore" } };
    /**
     * Tab name used for checkers whose category is null, empty or only whitespace.
     */
    private static final String NO_CHECKER_CATEGORY = "Global";


    /**
     * Category name to a SortedSet of description strings; it is null until createContents calls
     * initializeCheckers.
     */
    private Map problemDescriptionsByCategory;
    /**
     * Keyed by a two-element List of category and description. Lists from Arrays.asList compare by
     * contents, so a new list built for the same pair finds the stored key.
     */
    private Map checkerPreferenceKeysByProblem;
    /**
     * Holds the editor that most recently made the page invalid, so setVisible can move focus to
     * it.
     */
    private FieldEditor invalidFieldEditor = null;
    private BooleanFieldEditor enableCheckSupportFieldEditor;
    /**
     * Maps every field editor to the composite it was created in, because setEnabled needs that
     * parent. HashMap order is unspecified, so the order in which editors are visited, stored and
     * checked is not fixed.
     */
    HashMap fieldParentsByFields;

    private BooleanFieldEditor checkOnSaveFieldEditor;
    private BooleanFieldEditor checkOnEditFieldEditor;
    private BooleanFieldEditor checkOnBuildFieldEditor;

    /**
     * Set while propertyChange runs, so events fired by its own updates return at once instead of
     * re-entering.
     */
    private boolean isUpdating;


    public ProblemAnnotationPreferencePage()
    {
        super("Problem Annotations");
        setDescription("One of the key features of UX Studio is its ability to "
                        + "detect problems at development time. The severity of "
                        + "the problem annotations can be configured.\n"
                        + "Note that a full rebuild is required to make changes effective.");
    }


    /**
     * Only records the editor and its parent. Attaching the page, listener and store and loading
     * the value happen later in initializeFieldEditors, so an editor must be added before that
     * call to be loaded.
     */
    protected void addFieldEditor(FieldEditor editor, Composite parent)
    {
        if (fieldParentsByFields == null)
        {
            fieldParentsByFields = new HashMap(20);
        }
        fieldParentsByFields.put(editor, parent);
    }


    /**
     * Stops at the first invalid editor it meets; if no editors are recorded, the page is valid.
     */
    protected void checkState()
    {
        boolean valid = true;
        invalidFieldEditor = null;
        if (fieldParentsByFields != null)
        {
            Iterator iterator = fieldParentsByFields.keySet().iterator();
            while (iterator.hasNext())
            {
                FieldEditor editor = (FieldEditor) iterator.next();
                valid = valid && editor.isValid();
                if (!valid)
                {
                    // remember the invalid editor for focus
                    invalidFieldEditor = editor;
                    break;
                }
            }
        }
        setValid(valid);
    }


    /**
     * Builds one category tab. Each description in the sorted set becomes one combo row, which
     * takes its option key from checkerPreferenceKeysByProblem, so initializeCheckers must have
     * filled that map for the same category.
     */
    private Composite createCompositeForCategory(String category, SortedSet problemSet,
                    Composite parent)
    {
        Composite checkerContainer = new Composite(parent, SWT.NONE);

        GridLayout checkerContainerGridLayout = new GridLayout();
        checkerContainerGridLayout.numColumns = 1;
        checkerContainer.setLayout(checkerContainerGridLayout);

        Composite composite = new Composite(checkerContainer, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        GridData gridData = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gridData);

        Label checkLabel = new Label(composite, SWT.NONE);
        checkLabel.setText("Select the severity level for the following problems:");
        GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
        gd2.horizontalSpan = 2;
        checkLabel.setLayoutData(gd2);

        Iterator problemIterator = problemSet.iterator();
        while (problemIterator.hasNext())
        {
            String problem = (String) problemIterator.next();
            String optionKey = (String) checkerPreferenceKeysByProblem.get(Arrays.asList(category,
                            problem));
            ComboFieldEditor checkComboEditor = new ComboFieldEditor(optionKey, problem,
                            ERROR_WARNING_IGNORE, composite);
            addFieldEditor(checkComboEditor, composite);
            // Lets the editor fill both columns of the grid, matching the label row above it that
            // spans two columns.
            checkComboEditor.adjustForNumColumns(2);
        }

        return checkerContainer;
    }


    @Override
    protected Control createContents(Composite parent)
    {
        TabFolder tabFolder = new TabFolder(parent, SWT.NONE);

        // Must run before the category loop below, which reads problemDescriptionsByCategory.
        initializeCheckers();


        // create base page
        Composite baseComposite = createMainTabContent(tabFolder);
        TabItem baseTabItem = new TabItem(tabFolder, SWT.NONE);
        baseTabItem.setText("Base Settings");
        baseTabItem.setControl(baseComposite);


        // create category composites
        Iterator keys = new TreeSet(problemDescriptionsByCategory.keySet()).iterator();
        while (keys.hasNext())
        {
            String category = (String) keys.next();
            SortedSet set = (SortedSet) problemDescriptionsByCategory.get(category);
            Composite container = createCompositeForCategory(category, set, tabFolder);
            TabItem checkTab = new TabItem(tabFolder, SWT.NONE);
            checkTab.setText(category);
            checkTab.setControl(container);
        }

        // The order matters: editors need their store and loaded values before the enabled state
        // can read the enable switch, and before checkState asks each editor whether it is valid.
        initializeFieldEditors();
        updateFieldEditorsEnabledState();
        checkState();

        return tabFolder;
    }


    /**
     * Builds the base tab with the master switch and three switches for when checks run; performOk
     * compares the master switch's key with BeehiveOptions.
     */
    private Composite createMainTabContent(Composite tabFolder)
    {
        Composite baseComposite = new Composite(tabFolder, SWT.NONE);

        GridLayout checkerContainerGridLayout = new GridLayout();
        checkerContainerGridLayout.numColumns = 1;
        baseComposite.setLayout(checkerContainerGridLayout);

        Composite composite = new Composite(baseComposite, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        GridData gridData = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gridData);

        Label explanation = new Label(composite, SWT.NONE);
        explanation.setText("Configure settings for generating problem annotations:");
        GridData gridDataExplanation = new GridData(GridData.FILL_HORIZONTAL);
        explanation.setLayoutData(gridDataExplanation);

        enableCheckSupportFieldEditor = new BooleanFieldEditor(
                        "com.dralelor.studio.options.checkSupport",
                        "Enable generation of problem annotations", composite);
        addFieldEditor(enableCheckSupportFieldEditor, composite);
        enableCheckSupportFieldEditor.adjustForNumColumns(2);

        checkOnBuildFieldEditor = new BooleanFieldEditor(
                        "com.dralelor.studio.options.checkSupport.checkOnBuild",
                        "Check during automated or forced builds", composite);
        addFieldEditor(checkOnBuildFieldEditor, composite);
        checkOnBuildFieldEditor.adjustForNumColumns(2);

        checkOnSaveFieldEditor = new BooleanFieldEditor(
                        "com.dralelor.studio.options.checkSupport.checkOnSave",
                        "Check during save (if build on resource modification is disabled)",
                        composite);
        addFieldEditor(checkOnSaveFieldEditor, composite);
        checkOnSaveFieldEditor.adjustForNumColumns(2);

        checkOnEditFieldEditor = new BooleanFieldEditor(
                        "com.dralelor.studio.options.checkSupport.checkOnEdit",
                        "Check while elements are edited inside an editor", composite);
        addFieldEditor(checkOnEditFieldEditor, composite);
        checkOnEditFieldEditor.adjustForNumColumns(2);

        return baseComposite;
    }


    /**
     * Detaches every editor from this page, its listener and its store, then drops the map, so
     * later calls that check for a null map do nothing.
     */
    @Override
    public void dispose()
    {
        if (fieldParentsByFields != null)
        {
            Iterator i = fieldParentsByFields.keySet().iterator();
            while (i.hasNext())
            {
                FieldEditor e = (FieldEditor) i.next();
                e.setPreferencePage(null);
                e.setPropertyChangeListener(null);
                e.setPreferenceStore(null);
            }
            fieldParentsByFields = null;
        }
        super.dispose();
    }


    /**
     * All editors on this page read and write the plugin's preference store.
     */
    @Override
    protected IPreferenceStore doGetPreferenceStore()
    {
        return BeehivePlugin.getInstance().getPreferenceStore();
    }


    public void init(IWorkbench workbench)
    {

    }


    /**
     * Rebuilds both maps from scratch on each call. Descriptions are collected across all elements
     * and checkers, so a category's set is the union of every checker that reports it.
     */
    private void initializeCheckers()
    {
        Collection studioElements = ElementManager.getInstance().getElements().values();

        problemDescriptionsByCategory = new HashMap();
        checkerPreferenceKeysByProblem = new HashMap();

        Iterator elementIterator = studioElements.iterator();
        while (elementIterator.hasNext())
        {
            BElement element = (BElement) elementIterator.next();
            Iterator it = element.getCheckers().iterator();
            while (it.hasNext())
            {
                ElementCheck elementCheck = (ElementCheck) it.next();
                BeehiveElementCheckSupport checker = elementCheck.getChecker();

                String category = checker.getCategory();
                // For example, a category of "  " trims to an empty string and is filed under
                // NO_CHECKER_CATEGORY.
                if ((category == null) || (category.trim().length() == 0))
                {
                    category = NO_CHECKER_CATEGORY;
                }
                SortedSet set = (SortedSet) problemDescriptionsByCategory.get(category);
                if (set == null)
                {
                    set = new TreeSet();
                    problemDescriptionsByCategory.put(category, set);
                }

                String[] problems = checker.getProblemDescriptions();

                for (int i = 0; i < problems.length; i++)
                {
                    String problem = problems[i];

                    // Within a category, the first checker to report a description decides its
                    // option key. The key map is keyed by category and description, so a
                    // description reported in two categories shows in both tabs, each with its own
                    // key.
                    if (!set.contains(problem))
                    {
                        set.add(problem);

                        String optionKey = checker.getOptionKey(problem);
                        checkerPreferenceKeysByProblem.put(Arrays.asList(category, problem), optionKey);
                    }
                    // else the problem has already been added under a different checker

                }
            }
        }
    }


    /**
     * Does nothing before any editor is added. Otherwise it attaches the page as listener and the
     * page's store to each editor and loads the stored value.
     */
    protected void initializeFieldEditors()
    {
        if (fieldParentsByFields == null)
        {
            return;
        }
        Iterator i = fieldParentsByFields.keySet().iterator();
        while (i.hasNext())
        {
            FieldEditor e = (FieldEditor) i.next();
            e.setPreferencePage(this);
            e.setPropertyChangeListener(this);
            e.setPreferenceStore(getPreferenceStore());
            e.load();
        }
    }


    /**
     * loadDefault only changes the values shown in the editors; nothing is written to the store
     * until performOk runs.
     */
    @Override
    protected void performDefaults()
    {
        if (fieldParentsByFields != null)
        {
            Iterator i = fieldParentsByFields.keySet().iterator();
            while (i.hasNext())
            {
                FieldEditor e = (FieldEditor) i.next();
                e.loadDefault();
            }
        }
        checkState();
        super.performDefaults();
    }


    /**
     * Stores every editor's value and always returns true, so the dialog closes even if deleting
     * annotations fails. The master switch is compared with BeehiveOptions before its own store()
     * call, so the question only appears when the saved option is on and the editor is now off.
     */
    @Override
    public boolean performOk()
    {
        if (fieldParentsByFields != null)
        {
            Iterator i = fieldParentsByFields.keySet().iterator();
            while (i.hasNext())
            {
                FieldEditor e = (FieldEditor) i.next();

                if (e == enableCheckSupportFieldEditor)
                {
                    // show dialog box if check support is disabled and an additional option asks
                    // whether the existing problems should be deleted
                    if (!enableCheckSupportFieldEditor.getBooleanValue()
                                    && BeehiveOptions.getBoolean("com.dralelor.studio.options.checkSupport"))
                    {
                        if (MessageDialog
                                        .openQuestion(
                                                        getShell(),
                                                        "Delete Annotations",
                                                        "The generation of problem annotations was disabled. Should we delete all existing annotations?"))
                        {
                            try
                            {
                                BeehiveMarkerManager.deleteAllBeehiveMarkers();
                            }
                            catch (CoreException e1)
                            {
                                // The error is reported, but the loop goes on and the switch's new
                                // value is still stored.
                                ExceptionHandler.handle(e1, getShell(), "Error",
                                                "An error occured during deletion of all generated problem annotations.",
                                                BeehivePlugin.getLogger());
                            }
                        }
                    }

                }

                e.store();
            }
        }
        return true;
    }


    /**
     * Informs this page that one of the field editors managed by this page has
     * issued a property change event.
     * 
     * @see #isValid
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        // Listener events can be fired by the editor updates made below; the flag drops those
        // nested events.
        if (isUpdating)
        {
            return;
        }
        isUpdating = true;

        // disable other field editors on this page if the check support option is disabled
        if (event.getSource() == enableCheckSupportFieldEditor)
        {
            updateFieldEditorsEnabledState();
        }

        // An invalid event marks the page invalid straight away, while a valid event needs a full
        // checkState because another editor may still be invalid.
        if (event.getProperty().equals(FieldEditor.IS_VALID))
        {
            boolean newValidState = ((Boolean) event.getNewValue()).booleanValue();
            // If the new value is true then we must check all field editors.
            // If it is false, then the page is invalid in any case.
            if (newValidState)
            {
                checkState();
            }
            else
            {
                invalidFieldEditor = (FieldEditor) event.getSource();
                setValid(newValidState);
            }
        }
        isUpdating = false;
    }


    /**
     * The master switch always stays enabled and every other editor follows its current value. The
     * null checks let this run before the base tab exists or after dispose.
     */
    void updateFieldEditorsEnabledState()
    {
        if ((fieldParentsByFields == null) || (enableCheckSupportFieldEditor == null))
        {
            return;
        }

        boolean enableChecks = enableCheckSupportFieldEditor.getBooleanValue();
        Iterator i = fieldParentsByFields.keySet().iterator();
        while (i.hasNext())
        {
            FieldEditor e = (FieldEditor) i.next();
            if (e != enableCheckSupportFieldEditor)
            {
                e.setEnabled(enableChecks, (Composite) fieldParentsByFields.get(e));
            }
        }
    }


    /**
     * When the page is shown again after becoming invalid, focus moves to the editor recorded as
     * invalid.
     */
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible && (invalidFieldEditor != null))
        {
            invalidFieldEditor.setFocus();
        }
    }

    /**
     * Layout for a TabFolder that gives every child the full client area of the folder.
     * To use this layout a TabFolder has to be created and for each new tab a control has to be
     * provided.
     */
    public static class TabFolderLayout extends Layout
    {


        /**
         * With both hints given, they are returned as they are. Otherwise the size is the largest
         * preferred width and height among the children; for example, children of 100x50 and 80x70
         * give 100x70, and a single given hint replaces its own dimension.
         */
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
        {
            if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
            {
                return new Point(wHint, hHint);
            }

            int x = 0;
            int y = 0;
            Control[] children = composite.getChildren();
            for (Control child : children)
            {
                Point preferredSize = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
                x = Math.max(x, preferredSize.x);
                y = Math.max(y, preferredSize.y);
            }

            if (wHint != SWT.DEFAULT)
            {
                x = wHint;
            }
            if (hHint != SWT.DEFAULT)
            {
                y = hHint;
            }

            return new Point(x, y);

        }


        /**
         * Every child gets the same bounds, the whole client area, so the children overlap instead
         * of being arranged side by side.
         */
        protected void layout(Composite composite, boolean flushCache)
        {
            Rectangle rect = composite.getClientArea();
            Control[] children = composite.getChildren();
            for (Control child : children)
            {
                child.setBounds(rect);
            }
        }
    }
}
