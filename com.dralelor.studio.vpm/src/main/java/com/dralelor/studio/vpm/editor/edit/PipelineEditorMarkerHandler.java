/*
 * Draws marker figures onto the edit parts of an open pipeline editor and keeps them in step with
 * workspace marker changes. The constructor listens for children added to the pipeline edit part.
 * For each child that wraps a beehive element, createMarkerFigure asks every matching marker
 * handler for a figure, attaches it to the child's figure and records it in two shared maps:
 * handledFigures (figure to marker and handler) and markerFigures (marker wrapper to its figure
 * list). markersChanged later uses these maps to create, remove or revalidate figures on the UI
 * thread, with the root figure's update manager held silent for the whole batch.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineChild;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.vpm.VPMPlugin;
import com.dralelor.studio.vpm.editor.BeehiveDeferredUpdateManager;
import com.dralelor.studio.vpm.editor.PipelineViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.swt.widgets.Display;

public class PipelineEditorMarkerHandler
    implements PipelineMarkerChangeSupport.IMarkersChangedListener
{

    /**
     * The editor's pipeline edit part: its viewer maps beehive elements to edit parts, and its
     * figure supplies the update manager used in markersChanged.
     */
    private PipelineEditPart pipelineEditPart = null;

    /**
     * Keeps all {@link IFigure} and the {@link IMarker} and respective {@link MarkerHandlerManager.MarkerHandler} for
     * which a figure was created. So we don't need to retrieve this information again.
     */
    Map handledFigures = new HashMap();

    /**
     * A map to keep track of the IMarkers and their figure instances attached to editparts.
     */
    private Map markerFigures = new HashMap();

    /** A helper instance for map indexing */
    Marker TEST_MARKER = new Marker();

    /**
     * A layout manager that places a handled figure with the locator of its marker handler. Its preferred size is
     * the union of the preferred sizes of its children.
     */
    private LayoutManager LOCATOR_LAYOUT_MANAGER = new AbstractLayout()
    {

        // The union keeps the largest width and the largest height, so children of 10x4 and 6x8
        // give 10x8; with no children the result stays 0x0.
        @Override
        protected Dimension calculatePreferredSize(IFigure figure, int wHint, int hHint)
        {
            List children = figure.getChildren();
            Dimension dimension = new Dimension();
            for( int i = 0; i < children.size(); i++ )
            {
                dimension.union(((IFigure) children.get(i)).getPreferredSize());
            }
            return dimension;
        }

        // Moves the figure itself, not its children, with the locator of the handler stored in
        // handledFigures when the figure was created.
        public void layout(IFigure figure)
        {
            Object[] objectArray = (Object[]) handledFigures.get(figure);
            if( objectArray != null )
            {
                IMarker marker = (IMarker) objectArray[0];
                MarkerHandlerManager.MarkerHandler handler = (MarkerHandlerManager.MarkerHandler) objectArray[1];
                // Figures that are not in handledFigures, have no locator, or whose marker no
                // longer exists are left where they are.
                if( handler.getLocator() != null && marker.exists() )
                {
                    handler.getLocator().relocate(figure, marker);
                }
            }
        }
    };

    /**
     * Added to connection figures in createMarkerFigure, so that marker figures hanging on a
     * connection are relocated each time the connection moves.
     */
    private FigureListener CONNECTION_MOVED_LISTENER = new FigureListener()
    {
        public void figureMoved(IFigure source)
        {
            // relocate all handled child figures; drop the listener if there are none.
            boolean handledFigureFound = false;
            List children = source.getChildren();
            for( Iterator i = children.iterator(); i.hasNext(); )
            {
                IFigure figure = (IFigure) i.next();
                Object[] objectArray = (Object[]) handledFigures.get(figure);
                if( objectArray != null )
                {
                    handledFigureFound = true;
                    IMarker marker = (IMarker) objectArray[0];
                    MarkerHandlerManager.MarkerHandler handler = (MarkerHandlerManager.MarkerHandler) objectArray[1];
                    if( handler.getLocator() != null && marker.exists() )
                    {
                        handler.getLocator().relocate(figure, marker);
                    }
                }
            }
            // Once none of the connection's children is a handled figure, for example after all
            // its marker figures were removed, the listener detaches itself so it is not called
            // for later moves.
            if( !handledFigureFound )
            {
                source.removeFigureListener(this);
            }
        }

    };

    /**
     * Figures are created as child edit parts are added to the pipeline edit part; children
     * already present when this handler is constructed are not visited here.
     */
    public PipelineEditorMarkerHandler(PipelineEditPart pEditPart)
    {
        this.pipelineEditPart = pEditPart;
        pipelineEditPart.addEditPartListener(new EditPartListener.Stub()
        {
            public void childAdded(EditPart child, int index)
            {
                handleEditPartActivation(child);
            }
        });
    }

    /**
     * Only edit parts that expose a beehive element get marker figures; a CoreException while
     * reading markers is both shown to the user and logged.
     */
    protected void handleEditPartActivation(EditPart editPart)
    {
        if( editPart instanceof IBeehiveElementEditPart )
        {
            try
            {
                handleEditPartActivation((IBeehiveElementEditPart) editPart);
            }
            catch( CoreException e )
            {
                ExceptionHandler.handle(e, "Activation",
                    "An error occured during editor activation. See log for details.");
                VPMPlugin.log(e);
            }

        }
    }

    protected void handleEditPartActivation(IBeehiveElementEditPart editPart)
        throws CoreException
    {
        // An edit part without a beehive element gets no marker figures.
        if( editPart.getBeehiveElement() == null )
        {
            return;
        }
        IMarker[] markers;
        markers = BeehiveMarkerManager.getBeehiveMarkers(editPart.getBeehiveElement(), false);
        for( int i = 0; i < markers.length; i++ )
        {
            createMarkerFigure(editPart, markers[i]);
        }
    }

    /**
     * Builds one figure per handler that MarkerHandlerManager returns for the marker, and hangs
     * each figure under the edit part's figure. The figure list is stored in markerFigures under a
     * new Marker wrapper whenever at least one handler exists, even if every handler returned null
     * and the list is empty, which the ADDED check in markersChanged then sees as already handled.
     */
    @SuppressWarnings("unchecked")
    void createMarkerFigure(IBeehiveElementEditPart editPart, IMarker marker)
        throws CoreException
    {
        List handlers = MarkerHandlerManager.getInstance().getMarkerHandlers(marker);
        if( !handlers.isEmpty() )
        {
            List figures = new ArrayList(handlers.size());
            for( Iterator handler_it = handlers.iterator(); handler_it.hasNext(); )
            {
                MarkerHandlerManager.MarkerHandler handler = (MarkerHandlerManager.MarkerHandler) handler_it.next();
                // A handler may return null to contribute nothing for this marker; such a handler
                // is neither recorded nor attached.
                IFigure figure = handler.getHandler().createFigureForMarker(marker, editPart);
                if( figure != null )
                {
                    figures.add(figure);
                    // so we know what we created for this figure and don't need to reload the
                    // configuration.
                    this.handledFigures.put(figure, new Object[] { marker, handler });
                    // Only figures whose handler has a locator get LOCATOR_LAYOUT_MANAGER, which
                    // positions them from the marker; the others keep the layout their handler
                    // gave them.
                    if( handler.getLocator() != null )
                    {
                        figure.setLayoutManager(LOCATOR_LAYOUT_MANAGER);
                    }
                    // The figure becomes a child of the edit part's own figure, so it is drawn and
                    // moved together with that edit part.
                    IFigure editPartFigure = editPart.getFigure();
                    editPartFigure.add(figure);
                    if( editPartFigure instanceof Connection )
                    {
                        // listen to the connection to move the marker figures with it.
                        ((Connection) editPartFigure).addFigureListener(CONNECTION_MOVED_LISTENER);
                    }
                }
            }
            markerFigures.put(new Marker(marker), figures);
        }
    }

    /**
     * A bulk marker change notification.
     * 
     * @param markerDeltas
     * @throws CoreException
     */
    public void markersChanged(IMarkerDelta[] markerDeltas)
        throws CoreException
    {
        // Any Throwable, including a failing cast of the update manager, is caught and logged
        // here, so nothing reaches the caller; a failure also ends processing of the remaining
        // deltas in this batch.
        try
        {
            // The cast expects the root figure's update manager to be a
            // BeehiveDeferredUpdateManager; the finally block below always switches it back out of
            // silent mode, even after an error.
            BeehiveDeferredUpdateManager updateManager = (BeehiveDeferredUpdateManager) this.pipelineEditPart
                .getFigure().getUpdateManager();
            try
            {
                // set the update manager to silent and let's do our stuff from here.
                updateManager.setSilent(true);
                // Each delta is handled on its own: it is mapped to an element, then to an edit
                // part, then to create, remove or revalidate work.
                for( int i = 0; i < markerDeltas.length; i++ )
                {
                    IMarkerDelta markerDelta = markerDeltas[i];
                    // handle only delta kind added, removed, any.
                    int markerEventType = markerDelta.getKind();
                    // a beehive element marker
                    BeehiveElement element = BeehiveMarkerManager.getBeehiveElement(markerDelta);
                    // now we search the editpart we have to deal with
                    if( element != null )
                    {
                        // first we have to find out, if the editor opened holds this element.
                        // if not no editpart will be the result.
                        BeehiveElement pipelineOrPipeletNode = element;
                        // Walks up the parent chain to the nearest CartridgePipeline or
                        // CartridgePipelineChild; a marker on an element nested inside a pipeline
                        // node resolves to that node, and reaching null means the element lies in
                        // no pipeline.
                        while( true )
                        {
                            if( pipelineOrPipeletNode instanceof CartridgePipeline )
                            {
                                break;
                            }
                            else if( pipelineOrPipeletNode == null )
                            {
                                break;
                            }
                            else if( pipelineOrPipeletNode instanceof CartridgePipelineChild )
                            {
                                break;
                            }
                            pipelineOrPipeletNode = pipelineOrPipeletNode.getParent();
                        }
                        // A null here means no enclosing pipeline or pipeline child was found, and
                        // the delta is ignored.
                        if( pipelineOrPipeletNode != null )
                        {
                            PipelineViewer v = (PipelineViewer) this.pipelineEditPart.getViewer();
                            // find the pipelet editpart for the given marker
                            EditPart editPart = v.getEditpart(pipelineOrPipeletNode);
                            // Deltas whose node has no IBeehiveElementEditPart in this viewer are
                            // skipped; the instanceof test also covers a null result from the
                            // lookup.
                            if( editPart instanceof IBeehiveElementEditPart )
                            {
                                final IBeehiveElementEditPart editPart2 = (IBeehiveElementEditPart) editPart;
                                // fill the test marker that is needed to test the Map in case of removal
                                TEST_MARKER.setMarker(markerDeltas[i].getMarker());
                                // ADDED deltas create figures. Every other kind goes through the
                                // stored figure list: REMOVED detaches the figures, and any other
                                // kind, such as CHANGED, revalidates them.
                                if( IResourceDelta.ADDED == markerEventType )
                                {
                                    // Captured as a final local so the runnable, which may run
                                    // after this loop has moved on, uses this delta's marker and
                                    // not the reused TEST_MARKER.
                                    final IMarker addedMarker = markerDelta.getMarker();
                                    // The figures are created and added on the UI thread, like the
                                    // removal and refresh below, but without waiting for it: the
                                    // notifying job may hold a lock that the UI thread waits for.
                                    Runnable r = new Runnable()
                                    {

                                        public void run()
                                        {
                                            try
                                            {
                                                // the figures for this marker may already have been
                                                // created, or the marker removed in the meantime.
                                                if( addedMarker.exists()
                                                    && !markerFigures.containsKey(new Marker(addedMarker)) )
                                                {
                                                    createMarkerFigure(editPart2, addedMarker);
                                                }
                                            }
                                            catch( CoreException e )
                                            {
                                                VPMPlugin.log(e);
                                            }
                                        }
                                    };
                                    // On the UI thread syncExec runs the runnable at once. From
                                    // any other thread it is queued with asyncExec, so the figure
                                    // may appear only after markersChanged has returned and the
                                    // update manager has left silent mode.
                                    if( Display.getCurrent() != null )
                                    {
                                        Display.getCurrent().syncExec(r);
                                    }
                                    else
                                    {
                                        Display.getDefault().asyncExec(r);
                                    }
                                }
                                else
                                {
                                    // look for the figure to remove it.
                                    if( markerFigures.containsKey(TEST_MARKER) )
                                    {
                                        // The list can be empty when every handler returned null,
                                        // in which case nothing is scheduled for this marker.
                                        List l = (List) markerFigures.get(TEST_MARKER);
                                        for( Iterator i2 = l.iterator(); i2.hasNext(); )
                                        {
                                            final IFigure figure = (IFigure) i2.next();
                                            Runnable r;
                                            if( IResourceDelta.REMOVED == markerEventType )
                                            {
                                                r = new Runnable()
                                                {

                                                    public void run()
                                                    {
                                                        try
                                                        {
                                                            // A figure that has no parent any more is not
                                                            // removed again; the edit part is still refreshed.
                                                            if( figure.getParent() != null )
                                                            {
                                                                figure.getParent().remove(figure);
                                                            }
                                                            editPart2.refresh();
                                                        }
                                                        catch( Throwable t )
                                                        {
                                                            VPMPlugin.log(t);
                                                            return;
                                                        }
                                                        finally
                                                        {
                                                            // The figure leaves handledFigures even when the
                                                            // removal threw, so LOCATOR_LAYOUT_MANAGER and
                                                            // CONNECTION_MOVED_LISTENER stop relocating it from
                                                            // then on.
                                                            PipelineEditorMarkerHandler.this.handledFigures
                                                                .remove(figure);
                                                        }
                                                    }
                                                };
                                            }
                                            else
                                            {
                                                r = new Runnable()
                                                {

                                                    public void run()
                                                    {
                                                        try
                                                        {
                                                            // Revalidating runs the figure's layout again; for
                                                            // figures with LOCATOR_LAYOUT_MANAGER this calls the
                                                            // locator with the marker, and the edit part is
                                                            // refreshed afterwards.
                                                            figure.revalidate();
                                                            editPart2.refresh();
                                                        }
                                                        catch( Throwable t )
                                                        {
                                                            VPMPlugin.log(t);
                                                        }
                                                    }
                                                };
                                            }
                                            // Unlike the ADDED case, removal and revalidation wait
                                            // for the UI thread in both branches, one figure at a
                                            // time, so every figure of the marker is processed
                                            // before the next delta is handled.
                                            if( Display.getCurrent() != null )
                                            {
                                                Display.getCurrent().syncExec(r);
                                            }
                                            else
                                            {
                                                Display.getDefault().syncExec(r);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                // leave the silent mode again.
                updateManager.setSilent(false);
            }
        }
        catch( Throwable t )
        {
        		VPMPlugin.log(t);
        }
    }

}
