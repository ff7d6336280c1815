/*
 * Shows a property sheet whose tree sits under a header row (an image and a short label) and
 * beside a description pane, all inside one SashForm. Selection changes from the workbench are
 * delayed and merged by a background job. That job decides whether the single selected object is
 * new, moves this page's element-change listener onto that object's adapted BeehiveElement, and
 * then updates the description, header and property tree on the UI thread. Element change events
 * push the remembered selection back into the property tree so it refreshes. The orientation and
 * auto-hide choices are stored in a dialog-settings section and can be changed from the view menu,
 * whose orientation actions are kept checked in step through a shared map.
 */
package com.dralelor.studio.view.propertysheet;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.tools.ListenerList;
import com.dralelor.studio.common.tools.StringTools;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.IMetaData;
import com.dralelor.studio.view.part.ShowDescriptionPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Listens for element changes so it can refresh itself, and acts as a selection provider over the
 * rows of its own tree.
 */
public class DescribablePropertySheetPage extends PropertySheetPage implements IBeehiveElementChangeListener,
        ISelectionProvider {
    /**
     * The orientation values reuse SWT style bits, so HORIZONTAL and VERTICAL can go straight to
     * SashForm.setOrientation; SINGLE is never passed there.
     */
    public final int VIEW_ORIENTATION_SINGLE = SWT.NONE;

    public final int VIEW_ORIENTATION_HORIZONTAL = SWT.HORIZONTAL;

    public final int VIEW_ORIENTATION_VERTICAL = SWT.VERTICAL;

    /**
     * Holds -1 until init() loads the stored value; setViewOrientation rejects -1, so init() must
     * run before the first setViewOrientation call.
     */
    private int orientation = -1;

    /**
     * Replaced in init() by the stored setting and written back whenever setAutoHiding is called.
     */
    private boolean autoHide = true;

    /**
     * Maps an Integer orientation to its menu action; each SwitchOrientationAction registers
     * itself here, and setViewOrientation uses the map to check only the action whose key matches.
     */
    Map switchOrientationActions = new HashMap(3);

    /**
     * Set when the description pane has text; together with autoHide and the orientation it
     * decides whether the pane is visible.
     */
    protected boolean isShowingInformationText = false;

    protected SashForm sashComposite = null;

    protected ShowDescriptionPart descriptionTextField = null;

    protected Tree tree;

    protected TreeSelectionListener treeListener;

    private final String BEEHIVE_PROPERTY_SHEET_DIALOG_SETTING = "beehivePropertySheet";

    private final String BEEHIVE_PROPERTY_SHEET_ORIENTATION = "orientation";

    private final String BEEHIVE_PROPERTY_SHEET_AUTOHIDE = "autohide";

    /**
     * The last element that was selected on its own, compared by identity to skip repeated
     * updates; null when the selection held zero or several elements.
     */
    Object currentSelection = null;

    /**
     * The one BeehiveElement this page is registered on, or null; hookListener and unhookListener
     * keep it to at most one.
     */
    private BeehiveElement listeningOn = null;

    private final boolean isSelectionChangeInProgress = false;

    Label briefObjectDescription;

    Label objectImageLabel;

    /**
     * Owned by this page: disposed before it is replaced and again in dispose().
     */
    Image objectImage;

    /**
     * The pending delayed update; each new workbench selection cancels it and schedules a fresh
     * one.
     */
    private Job selectionUpdater;

    /**
     * The property entry most recently clicked in the tree, cleared on dispose.
     */
    private IPropertySheetEntry currentEntry;

    public DescribablePropertySheetPage() {
        super();
        // The root entry is swapped before any control exists, so the tree created later uses
        // FixedPropertySheetEntry instances.
        this.setRootEntry(new FixedPropertySheetEntry());
    }

    @Override
    public void createControl(final Composite parent) {
        // The sash's first child is the header-plus-tree composite and its second is the
        // description part; activateInformationArea and getControl both depend on this order.
        this.sashComposite = new SashForm(parent, SWT.HORIZONTAL);

        this.sashComposite.setLayout(new GridLayout());

        final Composite sasher = new Composite(this.sashComposite, SWT.NONE);
        final GridLayout fl = new GridLayout();
        fl.marginHeight = 5;
        fl.marginWidth = 0;
        sasher.setLayout(fl);

        final Composite sasherHeader = new Composite(sasher, SWT.NONE);
        sasherHeader.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        final RowLayout sasherHeaderLayout = new RowLayout();

        sasherHeader.setLayout(sasherHeaderLayout);

        this.objectImageLabel = new Label(sasherHeader, SWT.NONE);

        this.briefObjectDescription = new Label(sasherHeader, SWT.NONE);

        // The superclass builds its tree inside sasher, so the superclass getControl returns that
        // Tree and this page's getControl can walk from it up to the sash.
        super.createControl(sasher);

        this.tree = (Tree) super.getControl();

        this.tree.setLayoutData(new GridData(GridData.FILL_BOTH));

        this.descriptionTextField = new ShowDescriptionPart(this.sashComposite);

        // Weights apply in child order: 70 to the tree side and 30 to the description pane.
        this.sashComposite.setWeights(new int[] { 70, 30 });

        this.treeListener = new TreeSelectionListener();

        this.tree.addSelectionListener(this.treeListener);

        // Stored settings must be loaded first, because orientation is still -1 here and
        // setViewOrientation would throw on it.
        this.init();

        // Re-applies the loaded orientation, which saves it, turns the sash, syncs menu checks and
        // shows or hides the description pane.
        setViewOrientation(getViewOrientation());
    }

    @Override
    public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
        // Any job still waiting is cancelled, so a burst of selections within 500 ms ends in one
        // update for the last one; a job already running sees the cancel through its monitor.
        if (selectionUpdater != null) {
            selectionUpdater.cancel();
        }
        selectionUpdater = new SelectionUpdateJob(part, selection);
        selectionUpdater.schedule(500);
    }

    /**
     * Gives the UI runnable a way to reach the inherited behaviour without going through the
     * override above, which would only schedule another job.
     */
    public void superSelectionChanged(final IWorkbenchPart part, final ISelection selection) {
        super.selectionChanged(part, selection);
    }

    /**
     * Runs on the job's thread; everything that touches widgets is wrapped in the syncExec below.
     */
    protected void selectionChanged(final IProgressMonitor monitor, final IWorkbenchPart part,
            final ISelection selection) {
        try {
            monitor.beginTask("Update Properties View", IProgressMonitor.UNKNOWN);

            boolean updateProperties = true;

            // A selection that is not structured leaves currentSelection and the listener
            // unchanged but still goes through the update below.
            if ((selection instanceof IStructuredSelection) == true) {
                final IStructuredSelection structuredSelection = (IStructuredSelection) selection;

                // Only a single element is tracked; for example a selection of three rows clears
                // currentSelection and the listener.
                if (1 == structuredSelection.size()) {
                    // if we don't have the same object already
                    if (structuredSelection.getFirstElement() != this.currentSelection) {
                        // check for BeehiveElement or IBeehiveElement
                        this.currentSelection = structuredSelection.getFirstElement();

                        // Unhooking before hooking keeps the page registered on at most one
                        // element at a time.
                        final BeehiveElement be = AdapterTool.getAdaptedBeehiveElement(this.currentSelection);

                        if (be != null) {
                            // remove the current listener
                            this.unhookListener();
                            // add listener
                            this.hookListener(be);
                        } else {
                            this.unhookListener();
                        }
                    } else {
                        // it's the same object, skip all updates
                        updateProperties = false;
                    }
                } else {
                    // we don't have just one object
                    this.currentSelection = null;
                    this.unhookListener();
                }
            }

            // Skipped when nothing changed or the job was cancelled; a cancel that arrives later
            // is checked again inside the runnable.
            if (updateProperties && monitor.isCanceled() == false) {
                // post to UI thread
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        // The page may have been disposed while the job waited, in which case
                        // getControl returns null or a disposed control.
                        if (DescribablePropertySheetPage.this.getControl() == null
                                || DescribablePropertySheetPage.this.getControl().isDisposed() == true) {
                            return;
                        }

                        final String description = AdapterTool
                                .getDescription(DescribablePropertySheetPage.this.currentSelection);

                        // A non-empty description marks the pane as in use and re-applies the pane
                        // layout; an empty one clears the text and the flag, which take effect at
                        // the next activateInformationArea call.
                        if (description.length() > 0) {
                            DescribablePropertySheetPage.this.isShowingInformationText = true;
                            DescribablePropertySheetPage.this.activateInformationArea();
                            DescribablePropertySheetPage.this.descriptionTextField.setText(description);
                        } else {
                            DescribablePropertySheetPage.this.isShowingInformationText = false;
                            DescribablePropertySheetPage.this.descriptionTextField.setText("");
                        }

                        final IMetaData md = AdapterTool.getMetaData(DescribablePropertySheetPage.this.currentSelection);

                        final String name = AdapterTool.getLabel(DescribablePropertySheetPage.this.currentSelection);

                        // Builds the header text: metadata named Table with label Orders gives
                        // "Table - Orders", metadata without a label gives just Table, and no
                        // metadata gives the label alone.
                        String describe = "";

                        if (md != null) {
                            describe = md.getName();

                            if (StringTools.hasContent(name)) {
                                describe += " - " + name;
                            }
                        } else {
                            describe = name;
                        }

                        DescribablePropertySheetPage.this.briefObjectDescription.setText(describe);

                        // The label shows one image at a time, so the previous one is disposed
                        // before the next is created.
                        if (DescribablePropertySheetPage.this.objectImage != null) {
                            DescribablePropertySheetPage.this.objectImage.dispose();
                        }

                        final ImageDescriptor id = AdapterTool
                                .getImage(DescribablePropertySheetPage.this.currentSelection);

                        DescribablePropertySheetPage.this.objectImage = (id != null) ? id.createImage() : null;

                        DescribablePropertySheetPage.this.objectImageLabel
                                .setImage(DescribablePropertySheetPage.this.objectImage);

                        // The header labels changed size, so their row is laid out again.
                        DescribablePropertySheetPage.this.objectImageLabel.getParent().layout(true);

                        // If a newer selection cancelled this job while the header was being
                        // updated, the property tree update is left to the newer job.
                        if (!monitor.isCanceled()) {
                            superSelectionChanged(part, selection);
                        }
                    }
                });
            } else if (monitor.isCanceled()) {
                // the recorded element was never shown, so the next report of it is handled again
                this.currentSelection = null;
                this.unhookListener();
            }
        } finally {
            // Runs in finally so the monitor is always closed, including when the update throws.
            monitor.done();
        }
    }

    /**
     * Callers unhook first; this method only adds and records the new registration.
     */
    void hookListener(final BeehiveElement be) {
        be.addElementChangeListener(this);
        this.listeningOn = be;
    }

    void unhookListener() {
        if (this.listeningOn != null) {
            this.listeningOn.removeElementChangeListener(this);
            this.listeningOn = null;
        }
    }

    /**
     * The section is created on first use, so later put calls always have a place to store values.
     */
    protected IDialogSettings getDialogSettings() {
        IDialogSettings settings = BeehivePlugin.getInstance().getDialogSettings()
                .getSection(this.BEEHIVE_PROPERTY_SHEET_DIALOG_SETTING);
        if (settings == null) {
            settings = BeehivePlugin.getInstance().getDialogSettings()
                    .addNewSection(this.BEEHIVE_PROPERTY_SHEET_DIALOG_SETTING);
        }
        return settings;
    }

    public int getViewOrientation() {
        return this.orientation;
    }

    public void setViewOrientation(final int orientation) {
        // Only the three orientation values are accepted, so a stored or passed value outside them
        // throws.
        if (orientation != this.VIEW_ORIENTATION_SINGLE && orientation != this.VIEW_ORIENTATION_HORIZONTAL
                && orientation != this.VIEW_ORIENTATION_VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation specified.");
        }

        this.orientation = orientation;
        // Stored at once, so the choice survives until the next time the page is created.
        getDialogSettings().put(this.BEEHIVE_PROPERTY_SHEET_ORIENTATION, orientation);
        // SINGLE is not a SashForm orientation; the sash keeps its previous direction and
        // activateInformationArea hides the pane instead.
        if (orientation != this.VIEW_ORIENTATION_SINGLE) {
            this.sashComposite.setOrientation(orientation);
        }

        // Walks every registered action and checks only the one whose key equals the new
        // orientation.
        final Iterator itr = this.switchOrientationActions.keySet().iterator();
        while (itr.hasNext()) {
            final Integer next = (Integer) itr.next();
            ((IAction) this.switchOrientationActions.get(next)).setChecked(next.intValue() == orientation);
        }

        activateInformationArea();
    }

    protected void activateInformationArea() {
        if (this.sashComposite == null || this.sashComposite.isDisposed()) {
            return;
        }
        // Shows the tree alone when auto-hide is on and there is no text, or when the orientation
        // is SINGLE; with auto-hide off and VERTICAL, both parts stay visible even with an empty
        // description.
        if ((this.autoHide == true && this.isShowingInformationText == false)
                || (this.orientation == this.VIEW_ORIENTATION_SINGLE)) {
            // Child 0 is the header-plus-tree composite built in createControl.
            this.sashComposite.setMaximizedControl(this.sashComposite.getChildren()[0]);
        } else {
            this.sashComposite.setMaximizedControl(null);
        }
    }

    public boolean isAutoHiding() {
        return this.autoHide;
    }

    public void setAutoHiding(final boolean autoHide) {
        // Saved before it is applied, just as setViewOrientation does for orientation.
        getDialogSettings().put(this.BEEHIVE_PROPERTY_SHEET_AUTOHIDE, autoHide);
        this.autoHide = autoHide;
        activateInformationArea();
    }

    private void init() {
        final IDialogSettings settings = getDialogSettings();

        try {
            // A missing or non-numeric stored value falls back to horizontal.
            this.orientation = settings.getInt(this.BEEHIVE_PROPERTY_SHEET_ORIENTATION);
        } catch (final NumberFormatException e) {
            this.orientation = this.VIEW_ORIENTATION_HORIZONTAL;
        }

        this.autoHide = settings.getBoolean(this.BEEHIVE_PROPERTY_SHEET_AUTOHIDE);
    }

    @Override
    public void init(final IPageSite site) {
        super.init(site);
    }

    @Override
    public Control getControl() {
        if (this.tree == null || this.tree.isDisposed() == true) {
            return null;
        }

        // Walks tree to sasher to sash, so the view hosts the whole split; returns null once the
        // tree is gone, which the UI runnable uses as its disposal check.
        return this.tree.getParent().getParent();
    }

    public IPropertySheetEntry getCurrentPropertySheetEntry() {
        return this.currentEntry;
    }

    @Override
    public void dispose() {
        // The whole teardown sits in a try, so a failure is logged instead of stopping the view
        // from closing.
        try {
            this.currentEntry = null;

            if (this.selectionUpdater != null) {
                this.selectionUpdater.cancel();
            }

            if (this.listeningOn != null) {
                this.listeningOn.removeElementChangeListener(this);
            }

            if (this.sashComposite != null && this.sashComposite.isDisposed() == false) {
                // The tree listener is removed before the sash is disposed, since disposing the
                // sash also disposes the tree and the description part.
                this.tree.removeSelectionListener(this.treeListener);
                this.sashComposite.dispose();
                this.sashComposite = null;
            }

            if (this.objectImage != null) {
                this.objectImage.dispose();
                this.objectImage = null;
            }

            super.dispose();
        } catch (final Throwable e) {
            BeehivePlugin.log(e);
        }
    }

    @Override
    public void makeContributions(final IMenuManager menuManager, final IToolBarManager toolBarManager,
            final IStatusLineManager statusLineManager) {
        // The orientation actions created below register themselves in the action map as they are
        // built.
        super.makeContributions(menuManager, toolBarManager, statusLineManager);
        menuManager.add(new Separator());
        menuManager.add(new AutoHideAction("Automatically Show Information Area"));
        menuManager.add(new Separator());
        menuManager.add(new SwitchOrientationAction("Vertical View Orientation",
                this.VIEW_ORIENTATION_VERTICAL));
        menuManager.add(new SwitchOrientationAction("Horizontal View Orientation",
                this.VIEW_ORIENTATION_HORIZONTAL));
        menuManager.add(new SwitchOrientationAction("Properties Table Only", this.VIEW_ORIENTATION_SINGLE));
    }

    /**
     * A menu toggle whose checked state is the auto-hide setting; running it applies the state the
     * user just toggled.
     */
    class AutoHideAction extends Action {
        public AutoHideAction(final String label) {
            super(label);
            setChecked(isAutoHiding());
        }

        @Override
        public void run() {
            setAutoHiding(isChecked());
        }
    }

    class SwitchOrientationAction extends Action {
        private final int targetOrientation;

        public SwitchOrientationAction(final String label, final int orientation) {
            super(label);
            this.targetOrientation = orientation;
            // The checked state reflects the orientation at the time the menu is built; later
            // changes are kept in step through the action map.
            setChecked(orientation == getViewOrientation());
            DescribablePropertySheetPage.this.switchOrientationActions.put(new Integer(orientation), this);
        }

        @Override
        public void run() {
            setViewOrientation(this.targetOrientation);
        }
    }

    /**
     * Refreshes by handing the remembered selection straight to the inherited selection handling,
     * skipping the delay and the identity check; nothing happens when the Properties view itself
     * is the active part.
     */
    @Override
    public void elementChange(final IBeehiveElementChangeEvent event) {
        if (this.currentSelection != null) {
            // we inject a new selection event into the property view, so it refreshes itself
            try {
                if (BeehivePlugin.getActivePage() != null) {
                    final IWorkbenchPart part = BeehivePlugin.getActivePage().getActivePart();
                    if (part instanceof PropertySheet == false) {
                        super.selectionChanged(null, new StructuredSelection(this.currentSelection));
                    }
                }
            } catch (final Throwable t) {
            }
        }
    }

    private final ListenerList selectionChangedListeners = new ListenerList();

    @Override
    public void addSelectionChangedListener(final ISelectionChangedListener listener) {
        this.selectionChangedListeners.add(listener);
    }

    /**
     * Returns the data of each selected tree row, or an empty selection when there is no tree or
     * no row is selected.
     */
    @Override
    public ISelection getSelection() {
        if (this.tree == null) {
            return StructuredSelection.EMPTY;
        }

        final TreeItem[] selections = this.tree.getSelection();
        if (selections != null && selections.length >= 1) {
            final List elements = new ArrayList(selections.length);
            for (int i = 0; i < selections.length; i++) {
                elements.add(selections[i].getData());
            }
            return new StructuredSelection(elements);
        } else {
            return StructuredSelection.EMPTY;
        }
    }

    @Override
    public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
        this.selectionChangedListeners.remove(listener);
    }

    @Override
    public void setSelection(final ISelection selection) {
    }

    /**
     * Each listener runs inside a SafeRunnable, so one that throws does not stop the rest from
     * being notified.
     */
    protected void fireSelectionChanged(final ISelection selection) {
        final SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
        final Object[] listeners = this.selectionChangedListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            final ISelectionChangedListener listener = (ISelectionChangedListener) listeners[i];
            Platform.run(new SafeRunnable() {
                @Override
                public void run() {
                    listener.selectionChanged(event);
                }
            });
        }
    }

    class TreeSelectionListener implements SelectionListener {
        @Override
        public void widgetDefaultSelected(final SelectionEvent e) {
        }

        /**
         * Shows the description of the clicked row; a row whose data is not a property entry, or
         * has a null description, yields an empty string, which with auto-hide on collapses the
         * pane.
         */
        @Override
        public void widgetSelected(final SelectionEvent e) {
            DescribablePropertySheetPage.this.tree.showSelection();
            final Object data = DescribablePropertySheetPage.this.tree.getSelection()[0].getData();
            String description = "";

            if (data instanceof IPropertySheetEntry) {
                DescribablePropertySheetPage.this.currentEntry = (IPropertySheetEntry) data;
                description = ((IPropertySheetEntry) data).getDescription();
                if (description == null) {
                    description = "";
                }
            }

            DescribablePropertySheetPage.this.isShowingInformationText = description.length() > 0;
            DescribablePropertySheetPage.this.activateInformationArea();
            DescribablePropertySheetPage.this.descriptionTextField.setText(description);
        }
    }

    /**
     * A system job, so it is hidden from the progress UI; it carries the part and selection from
     * the moment it was scheduled.
     */
    class SelectionUpdateJob extends Job {
        private final IWorkbenchPart part;

        private final ISelection selection;

        SelectionUpdateJob(final IWorkbenchPart part, final ISelection selection) {
            super("propertiesViewUpdater");
            this.part = part;
            this.selection = selection;
            setSystem(true);
        }

        @Override
        protected IStatus run(final IProgressMonitor monitor) {
            // Always reports OK; cancellation is handled inside selectionChanged through the
            // monitor.
            selectionChanged(monitor, this.part, this.selection);
            return Status.OK_STATUS;
        }
    }
}
