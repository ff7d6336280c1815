/*
 * Static helpers that link Beehive elements and workspace files to workbench editors. They turn an
 * object into an editor input and editor id, find or open its editor on the active page, and
 * select the element inside that editor. Opening referenced elements walks an element's reference
 * list, opening and selecting each one in turn. Two installers keep open editors in step with
 * their element: one closes the editor when its element is deleted, and the other uses a shared
 * set of registered editors and a single part listener to offer a reload whenever such an editor
 * is activated. The remaining helpers gather dirty editors across all windows and save those
 * backing chosen elements, optionally after a confirmation dialog, on the display thread.
 */
package com.dralelor.studio.ui.editorsupport;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.ui.dialogs.ConfirmSaveModifiedElementsDialog;
import com.dralelor.studio.common.ui.utils.ExceptionHandler;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveEditorInput;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.IModificationTrackable;
import com.dralelor.studio.core.common.IReferencesBeehiveElement;
import com.dralelor.studio.core.common.IReferencesBeehiveElementInContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.view.SavePartListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class EditorUtility {
    private EditorUtility() {
        // static helper class
    }

    /**
     * Dispatches on runtime type. Beehive elements go through their adapter, workspace files get a
     * new file editor input, and anything else, including null, yields null.
     */
    public static IEditorInput getEditorInput(Object element) {
        if (element instanceof BeehiveElement) {
            return getEditorInput((BeehiveElement) element);
        }
        if (element instanceof IFile) {
            return new FileEditorInput((IFile) element);
        }
        return null;
    }

    /**
     * Delegates entirely to the element's adapter lookup for IEditorInput.
     */
    public static IEditorInput getEditorInput(BeehiveElement element) {
        return (IEditorInput) element.getAdapter(IEditorInput.class);
    }

    /**
     * Returns null at whichever step is missing: no active page, no active editor, no input, or an
     * input that does not adapt to a Beehive element.
     */
    public static BeehiveElement getActiveEditorInput() {
        BeehiveElement input = null;

        IWorkbenchPage page = BeehivePlugin.getActivePage();
        if (page != null) {
            IEditorPart part = page.getActiveEditor();
            if (part != null) {
                IEditorInput editorInput = part.getEditorInput();
                if (editorInput != null) {
                    input = editorInput.getAdapter(BeehiveElement.class);
                }
            }
        }
        return input;
    }

    /**
     * An editor matches if its element, or any ancestor reached through getParent, equals the
     * given element. An editor opened on a child C of parent P is therefore returned when
     * searching for P. The first match in the page's reference order wins, and null is returned
     * when nothing matches.
     */
    public static IEditorPart findOpenedEditorForBeehiveElement(BeehiveElement element) {
        IEditorPart result = null;
        IWorkbenchPage page = BeehivePlugin.getActivePage();
        
        if (page != null) {
            IEditorReference[] editorReferences = page.getEditorReferences();
            
            for (int i = 0; i < editorReferences.length; i++) {
                // Passing false avoids restoring editors that have not been created yet; those
                // return null and are skipped rather than instantiated.
                IEditorPart iterEditor = editorReferences[i].getEditor(false);
                if (iterEditor != null) {
                    BeehiveElement iterEditorElement = null;
                    
                    // Beehive editors report their element directly, while other editors are asked
                    // to adapt their input.
                    if (iterEditor instanceof IBeehiveEditor) {
                        iterEditorElement = ((IBeehiveEditor)iterEditor).getBeehiveElement();
                    } else {
                        IEditorInput editorInput = iterEditor.getEditorInput();
                        if (editorInput != null) {
                            iterEditorElement = editorInput.getAdapter(BeehiveElement.class);
                        }
                    }
    
                    if (iterEditorElement != null) {
                        // Climbs from the editor's element through its parents until one equals
                        // the target or the top of the chain is passed.
                        while (iterEditorElement != null) {
                            if (iterEditorElement.isEqualsTo(element)) {
                                return iterEditor;
                            }
                            iterEditorElement = iterEditorElement.getParent();
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Beehive editor inputs carry their own editor id. File inputs use the IDE's default editor
     * for the file, and other inputs look up the registry's default by input name. Returns null
     * when neither lookup yields a descriptor.
     */
    public static String getEditorID(IEditorInput input, Object element) {
        IEditorRegistry editorRegistry = PlatformUI.getWorkbench().getEditorRegistry();
        String editorId = null;

        if (input instanceof BeehiveEditorInput) {
            editorId = ((BeehiveEditorInput) input).getEditorID();
        } else {
            IEditorDescriptor descriptor = null;

            if (input instanceof IFileEditorInput) {
                descriptor = IDE.getDefaultEditor(((IFileEditorInput) input).getFile());
            } else {
                descriptor = editorRegistry.getDefaultEditor(input.getName());
            }

            if (descriptor != null) {
                editorId = descriptor.getId();
            }
        }
        return editorId;
    }

    /**
     * Compares the editor's current input with a freshly derived input for the element, so the
     * result depends on the input classes' equals. A null editor gives false.
     */
    public static boolean isEditorInput(Object element, IEditorPart editor) {
        if (editor != null) {
            return editor.getEditorInput().equals(getEditorInput(element));
        }
        return false;
    }

    /**
     * Only a lookup, never an open. Returns the active page's editor for the element's input, or
     * null when the element has no input, no page is active or no editor is open on it.
     */
    public static IEditorPart isOpenInEditor(Object element) {
        IEditorInput input = null;

        input = getEditorInput(element);

        if (input != null) {
            IWorkbenchPage page = BeehivePlugin.getActivePage();

            if (page != null) {
                return page.findEditor(input);
            }
        }

        return null;
    }

    public static IEditorPart openInEditor(Object element) throws PartInitException {
        return openInEditor(element, true);
    }

    /**
     * Java elements go to the Java UI editor, and files or file-backed inputs go to the IDE's
     * default editor for the file. Any other input uses the id from getEditorID. Java model
     * failures are rethrown as PartInitException so callers handle a single exception type.
     * Returns null when the element yields no input.
     */
    public static IEditorPart openInEditor(Object element, boolean activate)
            throws PartInitException {
        
        if (element instanceof IJavaElement) {
            try {
                return JavaUI.openInEditor((IJavaElement) element);
            } catch (JavaModelException e) {
                throw new PartInitException("Could not open java element.", e);
            }
        }
             
        if (element instanceof IFile) {
            return openInEditor((IFile) element, activate);
        }
        
        IEditorInput input = getEditorInput(element);

        // File-backed inputs are unwrapped to their file so the IDE's default-editor lookup
        // applies instead of getEditorID.
        if (input instanceof IFileEditorInput) {
            return openInEditor(((IFileEditorInput) input).getFile(), activate);
        } else if (input != null) {
            return openInEditor(input, getEditorID(input, element), activate);
        }
        
        return null;
    }

    /**
     * Returns null when the file is null or no page is active.
     */
    public static IEditorPart openInEditor(IFile file, boolean activate)
            throws PartInitException {
        if (file != null) {
            IWorkbenchPage page = BeehivePlugin.getActivePage();
            if (page != null) {
                IEditorPart editorPart = IDE.openEditor(page, file, activate);
                initializeHighlightRange(editorPart);
                return editorPart;
            }
        }
        return null;
    }

    /**
     * Same as the file variant but with an explicit editor id. Returns null when the input is null
     * or no page is active.
     */
    private static IEditorPart openInEditor(IEditorInput input, String editorID,
            boolean activate) throws PartInitException {
        if (input != null) {
            IWorkbenchPage page = BeehivePlugin.getActivePage();
            if (page != null) {
                IEditorPart part = page.openEditor(input, editorID, activate);
                initializeHighlightRange(part);
                return part;
            }
        }
        return null;
    }
    
    private static void initializeHighlightRange(IEditorPart part) {
    }

    /**
     * Selection happens only for a non-null element shown in a Beehive editor; other parts are
     * left untouched.
     */
    public static void revealInEditor(IEditorPart part, BeehiveElement element) {
        if (element != null) {
            if (part instanceof IBeehiveEditor) {
                ((IBeehiveEditor)part).selectBeehiveElement(element);
            }
        }
    }

    public static boolean openReferencedInEditor(Object element) {
        return openReferencedInEditor(element, null);
    }
    
    /**
     * A search context is used only when one is given and the element supports context-aware
     * lookup; otherwise the plain reference list is used. An element that references nothing
     * leaves results null, which opens nothing and returns false.
     */
    public static boolean openReferencedInEditor(Object element, BeehiveElementSearchContext context) {
        Object[] results = null; 
        
        if ((context != null) && (element instanceof IReferencesBeehiveElementInContext)) {
            results = ((IReferencesBeehiveElementInContext) element).getReferencedBeehiveElements(context);
        } else if (element instanceof IReferencesBeehiveElement) {
            results = ((IReferencesBeehiveElement) element).getReferencedBeehiveElements();
        }
            
        return openReferencedInEditor(results);
    }

    /**
     * Returns true if at least one element opened. A failure on one element shows an error dialog
     * and continues with the rest. Example: with three references where the second fails, one
     * dialog appears, the first and third open, and the result is true.
     */
    private static boolean openReferencedInEditor(Object[] elements) {
        boolean result = false;
        if ((elements != null ) && (elements.length > 0)) {
            for (int i = 0; i < elements.length; i++) {
                IEditorPart part = null;
                try {
                    part = openInEditor(elements[i], true);
                    if (part != null) {
                        result = true;
                        // Only Beehive elements can be selected inside their editor; files and
                        // Java elements are just opened.
                        if (elements[i] instanceof BeehiveElement) {
                            revealInEditor(part, (BeehiveElement) elements[i]);
                        }
                    }
                } catch (PartInitException e) {
                    ErrorDialog.openError(
                            BeehivePlugin.getActiveWorkbenchShell(), "Open",
                            "Unable to open element " + elements[i] + " in editor.", e
                                    .getStatus());
                }
            }
        }
        return result;
    }

    public static boolean canEdit(IBeehiveEditor editor, boolean showReason) {
        return true;
    }

    /**
     * Holds the editors registered by installSynchCheckSupport. The shared part listener acts only
     * on parts in this set, and each editor removes itself when its control is disposed.
     */
    static Set synchCheckListeners = new HashSet();
    /**
     * A single listener instance is added to each page that registers an editor, and it runs the
     * synchronization check whenever a registered editor becomes active.
     */
    private static IPartListener2 partListener = new SavePartListener() {
        protected void handlePartActivated(IWorkbenchPart part) {
           if(synchCheckListeners.contains(part)){
               // The cast holds because only IBeehiveEditor instances are ever added to the set.
               checkSynchState((IBeehiveEditor)part);
           }
        }
    };
    
    /**
     * Checks that a beehive editor has a synchronized state and offers
     * to reload the element's resources if they changed on the file system.
     */
    public static boolean checkSynchState(IBeehiveEditor editor){
        // Missing or read-only elements are never reloaded, so the check passes immediately.
        BeehiveElement element = editor.getBeehiveElement();
        if(element == null || element.isReadOnly()){
            return true;
        }
        // Gathers the associated resources whose workspace state no longer matches the file
        // system.
        final IResource[] resources = element.getAssociatedResources();
        final Set toRefresh = new HashSet();
        if (BeehivePlugin.DEBUG_EDITOR_VALIDATE_SYNCH) {
            BeehivePlugin.trace(
                "checkSynchState: " + Arrays.toString(resources)
            );
        }
        // DEPTH_ZERO checks only each resource itself; the refresh below uses infinite depth.
        for (int i = 0; i < resources.length; i++) {
            if(!resources[i].isSynchronized(IResource.DEPTH_ZERO)){
                toRefresh.add(resources[i]);
            }
        }
        // The prompt appears if any resource is out of sync or if a trackable element reports
        // modified resources since its last load. Example: all resources are in sync but the
        // element reports a modification, so the prompt still appears; the refresh set is then
        // empty and only the element itself is refreshed.
        if(toRefresh.isEmpty() && 
                (!(element instanceof IModificationTrackable) || 
                        !((IModificationTrackable)element).hasBeenModifiedResourcesSinceLastLoad()
                )
          ){
            return true;
        }
        // OK sits at index 0 and is also the default button, so a return code of 0 means the user
        // chose to reload; any other code skips the reload.
        String[] labels = new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL};
        int returnCode = new MessageDialog(
                        BeehivePlugin.getActiveWorkbenchShell(),
                        element.getElementTypeName() + " Changed", null,
                        "This " + element.getElementTypeName()
                                + " has been changed on the file system. Do you want to load the changes?",
                                MessageDialog.QUESTION, labels, 0).open();
        if (returnCode == 0) {
            try {
                BeehiveOperationManager.getInstance().run(new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException,InterruptedException {
                        try {
                            // One work unit per stale resource plus one for the element, so two
                            // stale resources give three units. Resources are refreshed before
                            // element.refresh so that the element reloads from the updated
                            // workspace state.
                            monitor.beginTask("Refreshing...", toRefresh.size()+1);
                            for (Iterator iter = toRefresh.iterator(); iter.hasNext();) {
                                IResource container = (IResource) iter.next();
                                // Refreshes each stale resource and everything beneath it, each
                                // with a one-unit sub-monitor whose subtask carries the main task
                                // label.
                                container.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                            }
                            element.refresh();
                        } catch (BeehiveCoreException e) {
                            // Both failure types are wrapped in InvocationTargetException, as
                            // IRunnableWithProgress requires, and reach the handler below.
                            throw new InvocationTargetException(e);
                        } catch (CoreException e) {
                            throw new InvocationTargetException(e);
                        } finally{
                               monitor.done();
                        }
                    }
                    }, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_CANCELABLE);
                
            }catch(InterruptedException e){
                // A cancelled reload ends quietly, and the check still reports success.
                return true;
            } catch (InvocationTargetException e) {
                // Failures are logged, then shown in a dialog whose status carries the element.
                BeehivePlugin.log(e);
                BeehiveCoreException newCause = new BeehiveCoreException(element, "Problem refreshing resoures.", e);
                ErrorDialog.openError(
                        BeehivePlugin.getActiveWorkbenchShell(), "Refresh",
                        "Unable to refresh element resources.", newCause.getStatus());
            }
        }
        // Every path returns true, so the result does not tell whether a reload happened.
        return true;
    }
    
    /**
     * Closes the editor without saving once its element reports a DELETE event. The listener
     * detaches when that happens or when the editor's control is disposed. Does nothing for a null
     * editor or one without an element.
     */
    public static void installElementRemovalSupport(final IBeehiveEditor editor){
        if(editor == null || editor.getBeehiveElement() == null){
            return;
        }
        final BeehiveElement beehiveElement = editor.getBeehiveElement();
        final IBeehiveElementChangeListener listener = new IBeehiveElementChangeListener() {
            public void elementChange(IBeehiveElementChangeEvent event) {
                // On DELETE events, the open editor is closed without saving.
                if(event.hasType(IBeehiveElementChangeEvent.DELETE)) {
                    // With the control already gone there is nothing to close, so the listener
                    // only unregisters itself.
                    if(editor.getControl() == null || editor.getControl().isDisposed()){
                        beehiveElement.removeElementChangeListener(this);
                    }else{
                        // syncExec runs the close on the control's display thread and blocks until
                        // it finishes, whatever thread fires the event. The listener is removed
                        // only after the close has run.
                        editor.getControl().getDisplay().syncExec(new Runnable() {
                            public void run() {
                                // Skips the close when the editor no longer has a site or page.
                                if(editor.getSite() != null && editor.getSite().getPage() != null){
                                    editor.getSite().getPage().closeEditor(editor, false);
                                }
                            }
                        });
                        beehiveElement.removeElementChangeListener(this);
                    }
                }
            }
        };
        beehiveElement.addElementChangeListener(listener);
        // Without a control there is no dispose hook, so the listener then stays until a DELETE
        // event arrives.
        if(editor.getControl() != null){
            editor.getControl().addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    beehiveElement.removeElementChangeListener(listener);
                }
            });
        }
    }
    
    /**
     * Registers the editor for a check on every activation. Returns early for a null editor or one
     * without a site or page. The editor's control must already exist, because a dispose listener
     * is attached to it to drop the registration.
     */
    public static void installSynchCheckSupport(final IBeehiveEditor editor) {
        if(editor ==  null || editor.getSite() == null ||
                editor.getSite().getPage() == null
                ){
            return;
        }
        // The listener filters by the registry set, so only registered editors on this page
        // trigger a check.
        editor.getSite().getPage().addPartListener(partListener);
        editor.getControl().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
               synchCheckListeners.remove(editor);
            } 
         });
        synchCheckListeners.add(editor);
    } 
    
   /**
    * Runs on the display thread and blocks until done, so it can be called from any thread; the
    * one-element array carries the result out of the runnable. Dirty editors from every page of
    * every window are collected, keeping only the first editor for each distinct input. An input
    * that is dirty in two windows therefore appears once.
    */
   public static IEditorPart[] getDirtyEditors(){
        final Object [] result = new Object[1];
        Display.getDefault().syncExec(
            new Runnable() {
                public void run() {
                    Set inputs = new HashSet();
                    List editorList = new ArrayList(0);
                    IWorkbenchWindow windows[] = PlatformUI.getWorkbench()
                            .getWorkbenchWindows();
                    for (int i = 0; i < windows.length; i++) {
                        IWorkbenchPage[] pages = windows[i].getPages();
                        for (int x = 0; x < pages.length; x++) {
                            IEditorPart[] editors = pages[x].getDirtyEditors();
                            for (int z = 0; z < editors.length; z++) {
                                IEditorPart ep = editors[z];
                                IEditorInput input = ep.getEditorInput();
                                if (!inputs.contains(input)) {
                                    inputs.add(input);
                                    editorList.add(ep);
                                }
                            }
                        }
                    }
                    result[0] = (editorList.toArray(new IEditorPart[editorList.size()]));
                }
            }
       );
       return (IEditorPart[])result[0];
    }
   
   /**
    * Returns the distinct files behind dirty editors. Editors without a file-based input are left
    * out, and duplicates collapse in the set.
    */
   public static IFile[] getUnsavedFiles() {
       IEditorPart [] unsavedEditors = EditorUtility.getDirtyEditors();
       Set unsavedFiles = new HashSet(unsavedEditors.length);
       
       if(unsavedEditors.length > 0){
           for(int i=0;i<unsavedEditors.length;i++){
                if(unsavedEditors[i].getEditorInput() instanceof IFileEditorInput){
                    unsavedFiles.add(((IFileEditorInput)unsavedEditors[i].getEditorInput()).getFile());
                }
           }
       }
       return (IFile[]) unsavedFiles.toArray(new IFile[unsavedFiles.size()]);
   }
   
   /**
    * Collects the distinct Beehive elements that dirty editors adapt to, using the editor part
    * itself as the adaptable rather than its input. Editors that do not adapt are omitted.
    */
   public static BeehiveElement[] getUnsavedElements() {
       IEditorPart [] unsavedEditors = EditorUtility.getDirtyEditors();
       Set unsavedElements = new HashSet(unsavedEditors.length);
       
       if(unsavedEditors.length > 0){
           BeehiveElement element;
           for(int i=0;i<unsavedEditors.length;i++){
               element = unsavedEditors[i].getAdapter(BeehiveElement.class);
                if(element != null){
                    unsavedElements.add(element);
                }
           }
       }
       return (BeehiveElement[]) unsavedElements.toArray(new BeehiveElement[unsavedElements.size()]);
   }
   
    /**
     * Saves each dirty editor whose element is in the array, on the shell's display thread and
     * under a modal progress dialog. Returns false when the display is gone, when saving throws
     * (after reporting the error) or when interrupted, and true otherwise.
     */
    public static boolean saveModifiedElements(final Shell shell, final BeehiveElement[] dirtyElements) {
        Display d = shell.getDisplay();
        
        if (d == null || d.isDisposed()) {
            return false;
        }
        
        final boolean [] retVal = new boolean[1];
        d.syncExec(new Runnable() {
            public void run() {
                try {
                    ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
                    // fork=false keeps the save on the UI thread that syncExec is already running
                    // on; cancelable=false means the user cannot stop it midway.
                    dialog.run(false, false, createSaveModifiedElementsRunnable(dirtyElements));
                    retVal[0] = true;
                } catch (InvocationTargetException e) {
                    ExceptionHandler.handle(e, shell, "Error Saving", "An error occured while saving modified resource.", BeehivePlugin.getLogger());
                    retVal[0] = false;
                } catch (InterruptedException e) {
                    retVal[0] = false;
                }
            }
        });
        return retVal[0];
    }
    
    /**
     * Re-queries the dirty editors when it runs rather than when it is created. It saves only
     * those whose adapted element is among the requested ones, matched by equals through
     * List.contains. Each dirty editor takes one work unit whether saved or skipped: five dirty
     * editors with two matches save two and tick five units.
     */
    static IRunnableWithProgress createSaveModifiedElementsRunnable(final BeehiveElement[] dirtyElements){
        return new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor){
                IEditorPart [] dirtyEditors = EditorUtility.getDirtyEditors();
                IEditorPart editor;
                monitor.beginTask("saving modified resources", dirtyEditors.length);
                try{
                    List elems = Arrays.asList(dirtyElements);
                    for(int i=0;i<dirtyEditors.length;i++){
                        editor = dirtyEditors[i];
                        BeehiveElement dirtyElement = editor.getAdapter(BeehiveElement.class);
                        if(dirtyElement != null && elems.contains(dirtyElement)){
                        	editor.doSave(new SubProgressMonitor(monitor,1));
                        }else{
                        	monitor.worked(1);
                        }
                    }
                }finally{
                    monitor.done();
                }
            }
        };
    }
    
   /**
    * Saves only after the confirmation dialog returns OK. An empty array skips the dialog and goes
    * straight to saving, which then matches no editor.
    */
   public static boolean saveModifiedElementsIfUserConfirms(final Shell shell, final BeehiveElement[] elements){
       if(confirmSaveModifiedElements(shell, elements)){
           return saveModifiedElements(shell, elements);
       }
       return false;
   }

    /**
     * Returns true without asking when there is nothing to save and false when the shell's display
     * is disposed. Otherwise it returns true only if the dialog, opened on the display thread,
     * closes with OK.
     */
    private static boolean confirmSaveModifiedElements(Shell shell, final BeehiveElement[] elements) {
        if(elements == null || elements.length == 0){
            return true;
        }
        Display d = shell.getDisplay();
        if(d == null || d.isDisposed()){
            return false;
        }
        final ConfirmSaveModifiedElementsDialog dlg = new ConfirmSaveModifiedElementsDialog(shell, elements);
        final int[] intResult = new int[1];
        d.syncExec(new Runnable() {
            public void run() {
                intResult[0] = dlg.open();
            }
        });
        if(intResult[0] == Window.OK){
            return true;
        }else{
            return false;
        }
    }



}
