/*
 * Workbench window action that opens the script named by the import statement under the caret in
 * the active DemandScript editor. The workbench calls init with the window. selectionChanged then
 * enables the action only while a DemandScript editor is active and the selection is a text
 * selection. run resolves the import against the cartridge taken from the editor's file path and
 * opens the resulting file.
 */
package com.dralelor.studio.demandscript.editor;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.script.ScriptUtil;
import com.dralelor.studio.demandscript.ast.ImportStmtNode;
import com.dralelor.studio.demandscript.ast.SyntaxTreeNode;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.view.action.ActionTools;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenDeclarationAction implements IWorkbenchWindowActionDelegate {
	private IAction action;
	private IWorkbenchWindow window;
    private ISelection selection;

	public OpenDeclarationAction() { 
	}
	
	public void dispose() {
        this.action = null;
        this.window = null;
        this.selection = null;
	}
	
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
	
	public void run(IAction action) {
    	DemandScriptEditor editor = this.getEditor();

    	// open the script referenced by the import statement at the caret
		SyntaxTreeNode node = editor.getSyntaxTreeNode(editor.getCaretPosition());
		// Nothing happens unless the caret is in an import statement with a script name and
		// ScriptUtil finds that script in the current cartridge; any error while getting the
		// resource or opening the editor is swallowed, and the action then does nothing.
		if (node != null && node instanceof ImportStmtNode) {
			ImportStmtNode firstNode = (ImportStmtNode) node;

			String importScriptName = firstNode.getImportScriptName();
			if (importScriptName != null) {
				BeehiveElement element = ScriptUtil.getScript(getCurrentCartridgeName(), importScriptName);
				if (element != null) {
					try {
						IResource resource = element.getResource();
						if (resource != null && resource instanceof IFile) {
			            	EditorUtility.openInEditor((IFile) resource, true);
						}
					} catch (Throwable e) { }
				}
			}
		
		}
	}

	private String getCurrentCartridgeName() {
		String scriptFileName = getEditor().getScriptFileName();
		// The file name must lie in a "cartridge" folder and use '/' separators. For
		// "/ws/app_store/cartridge/scripts/a.ds" or "/ws/app_store/cartridge/controllers/C.js" this
		// gives "/ws/app_store", and the last segment "app_store" is returned.
		String cartridgePath = scriptFileName.substring(0, scriptFileName.indexOf("/cartridge/")); //$NON-NLS-1$
		return cartridgePath.substring(cartridgePath.lastIndexOf('/') + 1);
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		// Action help is hooked up only on the first selection notification, while no action has
		// been stored yet.
		if (this.action == null) {
			ActionTools.handleActionHelp(action, this);
		}

		this.action = action;
		this.selection = selection;

		action.setEnabled(getEditor() != null && selection instanceof TextSelection);
	}

    public IAction getAction() {
        return action;
    }

    public ISelection getSelection() {
        return selection;
    }

    public IWorkbenchWindow getWindow() {
        return window;
    }
    
    /**
     * The active editor is looked up only when the window has exactly one page; with no window,
     * several pages, an exception or an active editor of another kind, the result is null.
     */
    private DemandScriptEditor getEditor() {
    	IEditorPart part = null;
    	DemandScriptEditor editor = null;
    	try {
    		if (this.window != null) {
    			IWorkbenchPage[] pages = this.window.getPages();
    			if (pages != null && pages.length == 1) {
    				part = pages[0].getActiveEditor();
    			}
    		}
    	} catch (Throwable e) { }
    	
    	if (part != null && part instanceof DemandScriptEditor) {
    		editor = (DemandScriptEditor) part;
    	}
    	
    	return editor;
    }
}
