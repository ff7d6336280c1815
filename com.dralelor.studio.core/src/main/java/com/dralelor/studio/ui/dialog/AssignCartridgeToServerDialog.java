/*
 * Builds a dialog that shows one checkable list of all cartridges for each server project, stacked
 * vertically under the optional description. Each list is stored in a map under its server's name,
 * and callers read the checks back through getCheckedCartridges. The Select All and Deselect All
 * buttons on every list go through one shared adapter to handleButtonPressed, which acts on the
 * list that raised the event.
 */
package com.dralelor.studio.ui.dialog;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.common.ui.dialogfields.CheckedListDialogField;
import com.dralelor.studio.common.ui.dialogfields.DialogField;
import com.dralelor.studio.common.ui.dialogfields.IListAdapter;
import com.dralelor.studio.common.ui.dialogfields.LayoutUtil;
import com.dralelor.studio.common.ui.dialogfields.ListDialogField;
import com.dralelor.studio.view.ImageDescriptorRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A selection dialog that allows the user to associate cartridges with servers.
 * Checked list dialog fields are used to associate cartridges with each beehive
 * server.
 */
public class AssignCartridgeToServerDialog extends Dialog
{
    private List<Cartridge> cartridgeList;
    private List<IProject> serverList;
    private String title;
    private String description;
    private Comparator comparator;

    /**
     * Filled only by createDialogArea, keyed by IProject name; if two servers share a name, the
     * later list replaces the earlier one here, though both groups are still shown.
     */
    private Map<String, CheckedListDialogField> serverToCartridgeMap = new HashMap<String, CheckedListDialogField>();

    public AssignCartridgeToServerDialog(Shell parentShell, String title, String description,
            List<Cartridge> cartridgeList, List<IProject> serverList, Comparator comparator)
    {
        super(parentShell);
        this.title = title;
        this.description = description;
        this.cartridgeList = cartridgeList;
        this.serverList = serverList;
        this.comparator = comparator;
        // Adds maximize and resize to the default style so the stacked server groups can be
        // enlarged.
        setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
    }

    protected Control createDialogArea(Composite parent)
    {
        // One provider is shared by every list: cartridges show their identifying name, projects
        // their name, anything else its toString, and null shows the literal text "null".
        LabelProvider labelProvider = new LabelProvider()
        {
            public String getText(Object element)
            {
                String text = null;
                if (element instanceof Cartridge)
                {
                    text = ((Cartridge) element).getIdentifyingName();
                }
                else if (element instanceof IProject)
                {
                    text = ((IProject) element).getName();
                }
                else
                {
                    text = (element == null) ? "null" : element.toString();
                }
                return text;
            }

            public Image getImage(Object element)
            {
                Image image = null;
                if (element instanceof Cartridge)
                {
                    // Images come from the shared registry; elements that are neither cartridges
                    // nor projects get null and so show no image.
                    image = ImageDescriptorRegistry.getSharedImageDescriptorRegistry().get(BeehivePlugin.getImageDescriptor("element/cartridge.gif"));
                }
                else if (element instanceof IProject)
                {
                    image = ImageDescriptorRegistry.getSharedImageDescriptorRegistry().get(BeehivePlugin.getImageDescriptor("element/beehive_server.gif"));
                }
                return image;
            }
        };

        Composite innerParent = new Composite(parent, SWT.NONE);

        innerParent.setLayoutData(new GridData(GridData.FILL_BOTH));
        innerParent.setLayout(new GridLayout(1, false));

        if (description != null)
        {
            Label label = new Label(innerParent, SWT.WRAP);
            label.setText(description);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 1;
            // Fixes the wrapping label's preferred width at 300 dialog units in pixels, so a long
            // description wraps instead of widening the dialog.
            gd.widthHint = convertHorizontalDLUsToPixels(300);
            label.setLayoutData(gd);
        }

        Composite composite = innerParent;

        // The adapter receives the field that fired, so one instance serves all lists; selection
        // changes and double-clicks are ignored.
        IListAdapter cartridgeListAdapter = new IListAdapter()
        {  
            public void customButtonPressed(ListDialogField field, int index)
            {
                handleButtonPressed(field, index);
            }

            public void selectionChanged(ListDialogField field)
            {
            }
            
            public void doubleClicked(ListDialogField field)
            {
            }
        };

        for (int i = 0; i < serverList.size(); i++)
        {
            IProject server = serverList.get(i);

            // A separate field per server keeps its checks apart, even though every field gets the
            // same cartridge list.
            CheckedListDialogField cartridgeListField = new CheckedListDialogField(cartridgeListAdapter,
                    getButtonLabels(), labelProvider);
            cartridgeListField.setElements(cartridgeList);

            // Registers the field before its controls exist; getCheckedCartridges relies on this
            // entry.
            serverToCartridgeMap.put(server.getName(), cartridgeListField);

            Group dependencyGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
            GridData gridData = new GridData(GridData.FILL_BOTH);
            dependencyGroup.setText(server.getName());
            dependencyGroup.setLayoutData(gridData);
            dependencyGroup.setLayout(new GridLayout(1, false));

            Composite sinnerComposite = new Composite(dependencyGroup, SWT.NONE);
            sinnerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
            LayoutUtil.doDefaultLayout(sinnerComposite, new DialogField[]
            {
                    cartridgeListField
            }, true);
            // Makes the list control take extra horizontal space inside its group.
            LayoutUtil.setHorizontalGrabbing(cartridgeListField.getListControl(sinnerComposite));
        }
        return composite;
    }

    protected String[] getButtonLabels()
    {
        return new String[]
        {
                "Select All", "Deselect All"
        };
    }

    /**
     * A null name yields a new empty list; otherwise the name must be one of the server names
     * mapped in createDialogArea, because the lookup result is used without a check.
     */
    public List getCheckedCartridges(String serverName)
    {
        if (serverName == null)
        {
            return new ArrayList();
        }
        return serverToCartridgeMap.get(serverName).getCheckedElements();
    }

    protected void doSelectAll(ListDialogField list)
    {
        // The cast holds for every field this dialog creates, since all are CheckedListDialogField
        // instances.
        if (list != null)
        {
            ((CheckedListDialogField) list).checkAll(true);
        }
    }

    protected void doDeselectAll(ListDialogField list)
    {
        if (list != null)
        {
            ((CheckedListDialogField) list).checkAll(false);
        }
    }

    protected void configureShell(Shell shell)
    {

        super.configureShell(shell);

        // With a null title the shell keeps its default text.
        if (title != null)
            shell.setText(title);
    }

    protected void handleButtonPressed(ListDialogField field, int index)
    {
        // Indexes follow getButtonLabels: 0 is Select All and 1 is Deselect All; any other index
        // does nothing.
        switch (index)
        {
        case 0:
            doSelectAll(field);
            break;
        case 1:
            doDeselectAll(field);
            break;
        }
    }

}
