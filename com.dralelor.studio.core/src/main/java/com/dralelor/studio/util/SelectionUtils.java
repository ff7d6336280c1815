package com.dralelor.studio.util;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveAdapter;
import com.dralelor.studio.core.common.BeehiveEditorInput;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.ui.editorsupport.EditorUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The type Selection utils.
 */
public class SelectionUtils {

    /**
     * A zero-length array has no elements to change, so this one instance goes to every caller.
     */
    private static final Object[] EMPTY_ARRAY = new Object[] {};

    /**
     * Returns the currently selected objects for the given window.
     *
     * @param window the workbench window
     * @return the selection. Can be null if the current selection is no selection or a not a structured selection.
     */
    public static IStructuredSelection resolveSelection(IWorkbenchWindow window) {

        if (window == null) {
            return null;
        }

        ISelection sel = window.getSelectionService().getSelection();
        // An empty or non-structured selection falls back to the active editor's input.
        if (sel == null || sel.isEmpty() || !(sel instanceof IStructuredSelection)) {
            // Reset so that when there is no editor input the method returns null, not the
            // unusable selection.
            sel = null; // we only handle structured selections
            IWorkbenchPage page = window.getActivePage();
            if (page == null) { // this seems to happen under certain conditions
                return null;
            }
            IEditorPart activePart = page.getActiveEditor();
            IEditorInput input = null;
            if (activePart != null) {
                input = activePart.getEditorInput();
            }
            if (sel == null && input != null) {
                // The editor input becomes a one-element selection; getBeehiveProjectFromSelection
                // handles a FileEditorInput element.
                sel = new StructuredSelection(input);
            }
        }

        return (IStructuredSelection) sel;
    }

    /**
     * Get BeehiveProject from the current selection.
     *
     * @param window the window
     * @return the beehive project from selection
     */
    public static BeehiveProject getBeehiveProjectFromSelection(IWorkbenchWindow window) {
        // A null window or no usable selection gives a null selection and so a null project.
        IStructuredSelection selection = resolveSelection(window);
        return getBeehiveProjectFromSelection(selection);
    }
    
    /**
     * Attempts to find a beehive project based on a workbench selection.
     * @param selection the workbench selection.
     * @return Beehive Project. Null if no Beehive Project object found.
     */
    public static BeehiveProject getBeehiveProjectFromSelection(ISelection selection) {
    	BeehiveProject project = null;
        // Only the first selected element is used. Direct types are tried before the adapter
        // lookups.
        if (selection instanceof IStructuredSelection)
        {
            Object obj = ((IStructuredSelection) selection).getFirstElement();
            
            if (obj instanceof BeehiveElement) {
            	BeehiveElement element = (BeehiveElement) obj;
            	return element.getBeehiveProject();
            } else if (obj instanceof IResource) {
            	// A resource that is not accessible gives no project.
            	if (((IResource) obj).isAccessible()) {
            		project = BeehiveProject.create(((IResource) obj).getProject());
            	}
            } else if (obj instanceof IJavaElement) {
            	project = BeehiveProject.create(((IJavaElement) obj).getJavaProject());
        	} else if (obj instanceof FileEditorInput) {
        		project = BeehiveProject.create(((FileEditorInput) obj).getFile().getProject());
        	} else {
        		BeehiveElement uiElement = null;
        		if (obj instanceof BeehiveAdapter) {
                    BeehiveAdapter adapter = (BeehiveAdapter) obj;
                    uiElement = adapter.getElement();
                } else if (obj instanceof IAdaptable) {
                    // getAdapter returns null when no adapter exists, which leaves the project
                    // null.
                    uiElement = ((IAdaptable)obj).getAdapter(BeehiveElement.class);
                }
        		if(uiElement != null){
        			return uiElement.getBeehiveProject();
        		}
        	}

        }
        return project;
    }

    /**
     * Get Cartridge from current selection
     * 
     * @param selection
     *        current selection
     * @return the Beehive cartridge, if any
     */
    public static Cartridge getCartridgeFromSelection(ISelection selection)
    {
        Object selectedObj = null;
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            if (ssel != null)
            {
                selectedObj = ssel.getFirstElement();
                // An editor input is replaced by its file, so the cartridge is adapted from the
                // file, not the input.
                if( selectedObj instanceof FileEditorInput ){
                	selectedObj = ((FileEditorInput) selectedObj).getFile();
                }
            }
        }

        Cartridge cartridge = null;
        if (selectedObj instanceof IAdaptable)
        {
            cartridge = ((IAdaptable) selectedObj).getAdapter(Cartridge.class);
        }

        return cartridge;
    }

    /**
     * Get Beehive element from the current selection
     * 
     * @param selection
     *        The current selection.
     * @return The BeehiveElement object, if any.
     */
    public static BeehiveElement getBeehiveElementFromSelection(ISelection selection)
    {
        BeehiveElement uiElement = null;

        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection selectionstruct = (IStructuredSelection) selection;

            if (selectionstruct != null)
            {
                Object obj = selectionstruct.getFirstElement();

                if (obj instanceof BeehiveElement)
                {
                    uiElement = (BeehiveElement) obj;
                }
                else if (obj instanceof BeehiveAdapter)
                {
                    BeehiveAdapter adapter = (BeehiveAdapter) obj;
                    uiElement = adapter.getElement();
                }
                else if (obj instanceof IAdaptable)
                {
                    uiElement = ((IAdaptable) obj).getAdapter(BeehiveElement.class);

                    // If no direct adapter exists, the element is looked up through its resource,
                    // either the object itself or its IResource adapter.
                    if (uiElement == null)
                    {
                        IResource resource; 
                        
                        if(obj instanceof IResource){
                        	resource = (IResource) obj;
                        }else{
                        	resource = ((IAdaptable) obj)
                        			.getAdapter(IResource.class);
                        }
                                
                        if (resource != null)
                        {
                            uiElement = BeehiveResourceManager.getInstance().getBeehiveElement(resource);
                        }
                    }

                }
            }
        }

        // Last resort: the cartridge named like the selection's Beehive project. The assignment
        // means a Cartridge is a BeehiveElement.
        if (uiElement == null)
        {
            BeehiveProject proj = getBeehiveProjectFromSelection(selection);

            if (proj != null)
            {
                uiElement = CartridgeManager.getInstance().getCartridge(proj.getName());
            }

        }

        return uiElement;
    }
    
    /**
     * Returns all beehive elements of the passed selection.
     * 
     * @param selection  The selection.
     * @return           All beehive elements.
     */
    public static Set getAllBeehiveElementsFromSelection(ISelection selection)
    {
        // selection must not be null. An empty one returns the shared immutable EMPTY_SET; a
        // non-empty, non-structured one returns a new empty HashSet.
        if (!selection.isEmpty())
        {
            Set elementsSet = new HashSet();
            if (selection instanceof IStructuredSelection)
            {
                IStructuredSelection ssel = (IStructuredSelection) selection;
                Iterator elements = ssel.iterator();
                while (elements.hasNext())
                {
                    // Each element is wrapped in its own one-element selection so the
                    // first-element lookup applies to it. The set drops elements that map to equal
                    // BeehiveElements.
                    BeehiveElement beehiveElement = getBeehiveElementFromSelection(new StructuredSelection(elements.next()));
                    if (beehiveElement != null)
                    {
                        elementsSet.add(beehiveElement);
                    }
                }
            }
            return elementsSet;
        }
        return Collections.EMPTY_SET;
    }
    
    /**
     * Return the BeehiveElement object for the passed IWorkbenchPart
     * 
     * @param part  The parts to handle.
     * @return      The corresponding beehive element.
     */
    public static BeehiveElement getBeehiveElementFromWorkbenchPart(IWorkbenchPart part)
    {
        if (part instanceof IEditorPart)
        {
            IEditorInput input = ((IEditorPart) part).getEditorInput();
            if (input instanceof IFileEditorInput)
            {
                // Null when the file has no BeehiveElement adapter. Other part and input types
                // also give null.
                return ((IFileEditorInput) input).getFile().getAdapter(BeehiveElement.class);
            }
            else if (input instanceof BeehiveEditorInput)
            {
                return ((BeehiveEditorInput) input).getElement();
            }
        }

        return null;
    }
    
    /**
     * Open a proper editor for the first object of the selection.
     * 
     * @param page
     *            the page to open
     * @param ssel
     *            the selection
     * @return always null
     */
    public static IEditorPart openEditorForSelection(IWorkbenchPage page, IStructuredSelection ssel)
    {
        IEditorPart ed = null;
        try
        {
        	if (!ssel.isEmpty()) {
        		Object selectedObject = ssel.getFirstElement();
        		// The opened editor is not passed back. A PartInitException is logged and not
        		// rethrown.
        		EditorUtility.openInEditor(selectedObject);
        	}
        }
        catch (PartInitException e)
        {
            BeehivePlugin.log(e);
        }

        return ed;
    }
    
    /**
     * Gets the single first element in a structured selection. Null if selection is empty.
     * 
     * @param selection The selection.
     * @return          One first element or null.
     */
    public static Object getSingleElement(ISelection selection) {
        if (!(selection instanceof IStructuredSelection)) {
            return null;
        }
        IStructuredSelection sel = (IStructuredSelection) selection;
        // Selections with more than one element also give null, not only empty ones.
        if (1 != sel.size()) {
            return null;
        }
        return sel.getFirstElement();
    }

    /**
     * Extract array of elements from structured selection.
     * 
     * @param sel the selection
     * @return array of elements
     */
    public static Object[] getElements(ISelection sel) {
        if (!(sel instanceof IStructuredSelection))
        {
            return EMPTY_ARRAY;
        }
        return ((IStructuredSelection) sel).toArray();
    }

    /**
     * Convert selected elements to requested adaptable type
     * @param sel  The selection object.
     * @param type The class of requested adapter.
     * @return     List of selected adapters. Empty list, if non matched found.
     */
    public static List convertSelection(ISelection sel, Class type) {
        // sel must not be null. Empty or non-structured selections return the shared immutable
        // EMPTY_LIST.
        if (sel.isEmpty() || !(sel instanceof IStructuredSelection))
        {
            return Collections.EMPTY_LIST;
        }
        List converted = new ArrayList();
        IStructuredSelection ssel = (IStructuredSelection) sel;
        for (Object selObj : ssel)
        {
            Object convertedSelObj = null;
            // An instance of a subclass of type goes through getAdapter instead, and is dropped
            // when it is not IAdaptable or has no adapter.
            if (selObj.getClass() == type)
            { // very common case, only direct match, no inheritance support
                convertedSelObj = selObj;
            }
            else if (selObj instanceof IAdaptable)
            {
                convertedSelObj = ((IAdaptable) selObj).getAdapter(type);
            }
            if (convertedSelObj != null)
            {
                converted.add(convertedSelObj);
            }
        }
        return converted;
    }
    
    /**
     * Converts a structured selection to a list.
     * 
     * @param  selection   A structured selection.
     * @return             empty list for a non structured selection.
     */
    public static List toList(ISelection selection)
    {
        if (selection instanceof IStructuredSelection) {
            // Returns the selection's own list; the non-structured case returns the immutable
            // EMPTY_LIST.
            return ((IStructuredSelection) selection).toList();
        }
        return Collections.EMPTY_LIST;
    }
    
}
