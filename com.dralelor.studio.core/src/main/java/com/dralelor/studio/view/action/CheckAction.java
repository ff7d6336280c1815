package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IBeehiveElementContainer;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.markers.BeehiveProblemMarkerManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This is an action to check the selected application elements and, for containers, their direct
 * child elements.
 */
public class CheckAction extends WorkbenchWindowActionDelegate implements IHelpAssigned
{
	/** The help context ID definition used for this action. */
	public static final String HELP_ID = "com.dralelor.studio.core.checkAction"; //$NON-NLS-1$

	// //////////////////////////////////////////////////////////////////////
	// ///////////////// ACTION /////////////////////////////////

	/**
	 * This method triggers the check of the selected elements. It calls each
	 * {@link BeehiveElement} to be checked and reports problems identified via problem reporters,
	 * which will be linked to elements by markers and also to the Problems view.
	 */
	public void run(IAction action)
	{
		try
		{
			IRunnableWithProgress wrap = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException
				{

					// get beehive elements to check
					List beehiveElementsToCheck = getBeehiveElementsToCheck(getStructuredSelection());
					// Total work is one unit per element plus one for reporting; for example, 3
					// elements give 4 units. For a single element, its type name and label go into
					// the task text.
					monitor
							.beginTask(
									1 == beehiveElementsToCheck.size() ? "Checking " //$NON-NLS-1$
											+ ((BeehiveElement) beehiveElementsToCheck.get(0))
													.getElementTypeName() + " " //$NON-NLS-1$
											+ AdapterTool
													.getLabel(beehiveElementsToCheck.get(0))
											+ "..." //$NON-NLS-1$
											: "Checking " + beehiveElementsToCheck.size() + " items...", //$NON-NLS-1$ //$NON-NLS-2$
									beehiveElementsToCheck.size() + 1);

					try
					{

						// create context to report problems
						BeehiveElementCheckContext context = BeehiveProblemMarkerManager
								.createMarkerGeneratingProblemReporter();

						// for all beehive elements to check
						for (Iterator it = beehiveElementsToCheck.iterator(); it.hasNext();)
						{

							// check element
							BeehiveElement element = (BeehiveElement) it.next();
							// Each element uses one unit of the main monitor through its own
							// sub-monitor.
							element.checkElement(context, new SubProgressMonitor(monitor, 1,
									SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

							// Cancellation is checked only between elements, so the element in
							// progress finishes first. Throwing here skips reportProblems.
							if (monitor.isCanceled())
							{
								throw new InterruptedException();
							}
						}

						// report problems
						context.reportProblems(
								(BeehiveElement[]) beehiveElementsToCheck
										.toArray(new BeehiveElement[beehiveElementsToCheck.size()]),
								new SubProgressMonitor(monitor, 1,
										SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
					}
					catch (CoreException e)
					{
						// Wrapped so the outer handler logs it.
						throw new InvocationTargetException(e);
					}
					catch (OperationCanceledException e)
					{
						// A cancellation raised inside a checker is treated like a user cancel and
						// ends silently in run.
						throw new InterruptedException("The operation was canceled."); //$NON-NLS-1$
					}
					finally
					{
						// Runs on every exit path, so the monitor is always closed.
						monitor.done();
					}
				}
			};

			// run check operation through the operation manager
			BeehiveOperationManager.getInstance().run(wrap, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_AVOID_CHECK_EVENTS | BeehiveOperationManager.STATUS_FORK | BeehiveOperationManager.STATUS_CANCELABLE);

		}
		catch (InvocationTargetException x)
		{
			// Check failures are only logged. Cancellations below end without any message.
			BeehivePlugin.log(x);
		}
		catch (InterruptedException x)
		{
			// ignore
		}
	}

	/**
	 * Enables the action if current selection includes at least one element supporting a check
	 */
	 @Override
	protected void selectionChanged(IAction action, IStructuredSelection selection)
	{
		// Uses the same extraction as run, so the enablement and label match what would be
		// checked.
		List elements = getBeehiveElementsToCheck(selection);

		if (!elements.isEmpty())
		{
			// enable the action
			action.setEnabled(true);

			// update the label of the action
			if (1 == elements.size())
			{
				action.setText("Check Element"); //$NON-NLS-1$
			}
			else
			{
				action.setText("Check Elements"); //$NON-NLS-1$
			}
			
		}
		else
		{

			// disable the action
			action.setEnabled(false);
		}

	}

	/**
	 * Extracts the {@link BeehiveElement} objects from the structured selection and checks their capability to be checked. An element
	 * is added if it has checkers assigned; for containers, all direct children are added if the first child has checkers assigned.
	 * 
	 * @return a List of the elements to check, possibly empty
	 */
	protected static List getBeehiveElementsToCheck(IStructuredSelection selection)
    {
		if (!selection.isEmpty())
		{
			// Duplicates are not removed. A selected container and one of its selected children
			// both add that child.
			List<BeehiveElement> elements = new ArrayList<BeehiveElement>(1);

			for (Iterator iter = selection.iterator(); iter.hasNext();)
			{
				BeehiveElement element = AdapterTool.getAdaptedBeehiveElement(iter.next());

				if (element != null)
				{
					// only include selections that have at least one checker assigned
					if (BeehiveElementManager.getInstance().hasCheckersAssigned(element))
					{
						elements.add(element);
					}

					// if this is a beehive element container, include all child elements when
					// the first child element has checkers assigned
					if (element instanceof IBeehiveElementContainer)
					{
						// Only the first child's checkers are tested. The remaining children are
						// added on that result alone.
						BeehiveElement[] children = element.getChildrenElements();
						if (children.length != 0)
						{
							BeehiveElement chElement = AdapterTool.getAdaptedBeehiveElement(children[0]);
							if (BeehiveElementManager.getInstance().hasCheckersAssigned(chElement))
							{
								elements.add(chElement);

								if (1 < children.length)
								{
									for (int i = 1; i < children.length; i++)
									{
										elements.add(AdapterTool.getAdaptedBeehiveElement(children[i]));
									}
								}
							}
						}
					}
				}
			}
			return elements;
		}
		
		// The shared empty list is immutable, so callers must not add to the result.
		return Collections.EMPTY_LIST;
    }

	// ////////////////////////////////////////////////////////////////////
	// ///////////////// IHelpAssigned Interface //////////////////////////

	/**
	 * This method defines the help context ID associated with this action.
	 */
	public String getHelpID()
    {
		return HELP_ID;
    }
}
