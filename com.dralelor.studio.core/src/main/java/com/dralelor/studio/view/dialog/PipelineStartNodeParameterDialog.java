/*
 * Asks for the name and description of a new start parameter of a given start node. The name field
 * is checked on every change, and OK stays disabled while the trimmed name is empty. When the
 * start node's reachable pipeline nodes read dictionary entries, a list of those read accesses
 * appears below the fields. Picking one access copies its object path into the name and, where a
 * pipelet declares a matching dictionary property, that property's description. Callers read
 * getName and getDescription after the dialog closes with OK.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.IDialogFieldListener;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.ListAdapter;
import com.dralelor.studio.common.ui.dialogfields.ListDialogField;
import com.dralelor.studio.common.ui.dialogfields.Separator;
import com.dralelor.studio.common.ui.dialogfields.StringDialogField;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.dictionary.DictionaryAccess;
import com.dralelor.studio.core.dictionary.DictionaryAccessHistoryItem;
import com.dralelor.studio.core.dictionary.DictionaryAccessSet;
import com.dralelor.studio.core.dictionary.DictionaryAccessSetManager;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog prompting for the name and the description of a start parameter of a start node.
 * 
 */
public class PipelineStartNodeParameterDialog extends TitleAreaDialog {

    /**
     * Start node whose reachable nodes feed the dictionary access lookup.
     */
    private final CartridgePipelineStartNode startNode;

    StringDialogField nameField;
    StringDialogField descriptionField;
    /**
     * Stays null when there are no read accesses, because the list is built only in that case.
     */
    ListDialogField accessPropertiesListField;

    public PipelineStartNodeParameterDialog(Shell parentShell,
            CartridgePipelineStartNode startNode) {
        super(parentShell);

        this.startNode = startNode;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);
        Composite upperComposite = new Composite(dialogArea, SWT.NONE);
        upperComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        upperComposite.setLayout(new GridLayout(1, false));

        nameField = new StringDialogField();
        nameField.setLabelText("Name:");

        // Multi-line, wrapping text with a vertical scrollbar.
        descriptionField = new StringDialogField(SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        descriptionField.setLabelText("Description:");

        LayoutUtil.doDefaultLayout(upperComposite,
                new DialogField[] {nameField, descriptionField}, false);
        LayoutUtil.setHorizontalGrabbing(nameField.getTextControl(upperComposite));
        LayoutUtil.setHorizontalGrabbing(descriptionField.getTextControl(upperComposite));

        IDialogFieldListener validationListener = new IDialogFieldListener() {

            @Override
            public void dialogFieldChanged(DialogField field) {
                // Validation with messages shown runs on each edit of the name; the description
                // field has no listener.
                validate(true);
            }
        };
        nameField.setDialogFieldListener(validationListener);

        // A CoreException while collecting accesses is treated like having none, so the dialog
        // still opens, just without the access list.
        DictionaryAccessSet accessSet = null;
        try {
            accessSet = DictionaryAccessSetManager.getInstance().getAccessSet(
                    BeehiveElement.toArray(startNode.getReachableNodesInPipeline()), null);
        }
        catch (CoreException e) {
            // ignore and leave set at null
        }

        if (accessSet != null && accessSet.getReadAccesses().length > 0) {

            accessPropertiesListField = new ListDialogField(new ListAdapter() {

                @Override
                public void selectionChanged(ListDialogField field) {
                    // Only a single selection fills the fields; selecting several entries or none
                    // leaves them untouched.
                    if (1 == accessPropertiesListField.getSelectedElements().size()) {
                        DictionaryAccess dictionaryAccess = (DictionaryAccess) accessPropertiesListField
                                .getSelectedElements().get(0);
                        nameField.setText(dictionaryAccess.getObjectPath());

                        // Walks every history item of the access. For each pipelet node whose
                        // pipelet is known, it compares the access path with the key of each of
                        // that pipelet's dictionary properties.
                        Set<DictionaryAccessHistoryItem> history = dictionaryAccess.getHistory();
                        for (DictionaryAccessHistoryItem accessHistoryItem : history) {
                            BeehiveElement historyOwner = accessHistoryItem.getOwner();
                            if (historyOwner instanceof CartridgePipelinePipeletNode) {
                                CartridgePipelinePipeletNode pipeletNode = (CartridgePipelinePipeletNode) historyOwner;
                                CartridgePipelet pipelet = pipeletNode.getPipelet();
                                if (pipelet != null) {
                                    BeehiveElement[] dictionaryProperties = pipelet
                                            .getDictionaryProperties();
                                    for (int i = 0; i < dictionaryProperties.length; i++) {
                                        if (dictionaryAccess.getObjectPath().equals(
                                                ((CartridgePipeletProperty) dictionaryProperties[i])
                                                        .getKey())) {
                                            String description = AdapterTool
                                                    .getDescription(dictionaryProperties[i]);
                                            // The first non-empty description found wins and ends
                                            // the search. If none is found, the description field
                                            // keeps its previous text.
                                            if (description.length() != 0) {
                                                descriptionField.setText(description);

                                                return;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }, null, new BeehiveLabelProvider(0));
            accessPropertiesListField.setElements(Arrays.asList(accessSet.getReadAccesses()));
            accessPropertiesListField.setLabelText("Dictionary Read Accesses:");

            accessPropertiesListField.setViewerSorter(new ViewerSorter() {});

            // Created in parent as a sibling of the dialog area, not inside it.
            Composite lowerComposite = new Composite(parent, SWT.NONE);
            lowerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
            lowerComposite.setLayout(new GridLayout(1, false));

            LayoutUtil.doDefaultLayout(lowerComposite, new DialogField[] {new Separator(SWT.SEPARATOR | SWT.HORIZONTAL),
                    accessPropertiesListField}, false);
            LayoutUtil.setHorizontalGrabbing(accessPropertiesListField
                    .getListControl(lowerComposite));

            // The description box gets a height hint of 30 only when the access list also needs
            // space.
            LayoutUtil.setHeigthHint(descriptionField.getTextControl(upperComposite), 30);
        }

        setTitle("Start Parameter");

        return upperComposite;
    }

    @Override
    public void create() {
        super.create();

        // Runs after super.create because validate enables or disables the OK button, which exists
        // only once the button bar is built. Messages are suppressed so the dialog opens without
        // an error even though the name starts empty.
        validate(false);
    }

    /**
     * Returns the name of the new start parameter.
     */
    public String getName() {
        // For example, " order " is returned as "order".
        return nameField.getText().trim();
    }

    /**
     * Returns the description of the new start parameter.
     */
    public String getDescription() {
        // Returned untrimmed, unlike the name.
        return descriptionField.getText();
    }

    /**
     * Validates the current input and displays appropriate messages.
     * 
     * @param showMessages
     */
    protected void validate(boolean showMessages) {
        // An error disables OK; a warning only changes the message.
        boolean error = false;
        boolean warn = false;
        // An empty name, or a name of only spaces, is an error.
        if (nameField.getText().trim().length() == 0) {
            if (showMessages) {
                setErrorMessage("Please enter a name of this parameter!");
            }
            error = true;
        }
        else if (nameField.getText().length() != nameField.getText().trim().length()) {
            if (showMessages) {
                setErrorMessage(null);
                setMessage("Leading or trailing spaces are ignored!", IMessageProvider.WARNING);
            }
            warn = true;
        }

        // When messages are not shown, or the input raises nothing, the default prompt replaces
        // any earlier error or warning.
        if (!showMessages || !(error || warn)) {
            setErrorMessage(null);
            setMessage("Enter the name of the new parameter.");
        }

        // OK stays enabled while only a warning is shown.
        getButton(OK).setEnabled(!error);
    }

}
