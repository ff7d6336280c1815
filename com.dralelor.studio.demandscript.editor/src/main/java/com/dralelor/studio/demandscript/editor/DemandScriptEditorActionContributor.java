/*
 * Editor action bar contributor that adds the standard text editor contributions and also
 * registers retarget actions as part listeners on the workbench page.
 */
package com.dralelor.studio.demandscript.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;

public class DemandScriptEditorActionContributor extends BasicTextEditorActionContributor {
    
    protected List fPartListeners = new ArrayList();

	public DemandScriptEditorActionContributor() {
		super();
	}
	
	public void init(IActionBars bars, IWorkbenchPage page) {
		// Only actions passed to markAsPartListener before init are registered, each before the
		// superclass sets up the action bars; every entry must be a RetargetAction or the cast
		// fails.
		Iterator e= fPartListeners.iterator();
		while (e.hasNext())
			page.addPartListener((RetargetAction)e.next());
		
		super.init(bars, page);
	}

	/*
	 * @see EditorActionBarContributor#contributeToMenu(IMenuManager)
	 */
	public void contributeToMenu(IMenuManager manager) {
		super.contributeToMenu(manager);
	}
	
	/**
	 * Indicates that the given action should
	 * listen to part activation for the signature 
	 * action <code>IPartListener.partActivated(IWorkbenchPart)</code>
	 */
	protected final void markAsPartListener(RetargetAction action) {
		fPartListeners.add(action);
	}

}
