/*
 * Provides a graphical editor for a pipeline model, built on GEF. It edits a working copy made
 * from a source pipeline, shown in a scrolling viewer with a flyout palette, rulers and zoom.
 * Every edit runs through a command stack: a vetoable listener refuses new commands while the
 * pipeline cannot be edited, and the editor's dirty state comes only from that stack. Saving
 * writes the working copy, then reloads the input and restores the scroll position and selection.
 * Listeners on the source pipeline and its cartridge refresh the title, or close the editor when
 * either one goes away.
 */
package com.dralelor.studio.vpm.editor;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DInteractionContinueNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.common.ui.utils.SWTUtil;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveDescribableElement;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeEventDetail;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.core.common.markers.BeehiveProblemMarkerManager;
import com.dralelor.studio.core.common.server.BeehiveServerScopeManager;
import com.dralelor.studio.core.common.server.IBeehiveServerScopeListener;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.CartridgePipelineRegistry;
import com.dralelor.studio.core.pipeline.SinglePipelineRegistry;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineChild;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionContinueNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.ui.editorsupport.IAnnotatableBeehiveEditor;
import com.dralelor.studio.ui.editorsupport.IBeehiveEditor;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.util.SelectionUtils;
import com.dralelor.studio.view.action.BeehiveElementReferencesAction;
import com.dralelor.studio.view.action.BeehiveElementSearchActionGroup;
import com.dralelor.studio.view.action.BeehiveViewDefaultActionGroup;
import com.dralelor.studio.view.action.ShowPropertiesAction;
import com.dralelor.studio.view.action.SimilarBeehiveElementAction;
import com.dralelor.studio.view.propertysheet.DescribablePropertySheetPage;
import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.actions.CopyAction;
import com.dralelor.studio.vpm.editor.actions.CutAction;
import com.dralelor.studio.vpm.editor.actions.GotoGridAction;
import com.dralelor.studio.vpm.editor.actions.InsertPipelineNodeAction;
import com.dralelor.studio.vpm.editor.actions.LayoutPipelineAction;
import com.dralelor.studio.vpm.editor.actions.LayoutTransitionAction;
import com.dralelor.studio.vpm.editor.actions.OpenReferencedAction;
import com.dralelor.studio.vpm.editor.actions.PasteAction;
import com.dralelor.studio.vpm.editor.actions.PrintPipelineAction;
import com.dralelor.studio.vpm.editor.actions.QuickfixAction;
import com.dralelor.studio.vpm.editor.actions.RemoveBendPointsTransitionAction;
import com.dralelor.studio.vpm.editor.actions.ResetTextNodeSizeAction;
import com.dralelor.studio.vpm.editor.actions.RotatePipelineNodeAction;
import com.dralelor.studio.vpm.editor.actions.SelectAction;
import com.dralelor.studio.vpm.editor.actions.SelectAllAction;
import com.dralelor.studio.vpm.editor.actions.ShowTooltipAction;
import com.dralelor.studio.vpm.editor.dialog.SaveAsPipelineDialog;
import com.dralelor.studio.vpm.editor.dnd.BeehiveElementTransferDropTargetListener;
import com.dralelor.studio.vpm.editor.dnd.FileTransferDropTargetListener;
import com.dralelor.studio.vpm.editor.dnd.MarkerTransferDropTargetListener;
import com.dralelor.studio.vpm.editor.dnd.PipelineEditorTemplateTransferDropTargetListener;
import com.dralelor.studio.vpm.editor.dnd.ResourceTransferDropTargetListener;
import com.dralelor.studio.vpm.editor.dnd.TextTransferDropTargetListener;
import com.dralelor.studio.vpm.editor.edit.IKeyHandlingEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineEditorRootEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.PipelineNodeFigureContainer;
import com.dralelor.studio.vpm.editor.edit.ruler.PipelineEditorRulerProvider;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.EventDispatcher;
import org.eclipse.draw2d.ToolTipHelper;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.DirectEditAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SaveAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.gef.ui.rulers.RulerComposite;
import org.eclipse.gef.ui.views.palette.PalettePage;
import org.eclipse.gef.ui.views.palette.PaletteViewerPage;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;

public class PipelineEditor extends EditorPart implements ISelectionListener,
    IBeehiveEditor, IAnnotatableBeehiveEditor, IBeehiveServerScopeListener
{
    /**
     * Appended to a fixed prefix in createPartControl to form the help context id set on the
     * editor's control.
     */
    public static final String HELP_ID = "vpm"; //$NON-NLS-1$

    /** the context of the editor, needed to activate it */
    public static final String CONTEXT_ID_PIPELINE_EDITOR = "com.dralelor.studio.vpm.context.editor"; //$NON-NLS-1$

    /** the id of this editor */
    public static final String EDITOR_ID = "com.dralelor.studio.vpm.PipelineEditor"; //$NON-NLS-1$

    /**
     * Working copy that the editor edits. setPipeline creates it from sourcePipeline. Viewer
     * contents, commands, save and save-as all use this object, while the change listeners stay
     * attached to sourcePipeline.
     */
    private CartridgePipeline pipeline;

    /** the pipeline the working copy was created from */
    private CartridgePipeline sourcePipeline;

    /**
     * Image built in updateEditorProperties and owned by the editor. The previous image is
     * disposed each time it is replaced, and the last one is disposed in dispose.
     */
    private Image titleImage = null;

    /**
     * Created lazily by getPaletteViewerProvider. The flyout palette and every CustomPalettePage
     * share this one provider, and so share one edit domain and palette root.
     */
    private PaletteViewerProvider provider;

    /**
     * Top-level control made by createPartControl: a FlyoutPaletteComposite when a site exists,
     * otherwise a plain composite. It stays null before that call, and getAdapter uses this to
     * decide whether a palette page must be kept for later.
     */
    private Composite control;

    /**
     * Parent of the viewer's control that also draws the rulers. The flyout receives it as its
     * graphical control.
     */
    private RulerComposite rulerComp;

    /**
     * Non-null only when a palette page was requested before the control existed.
     * createPartControl passes its viewer to the flyout as the external viewer and then clears
     * this field.
     */
    private CustomPalettePage palettePage;

    /**
     * Built once by getCommonKeyHandler. It is the parent of the viewer's key handler, so it gets
     * only keys the viewer handler did not consume.
     */
    private KeyHandler sharedKeyHandler;

    /**
     * Supplies the palette root. setPipeline attaches it to each new working copy and detaches it
     * with null before switching.
     */
    private final PipelineEditorPaletteManager paletteManager = new PipelineEditorPaletteManager();

    /**
     * Created lazily by getOutlinePage. setPipeline pushes each new working copy into it through
     * updateEditorOutlinePage.
     */
    private PipelineEditorOutlinePage pipelineEditorOutlinePage;

    /**
     * Replaced on every IPropertySheetPage adapter request. doSave uses the latest one to commit a
     * value still being typed.
     */
    private DescribablePropertySheetPage describablePropertySheetPage;

    /**
     * Returns null once the control has been disposed. Before the control is created it falls back
     * to the current thread's display, which is null off the UI thread. doSave's error path calls
     * getActiveShell on this result.
     */
    public Display getDisplay()
    {
      if (getControl() != null)
      {
        if (getControl().isDisposed())
          return null;
        else
          return getControl().getDisplay();
      }
      else
      {
        return Display.getCurrent();
      }
    }

    /**
     * The command stack and its vetoable listener are set up here, before anything can run a
     * command. This way every command, including ones from init, is checked by canEdit. The server
     * scope registration is undone in dispose.
     */
    public PipelineEditor()
    {
        super();
        DefaultEditDomain defaultEditDomain = new DefaultEditDomain(this);
        PipelineEditorCommandStack commandStack = new PipelineEditorCommandStack(this);
        commandStack.addVetoableCommandStackListener(vetoableCommandStackListener);
        defaultEditDomain.setCommandStack(commandStack);

        setEditDomain(defaultEditDomain);

        BeehiveServerScopeManager.getInstance().addBeehiveServerScopeListener(this);
    }

    protected PaletteRoot getPaletteRoot()
    {
        return paletteManager.getPaletteRoot();
    }

    /**
     * Commits any pending property edit, cleans and saves the working copy, and marks the save
     * point, which clears the dirty flag. setInput then builds a new working copy and a new root
     * edit part, so the old edit parts no longer exist. That is why the selection is recorded as
     * identifying names and the scroll position as a point before the reload, and both are applied
     * afterwards. A CoreException from the save skips markSaveLocation and the reload, so the
     * editor stays dirty.
     */
    public void doSave(IProgressMonitor monitor)
    {
        try
        {
            if ((describablePropertySheetPage != null)
                && (describablePropertySheetPage.getCurrentPropertySheetEntry() != null))
            {
                // Without this, a value still being edited in a property sheet cell would not yet
                // be in the working copy and would be left out of the saved file.
                describablePropertySheetPage.getCurrentPropertySheetEntry().applyEditorValue();
            }

            // give the focus back to the viewer
            Display.getCurrent().asyncExec(new Runnable()
            {
                public void run()
                {
                    setFocus();
                }
            });

            // ensure we save a clean pipeline
            cleanPipeline();
            // do the save
            getPipeline().save(monitor);

            // tell the command stack we saved
            getCommandStack().markSaveLocation();

            // remember the scroll position and selection to restore them
            // after the input has been set again
            Point pos = null;
            // Only a PipelineViewer can report and restore its scroll position. For other viewers
            // pos stays null and the scroll restore is skipped.
            if (graphicalViewer instanceof PipelineViewer)
            {
              pos = ((PipelineViewer) graphicalViewer).getScrollPosition();
            }
            
            // Only parts whose model is a BeehiveElement are remembered. For example, if two nodes
            // named "A" and "B" are selected, modelNames becomes ["A", "B"].
            List selectedEditParts = graphicalViewer.getSelectedEditParts();
            final List modelNames = new ArrayList();
            for (int i = 0, n = selectedEditParts.size(); i < n; i++)
            {
              Object editPart = selectedEditParts.get(i);
              Object model = ((EditPart) editPart).getModel();
              if (model instanceof BeehiveElement)
              {
                modelNames.add(((BeehiveElement) model).getIdentifyingName());
              }
            }

            // set new input
            setInput(getEditorInput());
            
            if (graphicalViewer instanceof PipelineViewer)
            {
              if (pos != null)
              {
                // Final copies are needed so the anonymous runnable can read the viewer and the
                // position. The runnable runs later on the UI thread, after setInput has returned.
                final PipelineViewer pv = (PipelineViewer) graphicalViewer;
                final Point restorePos = pos;
                Display.getCurrent().asyncExec(new Runnable()
                {
                  public void run()
                  {
                    pv.restoreScrollPosition(restorePos);
                  }
                });
              }
            }
            
            // When nothing with a BeehiveElement model was selected, no restore is queued and the
            // viewer keeps whatever selection the reload left.
            if (modelNames.size() > 0)
            {
              Display.getCurrent().asyncExec(new Runnable()
              {
                public void run()
                {
                  // restore selection
                  Map m = graphicalViewer.getEditPartRegistry();
                  // Maps each identifying name in the new edit part registry to its edit part. If
                  // two elements share a name, the one iterated last wins.
                  Map beNameEditPartMap = new HashMap();
                  Iterator elementIter = m.keySet().iterator();
                  while (elementIter.hasNext())
                  {
                    Object element = elementIter.next();
                    if (element instanceof BeehiveElement)
                    {
                      beNameEditPartMap.put(((BeehiveElement) element).getIdentifyingName(), m.get(element));
                    }
                  }
                  
                  // Names with no match in the new registry are skipped, for example an element
                  // that no longer exists after the reload. With ["A", "B"] and only "A" present,
                  // just A's new edit part is selected.
                  List sel = new ArrayList();
                  int elementCount = modelNames.size();
                  for (int i = 0; i < elementCount; i++)
                  {
                    Object element = modelNames.get(i);
                    Object editPart = beNameEditPartMap.get(element);
                    if (editPart != null)
                    {
                      sel.add(editPart);
                    }
                  }
                  StructuredSelection ss = new StructuredSelection(sel);
                  graphicalViewer.setSelection(ss);
                }
              });
            }

        }
        catch (CoreException e)
        {
            // The error is reported with the shell of getDisplay's active shell. The save point is
            // not moved, so undo history and the dirty flag are kept.
            ExceptionHandler.handle(e, getDisplay().getActiveShell(), "Error saving Pipeline", //$NON-NLS-1$
                "An error occured during saving the Pipeline."); //$NON-NLS-1$
        }
    }
    
    /**
     * Runs on the working copy just before it is written. It clears specific session-mode values
     * and runs the pipelet in/out and config parameter checks. A null pipeline is tolerated.
     */
    void cleanPipeline()
    {
      CartridgePipeline p = getPipeline();
      if (p != null)
      {
        cleanUpUpgradeErrors(p);
        p.checkPipeletInOutParams();
        p.checkPipeletConfigParams();
      }
    }

    /**
     * Visits every interaction-continue node and sets its session mode to null only when it equals
     * the literal "session-mode". Any other value, including null, is left as it is.
     */
    void cleanUpUpgradeErrors(CartridgePipeline p)
    {
      BeehiveElement[] interactionContinue =
          p.getTypedNodes(CartridgePipelineInteractionContinueNode.class);
      for (int i = 0; i < interactionContinue.length; i++)
      {
        DInteractionContinueNode intCon =
            ((CartridgePipelineInteractionContinueNode) interactionContinue[i]).getDInteractionContinueNode();
        if ("session-mode".equals(intCon.getSessionMode())) //$NON-NLS-1$
        {
          intCon.setSessionMode(null);
        }
      }
    }
    
    /**
     * Looks the marker up as a problem marker first, then as a general marker. A marker that maps
     * to no element is ignored.
     */
    public void gotoMarker(IMarker marker)
    {
        BeehiveElement elem = BeehiveProblemMarkerManager.getBeehiveElement(marker);
        if (elem == null)
        {
            elem = BeehiveMarkerManager.getBeehiveElement(marker);
        }

        if (elem != null)
        {
            selectBeehiveElement(elem);
        }
    }

    /**
     * Dirty state comes only from the command stack. A change made to the working copy outside a
     * command does not make the editor dirty.
     */
    public boolean isDirty()
    {
        return isSaveOnCloseNeeded();
    }

    public boolean isSaveOnCloseNeeded()
    {
        return getCommandStack().isDirty();
    }

    /**
     * Requires a loaded pipeline plus either a project of its own or at least one cartridge
     * project to save into. For example, a pipeline opened from outside the workspace, with no
     * cartridge projects present, cannot be saved as.
     */
    public boolean isSaveAsAllowed()
    {
        // only allow 'Save As' if we are linked to a project or any cartridge project exists
        if (getPipeline() != null && (getPipeline().getProject() != null || CartridgeManager.getInstance().getCartridgeProjects().length > 0) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Indicates whether a save was previously required.
     * 
     * @return <code>true</code> if save previously required
     */
    boolean savePreviouslyNeeded()
    {
        // Read by the command stack listener so that PROP_DIRTY fires only when the stack first
        // becomes dirty, not on every further change.
        return savePreviouslyNeeded;
    }

    /**
     * Sets whether a save was previously required.
     * 
     * @param savePreviouslyNeeded <code>true</code> if save previously required, <code>false</code> if not
     */
    void setSavePreviouslyNeeded(boolean savePreviouslyNeeded)
    {
        // Written only by the command stack listener: set to true on the first dirty change and
        // reset to false whenever the stack becomes clean.
        this.savePreviouslyNeeded = savePreviouslyNeeded;
    }

    /**
     * Flag that keeps track if our state changed since the last save.
     */
    private boolean savePreviouslyNeeded = false;

    /**
     * @see org.eclipse.ui.IEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        // The site is set first so that setInput and the actions can reach it. The graphical
        // viewer does not exist yet, so setPipeline skips viewer setup here. The actions are
        // created after the listeners and before createPartControl, which looks them up in
        // getCommonKeyHandler. An input that yields no pipeline is rejected last, with a
        // PartInitException.
        if (site != null)
        {
            setSite(site);
            IContextService contextService = getSite().getService(IContextService.class);
            contextService.activateContext(CONTEXT_ID_PIPELINE_EDITOR);
        }
        setInput(input);
        getCommandStack().addCommandStackListener(commandStackListener);
        if (getSite() != null)
        {
          getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);
        }

        initializeActionRegistry();
        
        if (getPipeline() == null)
        {
          // editor could not be opened due to invalid file
          throw new PartInitException("Specified pipeline file is not valid or it does not exist."); //$NON-NLS-1$
        }
    }
    
    /**
     * Resolves the input to a pipeline in one of three ways. An editor input that carries a
     * pipeline is used directly. A workspace file is first adapted to BeehiveElement, with a
     * single-pipeline registry for the file's path as the fallback. A file outside the workspace
     * goes through its location provider. When nothing resolves, setPipeline is not called and the
     * previous pipeline, or null on first use, remains.
     */
    protected void setInput(IEditorInput input)
    {
        super.setInput(input);
        if (input != null)
        {
          if (input instanceof PipelineEditorInput)
          {
            setPipeline(((PipelineEditorInput) input).getPipeline());
          }
          else if (input instanceof IFileEditorInput)
          {
            IFile file = ((IFileEditorInput) input).getFile();
            if (file != null)
            {
              // check if we have a valid pipeline
              if (file.getLocation() != null)
              {
                Object pipe = file.getAdapter(BeehiveElement.class);
                if (pipe instanceof CartridgePipeline)
                {
                  setPipeline((CartridgePipeline) pipe);
                }
                
                if (getPipeline() == null && getPipeline() == null)
                {
                  try
                  {
                    // A registry built for just this file path loads a pipeline that is not in a
                    // cartridge's own registry. A load failure is logged and leaves the pipeline
                    // unset.
                    setPipeline(SinglePipelineRegistry.createRegistryForFile(file.getLocation().toString()).getSinglePipeline());
                  }
                  catch (CoreException e)
                  {
                    VPMPlugin.log(e);
                  }
                }
              }
            }
          }
          // special case, in case of a file which does not reside in workspace (i.e. editor opened from File menu)
          else
          {
            // Used for files opened outside the workspace. Without a location provider or a path,
            // no pipeline is loaded.
            ILocationProvider locationProvider = input.getAdapter(ILocationProvider.class);
            if (locationProvider != null)
            {
              IPath path = locationProvider.getPath(input);
              if (path != null)
              {
                try
                {
                  SinglePipelineRegistry reg = SinglePipelineRegistry.createRegistryForFile(path.toOSString());
                  setPipeline(reg.getSinglePipeline());
                }
                catch (CoreException e)
                {
                  VPMPlugin.log(e);
                }
              }
            }
          }
        }
    }

    /**
     * @see org.eclipse.ui.ISaveablePart#doSaveAs()
     */
    public void doSaveAs()
    {
        // Asks for a target cartridge and name, then writes a clone of the working copy into that
        // target. The target is looked up first and created only if it is missing, so an existing
        // pipeline with that name is overwritten. On success the editor switches to the target
        // through setInput. The old pipeline's change bracket is closed in finally on every path,
        // including failures.
        SaveAsPipelineDialog dialog = new SaveAsPipelineDialog(getControl().getShell(), getPipeline());
        if (dialog.open() == Window.OK)
        {
            final CartridgePipeline oldPipeline = getPipeline();
            oldPipeline.startBeehiveElementChange();
            try
            {
                CartridgePipeline newPipeline = null;
                boolean isNewPipeline = false;
                CartridgePipelineRegistry reg = getPipeline().getCartridgePipelineRegistry().doGetCartridgePipelineRegistry(dialog.getCartridge());
                try
                {
                  newPipeline = (CartridgePipeline) reg.getDescribableBaseElementByBaseName(dialog.getNewPipelineName());
                  if (newPipeline == null)
                  {
                    newPipeline = reg.createPipeline(dialog.getNewPipelineName(), false);
                    isNewPipeline = true;
                  }
                
                  // A clone is used so the target gets its own object graph. It is then given the
                  // target's display name and describable id, so it saves as the target and not as
                  // the source.
                  DPipeline dPL = (DPipeline) getPipeline().getClonedDigitalObject();
                  // assign the display name of the pipeline we are saving to
                  dPL.setName(newPipeline.getDPipeline().getName());
  
                  // take over the describable id of the target pipeline
                  BeehiveDescribableElement.renameDDescribableObjectID(dPL, newPipeline.getDescribableID());
                  newPipeline.setDigitalObject(dPL);
                  
                  newPipeline.save();
                  setInput(new PipelineEditorInput(newPipeline));
                }
                catch (Exception e)
                {
                  // The dialog shows the root cause found by ExceptionHandler.getActualReason,
                  // wrapped in a status.
                  ErrorDialog.openError(VPMPlugin.getActiveWorkbenchShell(), 
                                      "Save Error", 
                                      "Could not save pipeline as " + dialog.getNewPipelineName(), 
                                      new BeehiveCoreException(ExceptionHandler.getActualReason(e).getLocalizedMessage(), ExceptionHandler.getActualReason(e)).getStatus() //$NON-NLS-1$
                  );
                  // Only a pipeline created by this call is removed from the registry. An existing
                  // target that could not be overwritten stays in place.
                  if (newPipeline != null && isNewPipeline)
                  {
                    reg.removeChild(newPipeline);
                  }
                }
            }
            finally
            {
              oldPipeline.finishBeehiveElementChange();
            }
        }
    }

    /**
     * Sets up the graphical viewer: installs a new root edit part, configures its zoom manager and sets the
     * pipeline as contents.
     */
    protected void initializeGraphicalViewer()
    {
        // A null content means this is the first initialization: the edit part factory is set up
        // only then. On later calls the root edit part is replaced. The user's zoom is carried over
        // from the old root, and the zoom actions (registered anew under the same ids) and the
        // toolbar zoom combo are pointed at the new zoom manager, because the old one is discarded
        // with its root part.
        EditPart oldContent = getGraphicalViewer().getContents();
        // The edit part factory belongs to the viewer, so it is set only once. Later calls keep
        // the factory and only swap the root edit part.
        if (oldContent == null)
        {
            getGraphicalViewer().setEditPartFactory(PipelineEditorEditPartFactory.getEditPartFactory());
        }
        // The old root is kept so that its zoom factor can be read after the new root has replaced
        // it.
        RootEditPart rep = getGraphicalViewer().getRootEditPart();
        PipelineEditorRootEditPart newRep = new PipelineEditorRootEditPart();
        getGraphicalViewer().setRootEditPart(newRep);
        // the zoom actions of an old root would zoom its discarded zoom manager
        getActionRegistry().registerAction(new ZoomInAction(newRep.getZoomManager()));
        getActionRegistry().registerAction(new ZoomOutAction(newRep.getZoomManager()));
        // configure the zoom manager
        List zoomLevels = new ArrayList(3);
        zoomLevels.add(ZoomManager.FIT_ALL);
        zoomLevels.add(ZoomManager.FIT_WIDTH);
        zoomLevels.add(ZoomManager.FIT_HEIGHT);

        // Five fixed zoom factors plus the three fit entries above are what the new zoom manager
        // offers, for example in the toolbar zoom combo.
        double zoom[] = { 0.25, 0.50, 0.75, 1, 2.00 };

        if (oldContent == null)
        {
            if (VPMPlugin.DEBUG_EDIT_PART_REFRESHES)
                VPMPlugin.logInfo("initGraphicalViewer: current edit part is null"); //$NON-NLS-1$

            newRep.getZoomManager().setZoomLevels(zoom);
            newRep.getZoomManager().setZoomLevelContributions(zoomLevels);
        }
        else if (rep instanceof PipelineEditorRootEditPart)
        {
            if (VPMPlugin.DEBUG_EDIT_PART_REFRESHES)
                VPMPlugin.logInfo("initGraphicalViewer: current edit part is PipelineEditorRootEditPart"); //$NON-NLS-1$

            ZoomManager zm = newRep.getZoomManager();
            zm.setZoomLevels(zoom);
            zm.setZoomLevelContributions(zoomLevels);
            // Example: the user had zoomed to 0.75 and the new manager starts at its default of
            // 1.0. The values differ, so the new manager is set to 0.75. When the old zoom is
            // already 1.0, nothing changes.
            double val = ((PipelineEditorRootEditPart) rep).getZoomManager().getZoom();
            if (VPMPlugin.DEBUG_EDIT_PART_REFRESHES)
                VPMPlugin.logInfo("initGraphicalViewer: zoom val is " + val); //$NON-NLS-1$

            if (val != zm.getZoom())
            {
                if (VPMPlugin.DEBUG_EDIT_PART_REFRESHES)
                    VPMPlugin.logInfo("initGraphicalViewer: setting zoom value"); //$NON-NLS-1$

                zm.setZoom(val);
            }
            // The action bar contributor is told about the editor again only when this editor is
            // the active one, right after its zoom actions were replaced.
            if (getSite() != null && getSite().getPage().getActiveEditor() == this)
                getEditorSite().getActionBarContributor().setActiveEditor(this);
            // Without a site there are no action bars, so zItem is null and only the debug message
            // below is logged.
            IContributionItem zItem = getSite() == null ? null : getEditorSite().getActionBars().getToolBarManager().find(
                GEFActionConstants.ZOOM_TOOLBAR_WIDGET);
            if (zItem != null && zItem instanceof ZoomComboContributionItem)
            {
                if (VPMPlugin.DEBUG_EDIT_PART_REFRESHES)
                    VPMPlugin.logInfo("initGraphicalViewer: updating zoom manager"); //$NON-NLS-1$

                ((ZoomComboContributionItem) zItem).setZoomManager(zm);
            }
            else if (zItem == null)
            {
                if (VPMPlugin.DEBUG_EDIT_PART_REFRESHES)
                    VPMPlugin.logInfo("initGraphicalViewer: could not find toolbar widget"); //$NON-NLS-1$
            }
            else if (!(zItem instanceof ZoomComboContributionItem))
            {
                if (VPMPlugin.DEBUG_EDIT_PART_REFRESHES)
                    VPMPlugin.logInfo("initGraphicalViewer: zItem not ZoomComboContributionItem: " + zItem.getClass().toString()); //$NON-NLS-1$
            }

        }
        else
        {
            if (VPMPlugin.DEBUG_EDIT_PART_REFRESHES)
                VPMPlugin.logInfo("initGraphicalViewer: current edit part is not null and not PipelineEditorRootEditPart"); //$NON-NLS-1$

        }
        // The working copy becomes the viewer contents. The factory builds the edit part tree from
        // it under the new root.
        getGraphicalViewer().setContents(getPipeline());
    }

    BeehiveDeferredUpdateManager updateManager;

    public BeehiveDeferredUpdateManager getUpdateManager()
    {
        return this.updateManager;
    }

    public CartridgePipeline getPipeline()
    {
        return pipeline;
    }

    /**
     * Refreshes the part name, content description, tooltip and title image from the working copy.
     * A blank label falls back to the base file name. The tooltip joins cartridge, category and
     * pipeline names with slashes, for example "app/checkout/Start". The new image is set before
     * the old one is disposed, so the title never shows a disposed image.
     */
    void updateEditorProperties()
    {
        String label = AdapterTool.getWorkbenchAdapter(getPipeline()).getLabel(getPipeline());
        if (label == null || label.trim().length() == 0)
        {
            label = getPipeline().getBaseFileName();
        }
        setPartName(label);
        setContentDescription(label);

        setTitleToolTip(getPipeline().getCartridge().getIdentifyingName() + "/" + getPipeline().getCategoryName() + "/" + getPipeline().getIdentifyingName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        Image oldImage = titleImage;
        titleImage = AdapterTool.getWorkbenchAdapter(getPipeline()).getImageDescriptor(getPipeline()).createImage();
        setTitleImage(titleImage);
        if (oldImage != null)
        {
            oldImage.dispose();
        }
    }

    /**
     * Does nothing until an outline page has been requested through getAdapter.
     */
    private void updateEditorOutlinePage()
    {
        if (pipelineEditorOutlinePage != null)
        {
            pipelineEditorOutlinePage.setPipeline(getPipeline());
        }
    }

    /**
     * Tears down the old binding, then builds a new one. pipeline and sourcePipeline are assigned
     * together only here, so a non-null working copy means there is a source to detach from. The
     * change listeners go on the source, so outside changes to the file or model reach the editor
     * while it edits its own copy. If creating the working copy throws, the error is only logged.
     */
    private void setPipeline(CartridgePipeline newPipeline)
    {
        if (getPipeline() != null)
        {
            // unregister the listeners from the old pipeline
            this.sourcePipeline.removeElementChangeListener(pipelineListener);
            this.sourcePipeline.getCartridge().removeElementChangeListener(cartridgeListener);
            // detach the palette from the old pipeline
            paletteManager.setPipeline(null);
            // The old root is deactivated and the registry emptied so that edit parts of the
            // previous working copy no longer listen or answer lookups.
            RootEditPart rep = getGraphicalViewer().getRootEditPart();
            if (rep != null)
            {
              rep.deactivate();
            }
            getGraphicalViewer().getEditPartRegistry().clear();
        }

        if (newPipeline != null)
        {
            try
            {
                pipeline = (CartridgePipeline) newPipeline.createWorkingCopy();
                sourcePipeline = newPipeline;
                // must do this before the listeners are registered
                if (getGraphicalViewer() != null)
                    initializeGraphicalViewer();
                // Runs after the viewer is rebuilt and before the listeners are attached, so a
                // refresh it triggers does not reach this editor's listeners.
                ensurePipelineIsInSync();
                paletteManager.setPipeline(pipeline);
                // make sure we stay in synch with the pipeline and cartridge changes
                newPipeline.addElementChangeListener(pipelineListener);
                newPipeline.getCartridge().addElementChangeListener(cartridgeListener);

                updateEditorProperties();
                updateEditorOutlinePage();
            }
            catch (CoreException e)
            {
              VPMPlugin.log(e);
            }
        }
    }

    /**
     * Skips read-only pipelines. The first associated resource that is out of sync with the file
     * system triggers one refresh of the working copy, and the loop stops there. A failed refresh
     * is shown in a dialog on the site shell, or on the active workbench shell when there is no
     * site.
     */
    public void ensurePipelineIsInSync()
    {
      if ((getPipeline() != null) && !getPipeline().isReadOnly())
      {
        IResource[] resources = getPipeline().getAssociatedResources();
        for (int j = 0; j < resources.length; j++)
        {
          if (!resources[j].isSynchronized(IResource.DEPTH_ZERO))
          {
            try
            {
              getPipeline().refresh();
            }
            catch (CoreException e)
            {
              ErrorDialog.openError(getSite() != null ? getSite().getShell() : VPMPlugin.getActiveWorkbenchShell(),
                  "Error",  //$NON-NLS-1$
                  "Pipeline is probably not in synch with the file system.", //$NON-NLS-1$
                  e.getStatus());
            }
            break;
          }
        }
      }
    }

    /**
     * Listens on the source pipeline. A DELETE event closes the editor without saving, blocking
     * the notifying thread until the close has run on the UI thread. A LOAD event also clears the
     * command stack's undo and redo history before the title is refreshed.
     */
    IBeehiveElementChangeListener pipelineListener = new IBeehiveElementChangeListener() {
        public void elementChange(final IBeehiveElementChangeEvent event)
        {
            // Only CHANGE or LOAD events refresh the title. The close check below still runs
            // for every event, before the early return.
            boolean skipUpdate = !event.hasType(IBeehiveElementChangeEvent.CHANGE | IBeehiveElementChangeEvent.LOAD);

            // close the editor when the pipeline was deleted
            if (event.hasType(IBeehiveElementChangeEvent.DELETE) && getSite() != null && getSite().getShell() != null
                && !getSite().getShell().isDisposed())
            {
                getSite().getShell().getDisplay().syncExec(new Runnable()
                {
                    public void run()
                    {
                        getSite().getPage().closeEditor(PipelineEditor.this, false);
                    }
                });
            }

            if (skipUpdate)
            {
                return;
            }

            // syncExec makes the notifying thread wait until the history flush and the title
            // update have finished on the UI thread.
            SWTUtil.getStandardDisplay().syncExec(new Runnable() {
                public void run()
                {
                    if (event.hasType(IBeehiveElementChangeEvent.LOAD))
                    {
                        PipelineEditor.this.getCommandStack().flush();
                    }
                    updateEditorProperties();
                }
            });
        }
    };

    /**
     * Closes the editor when its cartridge is about to be deleted or closed, is closed, or gets a
     * project event. Contents are saved on close only if the cartridge descriptor is still
     * accessible and the workspace tree is not locked, since a locked tree cannot be written
     * during the notification.
     */
    IBeehiveElementChangeListener cartridgeListener = new IBeehiveElementChangeListener() {
        public void elementChange(IBeehiveElementChangeEvent event)
        {
            if (event.hasType(IBeehiveElementChangeEvent.PRE_DELETE | IBeehiveElementChangeEvent.CLOSE | IBeehiveElementChangeEvent.PROJECT | IBeehiveElementChangeEvent.PRE_CLOSE))
            {
                // save on close only if the cartridge is still accessible and the workspace is not locked
                final boolean save =
                    event.getBeehiveElement().getCartridge().getDescriptor().isAccessible()
                        && !ResourcesPlugin.getWorkspace().isTreeLocked();

                // When the shell is gone or disposed there is nothing to close, and the event is
                // ignored.
                if (getSite() != null && getSite().getShell() != null && !getSite().getShell().isDisposed())
                {
                    getSite().getShell().getDisplay().syncExec(new Runnable()
                    {
                        public void run()
                        {
                            getSite().getPage().closeEditor(PipelineEditor.this, save);
                        }
                    });
                }
            }
        }
    };

    /**
     * Page-level listener that makes the diagram follow selections made in other parts. Selections
     * that come from this editor are ignored so the editor does not reselect its own selection.
     * Selections with no BeehiveElement do nothing.
     */
    private final ISelectionListener selectionChangedListener = new ISelectionListener() {
        public void selectionChanged(IWorkbenchPart part, ISelection selection)
        {
            if (part != PipelineEditor.this)
            {
                BeehiveElement selElem = SelectionUtils.getBeehiveElementFromSelection(selection);
                if (selElem != null)
                {
                    selectBeehiveElement(selElem);
                }
            }
        }
    };

    /**
     * beforeExecute returns canEdit, so no new command runs on a read-only pipeline or in an
     * editor without a site. Undo and redo are always allowed. The model integrity checks only
     * log, and only when the debug flag is on.
     */
    private final IVetoableCommandStackListener vetoableCommandStackListener = new IVetoableCommandStackListener() {
        public boolean beforeExecute(Command command)
        {
            if (VPMPlugin.DEBUG_COMMAND_CHECK_MODEL && !PipelineModelChecker.checkModelIntegrity(getPipeline()))
            {
                VPMPlugin.log("Integrity problem before exec: " + command); //$NON-NLS-1$
            }
            return canEdit();
        }

        public boolean beforeRedo(Command command)
        {
            if (VPMPlugin.DEBUG_COMMAND_CHECK_MODEL && !PipelineModelChecker.checkModelIntegrity(getPipeline()))
            {
                VPMPlugin.log("Integrity problem before redo: " + command); //$NON-NLS-1$
            }
            return true;
        }

        public boolean beforeUndo(Command command)
        {
            if (VPMPlugin.DEBUG_COMMAND_CHECK_MODEL && !PipelineModelChecker.checkModelIntegrity(getPipeline()))
            {
                VPMPlugin.log("Integrity problem before exec: " + command); //$NON-NLS-1$
            }
            return true;
        }
    };

    /**
     * PROP_DIRTY fires once when the stack turns dirty and every time it is clean. For example,
     * two edits fire it only on the first. Undoing back to the save point fires it again and
     * resets the flag. Undo and redo labels and enablement are refreshed on every change.
     */
    private final CommandStackListener commandStackListener = new CommandStackListener()
    {
      public void commandStackChanged(EventObject event)
      {
        if (isDirty())
        {
          if (!savePreviouslyNeeded())
          {
            setSavePreviouslyNeeded(true);
            firePropertyChange(IEditorPart.PROP_DIRTY);
          }
        }
        else
        {
          setSavePreviouslyNeeded(false);
          firePropertyChange(IEditorPart.PROP_DIRTY);
        }
        updateActions(stackActions);

        if (VPMPlugin.DEBUG_COMMAND_CHECK_MODEL && !PipelineModelChecker.checkModelIntegrity(getPipeline()))
        {
          VPMPlugin.log("Integrity problem after: "  + Arrays.asList(((CommandStack) event.getSource()).getCommands())); //$NON-NLS-1$
        }
      }
    };
    
    /**
     * Returns without building anything while the workbench is closing, which leaves control null.
     * With a site, it builds the flyout palette around the graphical viewer and installs the
     * selection, synch-check and element-removal support. Without a site, it builds only a plain
     * composite that holds the viewer.
     */
    public void createPartControl(Composite parent)
    {
      // fail softly this editor on application exit
      IWorkbench workbench = PlatformUI.getWorkbench();
      if (workbench instanceof Workbench)
      {
        if (((Workbench) workbench).isClosing())
        {
          return;
        }
      }
      
        if (getSite() != null)
        {
          // palette preferences are kept in the VPM preference store
          FlyoutPaletteComposite.FlyoutPreferences flyout = new FlyoutPaletteComposite.FlyoutPreferences() {
                public int getDockLocation()
                {
                    return VPMPreferences.getPreferenceStore().getInt("palette.location"); //$NON-NLS-1$
                }

                public int getPaletteState()
                {
                    return VPMPreferences.getPreferenceStore().getInt("palette.state"); //$NON-NLS-1$
                }

                public int getPaletteWidth()
                {
                    return VPMPreferences.getPreferenceStore().getInt("palette.size"); //$NON-NLS-1$
                }

                public void setDockLocation(int location)
                {
                    VPMPreferences.getPreferenceStore().setValue("palette.location", location); //$NON-NLS-1$
                }

                public void setPaletteState(int state)
                {
                    VPMPreferences.getPreferenceStore().setValue("palette.state", state); //$NON-NLS-1$
                }

                public void setPaletteWidth(int width)
                {
                    VPMPreferences.getPreferenceStore().setValue("palette.size", width); //$NON-NLS-1$
                }
            };
            control =
                new FlyoutPaletteComposite(parent, SWT.NONE, getSite().getPage(), getPaletteViewerProvider(), flyout);
            createGraphicalViewer(control);
            ((FlyoutPaletteComposite) control).setGraphicalControl(getGraphicalControl());

            // A palette page handed out before this control existed now gets its viewer shown by
            // the flyout. The field is then cleared, so the hand-over happens only once.
            if (this.palettePage != null)
            {
                ((FlyoutPaletteComposite) control).setExternalViewer(this.palettePage.getPaletteViewer());
                this.palettePage = null;
            }
            
            getSite().getPage().addSelectionListener(selectionChangedListener);
            EditorUtility.installSynchCheckSupport(this);
            EditorUtility.installElementRemovalSupport(this);
        }
        else
        {
            // Site-less path: without a flyout there is no palette and no selection support, only
            // the viewer filling the composite.
            control = new Composite(parent, SWT.NONE);
            control.setLayout(new FillLayout());
            createGraphicalViewer(control);
        }
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.dralelor.studio.vpm." + HELP_ID); //$NON-NLS-1$
    }

    public Control getControl()
    {
        return control;
    }

    protected void handlePaletteResized(int newSize)
    {

    }

    /**
     * Creates a graphical viewer on the specified <code>Composite</code> and sets the viewer's contents.
     */
    protected void createGraphicalViewer(Composite parent)
    {
        // The order matters. setGraphicalViewer registers the viewer with the edit domain before
        // initializeGraphicalViewer uses getGraphicalViewer. configureGraphicalViewer then reads
        // the zoom manager of the root edit part that initialization installed.
        rulerComp = new RulerComposite(parent, SWT.NONE);
        ScrollingGraphicalViewer viewer = new PipelineViewer();
        viewer.createControl(rulerComp);
        setGraphicalViewer(viewer);
        initializeGraphicalViewer();
        configureGraphicalViewer();
        hookGraphicalViewer();
        rulerComp.setGraphicalViewer(viewer);
    }

    /**
     * Configures zoom, context menu, key handling, rulers and drop targets of the viewer.
     */
    protected void configureGraphicalViewer()
    {
        ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer) getGraphicalViewer();
        // Applies the preferred zoom text. The listener added next re-applies it whenever that
        // preference changes, until dispose removes the listener.
        setDefaultZoomLevel();

        VPMPreferences.getPreferenceStore().addPropertyChangeListener(zoomPreferenceListener);
        // The context menu draws on this editor's action registry. With a site it is also
        // registered under a fixed id so other parts can contribute to it.
        PipelineEditorContextMenuProvider menuProvider = new PipelineEditorContextMenuProvider(this, getActionRegistry());
        viewer.setContextMenu(menuProvider);
        if (getSite() != null)
        {
            getSite().registerContextMenu("com.dralelor.studio.vpm.pipelineeditor.contextmenu", menuProvider, viewer); //$NON-NLS-1$
        }

        // Selected edit parts that implement IKeyHandlingEditPart see each key first, in selection
        // order, and the first one that consumes it ends the search. Otherwise GEF's default
        // viewer key handling runs, which falls back to the parent shared handler for Delete and
        // F3.
        GraphicalViewerKeyHandler keyHandler = new GraphicalViewerKeyHandler(viewer)
        {
            public boolean keyPressed(KeyEvent event)
            {
                Iterator selIterator = ((IStructuredSelection) getGraphicalViewer().getSelection()).iterator();
                while( selIterator.hasNext() )
                {
                  Object obj = selIterator.next();
                  if (obj instanceof IKeyHandlingEditPart)
                  {
                    // allow any selected edit part to handle the key event
                    if (((IKeyHandlingEditPart) obj).keyPressed(event))
                    {
                      return true;
                    }
                  }
                }
                return super.keyPressed(event);
            }
            
            public boolean keyReleased(KeyEvent event)
            {
              Iterator selIterator = ((IStructuredSelection) getGraphicalViewer().getSelection()).iterator();
              while( selIterator.hasNext() )
              {
                Object obj = selIterator.next();
                if (obj instanceof IKeyHandlingEditPart)
                {
                  // allow any selected edit part to handle the key event
                  if (((IKeyHandlingEditPart) obj).keyReleased(event))
                  {
                    return true;
                  }
                }
              }
              return super.keyReleased(event);
            }
        };
        keyHandler.setParent(getCommonKeyHandler());
        viewer.setKeyHandler(keyHandler);
        viewer.getControl().setBackground(ColorConstants.listBackground);

        // One ruler provider per orientation, stored as viewer properties that the ruler composite
        // reads.
        viewer.setProperty(RulerProvider.PROPERTY_HORIZONTAL_RULER, new PipelineEditorRulerProvider("h")); //$NON-NLS-1$
        viewer.setProperty(RulerProvider.PROPERTY_VERTICAL_RULER, new PipelineEditorRulerProvider("v")); //$NON-NLS-1$
        
        if (getSite() != null)
        {
          // The viewer becomes the site's selection provider. The reference and similar-element
          // actions, which createActions fills only when a site exists, then listen to its
          // selection.
          getSite().setSelectionProvider(getGraphicalViewer());
  
          // register reference search and similar element search
          for( Iterator iter = getSelectionListenerActions().iterator(); iter.hasNext(); )
          {
              getSite().getSelectionProvider().addSelectionChangedListener((ISelectionChangedListener) iter.next());
          }
          
          getActionGroups().add(new BeehiveViewDefaultActionGroup(getEditorSite()));
          getActionGroups().add(new BeehiveElementSearchActionGroup(getEditorSite()));
          
          // One drop target listener per transfer kind: palette templates, model elements,
          // markers, resources, files and text.
          viewer.addDropTargetListener(new PipelineEditorTemplateTransferDropTargetListener(getGraphicalViewer()));
          viewer.addDropTargetListener(new BeehiveElementTransferDropTargetListener(getGraphicalViewer()));
          viewer.addDropTargetListener(new MarkerTransferDropTargetListener(getGraphicalViewer()));
          viewer.addDropTargetListener(new ResourceTransferDropTargetListener(getGraphicalViewer()));
          viewer.addDropTargetListener(new FileTransferDropTargetListener(getGraphicalViewer()));
          viewer.addDropTargetListener(new TextTransferDropTargetListener(getGraphicalViewer()));
        }
    }

    /**
     * Reads the zoom preference as text and lets the zoom manager parse it. When no zoom manager
     * exists yet, the call does nothing.
     */
    protected void setDefaultZoomLevel()
    {
        ZoomManager zm = getZoomManager();
        if (zm != null)
        {
            String preferredValue = VPMPreferences.getPreferenceStore().getString("com.dralelor.studio.vpm.preferences.zoom.level"); //$NON-NLS-1$
            zm.setZoomAsText(preferredValue);
        }
    }

    /**
     * Built on first call from actions already in the registry, so createActions must have run
     * first. Delete is matched by its character code 127 with the DEL key, and F3 triggers direct
     * edit.
     */
    protected KeyHandler getCommonKeyHandler()
    {
        if (sharedKeyHandler == null)
        {
            sharedKeyHandler = new KeyHandler();
            sharedKeyHandler.put(KeyStroke.getPressed(SWT.DEL, 127, 0), getActionRegistry().getAction(ActionFactory.DELETE.getId()));
            sharedKeyHandler.put(KeyStroke.getPressed(SWT.F3, 0), getActionRegistry().getAction(GEFActionConstants.DIRECT_EDIT));
        }
        return sharedKeyHandler;
    }

    /**
     * Undoes the registrations made in the constructor, init, setPipeline and
     * configureGraphicalViewer. It clears the active tool and disposes the action registry before
     * super.dispose. The control is disposed last, after the part itself is disposed.
     */
    public void dispose()
    {
        if (VPMPlugin.DEBUG_DISPOSING)
        {
          VPMPlugin.trace(this.toString(), "disposing"); //$NON-NLS-1$
        }
        if (getSite() != null)
        {
          getSite().getPage().removeSelectionListener(selectionChangedListener);
        }
        
        if (zoomPreferenceListener != null)
        {
            VPMPreferences.getPreferenceStore().removePropertyChangeListener(zoomPreferenceListener);
        }

        if (titleImage != null)
        {
            titleImage.dispose();
            titleImage = null;
        }
        if (sourcePipeline != null)
        {
            sourcePipeline.removeElementChangeListener(pipelineListener);
            sourcePipeline.getCartridge().removeElementChangeListener(cartridgeListener);
        }
        getCommandStack().removeCommandStackListener(commandStackListener);
        if (getSite() != null)
        {
          getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
          for (Iterator iter = getSelectionListenerActions().iterator(); iter.hasNext();)
          {
            ISelectionChangedListener listener = (ISelectionChangedListener) iter.next();
            // The site's selection provider may already be gone, and then removing the listener is
            // skipped.
            if (getSite() == null || getSite().getSelectionProvider() == null)
              continue;
            getSite().getSelectionProvider().removeSelectionChangedListener(listener);
          }
        
          for (Iterator iter = getActionGroups().iterator(); iter.hasNext();)
          {
            ActionGroup group = (ActionGroup) iter.next();
            group.dispose();
          }
        }

        getEditDomain().setActiveTool(null);
        getActionRegistry().dispose();

        BeehiveServerScopeManager.getInstance().removeBeehiveServerScopeListener(this);

        super.dispose();
        
        if (control != null)
        {
          control.dispose();
        }
    }

    /**
     * Registers every action and files its id in the list that decides when it is refreshed. Stack
     * actions refresh on command stack changes, selection actions on selection changes in the
     * active editor, and property actions on fired property changes. Print, select-all, tooltip
     * and go-to-grid actions are registered but are in no refresh list. The properties, references
     * and similar-element actions are created only when a site exists.
     */
    protected void createActions()
    {
        ActionRegistry registry = getActionRegistry();
        IAction action;

        action = new UndoAction(this);
        registry.registerAction(action);
        getStackActions().add(action.getId());

        action = new RedoAction(this);
        registry.registerAction(action);
        getStackActions().add(action.getId());

        action = new DeleteAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new SaveAction(this);
        registry.registerAction(action);
        getPropertyActions().add(action.getId());

        action = new PrintPipelineAction(this);
        registry.registerAction(action);

        action = new CopyAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new PasteAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new CutAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new DirectEditAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new RotatePipelineNodeAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new ResetTextNodeSizeAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new InsertPipelineNodeAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new SelectAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new OpenReferencedAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        if (getSite() != null)
        {
          action = new ShowPropertiesAction(getSite());
          registry.registerAction(action);
          getSelectionActions().add(action.getId());
        }
        
        action = new SelectAllAction(this);
        registry.registerAction(action);

        action = new LayoutTransitionAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
 
        action = new LayoutPipelineAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new RemoveBendPointsTransitionAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        if (getSite() != null)
        {
          action = new BeehiveElementReferencesAction(getSite());
          // These two actions are kept as objects, not ids, because configureGraphicalViewer hooks
          // them directly to the selection provider.
          getSelectionListenerActions().add(action);
          registry.registerAction(action);
          action = new SimilarBeehiveElementAction(getSite());
          getSelectionListenerActions().add(action);
          registry.registerAction(action);
        }
        
        action = new ShowTooltipAction(this);
        registry.registerAction(action);

        action = new GotoGridAction(this);
        registry.registerAction(action);

        action = new QuickfixAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
    }

    /**
     * Created on first request, with no pipeline set until setPipeline or the page itself provides
     * one.
     */
    protected PipelineEditorOutlinePage getOutlinePage()
    {
        if (pipelineEditorOutlinePage == null)
        {
            pipelineEditorOutlinePage = new PipelineEditorOutlinePage(this);
        }
        return pipelineEditorOutlinePage;
    }

    /**
     * Selects the edit part of the given element after adapting it. The pipeline itself and
     * elements without an edit part are not selected. For nodes the view also scrolls to the
     * node's grid field, scaled by the current zoom. For example, a field starting at (300, 160)
     * at zoom 0.5 scrolls to (150, 80). The scroll runs later on the UI thread, once the selection
     * is in place.
     */
    public void selectBeehiveElement(BeehiveElement element)
    {
        if (getGraphicalViewer() == null || getGraphicalViewer().getControl() == null
            || getGraphicalViewer().getControl().isDisposed())
            return;

        if (element != null)
        {
            element = AdapterTool.getAdaptedBeehiveElement(element);
            if (element != getPipeline())
            {
              EditPart ep = getPipelineViewer().getEditpart(element);
              if (ep != null && !getGraphicalViewer().getControl().isDisposed())
              {
                getGraphicalViewer().select(ep);
                if (element instanceof CartridgePipelineNode)
                {
                  final PipelineViewer pv = getPipelineViewer();
                  DPoint originPos = ((CartridgePipelineNode) element).getLocation();
                  // The node's location is in grid coordinates. The pipeline edit part's grid
                  // layout turns it into a pixel rectangle at zoom 1.
                  Rectangle origin = ((PipelineEditPart) getGraphicalViewer().getEditPartRegistry().get(getPipeline())).getGridFigure().getGridLayout().getGridField(new Point(originPos.getX(), originPos.getY()));
                  
                  // scale the target coordinates by the current zoom level
                  PipelineEditorRootEditPart rp = (PipelineEditorRootEditPart) getPipelineViewer().getRootEditPart();
                  double zoomVal = rp.getZoomManager().getZoom();
                  int targetX = origin.x;
                  int targetY = origin.y;
                  if (zoomVal != 1.0)
                  {
                    targetX = (int) (targetX * zoomVal);
                    targetY = (int) (targetY * zoomVal);
                  }

                  final Point pos = new Point(targetX, targetY);
                  Display.getCurrent().asyncExec(new Runnable()
                  {
                    public void run()
                    {
                      pv.restoreScrollPosition(pos);
                    }
                  });
                }
              }
            }
        }
    }

    /**
     * Replaces the selection with the edit parts of those elements that are pipeline children and
     * have an edit part. Other elements are skipped. An empty set clears the selection, and a null
     * set does nothing. Focus moves to the viewer afterwards.
     */
    public void selectBeehiveElements(Set/*BeehiveElement*/ elements)
    {
      if (getGraphicalViewer() == null || getGraphicalViewer().getControl() == null
          || getGraphicalViewer().getControl().isDisposed())
          return;

      if (elements != null)
      {
        ArrayList l = new ArrayList();
        for (Iterator iter = elements.iterator(); iter.hasNext();)
        {
          BeehiveElement element = (BeehiveElement) iter.next();
          if (element instanceof CartridgePipelineChild)
          {
            EditPart ep = getPipelineViewer().getEditpart(element);
            if (ep != null)
            {
              l.add(ep);
            }
          }
        }
        if (!getGraphicalViewer().getControl().isDisposed())
        {
          getGraphicalViewer().setSelection(new StructuredSelection(l));
          setFocus();
        }
      }
    }

    /**
     * Maps the selected edit parts to model elements through their adapters, keeping the selection
     * order and dropping parts that do not adapt to BeehiveElement.
     */
    public BeehiveElement[] getSelectedBeehiveElements()
    {
      List selection = getGraphicalViewer().getSelectedEditParts();
      ArrayList result = new ArrayList(selection.size());
      for (Iterator iter = selection.iterator(); iter.hasNext();)
      {
        EditPart ep = (EditPart) iter.next();
        BeehiveElement element = ep.getAdapter(BeehiveElement.class);
        if (element != null)
        {
          result.add(element);
        }
      }
      return (BeehiveElement[]) result.toArray(new BeehiveElement[result.size()]);
    }

    public BeehiveElement getBeehiveElement()
    {
      return getPipeline();
    }
    
    /**
     * Window-level listener registered in init. It only refreshes the selection-dependent actions,
     * and only while this editor is the page's active editor. Following selections from other
     * parts is left to selectionChangedListener.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
      if (getSite() != null && getSite().getWorkbenchWindow() != null
          && getSite().getWorkbenchWindow().getActivePage() != null)
      {
        // If this editor is not the active editor, ignore selection changes.
        if (!this.equals(getSite().getWorkbenchWindow().getActivePage().getActiveEditor()))
        {
          return;
        }

        updateActions(selectionActions);
      }
    }

    public void deselectAll()
    {
      if (!getGraphicalViewer().getControl().isDisposed())
      {
        getGraphicalViewer().deselectAll();
      }
    }

    /**
     * Scrolls the element's edit part into view without changing the selection. The pipeline
     * itself and unknown elements are ignored.
     */
    public void reveal(BeehiveElement element)
    {
      if (element != null && element != getPipeline())
      {
        EditPart ep = getPipelineViewer().getEditpart(element);
        if (ep != null && !getGraphicalViewer().getControl().isDisposed())
        {
          getGraphicalViewer().reveal(ep);
        }
      }
    }
    
    /**
     * After every property change, for example PROP_DIRTY, the property-dependent actions such as
     * Save refresh their enablement.
     */
    protected void firePropertyChange(int property)
    {
        super.firePropertyChange(property);
        // update actions for properties
        updateActions(propertyActions);
    }

    /**
     * Re-applies the preferred zoom level when that preference key changes. Changes to other keys
     * are ignored.
     */
    private final IPropertyChangeListener zoomPreferenceListener = new IPropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            String prop = event.getProperty();
            if (prop != null && "com.dralelor.studio.vpm.preferences.zoom.level".equals(prop)) //$NON-NLS-1$
            {
                setDefaultZoomLevel();
            }
        }
    };

    private DefaultEditDomain editDomain;

    private GraphicalViewer graphicalViewer;

    private ActionRegistry actionRegistry;

    private SelectionSynchronizer synchronizer;

    /**
     * Ids of actions refreshed on selection changes while this editor is active.
     */
    private final List selectionActions = new ArrayList();

    /**
     * Action objects, not ids, that are added to and removed from the site's selection provider.
     */
    private final List selectionListenerActions = new ArrayList();

    /**
     * Ids of actions refreshed on every command stack change, namely undo and redo.
     */
    List stackActions = new ArrayList();

    /**
     * Ids of actions refreshed on every fired property change, namely save.
     */
    private final List propertyActions = new ArrayList();

    /**
     * Action groups added in configureGraphicalViewer and disposed in dispose.
     */
    private final List actionGroups = new ArrayList();

    /**
     * Used with editors.
     */
    public Object getAdapter(Class type)
    {
        // Each request creates a new property sheet page whose root entry runs edits through the
        // command stack. Property edits therefore mark the editor dirty, can be undone, and are
        // vetoed on a read-only pipeline.
        if (type == IPropertySheetPage.class)
        {
          describablePropertySheetPage = new DescribablePropertySheetPage();
          describablePropertySheetPage.setRootEntry(new UndoablePropertySheetEntry(getCommandStack()));
            return describablePropertySheetPage;
        }
        if (type == GraphicalViewer.class)
        {
            return getGraphicalViewer();
        }
        if (type == CommandStack.class)
        {
            return getCommandStack();
        }
        if (type == ActionRegistry.class)
        {
            return getActionRegistry();
        }
        if (type == IContentOutlinePage.class)
        {
            return getOutlinePage();
        }
        if (type == ZoomManager.class)
        {
            return getZoomManager();
        }
        if ((type == BeehiveElement.class) || (type == CartridgePipeline.class))
        {
            return getPipeline();
        }
        // The event dispatcher comes from the viewer, and is null until the viewer exists.
        if (type == EventDispatcher.class)
        {
            PipelineViewer viewer = (PipelineViewer) getGraphicalViewer();
            if (viewer != null)
            {
                return viewer.getVPMEventDispatcher();
            }
            return null;
        }
        // When the dispatcher is not a VPMEventDispatcher, the request falls through to the other
        // checks and finally to super.getAdapter.
        if (type == ToolTipHelper.class)
        {
            Object dispatcher = getAdapter(EventDispatcher.class);
            if (dispatcher instanceof VPMEventDispatcher)
            {
                return ((VPMEventDispatcher) dispatcher).getToolTipHelper();
            }
        }
        // A page requested before createPartControl is remembered, so the flyout can later show
        // its viewer. After the control exists, each request simply gets a new page.
        if (type == PalettePage.class)
        {
            if (control == null)
            {
                this.palettePage = new CustomPalettePage(this.getPaletteViewerProvider());
                return this.palettePage;
            }
            else
            {
                return new CustomPalettePage(this.getPaletteViewerProvider());
            }
        }
        return super.getAdapter(type);
    }

    /**
     * Returns the ZoomManager for the viewer or <code>null</code>. This implementation will return <code>null</code>
     * if the GraphicalViewer has not been created yet, or if the GraphicalViewer's RootEditPart does not provide a
     * ScalableFreeformRootEditPart.
     * 
     * @return the ZoomManager
     */
    protected ZoomManager getZoomManager()
    {
        if (getGraphicalViewer() != null && getGraphicalViewer().getRootEditPart() instanceof ScalableFreeformRootEditPart)
            return ((ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart()).getZoomManager();
        return null;
    }

    /**
     * Returns the command stack from the edit domain
     * 
     * @return the command stack.
     */
    protected CommandStack getCommandStack()
    {
        // The edit domain is created in the constructor, so the command stack is available before
        // init.
        return getEditDomain().getCommandStack();
    }

    /**
     * Subclasses should override this method if they wish to provide an alternative EditDomain
     * 
     * @return the edit domain for this editor
     */
    protected DefaultEditDomain getEditDomain()
    {
        return editDomain;
    }

    /**
     * Returns the GraphicalViewer that was created. This method will return <code>null</code> until
     * {@link #createGraphicalViewer(Composite)} is called
     * 
     * @return the GraphicalViewer
     */
    public GraphicalViewer getGraphicalViewer()
    {
        return graphicalViewer;
    }

    /**
     * Returns the IDs of those actions whose enabled state depends on editor properties changing.
     * 
     * @return <code>List</code> of <code>String</code> IDs
     */
    protected List getPropertyActions()
    {
        return propertyActions;
    }

    /**
     * Returns the action groups of this editor.
     * 
     * @return <code>Collection</code> of <code>ActionGroups</code>
     */
    protected List getActionGroups()
    {
        return actionGroups;
    }

    /**
     * Returns the IDs of those Actions whose enabled state depends on selection. These are the actions which are
     * potentially dependent on selection, and not necessarily those which <strong>are </strong> dependent on selection.
     * For example, if a DirectEditAction belongs to this List, it could mean that it is enabled only when a single item
     * is selected. Selection listening Actions are updated from within
     * {@link #selectionChanged(IWorkbenchPart, ISelection)}
     * 
     * @return An List containing Strings.
     */
    protected List getSelectionActions()
    {
        return selectionActions;
    }

    /**
     * Returns the actions that listen to selection changes of the viewer.
     * 
     * @return An List
     */
    protected List getSelectionListenerActions()
    {
        return selectionListenerActions;
    }

    /**
     * Returns the selection syncronizer object. The synchronizer can be used to sync the selection of 2 or more
     * EditPartViewers.
     * 
     * @return the syncrhonizer
     */
    protected SelectionSynchronizer getSelectionSynchronizer()
    {
        // Created on first use. setGraphicalViewer adds every viewer to it.
        if (synchronizer == null)
            synchronizer = new SelectionSynchronizer();
        return synchronizer;
    }

    /**
     * Returns the IDs of the actions that are dependent on the CommandStack.
     * 
     * @return <code>List</code> of <code>String</code> IDs.
     */
    protected List getStackActions()
    {
        return stackActions;
    }

    /**
     * Subclasses can hook other listeners to the graphical viewer by overriding this method.
     */
    protected void hookGraphicalViewer()
    {
    }

    /**
     * Subclasses would override this to initialize all of the actions required for the specific editor.
     */
    protected void initializeActionRegistry()
    {
        // Actions must exist before their enablement can be computed. Property and stack actions
        // get their initial state here, and selection actions wait for the first selection change.
        createActions();
        updateActions(propertyActions);
        updateActions(stackActions);
    }

    /**
     * Returns the action registry, created on first use.
     * 
     * @return the action registry
     */
    protected ActionRegistry getActionRegistry()
    {
        // Created on first use, so actions can be registered before any viewer exists.
        if (actionRegistry == null)
            actionRegistry = new ActionRegistry();
        return actionRegistry;
    }

    /**
     * Sets the actionRegistry to the passed registry.
     * 
     * @param registry
     *            The actionRegistry to set
     */
    protected void setActionRegistry(ActionRegistry registry)
    {
        actionRegistry = registry;
    }

    /**
     * Sets the edit domain
     * 
     * @param editDomain
     *            the edit domain
     */
    protected void setEditDomain(DefaultEditDomain editDomain)
    {
        this.editDomain = editDomain;
    }

    /**
     * @see org.eclipse.ui.part.EditorPart#setFocus()
     */
    public void setFocus()
    {
      if (getGraphicalViewer() != null && getGraphicalViewer().getControl() != null
          && !getGraphicalViewer().getControl().isDisposed())
      {
        getGraphicalViewer().getControl().setFocus();
      }
    }

    /**
     * Sets the graphicalViewer.
     * 
     * @param graphicalViewer
     *            The graphicalViewer to set
     */
    protected void setGraphicalViewer(GraphicalViewer graphicalViewer)
    {
        // Register the viewer with the editdomain
        getEditDomain().addViewer(graphicalViewer);
        // The edit domain routes the viewer's input to the active tool. The synchronizer keeps
        // this viewer's selection in step with other viewers added to it.
        getSelectionSynchronizer().addViewer(graphicalViewer);
        this.graphicalViewer = graphicalViewer;
    }
    
    public PipelineViewer getPipelineViewer()
    {
      return (PipelineViewer) getGraphicalViewer();
    }

    /**
     * Ids with no registered action, or actions that are not UpdateActions, are skipped silently.
     */
    protected void updateActions(List actionIds)
    {
        ActionRegistry registry = getActionRegistry();
        for (Iterator iter = actionIds.iterator(); iter.hasNext();)
        {
            IAction action = registry.getAction(iter.next());
            if (action instanceof UpdateAction)
            {
                ((UpdateAction) action).update();
            }
        }
    }

    /**
     * All three conditions must hold. For example, a read-only pipeline gives false, and the
     * vetoable listener then refuses every new command.
     */
    public boolean canEdit()
    {
        return (getPipeline() != null && !getPipeline().isReadOnly() && getEditorSite() != null);
    }

    /**
     * The severity argument is not used, and the node is simply highlighted in the root part's
     * selection color. Returns true only for a node edit part whose figure is a node figure
     * container. Transitions, unknown elements, or a missing or disposed viewer give false.
     */
    public boolean addAnnotations(BeehiveElement element, int severity)
    {
      boolean annotationSet = false;
      if (getGraphicalViewer() != null && getGraphicalViewer().getControl() != null
          && !getGraphicalViewer().getControl().isDisposed())
      {
        EditPart ep = getPipelineViewer().getEditpart(element);
        if (ep != null)
        {
          if (ep instanceof PipelineNodeEditPart &&
              ((GraphicalEditPart) ep).getFigure() instanceof PipelineNodeFigureContainer)
          {
            PipelineNodeEditPart anEditPart = (PipelineNodeEditPart) ep;
            // the severity is not tracked, the node is only highlighted
            PipelineNodeFigureContainer container = (PipelineNodeFigureContainer) anEditPart.getFigure();
            container.setHighlight(true);
            container.setHighlightColor(anEditPart.getPipelineEditorRootEditorPart().getSelectionColor());
            annotationSet = true;
          }
        }
      }
      return annotationSet;
    }
    
    /**
     * Clears the highlight on every node edit part in the registry, whatever set it.
     */
    public void removeAnnotations()
    {
      // cycle through all edit parts and turn off the highlight
      Iterator iter = getGraphicalViewer().getEditPartRegistry().values().iterator();
      while( iter.hasNext() )
      {
        Object obj = iter.next();
        if (obj instanceof PipelineNodeEditPart &&
          ((GraphicalEditPart) obj).getFigure() instanceof PipelineNodeFigureContainer)
        {
          PipelineNodeEditPart nodeEP = (PipelineNodeEditPart) obj;
          PipelineNodeFigureContainer container = (PipelineNodeFigureContainer) nodeEP.getFigure();
          container.setHighlight(false);
        }
      }
    }

    /**
     * @return the paletteViewerProvider
     */
    protected final PaletteViewerProvider getPaletteViewerProvider()
    {
        // Built on first use so the flyout and palette pages share one provider.
        if (this.provider == null)
        {
            this.provider = createPaletteViewerProvider();
        }
        return this.provider;
    }

    /**
     * @return the paletteViewerProvider
     */
    protected PaletteViewerProvider createPaletteViewerProvider()
    {
        // Every palette viewer this provider configures sets the edit domain's palette root, gets
        // a context menu, and can drag templates onto the diagram's template drop target.
        return new PaletteViewerProvider(getEditDomain())
        {
            /**
             * @see org.eclipse.gef.ui.palette.PaletteViewerProvider#configurePaletteViewer(org.eclipse.gef.ui.palette.PaletteViewer)
             */
            @SuppressWarnings({"rawtypes", "unchecked"})
            protected void configurePaletteViewer(PaletteViewer viewer)
            {
                getEditDomain().setPaletteRoot(getPaletteRoot());
                viewer.setContextMenu(new PaletteContextMenuProvider(viewer));
                viewer.addDragSourceListener(new TemplateTransferDragSourceListener(viewer));
            }

        };
    }

    /**
     * The ruler composite, not the bare viewer control, so the flyout lays out the rulers along
     * with the diagram.
     */
    protected Control getGraphicalControl()
    {
        return rulerComp;
    }

    /**
     * Palette page that exposes its palette viewer, so the editor can pass it to the flyout. When
     * the page's own control is a flyout composite, the page registers its viewer as the external
     * viewer on creation and withdraws it on dispose.
     */
    protected class CustomPalettePage extends PaletteViewerPage
    {

        public CustomPalettePage(PaletteViewerProvider provider)
        {
            super(provider);
        }

        /**
         * @see org.eclipse.gef.ui.views.palette.PaletteViewerPage#createControl(org.eclipse.swt.widgets.Composite)
         */
        public void createControl(Composite parent)
        {
            super.createControl(parent);
            if (getControl() instanceof FlyoutPaletteComposite)
            {
                ((FlyoutPaletteComposite) getControl()).setExternalViewer(viewer);
            }
        }

        public void dispose()
        {
            if (getControl() instanceof FlyoutPaletteComposite)
            {
                ((FlyoutPaletteComposite) getControl()).setExternalViewer(null);
            }
            super.dispose();
        }

        public PaletteViewer getPaletteViewer()
        {
            return viewer;
        }

    }

    /* (non-Javadoc)
     * @see com.dralelor.studio.core.common.server.IBeehiveServerScopeListener#serverScopeChanged()
     */
    public void serverScopeChanged()
    {
      try
      {
        ((PipelineEditPart) getGraphicalViewer().getEditPartRegistry().get(getPipeline())).getPipelineProblemReporter().elementChange(
            // create dummy server event
            new IBeehiveElementChangeEvent()
            {
              public int getType()
              {
                return IBeehiveElementChangeEvent.CHANGE;
              }
  
              public boolean hasType(int bitmask)
              {
                return true;
              }
  
              public Collection getEventDetails(int type)
              {
                return null;
              }
  
              public boolean hasEventDetailWithID(String eventDetailID)
              {
                return false;
              }
  
              public IBeehiveElementChangeEventDetail getEventDetailWithID(String eventDetailID)
              {
                return null;
              }
  
              public Object getAdapter(Class adapter)
              {
                return null;
              }
  
              public boolean hasChildrenEventType(int bitmask)
              {
                return true;
              }
  
              public List getChildrenEvents()
              {
                return null;
              }
  
              public BeehiveElement getBeehiveElement()
              {
                return null;
              }
            }
        );
      }
      catch (Throwable t)
      {
        // fail softly
      }
    }
}
