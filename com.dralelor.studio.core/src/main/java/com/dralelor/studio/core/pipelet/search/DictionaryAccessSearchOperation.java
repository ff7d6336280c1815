/*
 * Searches pipelets for dictionary accesses and reports them in the search result view. Matches
 * are those whose access value equals a trimmed search string, ignoring case; a null string
 * matches all. Each pipelet is analyzed in turn using working copies, and matches are gathered
 * into a set keyed on resource and source range. Markers are created for the set only after every
 * pipelet is done. Autobuilding is switched off for the run and restored in the finally block,
 * which also closes the search in the view.
 */
package com.dralelor.studio.core.pipelet.search;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.analyze.PipeletDictionaryAccess;
import com.dralelor.studio.core.pipelet.analyze.PipeletDictionaryAccessAnalyzer;
import com.dralelor.studio.view.action.GotoSearchMarkerAction;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.search.ui.ISearchResultView;
import org.eclipse.search.ui.SearchUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class DictionaryAccessSearchOperation extends WorkspaceModifyOperation
{
	/**
	 * Raw list, cast element by element to CartridgePipeletPipelet when the search runs.
	 */
	private List searchInPipelets;
	private String searchFor;
	
	public DictionaryAccessSearchOperation(List searchInPipelets, String searchFor)
	{
		super();	
		this.searchInPipelets = searchInPipelets;
		this.searchFor = searchFor;
	}
	
	protected void execute( IProgressMonitor monitor ) throws CoreException, InvocationTargetException, InterruptedException
	{
		ISearchResultView resultView = SearchUI.getSearchResultView();
		// Without a result view nothing runs, and the autobuild setting stays untouched.
		if (resultView == null) return;
		boolean autobuilding = BeehivePlugin.getWorkspace().isAutoBuilding();
		PipeletDictionaryAccessAnalyzer analyzer = null;
		
		// The original setting is saved first, so the finally block restores it only if it was on.
		if (autobuilding) {
			setAutoBuilding(false);
		}
		try {
			// One unit of work per pipelet, matching the worked(1) after each analysis.
			monitor.beginTask("Search Dictionary Accesses..", searchInPipelets.size());
			
			resultView.searchStarted(
				null, 
				"Dictionary Access Found.",
				"{0} Dictionary Accesses Found.",
				BeehivePlugin.getImageDescriptor("search_dict_accesses.gif"),
				"NoSearchPageYet",
				new SearchResultViewEntryLabelProvider(),
				new GotoSearchMarkerAction(),
				null,
				null );
			
			if (searchFor != null) {
				// Trimming here means " Foo " matches an access value "foo".
				searchFor = searchFor.trim();
			}
			
			// A set, so accesses at the same resource and range are reported once.
			Set resultEntries = new HashSet();
			for (Iterator iterator = searchInPipelets.iterator(); iterator.hasNext();) {
				CartridgePipelet pipelet  = (CartridgePipelet) iterator.next();
				analyzer = new PipeletDictionaryAccessAnalyzer(pipelet, null);
				analyzer.setUseWorkingCopies(true);
				analyzer.analyze();
				for (Iterator iterator2 = ((List)analyzer.getResult()).iterator(); iterator2.hasNext(); ) {
					PipeletDictionaryAccess  dictionaryAccess = (PipeletDictionaryAccess)iterator2.next();
					if (searchFor == null || dictionaryAccess.getAccessValue().equalsIgnoreCase(searchFor)){
						IResource resource = dictionaryAccess.getResource();
						// Accesses without a resource are dropped, because a marker needs one.
						if (resource != null) {
							resultEntries.add(new SearchResultEntry(resource, dictionaryAccess.getMethodInvocationNode()));
						}
					}
				}
				// Cancellation is checked only between pipelets. It throws before any markers
				// exist, and the finally block still runs.
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				monitor.worked(1);
			}
			for (Iterator iterator = resultEntries.iterator(); iterator.hasNext();) {
				SearchResultEntry resultEntry = (SearchResultEntry)iterator.next();
				IMarker marker = resultEntry.resource.createMarker(SearchUI.SEARCH_MARKER);
				Map attributes = new HashMap(2);
				attributes.put(IMarker.CHAR_START, new Integer(resultEntry.astNode.getStartPosition()));
				// The marker covers the node's range: a node starting at 120 with length 15 gives
				// CHAR_START 120 and CHAR_END 135.
				attributes.put(IMarker.CHAR_END, new Integer(resultEntry.astNode.getStartPosition() + resultEntry.astNode.getLength()));
				marker.setAttributes(attributes);
				resultView.addMatch("Dictionary Access", resultEntry.resource, resultEntry.resource, marker);
			}
		} finally {
			resultView.searchFinished();
			if (analyzer != null) {
				analyzer.cleanUp();
			}
			monitor.done();
			if (autobuilding) {
				setAutoBuilding(true);
			}
		}

	}

	/**
	 * Workspace descriptions are copies, so the changed one is set back.
	 */
	private static void setAutoBuilding(boolean autoBuilding) throws CoreException {
		IWorkspaceDescription description = BeehivePlugin.getWorkspace().getDescription();
		description.setAutoBuilding(autoBuilding);
		BeehivePlugin.getWorkspace().setDescription(description);
	}
	/**
	 * Equality ignores which node object is held and compares only the resource, start and length.
	 * Two node objects with the same range are therefore one entry. The summed hash can collide,
	 * for example start 10 with length 5 and start 12 with length 3, but equals still tells them
	 * apart.
	 */
	class SearchResultEntry {
		ASTNode astNode;
		IResource resource;
		
		SearchResultEntry(IResource resource, ASTNode node) {
			this.resource = resource;
			this.astNode = node;
		}
		
		public int hashCode() {
			return resource.hashCode() 
				+ astNode.getStartPosition()
				+ astNode.getLength();
		}
		
		public boolean equals(Object object) {
			SearchResultEntry entry = (SearchResultEntry)object;
			if (entry.resource.equals(this.resource)
				&& entry.astNode.getStartPosition() == this.astNode.getStartPosition()
				&& entry.astNode.getLength() == this.astNode.getLength()){
				return true;
			}
			return false;
		}
	}

}
