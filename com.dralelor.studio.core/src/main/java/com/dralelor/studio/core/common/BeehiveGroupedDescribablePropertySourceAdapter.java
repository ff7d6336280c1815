/*
 * Property source for a group category node. It exposes one localized "Group" property, read from
 * the category's first child and written to every child. Setting the value runs a workspace
 * runnable through BeehiveOperationManager that updates each writable child and saves its base
 * element unless the category element is a working copy. It then lists the read-only children it
 * left unchanged in an information dialog. "Group" is also returned as the main property and
 * appended to the inherited equality-test ids.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.propertydescriptor.LocalizedPropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class BeehiveGroupedDescribablePropertySourceAdapter extends BeehivePropertySourceAdapter implements ILocalizedStringConstants {

    public BeehiveGroupedDescribablePropertySourceAdapter(BeehiveElement element) {
        super(element);
    }

    @Override
	protected List getPropertyDescriptorList() {
        List tmpList = new ArrayList();
        // The labels come from the message bundle, and the descriptor id "Group" is the key read
        // and written below.
        tmpList.add(new LocalizedPropertyDescriptor("Group", Messages.getMessageHandler().getString("BeehiveGroupedDescribablePropertySourceAdapter.group"), Messages.getMessageHandler().getString("BeehiveGroupedDescribablePropertySourceAdapter.locProperties"), null, null, false, false));
        return tmpList;
    }

    @Override
	public Object doGetPropertyValue(Object id) throws CoreException {
        BeehiveCategoryElement ce = (BeehiveCategoryElement) getElement();
        BeehiveElement[] elements = ce.getChildrenElements();
        // An empty category has no child to read from, so the inherited lookup answers. Otherwise
        // id is not consulted, because Group is the only property.
        if (elements.length == 0) return super.doGetPropertyValue(id);

        return ((BeehiveDescribableElement) elements[0]).getLocalizedString("Group");
    }

    @Override
	public Object getMainProperty() {
        return "Group";
    }

    @Override
	protected void doSetPropertyValue(final Object id, final Object value) throws CoreException {
        BeehiveCategoryElement ce = (BeehiveCategoryElement) getElement();
        final BeehiveElement[] elements = ce.getChildrenElements();

        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
            @Override
			public void run(IProgressMonitor monitor) throws CoreException {
                List notSavedElementList = new ArrayList();
                try {
                    monitor.beginTask(Messages.getMessageHandler().getString("BeehiveGroupedDescribablePropertySourceAdapter.monitor.changeGroup"), elements.length);

                    // A value that is not already a LocalizedString is wrapped from its
                    // String.valueOf text, e.g. a plain edit "Icons" becomes new
                    // LocalizedString("Icons").
                    LocalizedString ls = null;
                    if (value instanceof LocalizedString) {
                        ls = (LocalizedString) value;
                    }
                    else {
                        ls = new LocalizedString(String.valueOf(value));
                    }
                    for (int i = 0; i < elements.length; ++i) {
                        // Cancel is checked before each child. Children already processed stay
                        // changed, and the finally block still runs.
                        if (monitor.isCanceled()) {
                            throw new OperationCanceledException();
                        }
                        BeehiveDescribableElement be = (BeehiveDescribableElement) elements[i];
                        if (!be.isReadOnly()) {
                            // The element is saved only when setLocalizedString reports a change
                            // and a base element exists. In a working copy the change is left
                            // unsaved.
                            if (be.setLocalizedString(ls, "Group")) {
                                BeehiveDescribableBaseElement dbe = be.getDescribableBaseElement();
                                if (dbe != null && !getElement().isWorkingCopy()) {
                                    dbe.save();
                                }
                            }
                        }
                        else {
                            // Read-only children are skipped and collected for the dialog.
                            notSavedElementList.add(be);
                        }
                        monitor.worked(1);
                    }
                }
                finally {
                    monitor.done();
                    // The dialog is shown from finally, so it also appears after a cancel or a
                    // failed save, listing the read-only children met up to that point.
                    if (notSavedElementList.isEmpty() == false) {
                        new MessageDialog(Display.getCurrent().getActiveShell(),Messages.getMessageHandler().getString("BeehiveGroupedDescribablePropertySourceAdapter.information.unchangedElements.title"), null, Messages.getMessageHandler().getString("BeehiveGroupedDescribablePropertySourceAdapter.information.unchangedElements.message"), MessageDialog.INFORMATION, new String[]{Messages.getMessageHandler().getString("BeehiveGroupedDescribablePropertySourceAdapter.buttonOk")}, 0).open();
                    }
                }
            }

            @Override
			public String toString() {
                return "setPropertyValue Group " + elements + " (" + super.toString() + ")";
            }
        };
        BeehiveOperationManager.getInstance().run(runnable, true);
    }

    @Override
	public List getEqualityTestPropertyIds() {
        // The inherited list is copied before adding, so the superclass list is not modified.
        List tmpIdList = new ArrayList(super.getEqualityTestPropertyIds());
        tmpIdList.add("Group");
        return tmpIdList;
    }
}
