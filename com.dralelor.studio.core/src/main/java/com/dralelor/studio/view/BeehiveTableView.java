/*
 * Abstract Eclipse view base that builds a table viewer from the column descriptions of the
 * subclass's label provider. It adds a quick-filter row above the table, made of a text box and a
 * column selector, and stores column widths and filter settings in dialog settings. A key release
 * in the filter box goes through setQuickFilterPattern, which builds either a case-insensitive
 * regex or a StringMatcher and calls applyQuickFilter; the QuickFilter viewer filter then tests
 * each row's text in the chosen column. A column counts as hidden when its width is zero, and
 * columnVisibleData remembers the width it had before it was hidden.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.common.tools.StringMatcher;
import com.dralelor.studio.common.tools.StringTools;
import com.dralelor.studio.ui.DelegateToPropertySourceCellModifier;
import com.dralelor.studio.ui.celleditor.DelegateToPropertySourceCellEditor;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;
import com.dralelor.studio.ui.viewsupport.LazyBeehiveTableViewer;
import com.dralelor.studio.ui.viewsupport.TableSorter;
import com.dralelor.studio.view.action.BeehiveTableViewDefaultActionGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;

public abstract class BeehiveTableView extends BeehiveView {

    public static final String MEMENTO_WIDTH_PREFIX = "width";
    public static final String MEMENTO_QUICKFILTER = "quickFilter";
    public static final String MEMENTO_QUICKFILTER_COLUMN = "quickFilterColumn";
    /**
     * Images created from column image descriptors; SWT images need explicit disposal, and dispose
     * releases every entry here.
     */
    private List createdImages = new ArrayList();
    /**
     * Column property to remembered pixel width (Integer), filled when a column is hidden or from
     * the saved memento; setColumnVisible reads it back when the column is shown again.
     */
    private Map columnVisibleData = new HashMap();
    private Composite quickFilterArea;
    Text quickFilter;
    /**
     * Index into the column descriptions, passed straight to the label provider's getColumnText;
     * it matches the combo index because the combo lists descriptions in the same order.
     */
    protected int filterColumnDescriptionIndex = 0;
    /**
     * Set only in regex mode; null when the pattern is empty, fails to compile, or simple mode
     * built the last matcher. After setQuickFilterPattern, at most one of regexFilter and
     * simpleFilter is non-null.
     */
    Pattern regexFilter;
    /**
     * Last pattern exactly as passed in, stored before any trailing dot is removed or star added;
     * used to skip unchanged input and saved on deactivation.
     */
    String oldPatternString;
    StringMatcher simpleFilter;
    /**
     * Switching modes does not rebuild the matchers, so canQuickFilter reports false until a new,
     * different pattern is set in the new mode.
     */
    private boolean useRegularExpressionFilter = false;
    private Composite viewerArea;
    Combo filterColumns;
    /**
     * Key for a "property:width," list of the visible columns, written by saveColumnWidths and
     * read by initViewer.
     */
    private static final String MEMENTO_COLUMN_WIDTHS = "visibleColumns";

    /**
     * Builds the filter row and the viewer area under the given parent and returns the outer
     * composite so a caller can place it.
     */
    public Composite createAndGetViewerArea(Composite parent) {
        createViewerArea(parent);
        return viewerArea;
    }

    @Override
    protected void createViewerArea(Composite viewerContainer) {
        viewerArea = new Composite(viewerContainer, SWT.NONE);
        viewerArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewerArea.setLayout(new GridLayout());

        quickFilterArea = new Composite(viewerArea, SWT.NONE);
        // Two columns: the label spans both, and the text box and combo share the second row.
        GridLayout gridLayout = new GridLayout(2, false /* equal width */);
        gridLayout.marginWidth = 0;
        quickFilterArea.setLayout(gridLayout);
        quickFilterArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label quickFilterLabel = new Label(quickFilterArea, SWT.NONE);
        quickFilterLabel.setText("Filter (? = any character, * = any string, . = string end):");
        GridData gridLayoutData = new GridData(SWT.BEGINNING);
        gridLayoutData.horizontalSpan = 2;
        quickFilterLabel.setLayoutData(gridLayoutData);
        quickFilter = new Text(quickFilterArea, SWT.BORDER);
        GridData labelData = new GridData(SWT.FILL, SWT.CENTER, false /* grabExcessHorizontalSpace */, false);
        // Set after construction so that the text box stretches while the combo keeps its
        // preferred width.
        labelData.grabExcessHorizontalSpace = true;
        quickFilter.setLayoutData(labelData);
        quickFilter.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Every key release sends the trimmed text, including presses of navigation keys;
                // setQuickFilterPattern drops repeats of the same text.
                String nue = quickFilter.getText().trim();
                setQuickFilterPattern(nue);
            }
        });

        filterColumns = new Combo(quickFilterArea, SWT.READ_ONLY);

        // Filled from the label provider directly, so this works before the table columns exist.
        fillFilterColumnsCombo();
        super.createViewerArea(viewerArea);
    }

    /**
     * Combo entries follow the description order so that the selected index is also the label
     * provider column index. When the descriptions are null, the combo stays empty and gets no
     * listener.
     */
    protected void fillFilterColumnsCombo() {
        TableColumnDescription[] descriptions = getColumnDescriptions();
        if (descriptions != null) {
            for (int i = 0; i < descriptions.length; i++) {
                filterColumns.add(descriptions[i].getColumnLabel());
            }
            filterColumns.select(0);

            filterColumns.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    int index = filterColumns.getSelectionIndex();
                    // -1 means nothing is selected; it falls back to the first column.
                    if (-1 == index) {
                        index = 0;
                    }
                    // Refilters only when the column really changes.
                    if (index != filterColumnDescriptionIndex) {
                        filterColumnDescriptionIndex = index;
                        applyQuickFilter();
                    }
                }
            });
        }
    }

    protected void setQuickFilterPattern(String patternString) {
        if (patternString != null && patternString.length() > 0) {
            boolean skipRefresh = false;
            // Compares the raw input with the last one so that repeated key releases with
            // unchanged text cause no refresh.
            if (oldPatternString != null) {
                skipRefresh = oldPatternString.equals(patternString);
            }
            if (skipRefresh) {
                return;
            }
            oldPatternString = patternString;

            if (useRegularExpressionFilter()) {
                simpleFilter = null;
                try {
                    // An invalid regex leaves regexFilter null, so canQuickFilter is false and the
                    // refresh below shows every row.
                    regexFilter = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
                }
                catch (PatternSyntaxException e) {
                    regexFilter = null;
                }
            }
            else {
                // Simple mode: "foo" becomes "foo*", "foo." becomes "foo", and "foo*" stays as
                // typed.
                if (patternString.endsWith(".")) {
                    patternString = patternString.substring(0, patternString.length() - 1);
                }
                else if (!patternString.endsWith("*")) {
                    patternString += "*";
                }
                regexFilter = null;
                simpleFilter = new StringMatcher(patternString, true, false);
            }
            applyQuickFilter();
        }
        else {
            // Empty or null input is remembered, so retyping the previous pattern afterwards is
            // not skipped; a refresh happens only if a matcher was active.
            oldPatternString = patternString;
            if (regexFilter != null || simpleFilter != null) {
                regexFilter = null;
                simpleFilter = null;
                applyQuickFilter();
            }
        }

    }

    protected boolean isQuickFiltered(Object element) {
        // Reads the label text of the selected column, so the filter works on what the row
        // displays; the label provider must be a BeehiveTableLabelProvider.
        String elemText = ((BeehiveTableLabelProvider) getViewer().getLabelProvider()).getColumnText(element, filterColumnDescriptionIndex);
        return isQuickFiltered(elemText);
    }

    /**
     * Returns true when the row should be hidden. Null or empty text is always hidden, and so is
     * any text when the current mode has no matcher.
     */
    protected boolean isQuickFiltered(String elemText) {
        if (elemText != null && elemText.length() > 0) {
            if (useRegularExpressionFilter() && regexFilter != null) {
                // lookingAt anchors at the start but not the end: pattern "ab" keeps "abc" and
                // hides "cab".
                return !regexFilter.matcher(elemText).lookingAt();
            }
            if (!useRegularExpressionFilter() && simpleFilter != null) {
                return !simpleFilter.match(elemText);
            }
        }
        return true;
    }

    /**
     * True only when the matcher for the current mode exists; QuickFilter uses this to let every
     * row through while no filter is active.
     */
    protected boolean canQuickFilter() {
        return useRegularExpressionFilter() ? regexFilter != null : simpleFilter != null;
    }

    protected void applyQuickFilter() {
        // For the lazy viewer, avoid-monitor is switched on only around restartableRefresh, and
        // the finally block switches it off again even if the refresh throws.
        if (getViewer() instanceof LazyBeehiveTableViewer) {
            try {
                ((LazyBeehiveTableViewer) getViewer()).setAvoidMonitor(true);
                ((LazyBeehiveTableViewer) getViewer()).restartableRefresh();
            }
            finally {
                ((LazyBeehiveTableViewer) getViewer()).setAvoidMonitor(false);
            }
        }
        else {
            StructuredViewer viewer = getViewer();
            // Redraw is off during the refresh to avoid flicker; labels are not updated because
            // only which rows are shown changes.
            viewer.getControl().setRedraw(false);
            viewer.refresh(false /* updateLabels */);
            viewer.getControl().setRedraw(true);
        }

    }

    @Override
    public StructuredViewer createViewer(Composite parent) {
        LazyBeehiveTableViewer viewer = new LazyBeehiveTableViewer(parent, getTableStyle(), this, "Updating view " + getTitle());
        // Hash lookup lets the viewer find items by element quickly, which matters for large lazy
        // tables.
        viewer.setUseHashlookup(true);

        // Job listener of the lazy refresh: aboutToRun shows a processing text and done shows the
        // final counts in the content description.
        viewer.setUpdateViewerListener(new IJobChangeListener() {

            @Override
            public void aboutToRun(IJobChangeEvent event) {
                runInUI(new Runnable() {

                    @Override
                    public void run() {
                        // Wraps whatever getItemsDescription returns; an empty result means no
                        // counts are known yet.
                        String size = getItemsDescription();
                        if (size != null && !size.isEmpty()) {
                            updateContentDescription(" (processing " + size + " items)");
                        }
                        else {
                            updateContentDescription(" (no items were found) ");
                        }
                    }
                });
            }

            @Override
            public void awake(IJobChangeEvent event) {
            }

            @Override
            public void done(IJobChangeEvent event) {
                runInUI(new Runnable() {

                    @Override
                    public void run() {
                        String desc = "";
                        // A cancelled or failed refresh shows the "no items" text rather than
                        // stale counts; rows added or removed live come without an event.
                        if (event == null || event.getResult().isOK()) {
                            // getItemsDescription never returns null, so the length check below is
                            // safe.
                            desc = getItemsDescription();
                        }
                        if (desc.length() > 0) {
                            updateContentDescription(desc);
                        }
                        else {
                            updateContentDescription(" (no items were found) ");
                        }
                    }

                });
            }

            @Override
            public void running(IJobChangeEvent event) {
            }

            @Override
            public void scheduled(IJobChangeEvent event) {
            }

            @Override
            public void sleeping(IJobChangeEvent event) {
            }

            // syncExec blocks the job thread until the UI thread has run the runnable; nothing
            // runs once the table is disposed, so a job that finishes after the view closes
            // touches no widgets.
            void runInUI(Runnable runnable) {
                if (getTableViewer() != null && getTableViewer().getControl() != null && !getTableViewer().getControl().isDisposed()) {
                    getTableViewer().getControl().getDisplay().syncExec(runnable);
                }
            }

            // A count of -1 means unknown and gives "". Example: 3 of 10 gives " (Filter matched 3
            // of 10 items) ", 10 of 10 gives " (Filter matched 10 items) ", and 0 of 0 gives "",
            // which shows as no items found.
            String getItemsDescription() {
                if (getTableViewer() instanceof LazyBeehiveTableViewer) {
                    int rawSize = ((LazyBeehiveTableViewer) getTableViewer()).getUnfilteredItemsCount();
                    int filteredSize = ((LazyBeehiveTableViewer) getTableViewer()).getFilteredItemsCount();
                    if (-1 != rawSize && -1 != filteredSize)
                        if (filteredSize < rawSize) {
                            return " (Filter matched " + filteredSize + " of " + rawSize + " items) ";
                        }
                        else if (filteredSize > 0) {
                            return " (Filter matched " + filteredSize + " items) ";
                        }
                }
                return "";
            }

            // Cuts off the last " (" suffix: "Tasks (Filter matched 3 items) " becomes "Tasks"; a
            // string that starts with " (" is left whole.
            String getRawContentDescription() {
                String current = getContentDescription();
                if (current.indexOf(" (") > 0) {
                    current = current.substring(0, current.lastIndexOf(" ("));
                }
                return current;
            }
        });

        showBusyForViewFamily();

        // TableLayout sizes the columns from the layout data added in the loop, which runs in the
        // same order the columns are created.
        TableLayout layout = new TableLayout();
        GridData gridDataTable = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridDataTable.grabExcessVerticalSpace = true;
        viewer.getTable().setLayoutData(gridDataTable);
        viewer.getTable().setLayout(layout);

        BeehiveTableLabelProvider propertyFromPropSourceSelector = getLabelProvider();
        viewer.setLabelProvider(propertyFromPropSourceSelector);

        TableColumnDescription[] descriptions = propertyFromPropSourceSelector.getColumnDescriptions();
        if (descriptions != null) {
            // Parallel to the columns; entries for columns that cannot be edited stay null.
            CellEditor[] cellEditors = new CellEditor[descriptions.length];
            List properties = new ArrayList();
            String mainProperty = null;
            String[] columnProperties = new String[descriptions.length];

            viewer.getTable().setHeaderVisible(true);
            for (int i = 0; i < descriptions.length; i++) {
                TableColumn tableColumn = new TableColumn(viewer.getTable(), SWT.NONE);
                if (descriptions[i].getColumnLabel() != null) {
                    tableColumn.setText(descriptions[i].getColumnLabel());
                }
                if (descriptions[i].getColumnImage() != null) {
                    Image image = descriptions[i].getColumnImage().createImage(true);
                    createdImages.add(image);
                    tableColumn.setImage(image);
                }

                ColumnLayoutData columnLayoutData = null;

                IDialogSettings dialogSettings = getDialogSettings();
                if (dialogSettings != null) {
                    try {
                        // IDialogSettings.getInt throws NumberFormatException when the key is
                        // missing or not a number; the defaults below then apply. A saved 0 gives
                        // a zero-width, non-resizable column, which stays hidden.
                        int saved = dialogSettings.getInt("width_" + descriptions[i].getColumnProperty());
                        columnLayoutData = new ColumnPixelData(saved, saved != 0);

                    }
                    catch (NumberFormatException nfe) {
                    }
                }

                if (columnLayoutData == null) {
                    // A nonzero weight gives a proportional column with getWidth as its minimum;
                    // otherwise the column has a fixed pixel width.
                    if (descriptions[i].getWeight() != 0) {
                        columnLayoutData = new ColumnWeightData(descriptions[i].getWeight(), descriptions[i].getWidth(),
                                        descriptions[i].isResizable());
                    }
                    else {
                        columnLayoutData = new ColumnPixelData(descriptions[i].getWidth(), descriptions[i].isResizable());
                    }
                }

                layout.addColumnData(columnLayoutData);
                // These properties are the keys getTableColumn uses later to map a description
                // back to its column index.
                columnProperties[i] = descriptions[i].getColumnProperty();

                if (descriptions[i].usePropertyFromElementPropertySource()
                                || descriptions[i].useMainPropertyFromElementPropertySource()) {
                    // A main-property column gets an editor with a null property; when several
                    // columns are marked this way, mainProperty keeps the last one.
                    if (descriptions[i].useMainPropertyFromElementPropertySource()) {
                        mainProperty = descriptions[i].getColumnProperty();
                        cellEditors[i] = new DelegateToPropertySourceCellEditor(null, viewer.getTable());
                    }
                    else {
                        cellEditors[i] = new DelegateToPropertySourceCellEditor(descriptions[i].getColumnProperty(),
                                        viewer.getTable());
                    }
                    properties.add(descriptions[i].getColumnProperty());
                }
            }
            viewer.setColumnProperties(columnProperties);
            // Editors and a modifier are installed only when at least one column is editable.
            if (!properties.isEmpty()) {
                viewer.setCellEditors(cellEditors);
                viewer.setCellModifier(new DelegateToPropertySourceCellModifier(properties, mainProperty));
            }
        }

        // A subclass may return null to leave the table unsorted.
        ViewerSorter sorter = createTableSorter(viewer);
        if (sorter != null) {
            viewer.setSorter(sorter);
        }

        // Always installed; it passes every row while no matcher is active.
        viewer.addFilter(new QuickFilter());

        return viewer;
    }

    protected void updateContentDescription(String string) {
        setContentDescription(string);
    }

    @Override
    protected void createActionGroups(List actionGroups) {
        super.createActionGroups(actionGroups);
        actionGroups.add(new BeehiveTableViewDefaultActionGroup(this));
    }

    protected int getTableStyle() {
        return SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER;
    }

    public TableViewer getTableViewer() {
        return (TableViewer) getViewer();
    }

    /**
     * Supplies the column descriptions that drive the table columns, the filter combo and width
     * persistence; it is called again on each use, not cached here.
     */
    protected abstract BeehiveTableLabelProvider getLabelProvider();

    public TableColumnDescription[] getColumnDescriptions() {
        return getLabelProvider().getColumnDescriptions();
    }

    @Override
    public void dispose() {
        super.dispose();

        // The column images are created here, so they are disposed here too, after the rest of the
        // view.
        Iterator iter = createdImages.iterator();
        while (iter.hasNext()) {
            Image next = (Image) iter.next();
            next.dispose();
        }
    }

    /**
     * Visibility means width above zero; a description without a matching column counts as hidden.
     */
    public boolean isColumnVisible(TableColumnDescription columnDescription) {
        TableColumn tableColumn = getTableColumn(columnDescription);
        if (tableColumn != null) {
            if (tableColumn.getWidth() > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    public void setColumnVisible(TableColumnDescription columnDescription, boolean visible) {
        // Does nothing when the column is already in the requested state.
        if (isColumnVisible(columnDescription) != visible) {
            TableColumn tableColumn = getTableColumn(columnDescription);
            if (tableColumn != null) {
                if (!visible) {
                    // Hiding remembers the current width and blocks resizing, so the user cannot
                    // drag the column open again. Example: a 120-pixel column stores 120 and
                    // becomes width 0.
                    columnVisibleData.put(columnDescription.getColumnProperty(), new Integer(tableColumn.getWidth()));
                    tableColumn.setWidth(0);
                    tableColumn.setResizable(false);
                }
                else {
                    // Showing uses the remembered width, or else the description's default width,
                    // and restores the description's resizable flag.
                    int residualWidth = columnDescription.getWidth();
                    Integer intValue = (Integer) columnVisibleData.get(columnDescription.getColumnProperty());
                    if (intValue != null) {
                        residualWidth = intValue.intValue();
                    }
                    tableColumn.setResizable(columnDescription.isResizable());
                    tableColumn.setWidth(residualWidth);
                }
            }
        }
    }

    /**
     * Finds the column by property equality over the viewer's column properties; returns null
     * before the viewer exists or after its table is disposed.
     */
    protected TableColumn getTableColumn(TableColumnDescription columnDescription) {
        TableViewer viewer = getTableViewer();
        if (viewer == null || viewer.getTable().isDisposed()) {
            return null;
        }
        Object[] columnProperties = viewer.getColumnProperties();
        for (int j = 0; j < columnProperties.length; j++) {
            if (columnProperties[j] != null) {
                if (columnProperties[j].equals(columnDescription.getColumnProperty())) {
                    return viewer.getTable().getColumn(j);
                }
            }
        }
        return null;
    }

    @Override
    protected void viewPartActivated() {
        IDialogSettings dialogSettings = getDialogSettings();
        if (dialogSettings != null) {
            String text = dialogSettings.get(MEMENTO_QUICKFILTER);
            if (text != null) {
                // Restores the text as saved, without trimming, and rebuilds the matcher from it;
                // an empty saved text clears any filter.
                quickFilter.setText(text);
                setQuickFilterPattern(text);
            }
            try {
                // getInt throws when nothing is saved, which leaves the current index and combo
                // selection unchanged.
                filterColumnDescriptionIndex = dialogSettings.getInt(MEMENTO_QUICKFILTER_COLUMN);
                if (filterColumns != null && !filterColumns.isDisposed()) {
                    filterColumns.select(filterColumnDescriptionIndex);
                }
            }
            catch (NumberFormatException nfe) {

            }
        }
    }

    @Override
    protected void viewPartDeActivated() {

        IDialogSettings dialogSettings = getDialogSettings();
        if (dialogSettings != null) {
            TableColumnDescription[] columnDescriptions = getColumnDescriptions();
            // Writes one "width_" entry per column, which createViewer reads; a hidden column
            // saves 0 and comes back hidden.
            for (int i = 0; i < columnDescriptions.length; i++) {
                TableColumn tableColumn = getTableColumn(columnDescriptions[i]);
                if (tableColumn != null) {
                    dialogSettings.put("width_" + columnDescriptions[i].getColumnProperty(), tableColumn.getWidth());
                }
            }
            // The pattern is saved exactly as typed, before any trailing dot or star is adjusted.
            if (oldPatternString != null) {
                dialogSettings.put(MEMENTO_QUICKFILTER, oldPatternString);
            }

            dialogSettings.put(MEMENTO_QUICKFILTER_COLUMN, filterColumnDescriptionIndex);
        }
    }

    protected ViewerSorter createTableSorter(TableViewer viewer) {
        return new TableSorter(viewer);
    }

    @Override
    protected boolean supportsDrop() {
        return false;
    }

    public boolean useRegularExpressionFilter() {
        return useRegularExpressionFilter;
    }

    public void setUseRegularExpressionFilter(boolean useRegularExpressionFilter) {
        this.useRegularExpressionFilter = useRegularExpressionFilter;
    }

    /**
     * Keeps a row unless a matcher is active and the row's text in the chosen column fails it.
     */
    class QuickFilter extends ViewerFilter {

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            return (canQuickFilter() && isQuickFiltered(element)) ? false : true;
        }

        public int getFilterColumn() {
            return filterColumnDescriptionIndex;
        }

        @Override
        public boolean isFilterProperty(Object element, String property) {
            // Any property change of an element makes the viewer run this filter again on update.
            return true;
        }

        @Override
        public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
            // With no active matcher, the input array is returned as it is, without copying.
            if (useRegularExpressionFilter() ? regexFilter != null : simpleFilter != null) {
                int size = elements.length;
                ArrayList out = new ArrayList(size);
                for (int i = 0; i < size; ++i) {
                    // Checks every fifth element whether the lazy refresh was cancelled, and
                    // throws OperationCanceledException so the refresh can stop partway.
                    if (i % 5 == 0) {
                        if (getTableViewer() instanceof LazyBeehiveTableViewer) {
                            if (((LazyBeehiveTableViewer) getTableViewer()).isCancelledRefresh()) {
                                throw new OperationCanceledException();
                            }
                        }
                    }
                    Object element = elements[i];
                    if (select(viewer, parent, element))
                        out.add(element);
                }
                return out.toArray();
            }
            return elements;
        }
    }

    @Override
    protected void initViewer() {
        super.initViewer();
        IDialogSettings dialogSettings = getDialogSettings();
        // getDialogSettings is dereferenced here without a null check, unlike the other
        // dialog-settings readers in this class.
        String columnWidthsMemento = dialogSettings.get(MEMENTO_COLUMN_WIDTHS);
        if (columnWidthsMemento != null) {
            String[] columnParts = StringTools.asListUsingComma(columnWidthsMemento);
            List wishedColumns = new ArrayList();
            for (int i = 0; i < columnParts.length; i++) {
                String[] mementoPart = StringTools.asList(columnParts[i], ':');
                // Only entries that split into exactly two parts count. A part with a bad width
                // still marks its column as wished, but stores no width.
                if (mementoPart.length == 2) {
                    wishedColumns.add(mementoPart[0]);
                    try {
                        columnVisibleData.put(mementoPart[0], Integer.valueOf(mementoPart[1]));
                    }
                    catch (NumberFormatException nfe) {

                    }

                }
            }
            TableColumnDescription[] descriptions = getColumnDescriptions();
            // Listed columns are shown and the rest hidden. A stored width applies only to a
            // column that is currently hidden, because setColumnVisible does nothing for a column
            // already in that state.
            for (int i = 0; i < descriptions.length; i++) {
                setColumnVisible(descriptions[i], wishedColumns.contains(descriptions[i].getColumnProperty()));
            }

        }
    }

    @Override
    public void saveState(IMemento memento) {
        // Widths are written before super.saveState, so they are in place when the view state is
        // saved.
        saveColumnWidths();
        super.saveState(memento);
    }

    public void saveColumnWidths() {
        if (getTableViewer() == null || getTableViewer().getControl() == null || getTableViewer().getControl().isDisposed()) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        TableColumnDescription[] columnDescriptions = getColumnDescriptions();
        for (int i = 0; i < columnDescriptions.length; i++) {
            TableColumnDescription columnDescription = columnDescriptions[i];
            TableColumn column = getTableColumn(columnDescription);
            // Only visible columns are written, so hidden ones are absent and initViewer hides
            // them again. Example: name at 150 with size hidden gives "name:150,".
            if (column != null && column.getWidth() > 0) {
                sb.append(columnDescription.getColumnProperty()).append(":").append(column.getWidth()).append(",");
            }
        }
        getDialogSettings().put(MEMENTO_COLUMN_WIDTHS, sb.toString());
    }
}
