/*
 * Pastes clipboard contents into a describable element registry. canPaste delegates to the paste
 * helper and answers false whenever it throws CannotPasteException. paste first flattens
 * categories into their child elements. For each resulting element it creates a registry entry
 * with the source's base file name and cloned digital object, saves it, and copies its non-XML
 * resources into the registry's project. The work runs through the operation manager as a forked,
 * cancelable operation, wrapped in start/finish element-change calls.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.view.dnd.BeehiveClipboard;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchSite;

/**
 * This {@link IPasteHandler} handles copy paste of describable elements (e.g. Pages, Models, ...) in {@link BeehiveDescribableElementRegistry}
 * {@link BeehiveElement BeehiveElements}
 */
public class BeehiveDescribableElementRegistryPasteHandler implements IPasteHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.IPasteHandler#canPaste(com.dralelor.studio.core.common.BeehiveElement, com.dralelor.studio.view.dnd.BeehiveClipboard)
	 */
	@Override
	public boolean canPaste(BeehiveElement parent, final BeehiveClipboard clipboard) {
		try {
			BeehiveDescribableRegistryPasteHelper.testCanPaste(parent, clipboard.getBeehiveElements(), true);
			return true;
		} catch (BeehiveDescribableRegistryPasteHelper.CannotPasteException e) {
			// nothing to do
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.IPasteHandler#paste(com.dralelor.studio.core.common.BeehiveElement, com.dralelor.studio.view.dnd.BeehiveClipboard,
	 * org.eclipse.ui.IWorkbenchSite)
	 */
	@Override
	public boolean paste(final BeehiveElement element, final BeehiveClipboard clipboard, IWorkbenchSite workbenchSite) {

		final List createdElements = new ArrayList();

		IRunnableWithProgress operation = new IRunnableWithProgress() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor )
			 */
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {

					// The paste target must be a registry, otherwise this cast fails inside the
					// operation.
					BeehiveDescribableElementRegistry registry = (BeehiveDescribableElementRegistry) element;

					// fetch clipboard elements
					List clipElements = new ArrayList(Arrays.asList(clipboard.getBeehiveElements()));

					// get all "children" by categories
					List nonCategoryElements = new ArrayList(clipElements.size());
					for (Iterator itCE = clipElements.iterator(); itCE.hasNext();) {
						BeehiveElement ce = (BeehiveElement) itCE.next();
						if (ce instanceof BeehiveDescribableBaseElement) {
							nonCategoryElements.add(ce);
						} else if (ce instanceof BeehiveCategoryElement) {
							// A category contributes only its direct children. An element reached
							// both directly and through its category is created twice, and the
							// second creation is rejected by the registry's unique-name check.
							nonCategoryElements.addAll(Arrays.asList(ce.getChildrenElements()));
						}
					}

					// Every collected entry is later cast to BeehiveDescribableBaseElement, so
					// category children must be of that type.
					BeehiveElement[] elementsInClip = (BeehiveElement[]) nonCategoryElements.toArray(new BeehiveElement[0]);

					// start monitor
					monitor.beginTask(Messages.getMessageHandler().getString(
							"BeehiveDescribableElementRegistryPasteHandler.monitor.paste"), elementsInClip.length); //$NON-NLS-1$

					// create all describable elements with the same base uri
					for (int i = 0; i < elementsInClip.length; i++) {

						BeehiveDescribableBaseElement describableBaseElementFromClipboard = (BeehiveDescribableBaseElement) elementsInClip[i];

						IProject project = (IProject) element.getAdapter(IProject.class);

						// The new element keeps the source's base file name. Pasting into a
						// registry that already holds that name throws, ends the loop and makes
						// paste return false.
						BeehiveDescribableBaseElement newDescribableBaseElement = registry.createDescribableBaseElement(describableBaseElementFromClipboard.getBaseFileName(),
								describableBaseElementFromClipboard.getClonedDigitalObject(), true);

						// save the element once it has been created
						newDescribableBaseElement.save();

						// copy props files and metadata folder
						BeehiveDescribableRegistryPasteHelper.pasteNonXMLResources(describableBaseElementFromClipboard, project);

						createdElements.add(newDescribableBaseElement);

						// Cancelling stops before the next element; elements already created and
						// saved stay in the registry.
						if (monitor.isCanceled()) {
							return;
						}
						monitor.worked(1);

					}

				} catch (BeehiveCoreException ex) {
					// Both exception kinds are wrapped so the operation manager can rethrow them
					// to paste, which logs them.
					throw new InvocationTargetException(ex);
				} catch (CoreException ex) {
					throw new InvocationTargetException(ex);
				} finally {
					monitor.done();
				}
			}
		};

		try {
			// The element-change bracket is closed in the finally block, so it also closes on
			// failure or interruption.
			element.startBeehiveElementChange();
			BeehiveOperationManager.getInstance().run(operation, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_FORK | BeehiveOperationManager.STATUS_CANCELABLE);
			return true;
		} catch (InvocationTargetException e) {
			BeehivePlugin.log(e);
			return false;
		} catch (InterruptedException e) {
			// do nothing
		} finally {
			element.finishBeehiveElementChange();
		}
		// Reached only after an InterruptedException, so an interrupted paste still reports true.
		return true;

	}

}
