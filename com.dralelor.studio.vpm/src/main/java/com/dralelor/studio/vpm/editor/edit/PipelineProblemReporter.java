/*
 * Runs a background check of the pipeline shown by a PipelineEditPart and keeps the reported
 * problems, grouped per element, so that edit parts can query them. While the pipeline part is
 * active, model changes reschedule the check job. The job checks the pipeline with this object as
 * its check context and then reports the results. doReportProblems rebuilds the per-element map
 * and refreshes every edit part whose problem list may have changed. Problem-marker changes skip
 * the job and refresh the affected edit parts directly.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.common.BeehiveStatus;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.core.common.problems.BeehiveProblem;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;

public class PipelineProblemReporter extends BeehiveElementCheckContext implements IBeehiveElementChangeListener,
		PipelineMarkerChangeSupport.IMarkersChangedListener {

	final PipelineEditPart pipelineEditPart;
	/**
	 * Maps each BeehiveElement to the problems last reported for it, in report order; an element
	 * without problems has no entry.
	 */
	private Map reportedProblems = new HashMap();
	private BeehiveProblem[] NO_PROBLEMS = new BeehiveProblem[0];

	public PipelineProblemReporter(final PipelineEditPart pipelineEditPart) {
		this.pipelineEditPart = pipelineEditPart;
		// The pipeline listener is tied to activation, so changes only trigger checks while the
		// part is active. The job field is already set when this runs, because instance field
		// initializers run before the constructor body.
		pipelineEditPart.addEditPartListener(new EditPartListener.Stub() {

			@Override
			public void partActivated(EditPart editpart) {
				((PipelineEditPart) editpart).getPipeline().addElementChangeListener(PipelineProblemReporter.this);
				pipelineCheckJob.schedule(1500);
			}

			@Override
			public void partDeactivated(EditPart editpart) {
				((PipelineEditPart) editpart).getPipeline().removeElementChangeListener(PipelineProblemReporter.this);
			}
		});
	}

	/**
	 * A CoreException from the check or from the report ends the run with an error status instead
	 * of OK.
	 */
	Job pipelineCheckJob = new Job("pipelineCheckJob") {
		protected IStatus run(IProgressMonitor monitor) {
			try {
				pipelineEditPart.getPipeline().checkElement(PipelineProblemReporter.this, monitor);
				reportProblems(new BeehiveElement[] { pipelineEditPart.getPipeline() }, new NullProgressMonitor());
			} catch (CoreException e) {
				return new BeehiveStatus(IStatus.ERROR, "com.dralelor.studio.vpm", 0, "Unable to check pipeline", e);
			}
			return Status.OK_STATUS;
		}
	};

	protected void doReportProblems(BeehiveProblem[] problems, BeehiveElement[] forElements, IProgressMonitor monitor)
			throws BeehiveCoreException, OperationCanceledException {
		// Elements that had problems before stay in the refresh set, so their parts redraw even
		// when their problems are gone. For example, old problems on A and B and new ones on B and
		// C refresh A, B and C, and A then gets NO_PROBLEMS. An empty problems array clears the
		// map and refreshes all earlier elements.
		Set beehiveElementsToRefresh = new HashSet(reportedProblems.keySet());
		reportedProblems.clear();
		for (int i = 0; i < problems.length; i++) {
			BeehiveElement key = problems[i].getBeehiveElement();
			// Each further problem on the same element grows its array by one, so three problems
			// end as one array of three in report order.
			if (reportedProblems.containsKey(key)) {
				BeehiveProblem[] existingProblems = (BeehiveProblem[]) reportedProblems.get(key);
				BeehiveProblem[] newProblems = new BeehiveProblem[existingProblems.length + 1];
				System.arraycopy(existingProblems, 0, newProblems, 0, existingProblems.length);
				newProblems[newProblems.length - 1] = problems[i];
				reportedProblems.put(key, newProblems);
			} else {
				reportedProblems.put(key, new BeehiveProblem[] { problems[i] });
			}
			beehiveElementsToRefresh.add(key);
		}
		refreshEditPartsForBeehiveElements(beehiveElementsToRefresh);
	}

	protected void refreshEditPartsForBeehiveElements(Collection beehiveElements) {
		for (Iterator iterator = beehiveElements.iterator(); iterator.hasNext();) {
			BeehiveElement element = (BeehiveElement) iterator.next();
			EditPart partForElement = pipelineEditPart.getEditPartByElement(element);
			// Elements that have no edit part in this viewer are skipped.
			if (partForElement != null) {
				System.out.println("Refresh: " + partForElement);
				partForElement.refresh();
			}
		}
	}

	public BeehiveProblem[] getReportedProblems(BeehiveElement element) {
		BeehiveProblem[] problems = (BeehiveProblem[]) reportedProblems.get(element);

		return problems != null ? problems : NO_PROBLEMS;

	}

	public void elementChange(IBeehiveElementChangeEvent event) {
		// The combined ADD, CHANGE and DELETE mask is tested against the event and against its
		// children's events; other event types start no check.
		if (event.hasType(IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.DELETE) || event.hasChildrenEventType(IBeehiveElementChangeEvent.ADD | IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.DELETE)) {
			if (Job.RUNNING == pipelineCheckJob.getState()) {
				// A check is still running on outdated data, so cancel it before rescheduling
				pipelineCheckJob.cancel();
			}
			// Under the Eclipse Jobs API, a job that is scheduled while it is still running runs
			// again once that run ends.
			pipelineCheckJob.schedule(500);
		}
	}

	public void markersChanged(IMarkerDelta[] markerDeltas) throws CoreException {
		Set beehiveElements = new HashSet();
		for (int i = 0; i < markerDeltas.length; i++) {
			// Only problem markers count. Deltas whose element can't be resolved are dropped, and
			// the set keeps each element once, however many of its markers changed.
			if (markerDeltas[i].isSubtypeOf(IMarker.PROBLEM)) {
				BeehiveElement beehiveElement = BeehiveMarkerManager.getBeehiveElement(markerDeltas[i], true);
				if (beehiveElement != null) {
					beehiveElements.add(beehiveElement);
				}
			}
		}
		refreshEditPartsForBeehiveElements(beehiveElements);
	}
}
