package com.dralelor.studio.core.common.checksupport;

import com.dralelor.studio.common.tools.ListenerList;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IProgressReporter;
import com.dralelor.studio.core.common.problems.BeehiveProblem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * The context used to check one or more {@link BeehiveElement}s for problems.
 */
public abstract class BeehiveElementCheckContext implements IProgressReporter
{

    /**
     * The list of problems reported during the check. The list with problems will be cleared after calling
     * {@link #reportProblems(BeehiveElement[], IProgressMonitor)} each time, so clients doesn't need to worry about
     * duplicates reported during several different checkings.
     */
    private List reportedProblems;

    /**
     * The progress monitor used to monitor the checking work on the element.
     */
    private IProgressMonitor monitor;

    /**
     * ListenerList for registered {@link IBeehiveElementProblemListener}s.
     */
    private ListenerList problemListeners = new ListenerList();

    /**
     * An array indicating that no problems have been reported during the validation.
     */
    private static final BeehiveProblem[] NO_PROBLEMS = new BeehiveProblem[0];

    /**
     * Subclasses must implement this method in order to perform the actual reporting of the problems
     * after the check has been performed.
     *
     * @param problems     the array holding all problems that have been reported during the validation.
     * @param checkedElements the {@link BeehiveElement}s that have just been checked.
     * @param monitor         the {@link IProgressMonitor} used to monitor the checking work.
     *
     * @throws BeehiveCoreException      if the problems couldn't be reported for some other, internal core issue.
     * @throws OperationCanceledException if the monitor has been cancelled by the user.
     *
     * @see #reportProblems(BeehiveElement[], IProgressMonitor)
     */
    protected abstract void doReportProblems( BeehiveProblem[] problems, BeehiveElement[] checkedElements, IProgressMonitor monitor )
            throws BeehiveCoreException, OperationCanceledException;

    /**
     * Report given problem for the currently checked source element.
     * <p/>
     * {@code null} problems and problems already reported are ignored.
     *
     * @param problem {@link BeehiveProblem} to add a marker for
     */
    public final void reportProblem( BeehiveProblem problem )
    {
        // A null problem returns before the list is created, so a run that reports only nulls
        // still ends in NO_PROBLEMS.
        if ( problem == null )
        {
            return;
        }

        // The list is created lazily. A null list means nothing has been reported since the last
        // reportProblems call.
        checkProblemReporter();

        // Duplicates are detected with equals, so an equal problem is kept once. contains is a
        // linear scan, so each report costs as much as the number of problems already collected.
        if ( !reportedProblems.contains( problem ))
        {
            reportedProblems.add( problem );
        }
    }

    private void checkProblemReporter()
    {
        if ( reportedProblems == null )
        {
            reportedProblems = new ArrayList();
        }
    }

    /**
     * Report all problems that have been reported through {@link #reportProblem(BeehiveProblem)}.
     * <p/>
     * The argument to this method should describe what kind of {@link BeehiveElement}s
     * are currently being checked and the argument will usually contain just one single
     * resource. But sending in more than one resource is OK and it might possible allow
     * subclasses to do some kind of optimization if multiple elements are to be checked.
     *
     * @param checkedElements the array with the elements that had just been checked.
     * @param monitor         the {@link IProgressMonitor} used to monitor the reporting work.
     *
     * @throws OperationCanceledException if the operation has been aborted by the user through the progress monitor.
     * @throws BeehiveCoreException        if something else went wrong while reporting the problems.
     */
    public final void reportProblems( BeehiveElement[] checkedElements, IProgressMonitor monitor )
            throws BeehiveCoreException, OperationCanceledException
    {
        if ( reportedProblems != null )
        {
            // The collected problems are copied to an array before the list is dropped. Subclasses
            // and listeners receive this array, never the live list.
            BeehiveProblem[] problems = ( BeehiveProblem[] ) reportedProblems.toArray( new BeehiveProblem[reportedProblems.size()] );
            // The list is cleared before doReportProblems runs. If that call throws, the collected
            // problems are discarded and not handed over again. Problems reported while it runs go
            // into a fresh list for the next round.
            reportedProblems = null;

            // Listeners are notified only after doReportProblems returns. A cancellation or
            // BeehiveCoreException thrown there means no listener sees this round.
            doReportProblems( problems, checkedElements, monitor );

            notifyListeners( problems, checkedElements );
        }
        else
        {
            // When nothing was reported, subclasses and listeners are still called, with the
            // shared zero-length array.
            doReportProblems( NO_PROBLEMS, checkedElements, monitor );

            notifyListeners( NO_PROBLEMS, checkedElements );
        }
    }

    /**
     * Send out the given array of {@link BeehiveProblem}s to all
     * registered and interested {@link IBeehiveElementProblemListener}s.This method is to be called internally from a
     * BeehiveElement checker after it has reported the problems.
     *
     * @param problems the array of {@link BeehiveProblem}s that has been reported.
     * @param checkedElements the array of  {@link BeehiveElement} that was checked by this context
     */
    protected void notifyListeners( BeehiveProblem[] problems, BeehiveElement[] checkedElements ) throws BeehiveCoreException
    {
        Object[] listeners = problemListeners.getListeners();
        // If a listener throws BeehiveCoreException, the remaining listeners are not notified. The
        // cast holds because only IBeehiveElementProblemListener instances can be added.
        for ( int i = 0; i < listeners.length; i++ )
        {
            (( IBeehiveElementProblemListener ) listeners[i] ).problemsReported( checkedElements, problems );
        }
    }

    /**
     * Update the subtask to the given string value in order to notify clients about checking progress.
     * The value set here will be passed on to the {@code IProgressMonitor} used for the checking work.
     *
     * @param msg the subtask message to set.
     *
     * @see #setMonitor(IProgressMonitor)
     */
    public final void reportProgress( String msg )
    {
        // Without a monitor, progress messages are dropped.
        if ( monitor != null )
        {
            monitor.subTask( msg );
        }
    }

    /**
     * Return {@code true} if the checking has been cancelled by the user through the {@code IProgressMonitor},
     * or if not such one has been set and thus no means of cancellation is available.
     *
     * @return {@code true} if the checking has been cancelled by the user.
     */
    public final boolean isCanceled()
    {
        // A missing monitor counts as cancelled. Checkers that poll this stop at once unless
        // setMonitor was called first.
        return ( monitor == null || monitor.isCanceled() ) ? true : false;
    }

    /**
     * Set the {@code IProgressMonitor} that will be used to show checking progress to the user
     * and it will also be where the input data for the progress bar is to be found.
     *
     * @param monitor the progress monitor to set.
     */
    public void setMonitor( IProgressMonitor monitor )
    {
        this.monitor = monitor;
    }

    /**
     * Return the {@code IProgressMonitor} to use.
     * <p/>
     * If one has been set through {@link #setMonitor(IProgressMonitor)}, that
     * one will be returned. Otherwise, a new NullProgressMonitor will be instantiated,
     * and returned here.
     *
     * @return IProgresMonitor to use.
     *
     * @see #setMonitor(IProgressMonitor)
     * @see #reportProgress(String)
     */
    public IProgressMonitor getProgressMonitor()
    {
        // A fresh NullProgressMonitor is returned on every call and is not stored. isCanceled
        // still returns true while no monitor has been set.
        return ( monitor != null ) ? monitor : new NullProgressMonitor();
    }

    /**
     * Add a new {@link IBeehiveElementProblemListener} to listen for problem change events.
     *
     * @param listener the {@link IBeehiveElementProblemListener} to add as a listener.
     */
    public void addBeehiveElementProblemListener( IBeehiveElementProblemListener listener )
    {
        problemListeners.add( listener );
    }

    /**
     * Remove the given {@link IBeehiveElementProblemListener} from the list of registered problem listeners.
     *
     * @param listener the {@link IBeehiveElementProblemListener} to remove from the list of registered ones.
     */
    public void removeBeehiveElementProblemListener( IBeehiveElementProblemListener listener )
    {
        problemListeners.remove( listener );
    }

}
