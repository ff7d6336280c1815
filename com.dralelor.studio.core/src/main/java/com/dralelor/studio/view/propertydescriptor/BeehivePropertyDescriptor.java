package com.dralelor.studio.view.propertydescriptor;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.contentassist.ContentAssistHandler;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * A beehive instance of a property descriptor.
 * <p>
 * This implementation provides 2 important features:
 * <ul>
 * <li>the image that is displayed before labels is separated from the label. This is used to
 * display static enums, etc.
 * <li>content assist can be supported. This requires overriding very few methods: first you must
 * return true for the method {@link #supportsContentAssistance()}. This will then cause the content
 * assist processor to be installed on the text control when the property editor is created. The
 * processor then invokes the 2 methods
 * {@link #getCompletionProposals(IContentAssistSubjectControl, int)} and / or
 * {@link #getCompletionContextInformation(IContentAssistSubjectControl, int)}. The
 * generated information is displayed along with activation events.
 * </ul>
 * 
 */
public class BeehivePropertyDescriptor extends PropertyDescriptor implements IReadonlySwitchable,
        ICellEditorValidator {

    /**
     * Supplies the label provider lazily. getLabelProvider asks it before falling back to
     * SimpleLabelProvider.
     */
    public interface ILabelProviderFactory {
        /**
         * Create a new label provider for this descriptor.
         */
        public ILabelProvider createLabelProvider();
    }

    /**
     * Shows the per-value image if there is one, otherwise the default image, with getLabelText as
     * text.
     */
    class SimpleLabelProvider extends LabelProvider {

        @Override
        public Image getImage(Object element) {
            ImageDescriptor d = getImageDescriptor(element);
            if (d == null) {
                d = getImageDescriptor();
            }
            if (d != null) {
                Image img = null;
                // The cache is static and keyed by image descriptor, so all descriptors share one
                // image per descriptor. dispose here does not release these images.
                if (createdImages == null) {
                    createdImages = new HashMap();
                }
                // TODO is this good enough or do we need reference counting?
                if (!createdImages.containsKey(d)) {
                    createdImages.put(d, d.createImage());
                }
                img = (Image) createdImages.get(d);
                // A cached entry that is null or already disposed is recreated and stored again,
                // so the cache keeps holding a usable image.
                if (img == null || img.isDisposed()) {
                    img = d.createImage();
                    // Always either create an image or replace the cached one, so the cache holds a
                    // usable image.
                    createdImages.put(d, img);
                }
                return img;
            }
            return null;
        }

        @Override
        public String getText(Object element) {
            return getLabelText(element);
        }

        @Override
        public void dispose() {
            super.dispose();
        }

    }

    /**
     * Sorts by descending relevance. With relevances 10 and 5, compare gives 5 - 10 = -5, so the
     * 10 comes first. Ties and proposals that are not ModelBasedCompletionProposals fall back to a
     * case-sensitive display string order.
     */
    static class CompletionProposalComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            try {
                int difference = ((ModelBasedCompletionProposal) o2).getRelevance()
                        - ((ModelBasedCompletionProposal) o1).getRelevance();
                if (difference != 0) {
                    return difference;
                }
            } catch (ClassCastException e) {
                // Not both are ModelBasedCompletionProposals; fall back to the display string.
            }
            return ((ICompletionProposal) o1).getDisplayString().compareTo(
                    ((ICompletionProposal) o2).getDisplayString());
        }
    }

    /**
     * Switchable at runtime through setReadOnly. notEditable is fixed at construction. Either one
     * makes isReadOnly true.
     */
    private boolean isReadOnly = false;

    private boolean notEditable = false;

    /**
     * Passed to the text or checkbox cell editor at creation time.
     */
    private int editorStyle = SWT.SINGLE;

    private String toolTip = null;

    private ILabelProvider labelProvider = null;

    private ILabelProviderFactory labelProviderFactory = null;

    private ILabelProvider completionProposalLabelProvider;

    static Comparator DEFAULT_COMPLETION_COMPARATOR = new CompletionProposalComparator();

    /**
     * Shared by every descriptor instance and created on first image request.
     */
    static Map createdImages;

    /**
     * Create a new instance of the property descriptor.
     */
    public BeehivePropertyDescriptor(Object id, String displayName, String category,
            String helpContextIds, String[] filterFlags, boolean notEditable) {
        // A null category, help context or filter flags leaves the PropertyDescriptor default in
        // place.
        super(id, displayName);
        this.notEditable = notEditable;
        if (category != null) {
            setCategory(category);
        }
        if (helpContextIds != null) {
            setHelpContextIds(helpContextIds);
        }
        if (filterFlags != null) {
            setFilterFlags(filterFlags);
        }
    }

    /**
     * Create a new instance of the property descriptor.
     */
    public BeehivePropertyDescriptor(Object id, String displayName, String category,
            String helpContextIds, String[] filterFlags, boolean notEditable, String description) {
        this(id, displayName, category, helpContextIds, filterFlags, notEditable, description, null);
    }

    /**
     * Create a new instance of the property descriptor.
     */
    public BeehivePropertyDescriptor(Object id, String displayName, String category,
            String helpContextIds, String[] filterFlags, boolean notEditable, String description,
            String toolTip) {
        // Description and tool tip are stored as given, including null.
        this(id, displayName, category, helpContextIds, filterFlags, notEditable);
        setDescription(description);
        setToolTip(toolTip);

    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    /**
     * The order is fixed: read-only check, editor creation, validator, content assist. Subclasses
     * customise doCreatePropertyEditor instead, because this method is final.
     */
    @Override
    public final CellEditor createPropertyEditor(Composite composite) {
        // Don't create an editor instance for read only properties
        if (!hasReadOnlyEditor() && this.isReadOnly()) {
            return null;
        }

        // May return null. Both following steps pass null through unchanged.
        CellEditor editor = doCreatePropertyEditor(composite);
        editor = applyCellValidator(editor);
        return applyContentAssist(editor);
    }

    /**
     * Perform cell validator application on the property.
     */
    protected CellEditor applyCellValidator(CellEditor editor) {
        // An explicitly set validator wins. Otherwise this descriptor's isValid is used, but only
        // if the editor has no validator of its own.
        if (editor != null) {
            if (getValidator() != null) {
                editor.setValidator(getValidator());
            } else if (editor.getValidator() == null) {
                editor.setValidator(this);
            }
        } else {
            return null;
        }

        return editor;
    }

    /**
     * If we support content assist, create a content assist and attach it to the
     * {@link Text} control.
     */
    protected CellEditor applyContentAssist(CellEditor editor) {
        // Does nothing unless supportsContentAssistance returns true and the editor has a control.
        if (editor != null && supportsContentAssistance()) {
            Control control = editor.getControl();
            // This actually uses the underlying structure of the cell editor (which is a text control for
            // a text editor)
            if (control != null) {
                Text text = null;

                // Search up the hierarchy (and through the direct children of each composite) for the
                // underlying text control of the cell editor. If none is found, content assist is not
                // activated.
                searchUp: while (control != null) {
                    if (control instanceof Text) {
                        text = (Text) control;
                        break;
                    }
                    if (control instanceof Composite) {
                        Control[] controls = ((Composite) control).getChildren();
                        for (int i = 0; i < controls.length; i++) {
                            if (controls[i] instanceof Text) {
                                text = (Text) controls[i];
                                break searchUp;
                            }
                        }
                    }
                    if (control instanceof Shell) {
                        break;
                    }
                    control = control.getParent();
                }

                if (text != null) {
                    // Replaced on every editor creation, so contentAssistHasFocus reflects the
                    // most recently created editor.
                    contentAssistant = new SubjectControlContentAssistant();
                    // The processor forwards requests to getCompletionProposals and
                    // getCompletionContextInformation of this descriptor.
                    contentAssistant.setContentAssistProcessor(new ContentAssistProcessor() {
                    }, IDocument.DEFAULT_CONTENT_TYPE);
                    contentAssistant.enableAutoActivation(true);
                    contentAssistant.enableAutoInsert(true);

                    // Cause we are not using the java editor's infopresenter, we need to create a special one.
                    contentAssistant.setInformationControlCreator(new IInformationControlCreator() {
                        @Override
                        public IInformationControl createInformationControl(Shell parent) {
                            return new DefaultInformationControl(parent, SWT.NONE,
                                    new HTMLTextPresenter(true));
                        }
                    });
                    final ContentAssistHandler handler = ContentAssistHandler.createHandlerForText(
                            text, contentAssistant);

                    // Starts disabled. It is enabled only while the editor control is shown and
                    // disabled again when it is hidden.
                    handler.setEnabled(false);
                    editor.getControl().addListener(SWT.Show, new Listener() {
                        @Override
                        public void handleEvent(Event event) {
                            // Any Throwable is swallowed here, so a failure can leave the handler
                            // in its previous state.
                            try {
                                removeSmartFieldAnnotationHandler(editor);
                                handler.setEnabled(true);
                            } catch (Throwable t) {
                            }
                        }
                    });

                    editor.getControl().addListener(SWT.Hide, new Listener() {
                        @Override
                        public void handleEvent(Event event) {

                            try {
                                removeSmartFieldAnnotationHandler(editor);
                                handler.setEnabled(false);
                                // Called on every hide, after the handler has been disabled.
                                contentAssistHandlerDeactivated();
                            } catch (Throwable t) {
                            }
                        }
                    });
                }
            }
        }

        return editor;
    }

    /**
     * A callback - the content assist handler has been deactivated. This is only called
     * if {@link #supportsContentAssistance()} returns true, and a content assist handler is set.
     */
    protected void contentAssistHandlerDeactivated() {

    }

    // The SmartFieldController may attach an annotation handler (paint and mouse track listener) to
    // the controls of the editor. Search up the hierarchy, and if we find one of these data
    // annotations, remove it.
    void removeSmartFieldAnnotationHandler(CellEditor editor) {
        Control control = editor.getControl();
        while (control != null) {
            // The stored object is cast to both listener types, so it must implement PaintListener
            // and MouseTrackListener. The data entry is cleared before the listeners are removed,
            // and the walk stops at the shell.
            Object key = control.getData("org.eclipse.SmartFieldController.annotationHandler"); //$NON-NLS-1$
            if (key != null) {
                control.setData("org.eclipse.SmartFieldController.annotationHandler", null); //$NON-NLS-1$
                control.removePaintListener((PaintListener) key);
                control.removeMouseTrackListener((MouseTrackListener) key);
                // Repaints so any annotation already drawn disappears.
                control.redraw();
            }

            if (control instanceof Shell) {
                break;
            }
            control = control.getParent();
        }
    }

    /**
     * An accessor method - return true if the content assist processor (if attached) has the
     * focus - the proposal is up.
     */
    protected boolean contentAssistHasFocus() {
        // False before any content assistant has been created.
        if (contentAssistant != null && contentAssistant.hasProposalPopupFocus()) {
            return true;
        }
        return false;
    }

    // Can't have a final content assist because it must be created before the actual create.
    private SubjectControlContentAssistant contentAssistant;

    /**
     * Creates and returns a <code>CellEditor</code> for the value of this property.
     * <p>
     * This implementation returns an instance of <code>TextCellEditor</code> that keeps the focus
     * while the content assist proposal popup has it.
     * </p>
     * <p>
     * Subclasses may reimplement.
     * </p>
     */
    protected CellEditor doCreatePropertyEditor(Composite parent) {

        // Uses the current editor style, so style changes affect only editors created afterwards.
        return new TextCellEditor(parent, getEditorStyle()) {
            protected void focusLost() {
                // Don't lose the focus while the content assist proposal popup has it.
                if (!contentAssistHasFocus()) {
                    super.focusLost();
                }
            }
        };
    }

    /**
     * A property that is read only should <bold>never</bold> have a cell editor, unless
     * {@link #hasReadOnlyEditor()} returns true.
     * 'notEditable' is also readonly.
     */
    public boolean isReadOnly() {
        if (notEditable || isReadOnly) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the image descriptor associated with this item.
     */
    protected ImageDescriptor getImageDescriptor(Object value) {
        // Returning null makes SimpleLabelProvider fall back to the default image descriptor.
        return null;
    }

    /**
     * Get the default image descriptor, used when {@link #getImageDescriptor(Object)} returns
     * <code>null</code>.
     */
    protected ImageDescriptor getImageDescriptor() {
        return null;
    }

    /**
     * Get the label associated with an object.
     */
    protected String getLabelText(Object value) {
        // A null value gives an empty label.
        return value != null ? value.toString() : ""; //$NON-NLS-1$ 
    }

    /**
     * Clean up code.
     */
    public void dispose() {
        // Both providers are set to null, so later getters create fresh ones.
        if (labelProvider != null) {
            labelProvider.dispose();
            labelProvider = null;
        }
        if (completionProposalLabelProvider != null) {
            completionProposalLabelProvider.dispose();
            completionProposalLabelProvider = null;
        }
    }

    /**
     * Determine if this property supports content assistance.
     */
    protected boolean supportsContentAssistance() {
        return false;
    }

    /**
     * Return completion proposals.
     */
    protected ICompletionProposal[] getCompletionProposals(
            IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset)
            throws CoreException, BadLocationException {
        return null;
    }

    /**
     * Return completion context information.
     */
    protected IContextInformation[] getCompletionContextInformation(
            IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset)
            throws CoreException, BadLocationException {
        return null;
    }

    /**
     * Get the completion proposal label provider for this descriptor. This is used
     * only when the descriptor requires completion proposals and should not be
     * used by clients.
     */
    protected final ILabelProvider getCompletionProposalLabelProvider() {
        // Created on first use and kept until dispose.
        if (completionProposalLabelProvider == null) {
            completionProposalLabelProvider = createCompletionProposalLabelProvider();
        }
        return completionProposalLabelProvider;
    }

    /**
     * Create the completion proposal label provider. This method can be overridden by subclasses to
     * provide a
     * specific label provider for the completion proposals.
     * <p>
     * The default implementation will create an instance of {@link BeehiveLabelProvider}.
     * </p>
     */
    protected ILabelProvider createCompletionProposalLabelProvider() {
        return new BeehiveLabelProvider(BeehiveLabelProvider.LOCAL_IMAGE_REGISTRY | BeehiveLabelProvider.CARTRIDGE_AS_POSTFIX);
    }

    /**
     * Return the label provider for this property descriptor.
     */
    @Override
    public final ILabelProvider getLabelProvider() {
        // The factory is tried first. If it is missing or returns null, a SimpleLabelProvider is
        // used.
        if (labelProvider == null) {
            if (labelProviderFactory != null) {
                labelProvider = labelProviderFactory.createLabelProvider();
            }
            if (labelProvider == null) {
                labelProvider = new SimpleLabelProvider();
            }
        }
        return labelProvider;
    }

    @Override
    public final void setLabelProvider(final ILabelProvider labelProvider) {
        // Any previous provider is disposed before being replaced.
        if (this.labelProvider != null) {
            this.labelProvider.dispose();
        }
        // An existing factory is rebound to the given provider, so after dispose getLabelProvider
        // returns that same instance again. Without a factory, setting null makes the next get
        // create a SimpleLabelProvider.
        if (labelProviderFactory != null) {
            labelProviderFactory = new ILabelProviderFactory() {
                public ILabelProvider createLabelProvider() {
                    return labelProvider;
                }
            };
        }
        this.labelProvider = labelProvider;
    }

    /**
     * Get / set the label provider factory for this property descriptor.
     */
    public ILabelProviderFactory getLabelProviderFactory() {
        return labelProviderFactory;
    }

    public void setLabelProviderFactory(ILabelProviderFactory labelProviderFactory) {
        this.labelProviderFactory = labelProviderFactory;
    }

    /**
     * Returns <code>false</code> by default.
     */
    public boolean supportsMultiLine() {
        return false;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Returns <code>null</code> by default.
     * </p>
     */
    public String isValid(Object newValue) {
        // Per the ICellEditorValidator contract, null means valid, so every value is accepted by
        // default.
        return null;
    }

    /**
     * Get the "style" for the text control that will be created in {@link #doCreatePropertyEditor}
     * Default implementation will return <code>SWT.SINGLE</code>
     */
    public int getEditorStyle() {
        return editorStyle;
    }

    /**
     * Set the style for the text control that will be created in {@link #doCreatePropertyEditor}.
     * Style changes only take effect on text boxes opened after this call.
     */
    public void setEditorStyle(int style) {
        editorStyle = style;
    }

    /**
     * Get the tool tip for this property.
     */
    public String getToolTip() {
        return toolTip;
    }

    /**
     * Set the tool tip for this property.
     */
    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    /**
     * Determine if the widget to support multi-line or single line
     */
    public boolean isMultiLine() {
        return supportsMultiLine();
    }

    /**
     * Called from 'createPropertyEditor' - if this BeehivePropertyDescriptor has a read only editor we
     * call
     * 'doCreatePropertyEditor' even if isReadOnly is true. The default implementation for this is
     * FALSE
     */
    protected boolean hasReadOnlyEditor() {
        // Returning true lets a read-only property still get a cell editor from
        // createPropertyEditor.
        return false;
    }

    /**
     * This method returns the characters that will be used for auto-activation.
     */
    protected char[] getCompletionAutoActivationChars() {
        // Null means no characters trigger auto-activation.
        return null;
    }

    /**
     * Get the completion proposal comparator for this descriptor. By default, compare with the
     * {@link ModelBasedCompletionProposal#getRelevance()} and then with the display string
     */
    protected Comparator getCompletionProposalComparator() {
        return DEFAULT_COMPLETION_COMPARATOR;
    }

    /**
     * Only the subject-control methods do work. The text-viewer variants return null because the
     * assistant runs on a plain text control.
     */
    class ContentAssistProcessor implements ISubjectControlContentAssistProcessor {
        public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
            return null;
        }

        public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
            return null;
        }

        public char[] getCompletionProposalAutoActivationCharacters() {
            return getCompletionAutoActivationChars();
        }

        public char[] getContextInformationAutoActivationCharacters() {
            return null;
        }

        public String getErrorMessage() {
            return null;
        }

        public IContextInformationValidator getContextInformationValidator() {
            return null;
        }

        public ICompletionProposal[] computeCompletionProposals(
                IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) {
            // Sorts the subclass's array in place. Errors are logged, and the result is never
            // null: an empty array is returned instead.
            ICompletionProposal[] res = null;
            try {
                res = getCompletionProposals(contentAssistSubjectControl, documentOffset);
                if (res != null) {
                    Arrays.sort(res, getCompletionProposalComparator());
                }
            } catch (CoreException e) {
                BeehivePlugin.log(e);
            } catch (BadLocationException e) {
                BeehivePlugin.log(e);
            }
            return res != null ? res : new ICompletionProposal[0];
        }

        public IContextInformation[] computeContextInformation(
                IContentAssistSubjectControl contentAssistSubjectControl, int documentOffset) {
            try {
                return getCompletionContextInformation(contentAssistSubjectControl, documentOffset);
            } catch (CoreException e) {
                BeehivePlugin.log(e);
            } catch (BadLocationException e) {
                BeehivePlugin.log(e);
            }
            // Unlike proposals, context information may come back as null.
            return null;
        }

    }

}
