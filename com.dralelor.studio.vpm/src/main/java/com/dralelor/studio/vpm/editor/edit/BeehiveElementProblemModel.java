/*
 * Merges the problems a PipelineProblemReporter currently reports for one BeehiveElement with that
 * element's problem markers into a single sorted Problem array. Each reported problem claims at
 * most one marker with equal severity and message. The claimed marker is nulled out in the marker
 * array so it is not listed a second time. Markers left unclaimed become marker-only Problems,
 * which count as fixed. Nothing is cached: each getProblems call queries the reporter and the
 * markers again.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.markers.BeehiveProblemMarkerManager;
import com.dralelor.studio.core.common.problems.BeehiveProblem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerHelpRegistry;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.ide.IDE;

/**
 * A problem model for an {@link BeehiveElement} showed by an {@link BeehiveElementProblemEditPart}.
 * 
 */
public class BeehiveElementProblemModel
{
	private final BeehiveElement beehiveElement;
	private final PipelineProblemReporter problemReporter;
	
	/**
	 * Shared empty results returned when nothing applies, so callers must not write into them.
	 */
	static final Problem[] NO_PROBLEMS = new Problem[0];
	static final IMarkerResolution[] NO_RESOLUTIONS = new IMarkerResolution[0];
	
	public BeehiveElementProblemModel(BeehiveElement beehiveElement, PipelineProblemReporter problemReporter)
	{
		this.beehiveElement = beehiveElement;
		this.problemReporter = problemReporter;
	}
	
	public BeehiveElement getBeehiveElement()
	{
		return beehiveElement;
	}

	public Problem[] getProblems() throws CoreException
	{
		BeehiveProblem[] temporaryProblems = problemReporter.getReportedProblems(beehiveElement);
		IMarker[] markers = BeehiveProblemMarkerManager.getProblemMarkers(getBeehiveElement(), false, true);
		
		if (temporaryProblems.length <= 0 && markers.length <= 0)
			return NO_PROBLEMS;
		
		List problems = new ArrayList(Math.max(temporaryProblems.length, markers.length));
		
		if (temporaryProblems.length > 0)
		{
			IMarker useMarker = null;
		
			// TODO: can do better than O(n^2). But needs some more thoughts and first 
			//       check performance behavior.
			for (int i = 0; i < temporaryProblems.length; i++)
			{
				Problem problem = new Problem(temporaryProblems[i]);
				
				// Claiming mutates the markers array, so this matching must finish before the loop
				// below turns the remaining markers into problems.
				problem.applyAssociatedMarker(markers);
				problems.add(problem);
			}
		}
		
		for (int i = 0; i < markers.length; i++)
		{
			if (markers[i] != null)
				problems.add(new Problem(markers[i]));
		}
		
		// Sorting uses compareTo, which puts the highest severity first and then orders messages
		// in reverse; e.g. (error, "b"), (warning, "x") and (error, "a") become error "b", error
		// "a", warning "x".
		Collections.sort(problems);
		
		return (Problem[]) problems.toArray(new Problem[problems.size()]);
	}
	
	/**
	 * A problem of the element, backed by a reported beehive problem or by a marker.
	 * <p>
	 * The {@link BeehiveElementProblemModel.Problem#isFixed()} function is a convenience implementation
	 * to let beehive problem markers act the same as internal used problem marker types.
	 * </p>
	 * 
	 */
	public class Problem implements Comparable
	{
		private BeehiveProblem beehiveProblem;
		private IMarker marker;
		
		Problem(BeehiveProblem beehiveProblem)
		{
			this.beehiveProblem = beehiveProblem;
		}
		
		Problem(IMarker marker)
		{
			this.marker = marker;
		}

		/**
		 * Scans from the start and takes the first non-null marker whose severity (error when
		 * unset) and message (empty when unset) equal the reported problem's; a marker-only
		 * Problem never claims anything and returns false.
		 */
		boolean applyAssociatedMarker(IMarker[] markers)
		{
			if (beehiveProblem != null)
			{
				for (int i = 0; i < markers.length; i++)
				{
					if (markers[i] == null)
						continue;

					if (beehiveProblem.getSeverity() == markers[i].getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR)
							&& beehiveProblem.getMessage().equals(markers[i].getAttribute(IMarker.MESSAGE, "")))
					{
						marker = markers[i];
						markers[i] = null;
						
						return true;
					}
				}
			}
			
			return false;
		}
		
		/**
		 * A Problem counts as fixed only when it comes from a marker alone; a reported problem
		 * stays temporary even after a marker has been attached to it.
		 */
		public boolean isFixed()
		{
			return beehiveProblem == null;
		}
		
		public boolean isTemporarily()
		{
			return beehiveProblem != null;
		}
		
		public String getMessage()
		{
			return beehiveProblem != null ? beehiveProblem.getMessage() : marker.getAttribute(IMarker.MESSAGE,
							"");
		}
		
		public int getSeverity()
		{
			return beehiveProblem != null ? beehiveProblem.getSeverity() : marker.getAttribute(IMarker.SEVERITY,
							IMarker.SEVERITY_ERROR);
		}
		
		/**
		 * A reported problem without an attached marker is converted through toMarker, so
		 * resolution lookups work for both kinds of Problem.
		 */
		public IMarker getMarker()
		{
			return marker != null ? marker : beehiveProblem.toMarker();
		}
		
		/**
		 * 
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(Object other)
		{
			Problem otherProblem = (Problem) other;
			
			int result = new Integer(getSeverity()).compareTo(new Integer(otherProblem.getSeverity()));

			if (result == 0)
				result = getMessage().compareTo(otherProblem.getMessage());
			
			// The result is negated so that sorting puts higher severities first and, within equal
			// severity, later messages first.
			return -result;
		}
		
		public IMarkerResolution[] getResolutions()
		{
			// An absent marker help registry, or a marker without resolutions, yields the shared
			// empty array.
			IMarkerHelpRegistry helpRegistry = IDE.getMarkerHelpRegistry();
			
			if (helpRegistry != null)
			{
				IMarker marker = getMarker();
				
				if (helpRegistry.hasResolutions(marker))
					return helpRegistry.getResolutions(marker);
			}
			
			return NO_RESOLUTIONS;
		}
		
		public boolean hasResolutions()
		{
			IMarkerHelpRegistry helpRegistry = IDE.getMarkerHelpRegistry();
			
			if (helpRegistry != null)
				return helpRegistry.hasResolutions(getMarker());
			else
				return false;
		}
	}
}
