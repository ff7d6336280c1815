/*
 * Pastes clipboard describable elements into a category node that stands for one group of a
 * describable registry. Clipboard base elements that already belong to the same registry as the
 * category's children are moved by rewriting their "Group" localized string. Elements from other
 * registries are recreated in that registry with the group set, and their non-XML resources are
 * copied. canPaste and paste both split the clipboard through getToMoveElements and
 * getToPasteElements. The group value comes from the category's first child, so a category with no
 * children cannot receive a paste. The work runs as one cancelable operation, bracketed by
 * startBeehiveElementChange and finishBeehiveElementChange.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.view.LocalizedString;
import com.dralelor.studio.view.dnd.BeehiveClipboard;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchSite;

public class BeehiveGroupedDescribablePasteHandler implements IPasteHandler, ILocalizedStringConstants {

    @Override
	public boolean canPaste(BeehiveElement element, BeehiveClipboard clipboard) {
        try {
            // Any CannotPasteException, whether from this helper or from the two list builders
            // below, turns into false.
            BeehiveDescribableRegistryPasteHelper.testCanPaste(element, clipboard.getBeehiveElements(), false);
 
            // Both lists are empty when the clipboard holds no describable base element, so there
            // is nothing to do even though the helper accepted the clipboard.
            if (getToMoveElements(element, clipboard).isEmpty() && getToPasteElements(element, clipboard).isEmpty()) {
                return false;
            }

            return true;
        }
        catch (BeehiveDescribableRegistryPasteHelper.CannotPasteException e) {
            return false;
        }
    }

    @Override
	public boolean paste(final BeehiveElement element, BeehiveClipboard clipboard, IWorkbenchSite site) {
        try {
            BeehiveElement[] childrenElements = ((BeehiveCategoryElement) element).getChildrenElements();
            if (childrenElements.length == 0) {
                return false;
            }
            // The first child's Group value is taken as the category's group and written onto
            // every moved and pasted element.
            final LocalizedString group = ((BeehiveDescribableElement) childrenElements[0]).getLocalizedString("Group");
            final List toPasteElements = getToPasteElements(element, clipboard);
            final List toMoveElements = getToMoveElements(element, clipboard);

            // A read-only element in the move list triggers an extra confirmation.
            // getToMoveElements has already rejected the case where every one of them is
            // read-only.
            boolean selectedReadonlyElements = false;
            if (!toMoveElements.isEmpty()) {
                for (Iterator it = toMoveElements.iterator(); it.hasNext();) {
                    BeehiveElement e = (BeehiveElement) it.next();
                    if (e.isReadOnly()) {
                        selectedReadonlyElements = true;
                    }
                }
                // In this class the move confirmation is a hook that returns true, and subclasses
                // can override it to ask the user.
                if (!confirmToMoveElementsSelected(site)) {
                    return false;
                }
                if (selectedReadonlyElements && !confirmReadonlyElementsSelected(site)) {
                    return false;
                }
            }

            final ArrayList createdElements = new ArrayList();
            IRunnableWithProgress runnable = new IRunnableWithProgress() {
                @Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        // Total work is one unit per moved element plus one per pasted element,
                        // e.g. 2 moves and 3 pastes give 5.
                        monitor.beginTask(Messages.getMessageHandler().getString("BeehiveGroupedDescribablePasteHandler.monitor.paste"), toMoveElements.size() + toPasteElements.size());
                        for (Iterator it = toMoveElements.iterator(); it.hasNext();) {
                            BeehiveDescribableElement be = (BeehiveDescribableElement) it.next();
                            // A move only rewrites the Group string and saves the owning base
                            // element, so the element stays in its registry.
                            be.setLocalizedString(group, "Group");
                            be.getDescribableBaseElement().save();
                            // Cancel is checked after each save, so elements already processed
                            // stay changed.
                            if (monitor.isCanceled()) {
                                return;
                            }
                            monitor.worked(1);
                        }
                        BeehiveCategoryElement categoryElement = (BeehiveCategoryElement) element;
                        for (Iterator it = toPasteElements.iterator(); it.hasNext();) {
                            BeehiveDescribableBaseElement toPaste = (BeehiveDescribableBaseElement) it.next();
                            IProject project = (IProject) element.getAdapter(IProject.class);

                            // A new base element is created in the registry that owns the
                            // category, from the source's base file name and its cloned digital
                            // object. It then gets the target group and is saved before the
                            // source's non-XML resources are copied into the target project.
                            BeehiveDescribableBaseElement newElement = ((BeehiveDescribableElementRegistry) categoryElement.getParent()).createDescribableBaseElement(toPaste.getBaseFileName(), toPaste.getClonedDigitalObject(), true);
                            newElement.setLocalizedString(group, "Group");
                            newElement.save();
                            BeehiveDescribableRegistryPasteHelper.pasteNonXMLResources(toPaste, project);

                            createdElements.add(newElement);

                            if (monitor.isCanceled()) {
                                return;
                            }
                            monitor.worked(1);
                        }
                    }
                    catch (BeehiveCoreException e) {
                        // Checked failures are wrapped so that the operation manager hands them
                        // back to paste as InvocationTargetException.
                        throw new InvocationTargetException(e);
                    }
                    catch (CoreException e) {
                        throw new InvocationTargetException(e);
                    }
                    finally {
                        monitor.done();
                    }
                }
            };

            try {
                // This is paired with finishBeehiveElementChange in the finally block, so the
                // change bracket is closed on success, on failure and on cancel.
                element.startBeehiveElementChange();
                // The runnable runs as a cancelable Beehive and workspace operation.
                BeehiveOperationManager.getInstance().run(runnable, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_CANCELABLE);
                return true;
            }
            catch (InvocationTargetException e) {
                BeehivePlugin.log(e);
                return false;
            }
            catch (InterruptedException e) {
                // A cancel counts as a successful paste, and the work done before it is kept.
                return true;
            }
            finally {
                element.finishBeehiveElementChange();
            }

        }
        catch (BeehiveDescribableRegistryPasteHelper.CannotPasteException e) {
            return false;
        }
    }

    /**
     * Shows a yes/no dialog when read-only elements are among those to move, and returns false
     * when the user declines.
     */
    protected boolean confirmReadonlyElementsSelected(IWorkbenchSite site) {
        return MessageDialog.openQuestion(site.getShell(), Messages.getMessageHandler().getString("BeehiveGroupedDescribablePasteHandler.confirmReadonly.dialog.title"), Messages.getMessageHandler().getString("BeehiveGroupedDescribablePasteHandler.confirmReadonly.dialog.question"));
    }

    protected boolean confirmToMoveElementsSelected(IWorkbenchSite site) {
        return true;
    }

    /**
     * Collects clipboard base elements whose parent is the same registry as the category's first
     * child. It throws CannotPasteException when the category is empty, when such an element
     * already has this category's name as its group, or when every collected element is read-only.
     * Example: two same-registry elements, one read-only, give a two-element list, while two
     * read-only ones throw.
     */
    protected List getToMoveElements(BeehiveElement element, BeehiveClipboard clipboard) throws BeehiveDescribableRegistryPasteHelper.CannotPasteException {
        BeehiveElement[] clipboardElements = clipboard.getBeehiveElements();
        BeehiveCategoryElement ce = (BeehiveCategoryElement) element;
        BeehiveElement[] siblingElements = ce.getChildrenElements();
        if (siblingElements.length == 0) {
            throw new BeehiveDescribableRegistryPasteHelper.CannotPasteException();
        }
        List toMoveElements = new ArrayList();

        boolean atLeastOneResourceCanBeAltered = false;
        for (int i = 0; i < clipboardElements.length; ++i) {
            if (clipboardElements[i] instanceof BeehiveDescribableBaseElement) {
                BeehiveDescribableBaseElement dbe = (BeehiveDescribableBaseElement) clipboardElements[i];
                // A shared parent means the element lives in this registry and can be regrouped in
                // place instead of copied.
                if (dbe.getParent() == siblingElements[0].getParent()) {
                    // Cannot paste on the same group
                    if (dbe.getLocalizedString("Group").getText().equals(ce.getIdentifyingName())) {
                        throw new BeehiveDescribableRegistryPasteHelper.CannotPasteException();
                    }
                    toMoveElements.add(dbe);

                    if (!atLeastOneResourceCanBeAltered && !dbe.isReadOnly()) {
                        atLeastOneResourceCanBeAltered = true;
                    }
                }
            }
        }

        // A non-empty list with no writable element cannot be moved at all. An empty list passes,
        // so elements from other registries can still be pasted.
        if (!atLeastOneResourceCanBeAltered && !toMoveElements.isEmpty()) {
            throw new BeehiveDescribableRegistryPasteHelper.CannotPasteException();
        }

        return toMoveElements;
    }

    /**
     * Collects clipboard base elements whose parent differs from the registry of the category's
     * first child; these are copied rather than moved. Both lists ignore clipboard entries that
     * are not base elements.
     */
    protected List getToPasteElements(BeehiveElement element, BeehiveClipboard clipboard) throws BeehiveDescribableRegistryPasteHelper.CannotPasteException {
        BeehiveElement[] clipboardElements = clipboard.getBeehiveElements();
        BeehiveElement[] siblingElements = ((BeehiveCategoryElement) element).getChildrenElements();
        List toPasteElements = new ArrayList();

        for (int i = 0; i < clipboardElements.length; ++i) {
            if (clipboardElements[i] instanceof BeehiveDescribableBaseElement) {
                BeehiveDescribableBaseElement dbe = (BeehiveDescribableBaseElement) clipboardElements[i];
                if (dbe.getParent() != siblingElements[0].getParent()) {
                    toPasteElements.add(dbe);
                }
            }
        }

        return toPasteElements;
    }
}
