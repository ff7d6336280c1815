/*
 * Runs the pipeline's problem checks as a background job and keeps them current. The private
 * constructor, reached through setUpJob, creates a marker-generating problem reporter and
 * registers the job as a change listener on the pipeline. Each add, change or delete event on the
 * pipeline or its children then schedules the job, whose run passes the reporter to checkElement.
 */
package com.dralelor.studio.vpm.editor;

import com.dralelor.studio.common.BeehiveStatus;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.markers.BeehiveProblemMarkerManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PipelineProblemAnnotationJob extends Job
	implements IBeehiveElementChangeListener
{

	private final CartridgePipeline pipeline;
	private BeehiveElementCheckContext problemReporter;

	public static PipelineProblemAnnotationJob setUpJob(CartridgePipeline pipeline)
	{
		return new PipelineProblemAnnotationJob(pipeline);
	}

	private PipelineProblemAnnotationJob(CartridgePipeline pipeline)
	{
		super("PipelineChecker");
		this.problemReporter = BeehiveProblemMarkerManager.createMarkerGeneratingProblemReporter();
		this.pipeline = pipeline;
		// A system job stays out of the progress UI, and BUILD priority lets it run after
		// interactive, short and long jobs.
		setSystem(true);
		setPriority(Job.BUILD);
		pipeline.addElementChangeListener(this);
	}

	/**
	 * A CoreException from the check becomes an error status carrying the exception, so the job
	 * manager reports it rather than it propagating.
	 */
	protected IStatus run(IProgressMonitor monitor)
	{
		try {
			pipeline.checkElement(problemReporter, monitor);
		} catch (CoreException e) {
	        return new BeehiveStatus(IStatus.ERROR, "com.dralelor.studio.vpm", 0, "Unable to check pipeline", e);
        }

        return Status.OK_STATUS;
	}

    public void elementChange(IBeehiveElementChangeEvent event)
    {
        if (
                event.hasType(IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.DELETE)
                ||
                event.hasChildrenEventType(IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.DELETE)
            )
        {
	        // A running check is cancelled so it can stop on the old state; scheduling a job that
	        // is still running makes Eclipse run it again after it finishes, so the changed
	        // pipeline gets checked.
	        if (Job.RUNNING == getState())
            {
	            cancel();
            }

            schedule();
        }
    }

    /**
     * The job manager asks this before running, so read-only pipelines are skipped without a
     * check.
     */
    public boolean shouldRun()
    {
        return ! pipeline.isReadOnly();
    }

}
