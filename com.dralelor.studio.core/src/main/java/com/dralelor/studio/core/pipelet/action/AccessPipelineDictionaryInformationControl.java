/*
 * Builds a borderless popup shell that lists a pipelet's configuration and/or dictionary
 * properties and lets the user pick one, create a new one, or copy one found in the cartridge and
 * its required cartridges. The caller passes a PipeletPropertyAccessInformation through setInput.
 * Both content providers read that shared field rather than the viewer input, so setInput
 * refreshes both tables. Double-click or Enter on the property table runs doOK, which hands the
 * selected property to the owning action and then disposes the shell. The lower table holds
 * AddPropertyDescription rows whose invokeAction opens a property sheet or a browse dialog. The
 * result is stored in newPipeletProperty, so it is selected, can be toggled with space or
 * Shift+space, and is reported to the action as new.
 */
package com.dralelor.studio.core.pipelet.action;

import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.dialog.PipeletPropertyBrowseDialog;
import com.dralelor.studio.view.dialog.PropertySheetPageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Information Control dialog for the selection of a pipelet property that is
 * then passed to the {@link AccessPipelineDictionaryAction}.
 * 
 */
public class AccessPipelineDictionaryInformationControl implements IInformationControl, IInformationControlExtension,
        IInformationControlExtension2, IHelpAssigned {

    /**
     * Registered as the shell's context help in the constructor and returned by getHelpID, so both
     * lookups give the same ID.
     */
    public static final String HELP_ID = "com.dralelor.studio.core.accessPipelineDictionaryAction";

    /**
     * Width in pixels of the frame BorderFillLayout leaves around the content; the shell's black
     * background shows through this gap as a one-pixel outline.
     */
    private static final int BORDER = 1;

    /**
     * Extra pixels added only to the preferred width in BorderFillLayout.computeSize; layout does
     * not reserve them, so the child simply gets that much wider when the shell is sized to its
     * hint.
     */
    private static final int RIGHT_MARGIN = 3;

    Shell shell;

    Composite composite;

    Composite pipeletComposite;

    Label pipeletLabelImage;

    Label pipeletLabelText;

    /**
     * Lists the pipelet's selectable properties; its selection decides what doOK reports to the
     * action.
     */
    TableViewer tableViewer;

    /**
     * Second table used as a list of command rows (AddPropertyDescription), activated by default
     * selection rather than by buttons.
     */
    TableViewer browseButtonsViewer;

    /**
     * The property made or copied in this popup by AddPropertyDescription; only it may be toggled
     * with the space key, and doOK compares the selection with it to tell the action the property
     * is new. Cleared in doOK.
     */
    protected CartridgePipeletProperty newPipeletProperty;

    protected AccessPipelineDictionaryAction action;

    /**
     * Set by setInput and read by both content providers, so the tables show nothing until it is
     * non-null; doOK resets it to null.
     */
    protected AccessPipelineDictionaryAction.PipeletPropertyAccessInformation accessInformation;

    /**
     * Builds the whole widget tree once, and setInput fills it later. Order matters: the shell
     * layout and setInfoSystemColor come only after every widget exists, because the color setters
     * touch each of them.
     */
    public AccessPipelineDictionaryInformationControl(AccessPipelineDictionaryAction action, Shell shell)
    {
        this.action = action;

        // The popup is a child of the given shell, with no trim and without taking focus on its
        // own; setFocus moves focus explicitly.
        this.shell = new Shell(shell, SWT.NO_TRIM | SWT.NO_FOCUS);
        // This black is visible only in the BORDER-wide gap that BorderFillLayout leaves around
        // the composite, which draws the frame.
        this.shell.setBackground(this.shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));

        // composite for the whole stuff
        composite = new Composite(this.shell, 16);
        GridLayout layout_main = new GridLayout(1, false);

        composite.setLayout(layout_main);

        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // parent composite that will hold the label with icon and text
        pipeletComposite = new Composite(composite, SWT.NONE);
        RowLayout layout_0 = new RowLayout();
        layout_0.type = SWT.HORIZONTAL;
        pipeletComposite.setLayout(layout_0);

        pipeletLabelImage = new Label(pipeletComposite, SWT.NONE);
        pipeletLabelText = new Label(pipeletComposite, SWT.NONE);
        // Dotted lines split the pipelet header, the property list and the command rows.
        Label separator_0 = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.LINE_DOT);
        separator_0.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // table for the selection
        @SuppressWarnings("restriction")
        BeehiveLabelProvider labelProvider = new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY);
        Table table = new Table(composite, SWT.SINGLE | SWT.V_SCROLL);
        GridData g = new GridData(GridData.FILL_HORIZONTAL);
        // Fixes the preferred height of the property list at 200 pixels; longer lists scroll
        // because of V_SCROLL.
        g.heightHint = 200;
        table.setLayoutData(g);

        tableViewer = new TableViewer(table);
        tableViewer.setContentProvider(new PipeletPropertiesTableContentProvider());

        tableViewer.setLabelProvider(labelProvider);

        // The content provider ignores this input and reads accessInformation instead, so any
        // object works here; the refresh calls in setInput are what reload the rows.
        tableViewer.setInput("");

        table.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Default selection (double-click or Enter) accepts the highlighted property.
                doOK();
            }

        });

        // we use the space key event to switch the type of the properties
        table.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                // Space alone cycles the group of a dictionary property; Shift+space toggles the
                // required marker of an input property. Other keys are ignored.
                if (e.character == ' ') {
                    // only when a new property was created
                    if (null != newPipeletProperty) {
                        boolean changeDone = false;

                        // only on the newly created property
                        if (((IStructuredSelection) tableViewer.getSelection()).getFirstElement() == newPipeletProperty) {

                            DPipeletProperty dProp = newPipeletProperty.getDProperty();

                            // toggle the group
                            if ((e.stateMask & SWT.SHIFT) == 0) {
                                // Cycle: a null group is taken as "in". A group ending in "in"
                                // becomes "inout", one ending in "inout" becomes "out", anything
                                // else becomes "in", e.g. "dictionary-in" to "dictionary-inout" to
                                // "dictionary-out" to "dictionary-in". "dictionary-inout" ends in
                                // "out", not "in", so the first test does not catch it.
                                if (0 != (newPipeletProperty.getPropertyStatus() & CartridgePipeletProperty.FLAG_TYPE_DICTIONARY)) {
                                    String group = dProp.getGroup();
                                    String newGroup = null;
                                    if (null == group) {
                                        group = "in";
                                    }
                                    if (group.endsWith("in")) {
                                        newGroup = "inout";
                                    }
                                    else if (group.endsWith("inout")) {
                                        newGroup = "out";
                                    }
                                    else {
                                        newGroup = "in";
                                    }
                                    // The prefix is always written, so a property whose group was
                                    // null ends up as "dictionary-inout" after one press.
                                    dProp.setGroup("dictionary-" + newGroup);

                                    changeDone = true;
                                }
                            }
                            else
                            // toggle the required state
                            {
                                if (0 != (newPipeletProperty.getPropertyStatus() & CartridgePipeletProperty.FLAG_TYPE_IN)) {
                                    String required = dProp.getInput();

                                    // Any value other than "required", including null, becomes
                                    // "required"; "required" becomes null.
                                    if ((null == required) || !"required".equals(required)) {
                                        dProp.setInput("required");
                                    }
                                    else {
                                        dProp.setInput(null);
                                    }

                                    changeDone = true;
                                }
                            }

                            if (changeDone) {
                                // The change event lets other listeners see the new group or input
                                // state; refresh with label update true redraws the row's text and
                                // icon.
                                newPipeletProperty.fireElementChangeEvent();
                                tableViewer.refresh(newPipeletProperty, true);
                            }
                        }
                    }
                }
            }

        });

        // sort the elements with status flag FLAG_TYPE_CONFIG first
        tableViewer.setSorter(new ViewerSorter() {

            @Override
            public int category(Object element) {
                // Every element is cast to CartridgePipeletProperty, matching what
                // PipeletPropertiesTableContentProvider supplies.
                long status = ((CartridgePipeletProperty) element).getPropertyStatus();

                // Category 0 puts configuration properties above all others; within a category the
                // inherited ViewerSorter comparison orders rows by label text.
                if (0 != (status & CartridgePipeletProperty.FLAG_TYPE_CONFIG)) {
                    return 0;
                }
                else {
                    return 1;
                }
            }

        });

        Label separator_1 = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.LINE_DOT);
        separator_1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // table for the "add" buttons
        Table tableButtons = new Table(composite, SWT.SINGLE);
        browseButtonsViewer = new TableViewer(tableButtons);
        browseButtonsViewer.setLabelProvider(new LabelProvider() {

            // Images made from each description's descriptor, keyed by the element object.
            // AddPropertyDescription does not override equals, so each instance gets its own
            // image. All of them are freed in dispose.
            Map images = new HashMap(2);

            @Override
            public void dispose() {
                for (Iterator it = images.values().iterator(); it.hasNext();) {
                    ((Image) it.next()).dispose();
                }
                images.clear();
                super.dispose();
            }

            @Override
            public Image getImage(Object element) {
                if (!images.containsKey(element)) {
                    // Created on the first request for a row and reused for later calls with the
                    // same element.
                    images.put(element, ((AddPropertyDescription) element).getImageDescriptor().createImage());
                }

                return (Image) images.get(element);
            }

            @Override
            public String getText(Object element) {
                return ((AddPropertyDescription) element).getText();
            }

        });
        browseButtonsViewer.setContentProvider(new BrowseButtonsTableContentProvider());

        tableButtons.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Runs the chosen row's create or browse action; a CoreException from creating the
                // property is passed to ExceptionHandler instead of propagating into the SWT event
                // loop.
                if (!browseButtonsViewer.getSelection().isEmpty()) {
                    try {
                        ((AddPropertyDescription) ((IStructuredSelection) browseButtonsViewer.getSelection())
                                .getFirstElement()).invokeAction();
                    }
                    catch (CoreException ce) {
                        ExceptionHandler.handle(ce, "Could not Perform Action", "Unable to perform action.");
                    }
                }
            }

        });

        browseButtonsViewer.setInput("");

        // Set on the shell, not the composite: it insets the single child composite by BORDER on
        // each side.
        this.shell.setLayout(new BorderFillLayout(BORDER));
        // Called last because setForegroundColor and setBackgroundColor dereference every viewer,
        // label and composite built above.
        setInfoSystemColor();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(this.shell, HELP_ID);
    }

    /**
     * Sets the info system color to the control.
     */
    private void setInfoSystemColor() {
        // Uses the platform's tooltip colors so the popup looks like a hover.
        Display disp = shell.getDisplay();
        setForegroundColor(disp.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        setBackgroundColor(disp.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
    }

    /**
     * Plain-text information is ignored; content arrives only through setInput.
     */
    public void setInformation(String information) {
    }

    /**
     * Expects a PipeletPropertyAccessInformation or null, and any other type throws
     * ClassCastException. Null stores null but leaves the header and tables as they were until the
     * next refresh.
     */
    public void setInput(Object input) {
        accessInformation = (AccessPipelineDictionaryAction.PipeletPropertyAccessInformation) input;
        if (null != accessInformation) {
            // The pipelet must adapt to IWorkbenchAdapter; its image and label fill the header.
            IWorkbenchAdapter wop = (IWorkbenchAdapter) accessInformation.pipelet.getAdapter(IWorkbenchAdapter.class);

            // dispose of the image
            Image oldImage = pipeletLabelImage.getImage();
            // The new image is installed before the old one is disposed, so the label never holds
            // a disposed image; this control owns the image and frees it again in dispose.
            pipeletLabelImage.setImage(wop.getImageDescriptor(accessInformation.pipelet).createImage());
            if (null != oldImage) {
                oldImage.dispose();
            }
            pipeletLabelText.setText(wop.getLabel(accessInformation.pipelet));

            // Both refreshes are needed because the content providers read accessInformation, and
            // the viewers cannot see that field change.
            tableViewer.refresh();

            browseButtonsViewer.refresh();

            // re-layout all children to get sizes calculated correctly. The
            // 'composite' parent
            // is the root of the control
            composite.layout(true);
        }
    }

    public void setVisible(boolean visible) {
        shell.setVisible(visible);
    }

    /**
     * Disposing the shell disposes all child widgets; only the header image needs freeing by hand
     * because it was created here. A second call does nothing, since shell is then null.
     */
    public void dispose() {
        if (shell != null) {
            if (!shell.isDisposed()) {
                // don't forget to dispose the created image!
                Image oldImage = pipeletLabelImage.getImage();
                if (null != oldImage) {
                    oldImage.dispose();
                }

                shell.dispose();

            }

            // set all underlying items to null
            pipeletComposite = null;
            pipeletLabelImage = null;
            pipeletLabelText = null;

            shell = null;
            tableViewer = null;
            composite = null;
        }
    }

    public boolean hasContents() {
        // on invocation, we always have contents
        return true;
    }

    public void setSizeConstraints(int maxWidth, int maxHeight) {
        // do nothing for that moment, since no info is given here
    }

    /**
     * The shell's BorderFillLayout adds the border and the right margin to the content's preferred
     * size.
     */
    public Point computeSizeHint() {
        // return self's size request
        return shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    /**
     * The given point is where the content should appear, and it is shifted by the trim offset and
     * by the composite's position inside the shell. Example: trim offset (0,0) and composite laid
     * out at (1,1) turn a request for (100,50) into a shell at (99,49), so the composite lands on
     * (100,50). The passed Point is modified in place.
     */
    public void setLocation(Point location) {
        // compute "outer" position by offsetting with shell's trim
        Rectangle area = shell.computeTrim(0, 0, 0, 0);
        Point layoutLoc = composite.getLocation();
        location.x += area.x - layoutLoc.x;
        location.y += area.y - layoutLoc.y;

        shell.setLocation(location);
    }

    /**
     * Only a CartridgePipeletProperty selection closes the popup. With no selection or no input it
     * stays open, but both session fields are still cleared, so a later space key no longer
     * toggles the created property.
     */
    protected void doOK() {
        if (null != accessInformation) {
            // get the selected element from the table
            BeehiveElement element = SelectionUtils.getBeehiveElementFromSelection(tableViewer.getSelection());

            if (element instanceof CartridgePipeletProperty) {
                // The second argument is true only when the user picked the property created or
                // copied in this popup.
                action.handlePropertySelected((CartridgePipeletProperty) element, (element == newPipeletProperty));

                // dispose of the dialog
                dispose();
            }
        }
        accessInformation = null;
        newPipeletProperty = null;
    }

    public void setSize(int width, int height) {
        shell.setSize(width, height);
    }

    public void addDisposeListener(DisposeListener listener) {
        shell.addDisposeListener(listener);
    }

    public void removeDisposeListener(DisposeListener listener) {
        shell.removeDisposeListener(listener);
    }

    /**
     * Covers every widget except the shell itself, whose black background must stay to form the
     * border.
     */
    public void setForegroundColor(Color foreground) {
        tableViewer.getTable().setForeground(foreground);
        browseButtonsViewer.getTable().setForeground(foreground);
        composite.setForeground(foreground);
        pipeletLabelImage.setForeground(foreground);
        pipeletLabelText.setForeground(foreground);
        pipeletComposite.setForeground(foreground);

    }

    public void setBackgroundColor(Color background) {
        tableViewer.getTable().setBackground(background);
        browseButtonsViewer.getTable().setBackground(background);
        composite.setBackground(background);
        pipeletLabelImage.setBackground(background);
        pipeletLabelText.setBackground(background);
        pipeletComposite.setBackground(background);
    }

    // setFocus puts the focus on the property table, so any focus control of this shell counts.
    public boolean isFocusControl() {
        Control focusControl = shell.getDisplay().getFocusControl();
        return focusControl != null && focusControl.getShell() == shell;
    }

    /**
     * The shell is created with NO_FOCUS, so it is forced to take focus first; then the property
     * table receives keyboard input for Enter and the space toggles.
     */
    public void setFocus() {
        // set the focus on the control
        shell.forceFocus();
        tableViewer.getControl().setFocus();
    }

    public void addFocusListener(FocusListener listener) {
        shell.addFocusListener(listener);
    }

    public void removeFocusListener(FocusListener listener) {
        shell.removeFocusListener(listener);
    }

    /**
     * Fills the client area with each child minus a border on every side; here the shell has one
     * child, the main composite.
     */
    private static class BorderFillLayout extends Layout {
        final int borderSize;

        public BorderFillLayout(int borderSize) {
            // Only zero or positive borders are accepted.
            if (0 > borderSize) {
                throw new IllegalArgumentException();
            }
            this.borderSize = borderSize;
        }

        public int getBorderSize() {
            return borderSize;
        }

        @Override
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
            // Preferred size is the largest child width and height plus the border on both sides,
            // with RIGHT_MARGIN added to the width only. Example: a child wanting 300x250 with
            // border 1 gives 305x252.
            Control[] children = composite.getChildren();
            Point result = new Point(0, 0);
            if (null != children) {
                for (int i = 0; i < children.length; i++) {
                    Point size = children[i].computeSize(wHint, hHint, changed);
                    result.x = Math.max(result.x, size.x);
                    result.y = Math.max(result.y, size.y);
                }
            }
            result.x += borderSize * 2 + RIGHT_MARGIN;
            result.y += borderSize * 2;
            return result;
        }

        @Override
        protected void layout(Composite composite, boolean changed) {
            Control[] children = composite.getChildren();
            // Each child gets the client area minus twice the border, placed at (border, border);
            // e.g. a client area of 305x252 gives a 303x250 child at (1,1).
            Point size = new Point(composite.getClientArea().width, composite.getClientArea().height);

            if (null != children) {
                for (int i = 0; i < children.length; i++) {
                    Control current = children[i];
                    current.setSize(size.x - borderSize * 2, size.y - borderSize * 2);
                    current.setLocation(borderSize, borderSize);
                }
            }
        }
    }

    /**
     * Lists configuration properties when allowed, then dictionary properties when allowed; the
     * viewer sorter reorders them anyway. Without input it returns an empty array.
     */
    class PipeletPropertiesTableContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object inputElement) {

            if (null != accessInformation) {
                List result = new ArrayList();

                if (accessInformation.allowConfigProperties) {
                    result.addAll(Arrays.asList(accessInformation.pipelet.getConfigProperties()));
                }

                if (accessInformation.allowDictionaryProperties) {
                    result.addAll(Arrays.asList(accessInformation.pipelet.getDictionaryProperties()));
                }

                return result.toArray();
            }
            return new Object[0];
        }

        public void dispose() {
            // nothing to do here
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // nothing to do here
        }

    }

    /**
     * Offers a create row and an add-from-existing row for each allowed kind, up to four rows. New
     * AddPropertyDescription objects are built on every call. The first group of each row,
     * "config" or "dictionary-in", is the group a newly created property starts with.
     */
    class BrowseButtonsTableContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object inputElement) {

            if (null != accessInformation) {
                List result = new ArrayList();

                if (accessInformation.allowConfigProperties) {
                    result.add(new AddPropertyDescription("Create New Configuration Property...",
                            "new_pipelet_config.gif", new String[] { "config" }, true));
                    result.add(new AddPropertyDescription("Add Configuration Property from Existing Pipelet...",
                            "add_pipelet_config.gif", new String[] { "config" }, false));
                }

                if (accessInformation.allowDictionaryProperties) {
                    result.add(new AddPropertyDescription("Create New Dictionary Property...",
                            "new_pipelet_property.gif", new String[] { "dictionary-in", "dictionary-inout",
                                    "dictionary-out" }, true));
                    result.add(new AddPropertyDescription("Add Dictionary Property from Existing Pipelet...",
                            "add_pipelet_property.gif", new String[] { "dictionary-in", "dictionary-inout",
                                    "dictionary-out" }, false));
                }

                return result.toArray();
            }
            return new Object[0];
        }

        public void dispose() {
            // nothing to do here
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // nothing to do here
        }

    }

    /**
     * Description element for the "add property" table
     * 
     * 
     */
    class AddPropertyDescription implements PropertySheetPageDialog.IDialogAboutToFinish {
        protected ImageDescriptor image;

        protected String text;

        // the value of the property's group
        protected String[] valueTypes;

        /**
         * Chooses between newProperty (true) and browseProperties (false) in invokeAction.
         */
        protected boolean isNewAction;

        /**
         * image is a file name resolved through BeehivePlugin.getImageDescriptor;
         * acceptedValueTypes needs at least one group, since newProperty uses its first entry.
         */
        AddPropertyDescription(String label, String image, String[] acceptedValueTypes, boolean newAction) {
            this.text = label;
            this.image = BeehivePlugin.getImageDescriptor(image);
            this.valueTypes = acceptedValueTypes;
            this.isNewAction = newAction;
        }

        public String getText() {
            return text;
        }

        public ImageDescriptor getImageDescriptor() {
            return image;
        }

        protected void invokeAction() throws CoreException {
            if (isNewAction) {
                newProperty();
            }
            else {
                browseProperties();
            }
        }

        /**
         * Candidates are all CartridgePipeletProperty elements in the cartridge and its required
         * cartridges, narrowed to this row's groups and to names the pipelet does not have yet. A
         * new property is created on this pipelet from the chosen one's describable, and it
         * becomes newPipeletProperty. Any exception is logged, and the popup stays as it was.
         */
        protected void browseProperties() {
            try {
                if (!shell.isDisposed()) {
                    PipeletPropertyBrowseDialog dialog = new PipeletPropertyBrowseDialog(shell,
                            accessInformation.pipelet.getCartridge(), filteredPropertiesSet((BeehiveElement[]) getProperties().toArray(new BeehiveElement[0]), true));

                    dialog.open();

                    if (dialog.getReturnCode() == Window.OK) {
                        // The browse dialog's first result is cast to CartridgePipeletProperty,
                        // matching the candidates passed in.
                        CartridgePipeletProperty property = (CartridgePipeletProperty) dialog.getFirstResult();

                        if (null != property) {

                            // create a pipelet property like the property in
                            // the dialog and copy its values
                            newPipeletProperty = accessInformation.pipelet.createPropertyForDigitalObject((DPipeletProperty) property
                                    .getDescribable());
                            // Refreshing first makes the new row exist before it is selected;
                            // focus returns to the table so Enter or space act on it at once.
                            tableViewer.refresh();
                            tableViewer.setSelection(new StructuredSelection(newPipeletProperty));
                            tableViewer.getTable().setFocus();
                        }
                    }
                }
            }
            catch (Exception e) {
                BeehivePlugin.log(e);
            }
        }

        /**
         * The pipelet's createProperty runs before the dialog opens so the property sheet has an
         * object to edit. This description is registered as the dialog's finish checker. OK keeps
         * the property as newPipeletProperty and selects it, as in browseProperties.
         */
        protected void newProperty() throws CoreException {

            // create a new property with default values
            CartridgePipeletProperty newProperty = action.getPipelet().createProperty(valueTypes[0], true);

            if (!shell.isDisposed()) {
                PropertySheetPageDialog propSheetDialog = new PropertySheetPageDialog(shell, newProperty);

                propSheetDialog.setTitle("New Pipelet Property");
                propSheetDialog.setDescription("Enter properties of the pipelet property to be created.");
                propSheetDialog.setDialogAboutToFinishChecker(this);
                propSheetDialog.open();

                if (propSheetDialog.getReturnCode() == Window.OK) {
                    newPipeletProperty = newProperty;
                    tableViewer.refresh();
                    tableViewer.setSelection(new StructuredSelection(newPipeletProperty));
                    tableViewer.getTable().setFocus();
                }
                else {
                    // Cancelling removes the property again, so the pipelet does not keep an
                    // aborted creation.
                    action.getPipelet().removeProperty(newProperty);
                }
            }
        }

        /**
         * Method filteredPropertiesSet for the table viewer
         * 
         * @param propsArray
         * @param excludeAvailableProperties
         * @return Set
         */
        public Set filteredPropertiesSet(BeehiveElement[] propsArray, boolean excludeAvailableProperties) {
            // Keeps each candidate whose group equals one of valueTypes and, when
            // excludeAvailableProperties is true, whose name is not already used by one of the
            // pipelet's properties in those groups. Example with the dictionary groups: the
            // pipelet has "Foo" in "dictionary-in". Candidate "Foo"/"dictionary-out" is dropped,
            // "Bar"/"dictionary-inout" is kept and "Baz"/"config" is dropped. Elements must be
            // CartridgePipeletProperty.
            Set proposalSet = new HashSet();

            // create an easy accessible set of property names
            Set availableProperties = new HashSet();

            // If available properties for a certain regard should be excluded
            if (excludeAvailableProperties) {
                // get the pipelet properties of this type
                BeehiveElement[] peletProps = action.getPipelet().getPipeletProperties(valueTypes);
                for (int i = 0; i < peletProps.length; i++) {
                    availableProperties.add(peletProps[i].getIdentifyingName());
                }
            }

            for (int a = 0; a < propsArray.length; a++) {
                CartridgePipeletProperty propToAdd = (CartridgePipeletProperty) propsArray[a];

                for (int i = 0; i < valueTypes.length; i++) {
                    String valueType = valueTypes[i];

                    if (propToAdd.getDProperty().getGroup().equals(valueType)) {
                        if (!availableProperties.contains(propToAdd.getIdentifyingName())) {
                            proposalSet.add(propToAdd);
                            // A candidate matches at most one group, so the search stops at the
                            // first hit.
                            break;
                        }
                    }
                }
            }
            return proposalSet;
        }

        /**
         * Method getProperties
         * 
         * @return Set
         */
        protected Set getProperties() {
            // create searchCriteria
            BeehiveElementSearchCriteria regex = BeehiveElementSearchEngine.createSearchCriteria();
            // Only CartridgePipeletProperty elements are requested, matching the casts in
            // filteredPropertiesSet and browseProperties.
            regex.setConsiderContextAsParent(false);
            regex.setSearchedForClass(CartridgePipeletProperty.class);

            // search within the cartridge and its required cartridges
            Set properties = BeehiveElementSearchEngine.getInstance().search(
                    BeehiveElementSearchEngine.createCartridgeAndRequiredSearchContext(accessInformation.pipelet.getCartridge()),
                    regex);

            return properties;
        }

        /**
         * Returns the first failing message, or null when the property may be accepted. The checks
         * run in this order: blank key, surrounding spaces, colon (only with FLAG_TYPE_DICTIONARY),
         * minus, empty name, the "[NEW]" placeholder name, duplicate name, property type.
         */
        public String validate(IAdaptable newValue) {
            // newValue must be a CartridgePipeletProperty with a non-null key.
            CartridgePipeletProperty newProperty = (CartridgePipeletProperty) newValue;

            if (newProperty.getKey().trim().length() == 0) {
                return "Please enter a key.";
            }

            // A length difference means leading or trailing whitespace, e.g. " id" has length 3
            // but trims to length 2.
            if (newProperty.getKey().length() != newProperty.getKey().trim().length()) {
                return "Property " + newProperty.getKey().trim() + " should not start or end with spaces.";
            }

            // Colons are rejected only for dictionary properties, so a configuration key may
            // contain them; the minus check below applies to both.
            if (newProperty.hasPropertyStatus(CartridgePipeletProperty.FLAG_TYPE_DICTIONARY) && newProperty.getKey().indexOf(":") > -1) {
                return "Property " + newProperty.getKey().trim() + " should not contain colons.";
            }

            if (newProperty.getKey().indexOf('-') > -1) {
                return "Property " + newProperty.getKey().trim() + " must not contain minus characters.";
            }

            if (newProperty.getIdentifyingName().equals("")) {
                return "The property should have a name.";
            }

            if (newProperty.getIdentifyingName().equals("[NEW]")) {
                return "Please rename this property.";
            }

            // test how many properties with newValue's name we already have
            Set perhapsPropsArray = filteredPropertiesSet(action.getPipelet().getPipeletProperties(), false);
            for (Iterator i = perhapsPropsArray.iterator(); i.hasNext();) {

                CartridgePipeletProperty foundProp = (CartridgePipeletProperty) i.next();
                if (foundProp != newValue) {
                    if (foundProp.getIdentifyingName().equals(newProperty.getIdentifyingName())) {
                        return "This pipelet already contains a property with name "
                                + newProperty.getIdentifyingName();
                    }
                }

            }

            if ((newProperty.getDProperty().getPropertyClass() == null) || newProperty.getDProperty().getPropertyClass().equals("")) {
                return "The property value should be have a type!";
            }
            else {
                // we have a className, now check if it really exists
                try {
                    // The class name must resolve through findType in the property's Java project,
                    // so primitives such as int are rejected, as the message states. If the lookup
                    // throws JavaModelException, it is logged and the property is accepted.
                    if (newProperty.getJavaProject().findType(newProperty.getDProperty().getPropertyClass()) != null) {
                        return null;
                    }
                    else {
                        return "The type name '" + newProperty.getDProperty().getPropertyClass() + " is not a fully qualified type name! Note that primitive types are considered as invalid.";
                    }
                }
                catch (JavaModelException e) {
                    BeehivePlugin.log(e);
                }
            }
            return null;
        }
    }

	/**
	 * Returns the same ID the constructor registered for the shell.
	 */
	public String getHelpID() {
		return HELP_ID;
	}

}
