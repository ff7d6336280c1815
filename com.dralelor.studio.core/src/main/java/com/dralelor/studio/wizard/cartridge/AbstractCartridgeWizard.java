package com.dralelor.studio.wizard.cartridge;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.utils.ExceptionHandler;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.wizard.cartridge.tasks.ICartridgeWizardTask;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractCartridgeWizard extends Wizard {
	public AbstractCartridgeWizard()
	{
		setNeedsProgressMonitor(true);
	}

	/**
	 * Runs all tasks as one workspace operation. CoreException is wrapped in
	 * InvocationTargetException and cancellation becomes InterruptedException, the two exceptions
	 * IRunnableWithProgress declares.
	 */
	final IRunnableWithProgress executeTasksRunnable = new IRunnableWithProgress() {

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException,
				InterruptedException {
			IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					executeTasks(monitor);
				}
			};
			try {
				ResourcesPlugin.getWorkspace().run(runnable, monitor);
			} catch (CoreException e) {
				throw new InvocationTargetException(e);
			} catch (OperationCanceledException e) {
				throw new InterruptedException();
			}
		}
		
	};
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public final boolean performFinish() {
		// Returns true only when every task completed. Failures go to handleFinishException, and
		// cancellation returns false silently, which keeps the wizard open.
		try {
			int flags = BeehiveOperationManager.STATUS_BEEHIVE_OPERATION;
			if(isOperationCancelable())
				flags |= BeehiveOperationManager.STATUS_CANCELABLE;

			BeehiveOperationManager.getInstance().run(executeTasksRunnable, flags, getContainer() );

			return true;
		} catch (InvocationTargetException exc) {
			handleFinishException(getShell(), exc);
		} catch (InterruptedException e) {
		}

		return false;
	}
	
	/**
	 * can be overridden by sub-types to make operation cancelable from UI.
	 * 
	 * @return false
	 */
	protected boolean isOperationCancelable() {
		return false;
	}

	void executeTasks(IProgressMonitor monitor) throws CoreException,
			OperationCanceledException {
		final ICartridgeWizardTask[] tasks = getTasks();

		// Each task gets 1000 units per cartridge. For example, 5 tasks and 1 cartridge begin with
		// 5000 units, and each SubProgressMonitor consumes 1000.
		final int allTasksCount = tasks.length * 1000;
		
		final String[] cartridgeNames = getCartridgeNames();

		BeehiveElement[] unsavedElements = EditorUtility.getUnsavedElements();
		// The save prompt covers only unsaved elements of the cartridges handled here. Declining
		// throws before any task runs, and every such element must return a non-null cartridge.
		if (unsavedElements.length > 0) {
			/*
			 * try to get only the unsaved elements of interest to the wizard,
			 * that is, elements belonging to the cartridges that will be created
			 * or updated.
			 */
			List<String> cartridgeNamesList = Arrays.asList(cartridgeNames);
			List<BeehiveElement> unsavedElementsFiltered = new ArrayList<BeehiveElement>(
					unsavedElements.length);

			for (int i = 0; i < unsavedElements.length; i++) {
				BeehiveElement element = unsavedElements[i];
				
				if (cartridgeNamesList.contains(element.getCartridge()
						.getCartridgeId())) {
					unsavedElementsFiltered.add(element);
				}
			}

			final BeehiveElement[] saveElements = BeehiveElement
					.toArray(unsavedElementsFiltered);

			if (saveElements.length > 0) {
				if (!EditorUtility.saveModifiedElementsIfUserConfirms(
						getShell(), saveElements)) {
					throw new OperationCanceledException();
				}				
			}
		}

		try {
			monitor.beginTask(getMonitorTaskName(), allTasksCount
					* cartridgeNames.length);

			// Collects statuses from cartridges whose failure does not abort, so later cartridges
			// still run. It is thrown once at the end if any merged status is not OK.
			MultiStatus mstatus = new MultiStatus(
					"com.dralelor.studio.core",
					IStatus.OK,
					Messages.getMessageHandler().getString(
							"AbstractCartridgeWizard.error.exceptionsDuringExecutions"),
					null);

			for (int index = 0; index < cartridgeNames.length; index++) {
				String cartridgeId = cartridgeNames[index];

				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}

				// Null or blank names run no tasks, and their share of progress units is never
				// worked.
				if (cartridgeId != null && cartridgeId.trim().length() > 0) {
					monitor.subTask(getMonitorSubTaskName(cartridgeId));

					/* execute the tasks now */
					try {
						// Tasks run in array order for each cartridge, and a CoreException skips
						// the remaining tasks of that cartridge.
						for (int i = 0; i < tasks.length; i++) {
							final ICartridgeWizardTask task = tasks[i];

							aboutToExecute( task, cartridgeId );
							task.execute(cartridgeId , new SubProgressMonitor(monitor, 1000 ));

							finishedTask( task, cartridgeId );

							if (monitor.isCanceled()) {
								throw new OperationCanceledException();
							}
						}
					} catch (CoreException exc) {
						// When abortOnException returns true, the exception is rethrown at once,
						// bypassing the collected status and all later cartridges.
						if ( abortOnException(cartridgeId,exc)){
							throw exc;
						} 
						
						IStatus status = getStatus(cartridgeId, exc);
						if(status != null) {
							mstatus.merge( status );
						}					
					}
				}
				
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}				
			}
			
			if( !mstatus.isOK() ) {
				throw new CoreException( mstatus );
			}
			
		} finally {
			// Runs even when an exception or cancellation leaves the loop.
			monitor.done();
		}
	}
	
	/**
	 * subtypes may perform custom operation of task finish.
	 * 
	 * 
	 * @param task
	 * @param cartridgeId
	 */
	protected void finishedTask(ICartridgeWizardTask task, String cartridgeId) {
		// no implementation on abstract class
	}

	/**
	 * subtypes may perform custom operation before the call on {@link ICartridgeWizardTask#execute(String, IProgressMonitor)}.
	 * 
	 * @param task to be executed
	 * @param cartridgeId
	 */
	protected void aboutToExecute(ICartridgeWizardTask task, String cartridgeId) {
		//no implementation on abstract class
	}

	/**
	 * @param cartridgeId
	 * @param ex
	 * @return the status describing the failure for the given cartridge
	 */
	protected IStatus getStatus(String cartridgeId, Throwable ex) {
		
		// Unwraps nested InvocationTargetExceptions. A CoreException keeps its own status;
		// anything else, including null, becomes an ERROR status naming the cartridge and the
		// message or a no-details text.
		while( ex instanceof InvocationTargetException ) {
			ex = ex.getCause();
		}
		
		if( ex instanceof CoreException ) {
			return ((CoreException)ex).getStatus();
		} else {
			return new Status(IStatus.ERROR, "com.dralelor.studio.core", IStatus.OK, 
					Messages.getMessageHandler().format("AbstractCartridgeWizard.error.exceptionDuringExecutingTasksForCartridge", 
							cartridgeId,
							ex != null ? ex.getMessage() :  Messages.getMessageHandler().getString(
									"AbstractCartridgeWizard.error.noDetails")), ex);

		}
		
	}

	/**
	 * 
	 * @param cartridgeId
	 *            the name of the cartridge for which tasks just failed to
	 *            execute.
	 * @param exc
	 *            the exception thrown on task execution.
	 * @return <code>true</code> to abort the execution of all tasks,
	 *         <code>false</code> to ignore the exception and continue to the
	 *         next cartridge.
	 */
	protected boolean abortOnException(String cartridgeId, CoreException exc) {
		// by default continue with the next cartridge
		return false;
	}

	protected abstract String getMonitorSubTaskName(String cartridgeId);

	protected abstract String getMonitorTaskName();

	protected abstract ICartridgeWizardTask[] getTasks();

	protected abstract String[] getCartridgeNames() throws CoreException;

	protected void handleFinishException(Shell shell,
			InvocationTargetException exc) {
		ExceptionHandler
				.handle(exc,
						shell,
						Messages.getMessageHandler().getString(
								"AbstractCartridgeWizard.error.dialog.title"),
						Messages.getMessageHandler().getString(
								"AbstractCartridgeWizard.error.dialog.message"),
						BeehivePlugin.getLogger());
	}

}
