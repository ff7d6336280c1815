/*
 * Checks beehive elements for problems when they are saved, as long as the check-support options
 * allow it. The enabled flag is computed in the constructor and recomputed whenever one of three
 * options changes. Each save event, including saves nested in child events, runs a cancelable
 * operation. That operation checks the element inside a workspace runnable and then reports the
 * collected problems through a marker-generating context. On shutdown the listener removes itself
 * from the element manager, the options and the plugin, and stays disabled.
 */
package com.dralelor.studio.core.common.checksupport;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.IShutdownListener;
import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.BeehiveOptionsListener;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.markers.BeehiveProblemMarkerManager;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CheckOnSaveListener implements IBeehiveElementChangeListener, IShutdownListener {

	BeehiveOptionsListener optionsListener = new BeehiveOptionsListener() {

		@Override
		protected void optionChanged(String optionName, Object oldValue,
				Object newValue) {

			// Only the options read by calculateEnabled trigger a recompute; any other option
			// change keeps the cached flag.
			if ("com.dralelor.studio.options.checkSupport.checkOnSave".equals(optionName)
					|| "com.dralelor.studio.options.checkSupport.checkOnBuild".equals(optionName)
					|| "com.dralelor.studio.options.checkSupport".equals(optionName)) {
				isEnabled = calculateEnabled();
			}
		}

	};

	boolean isEnabled;

	static boolean calculateEnabled()
	{
		// True only when check support and check-on-save are both on, and either check-on-build is
		// off or the workspace is not auto-building; e.g. all three options true with
		// auto-building on gives false.
		return BeehiveOptions.getBoolean( "com.dralelor.studio.options.checkSupport" ) &&
				BeehiveOptions.getBoolean( "com.dralelor.studio.options.checkSupport.checkOnSave" ) &&
				( !BeehiveOptions.getBoolean( "com.dralelor.studio.options.checkSupport.checkOnBuild" ) || !ResourcesPlugin.getWorkspace().isAutoBuilding() );
	}

	public CheckOnSaveListener() {
		BeehivePlugin.getInstance().addShutDownListener(this);

		isEnabled = calculateEnabled();

		BeehiveOptions.addOptionsListener(optionsListener);
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.IBeehiveElementChangeListener#elementChange(com.dralelor.studio.core.common.IBeehiveElementChangeEvent)
	 */
	public void elementChange(IBeehiveElementChangeEvent event) {
		// Returning here also skips the recursion below, so when disabled no child event is
		// visited.
		if (!isEnabled) {
			return;
		}

		// the element itself was saved, check it
		if (event.hasType(IBeehiveElementChangeEvent.SAVE)) {
			try {
				// A cancellation arrives as InterruptedException, because the runnable maps
				// OperationCanceledException to it, and is dropped; a CoreException arrives
				// wrapped and its cause is logged.
				BeehiveOperationManager.getInstance().run( createCheckElementRunnable( event.getBeehiveElement() ), BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_CANCELABLE );
			} catch (InterruptedException iex) {
				// ignore
			} catch (InvocationTargetException ex) {
				BeehivePlugin.log(ex.getCause());
			}
		}

		// event carries child events, handle each of them
		if( event.hasType(IBeehiveElementChangeEvent.CHILDREN) )
		{
			// A child event may itself carry SAVE and CHILDREN, so saves nested at any depth are
			// each checked.
			for( final IBeehiveElementChangeEvent changeEvent : ( List<IBeehiveElementChangeEvent> )event.getChildrenEvents() )
			{
				elementChange( changeEvent );
			}
		}
	}

	private IRunnableWithProgress createCheckElementRunnable( final BeehiveElement element )
	{
		return new IRunnableWithProgress()
		{

			public void run( final IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
			{
				try
				{
					ResourcesPlugin.getWorkspace().run( new IWorkspaceRunnable()
					{

						public void run( IProgressMonitor monitor ) throws CoreException
						{
							// Two work units: one for checking the element, one for reporting its
							// problems.
							monitor.beginTask( "Checking element...", 2 );

							try
							{
								BeehiveElementCheckContext context = BeehiveProblemMarkerManager.createMarkerGeneratingProblemReporter( true );

								element.checkElement( context, new SubProgressMonitor( monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ));

								// Must follow checkElement, since reportProblems drains the
								// problems gathered there into doReportProblems and the problem
								// listeners.
								context.reportProblems( new BeehiveElement[] { element }, new SubProgressMonitor( monitor, 1, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL ) );
							}
							finally
							{
								monitor.done();
							}
						}
					}, monitor);
				}
				catch ( CoreException cex )
				{
					throw new InvocationTargetException( cex );
				}
				catch ( OperationCanceledException ocex )
				{
					throw new InterruptedException();
				}
			}
		};
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.IShutdownListener#shutdown()
	 */
	public void shutdown() {
		BeehiveElementManager.getInstance().removeElementChangeListener(this);
		BeehiveOptions.removeOptionsListener(optionsListener);

		// Events that still arrive after shutdown are ignored.
		isEnabled = false;

		BeehivePlugin.getInstance().removeShutDownListener(this);
	}
}
