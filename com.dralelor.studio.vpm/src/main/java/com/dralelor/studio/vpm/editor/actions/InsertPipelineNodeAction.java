/*
 * Builds an "Insert" submenu for the pipeline editor and turns a chosen entry into a GEF creation
 * command at the event location. getMenu(Menu) fills a new submenu from getInsertNodeActions,
 * which caches its entries per pipeline type. Each entry's run calls runAction, then
 * createCommand, then execute. Pipelet and interaction nodes first open a picker dialog, while the
 * other node kinds use a plain CreateRequest. When exactly one transition is selected, the
 * resulting node command is told to insert the node into that transition.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchCriteria;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineDecisionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionContinueNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJumpNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineLoopNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStopNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.dialog.PipeletBrowseDialog;
import com.dralelor.studio.view.dialog.TemplateSelectionDialog;
import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.PipelineEditor;
import com.dralelor.studio.vpm.editor.PipelineEditorEditPartFactory;
import com.dralelor.studio.vpm.editor.edit.commands.AbstractPipelineNodeCommand;
import com.dralelor.studio.vpm.editor.edit.requests.CreateBeehiveElementRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Acts as its own IMenuCreator, so the action appears as a cascade instead of running directly;
 * the location for new nodes comes from the inherited getLocation.
 */
public class InsertPipelineNodeAction extends EventLocationAction implements IMenuCreator
{
    /**
     * The action ID (value <code>insert_pipeline_node</code>).
     */
    public static final String INSERT_PIPELINE_NODE = "insert_pipeline_node";

    // pipeline type the cached insert actions were built for
    protected String lastType = "";

    /**
     * Cached menu entries, mixing BELementInsertNodeAction objects with Separator items; null
     * until getInsertNodeActions first runs.
     */
    protected List insertActions;
    
    /**
     * Most recent submenu built by getMenu(Menu); it is replaced on each call.
     */
    Menu subMenu;
    
    public InsertPipelineNodeAction( PipelineEditor editor )
    {
        super(editor);
        setText("Insert");
        setDescription("Inserts a new node into the pipeline.");
        setToolTipText("Inserts a new node into the pipeline.");
        setId(INSERT_PIPELINE_NODE);
        // Registering itself as menu creator makes JFace show a cascade and call getMenu(Menu) to
        // fill it.
        setMenuCreator(this);
        setEnabled(true);
    }

    /**
     * Disabled only for read-only pipelines; any other pipeline accepts inserts.
     */
    protected boolean calculateEnabled()
    {
    	if(getPipelineEditor().getPipeline().isReadOnly()) {
    		return false;
    	}
        return true;
    }

    /**
     * Returns null if a dialog is cancelled, the pipelet search fails or finds nothing, or the
     * element class cannot be loaded; runAction passes that result straight to execute.
     */
    protected Command createCommand(BElement bElement)
    {
    	CreateRequest createRequest = null;
    	// show dialogs
    	if(CartridgePipelinePipeletNode.class.getName().equals(bElement.getElementClassName())){
    		try {    
    			BeehiveElementSearchContext context = BeehiveElementSearchEngine.createAllCartridgesSearchContext();
    			BeehiveElementSearchCriteria criteria = BeehiveElementSearchEngine.createSearchCriteria();
    			criteria.setSearchedForClass(CartridgePipelet.class);
    			criteria.setDirectChildsOnly(false);
    	        Set result = BeehiveElementSearchEngine.getInstance().search(context, criteria, 96);
    	        // An empty result shows a hint instead of the dialog and leaves createRequest
    	        // null.
    	        if(!result.isEmpty()) {
    	        	// Exceptions while opening the browse dialog are swallowed, so createRequest
    	        	// stays null and no command is built.
    	        	try {
    		        	PipeletBrowseDialog pbd = new PipeletBrowseDialog(getPipelineEditor().getDisplay().getActiveShell(), result);
    		        	if(pbd.open() == Dialog.OK) {
    		        		// The chosen pipelet travels on the request as its BeehiveElement, for
    		        		// the edit part that builds the command.
    		        		createRequest = new CreateBeehiveElementRequest();
    		        		((CreateBeehiveElementRequest)createRequest).setBeehiveElement((BeehiveElement) pbd.getFirstResult());
    		        	}
    	        	}
    	        	catch (Exception ex) {
    	        		// ignored
    	        	}
    	        }
    	        else {
    				MessageDialog.openInformation(getPipelineEditor().getDisplay().getActiveShell(), "No Pipelets Found", 
    						"Could not locate any pipelets in your workspace. Make sure you have a Digital Server connection and download the API from the server.");        		
    	        }
    		}
    		catch (Exception ex) {
    			// Errors from the search itself show a message and print the stack trace;
    			// createRequest stays null.
    			MessageDialog.openInformation(getPipelineEditor().getDisplay().getActiveShell(), "Pipelet Search Error", 
    					"An error occurred searching for pipelets. Make sure you have a Digital Server connection and download the API from the server.");    			
    			ex.printStackTrace();
    		}
    	}
    	else if(CartridgePipelineInteractionNode.class.getName().equals(bElement.getElementClassName())) {
    		// The template dialog gets a one-element list holding just this pipeline's cartridge.
    		Cartridge cartridge = getPipelineEditor().getPipeline().getCartridge();
    		List cartridges = new ArrayList();
    		cartridges.add(cartridge);
    		TemplateSelectionDialog dlg = new TemplateSelectionDialog(getPipelineEditor().getDisplay().getActiveShell(), cartridges);
    		if(dlg.open() == Dialog.OK) {
    			createRequest = new CreateBeehiveElementRequest();
    			((CreateBeehiveElementRequest)createRequest).setBeehiveElement((BeehiveElement) dlg.getResult());
    		}
    	}
    	else {
    		// The remaining node kinds need no user input, so a plain request is used.
    		createRequest = new CreateRequest();
    	}
    	
    	Command result = null;
    	if (createRequest != null)
        {
    		try {
    			// The factory produces the element's model class; getElementClass can throw
    			// ClassNotFoundException, which is logged and ends with null.
    			createRequest.setFactory(new PipelineEditorEditPartFactory.CreateTemplateFactory(bElement.getElementClass()));
    		}
    		catch (ClassNotFoundException e) {
    			VPMPlugin.log(e);
    			return null;
    		}
    		createRequest.setLocation(getLocation());
            // The root edit part of the graphical viewer answers the request; per GEF, the result
            // may be null.
            result = getPipelineEditor().getGraphicalViewer().getContents().getCommand(createRequest);
            // The node is spliced into a transition only when exactly one object is selected and
            // it is a transition; otherwise the node is placed freely at the location.
            if(getSelectedObjects().size() == 1) {
            	BeehiveElement selected = SelectionUtils.getBeehiveElementFromSelection(getSelection());
            	if(selected instanceof CartridgePipelineTransition && result instanceof AbstractPipelineNodeCommand) {
            		// pass on the selected transition to insert the node into
        			((AbstractPipelineNodeCommand)result).setExistingTransition((CartridgePipelineTransition)selected);
            	}
            }        
        }
        return result;
    }

    public void runAction(BElement bElement)
    {
        // Entry point for the submenu items; it may block on a modal dialog before anything
        // executes.
        execute(createCommand(bElement));
    }

    /**
     * Returns null because the action supplies only a submenu inside menus, not a dropdown for a
     * toolbar control.
     */
    public Menu getMenu(Control parent)
    {
        return null;
    }

    /**
     * Create a Menu for this when being shown as a pulldown element
     */
    public Menu getMenu(Menu parent)
    {
        // A new submenu is created on each call; the previous one is released here and the last
        // one at dispose.
        if (subMenu != null)
            subMenu.dispose();
        // Created under the parent menu so SWT shows it as that menu's cascade.
        subMenu = new Menu(parent);
        Iterator actions = getInsertNodeActions().iterator();
        while (actions.hasNext())
        {
            // Actions are wrapped in an ActionContributionItem to be rendered, while separators
            // fill themselves; index -1 appends at the end.
            Object action = actions.next();
            if (action instanceof IAction)
                new ActionContributionItem((IAction) action).fill(subMenu, -1);
            else if (action instanceof IContributionItem)
                ((IContributionItem) action).fill(subMenu, -1);
        }
        return subMenu;
    }

    protected List getInsertNodeActions()
    {
        // the available nodes depend on the pipeline type, so the
        // actions are rebuilt whenever the type changes
        String pipelineType = getPipelineEditor().getPipeline().getPipelineType();
    	// With no cache or a changed type the list is rebuilt. A non-view pipeline gets 12 items
    	// (8 node entries and 4 separators), and a view pipeline gets 14.
    	if(insertActions == null || !pipelineType.equals(lastType)) {
    		// A new list replaces the old one, so earlier entry objects are dropped rather than
    		// updated.
    		insertActions = new ArrayList();
            // Each node kind is looked up in ElementManager by its model class; the entry's label
            // and icon come from that BElement.
            BElement n = ElementManager.getInstance().getElement(
                    CartridgePipelinePipeletNode.class);
            insertActions.add(new BELementInsertNodeAction(n));
            insertActions.add(new Separator());
            n = ElementManager.getInstance().getElement(
                    CartridgePipelineStartNode.class);
            insertActions.add(new BELementInsertNodeAction(n));
            insertActions.add(new Separator());
            n = ElementManager.getInstance().getElement(
                    CartridgePipelineCallNode.class);
            insertActions.add(new BELementInsertNodeAction(n));
            n = ElementManager.getInstance().getElement(
                    CartridgePipelineJumpNode.class);
            insertActions.add(new BELementInsertNodeAction(n));
            insertActions.add(new Separator());
            n = ElementManager.getInstance().getElement(
                    CartridgePipelineDecisionNode.class);
            insertActions.add(new BELementInsertNodeAction(n));
            n = ElementManager.getInstance().getElement(
                    CartridgePipelineLoopNode.class);
            insertActions.add(new BELementInsertNodeAction(n));
            insertActions.add(new Separator());
            
            // these may not be added in some cases
            if(getPipelineEditor().getPipeline().isType(CartridgePipeline.TYPE_VIEW)) {
	            // Interaction and interaction-continue entries exist only when the pipeline is of
	            // type view.
	            n = ElementManager.getInstance().getElement(
	                    CartridgePipelineInteractionNode.class);
	            insertActions.add(new BELementInsertNodeAction(n));          
	            n = ElementManager.getInstance().getElement(
	                    CartridgePipelineInteractionContinueNode.class);
	            insertActions.add(new BELementInsertNodeAction(n));
            }
            n = ElementManager.getInstance().getElement(
                    CartridgePipelineStopNode.class);
            insertActions.add(new BELementInsertNodeAction(n));
            n = ElementManager.getInstance().getElement(
                    CartridgePipelineEndNode.class);
            insertActions.add(new BELementInsertNodeAction(n));
    	}
    	// Stored on every call, so the next call compares against the type just served.
    	lastType = pipelineType;
        return insertActions;
    }

    /**
     * One submenu entry per node kind. It keeps the BElement and delegates to the outer runAction,
     * so the command uses the editor's selection and location at click time.
     */
    class BELementInsertNodeAction extends Action
    {
        BElement bElement;

        BELementInsertNodeAction(BElement bElement)
        {
            this.bElement = bElement;
            setText(bElement.getName());
            setDescription("Inserts a new + " + bElement.getName()
                    + " node into the pipeline.");
            setToolTipText("Inserts a new + " + bElement.getName()
                    + " node into the pipeline.");
            // Every entry shares the outer action's id.
            setId(INSERT_PIPELINE_NODE);
            setImageDescriptor(bElement.getIcon());
            setEnabled(true);
        }

        public void run()
        {
            runAction(bElement);
        }
    }
    
    /**
     * Releases only the last submenu, since earlier ones were disposed in getMenu(Menu); the
     * cached entries are kept.
     */
    public void dispose()
    {
        if(subMenu != null) subMenu.dispose();
    }
}
