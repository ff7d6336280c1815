package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.ICopyHandler;
import com.dralelor.studio.view.dnd.BeehiveClipboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * This implements a library of methods for copying different kinds of elements to the
 * clipboard.
 */
public class CopyTools
{

	/**
	 * Returns only those selected elements, which can be copied
	 * 
	 * @param structuredSelection
	 *            the selected elements
	 * @param clipboard
	 *            the clipboard to transfer the elements to
	 * @return list of selected elements which can be copied, in the order specified by the
	 *         selection
	 */
	public static List getBeehiveElementsToCopy(IStructuredSelection structuredSelection,
	                                            BeehiveClipboard clipboard)
	{
		List copyElements = new ArrayList();
		for (Iterator iter = structuredSelection.iterator(); iter.hasNext();)
		{
			Object selected = iter.next();

			// Only BeehiveElement instances and adaptable objects pass; every other selected object
			// is skipped.
			if (selected instanceof BeehiveElement || selected instanceof IAdaptable)
			{
				BeehiveElement element = (selected instanceof BeehiveElement) ? (BeehiveElement) selected
						: ((IAdaptable) selected).getAdapter(BeehiveElement.class);

				// element could be null if it is an IAdaptable but it does not
				// adapt to BeehiveElement.
				if (element != null)
				{
					// Only fall back to default behavior if adapter not
					// registered
					ICopyHandler copyHandler = getCopyHandler(element);
					// Elements without a copy handler are kept by default. Elements with one are
					// kept only if the handler accepts them.
					if (copyHandler != null)
					{
						if (copyHandler.canCopy(element, clipboard))
							copyElements.add(element);
					}
					else
						copyElements.add(element);
				}
			}
		}
		return copyElements;
	}

	/**
	 * Copies the selected elements (if they can be copied) to the system clipboard.
	 * @param structuredSelection the selected elements
	 * @param clipboard the clipboard to transfer the elements to
	 */
	public static void copy(IStructuredSelection structuredSelection,
	                        BeehiveClipboard clipboard)
	{
		List beehiveElementsToCopy = new ArrayList();

		Set resources = new HashSet();

		// check whether the selection consists of resources only
		boolean copyResources = true;
		StringBuffer resourceLabels = new StringBuffer();
		// Stops at the first object that is not a resource. Resource names are joined by newlines.
		for (Iterator iter = structuredSelection.iterator(); iter.hasNext();)
		{
			Object element = iter.next();
			if (element instanceof IResource)
			{
				resources.add(element);
				resourceLabels.append(((IResource) element).getName());

				if (iter.hasNext())
					resourceLabels.append("\n"); //$NON-NLS-1$
			}
			else
			{
				// Resources collected before this point stay in the set. They are registered only
				// together with handler-less elements.
				copyResources = false;
				break;
			}
		}

		if (!copyResources)
		{
			beehiveElementsToCopy = getBeehiveElementsToCopy(structuredSelection, clipboard);
			// A hash set drops duplicates but does not keep selection order, so the labels follow
			// set order.
			Set nonTransferables = new HashSet(beehiveElementsToCopy.size());
			for (Iterator iter = beehiveElementsToCopy.iterator(); iter.hasNext();)
			{
				Object selected = iter.next();
				// at this point all Objects should be BeehiveElement
				BeehiveElement element = (BeehiveElement) selected;
				ICopyHandler copyHandler = getCopyHandler(element);
				// Elements with a handler copy themselves. Handler-less ones are gathered and
				// registered below with their associated resources.
				if (copyHandler != null)
				{
					if (copyHandler.canCopy(element, clipboard))
						copyHandler.copy(element, clipboard);
				}
				else
					nonTransferables.add(element);
			}

			if (!nonTransferables.isEmpty())
			{
				for (Iterator iter = nonTransferables.iterator(); iter.hasNext();)
				{
					BeehiveElement beehiveElement = (BeehiveElement) iter.next();
					// add associated resources
					resources.addAll(Arrays.asList(beehiveElement.getAssociatedResources()));

					// use alternate string representation for label
					IWorkbenchAdapter workbenchAdapter = (IWorkbenchAdapter) beehiveElement
							.getAdapter(IWorkbenchAdapter.class);
					if (workbenchAdapter != null)
						resourceLabels.append(workbenchAdapter.getLabel(beehiveElement));
					else
						resourceLabels.append(beehiveElement.getIdentifyingName());

					if (iter.hasNext())
						resourceLabels.append("\n"); //$NON-NLS-1$
				}

				clipboard.registerContents((BeehiveElement[]) nonTransferables
						.toArray(new BeehiveElement[nonTransferables.size()]), (IResource[]) resources
						.toArray(new IResource[resources.size()]), resourceLabels.toString());
			}

		}
		else
		{
			// Reached for an all-resource selection, where beehiveElementsToCopy is still empty.
			// An empty selection also lands here and registers empty contents.
			clipboard.registerContents((BeehiveElement[]) beehiveElementsToCopy
					.toArray(new BeehiveElement[beehiveElementsToCopy.size()]),
					(IResource[]) resources.toArray(new IResource[resources.size()]),
					resourceLabels.toString());
		}

		// make our contents available to clipboard
		clipboard.activateRegisteredContents();
	}

	/**
	 * Returns the copy handler of the element: the element itself or its adapter.
	 * 
	 * @param element
	 *            the element
	 * @return the copy handler, or <code>null</code> if there is none
	 */
	protected static ICopyHandler getCopyHandler(BeehiveElement element)
	{
		// An element that is itself a copy handler takes precedence over any adapter.
		if (element instanceof ICopyHandler)
			return (ICopyHandler) element;
		return (ICopyHandler) element.getAdapter(ICopyHandler.class);
	}
}
