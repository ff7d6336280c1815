/*
 * Passes workspace resource change events on to pipeline editor listeners. It subscribes to the
 * workspace only while its pipeline edit part is active. From each event it picks the marker
 * deltas of the pipeline's resource that are beehive element markers belonging to the pipeline
 * shown in that edit part, and it hands them as one array to each registered
 * IMarkersChangedListener.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.common.tools.ListenerList;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.vpm.VPMPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;

public class PipelineMarkerChangeSupport
    implements IResourceChangeListener
{

    public PipelineEditPart getPipelineEditPart()
    {
        return pipelineEditPart;
    }

    private final PipelineEditPart pipelineEditPart;

    /**
     * The resource whose delta is inspected; it falls back to the workspace root when the pipeline
     * has no resource of its own.
     */
    private final IResource pipelineResource;

    public static interface IMarkersChangedListener
    {
        public void markersChanged(IMarkerDelta[] pMarkerChangeEvent)
            throws CoreException;
    }

    private ListenerList listeners = new ListenerList();

    public PipelineMarkerChangeSupport(PipelineEditPart _editPart)
    {
        super();
        this.pipelineEditPart = _editPart;
        IResource resource = _editPart.getPipeline().getResource();
        if( resource != null )
        {
            pipelineResource = resource;
        }
        else
        {
            pipelineResource = (IResource) VPMPlugin.getWorkspace().getRoot();
        }
        // listen to workspace changes only while the edit part is active.
        _editPart.addEditPartListener(new EditPartListener.Stub()
        {
            public void partActivated(EditPart part)
            {
                // If the part is activated again, this adds the same listener once more, which the
                // workspace ignores while it is already registered.
                VPMPlugin.getWorkspace().addResourceChangeListener(
                    PipelineMarkerChangeSupport.this);
            }

            public void partDeactivated(EditPart part)
            {
                VPMPlugin.getWorkspace().removeResourceChangeListener(
                    PipelineMarkerChangeSupport.this);
            }
        });
    }

    public void addMarkerChangeListener(IMarkersChangedListener l)
    {
        listeners.add(l);
    }

    public void removeMarkerChangeListener(IMarkersChangedListener l)
    {
        listeners.remove(l);
    }

    /**
     * A CoreException from one listener is logged and the loop goes on with the next listener, so
     * the others are still notified; any other exception ends the loop.
     */
    protected void notifyListeners(IMarkerDelta[] pMarkerChangeEvents)
    {
        Object[] l = listeners.getListeners();

        for( int i = 0; i < l.length; i++ )
        {
            try
            {
                ((IMarkersChangedListener) l[i]).markersChanged(pMarkerChangeEvents);
            }
            catch( CoreException e )
            {
                VPMPlugin.log(e);
            }
        }
    }

    /**
     * Collects the beehive element marker deltas that belong to the pipeline of the edit part and passes them to
     * the listeners in one call.
     * 
     * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
    public void resourceChanged(IResourceChangeEvent _event)
    {
        // Events without a delta, such as pre-close and pre-delete notifications, are skipped.
        if( _event.getDelta() == null )
        {
            return;
        }

        // just collect the deltas that arrive for the pipeline(!)
        IResourceDelta pipelineDelta = _event.getDelta().findMember(pipelineResource.getFullPath());

        if( pipelineDelta != null )
        {
            IMarkerDelta[] markerDeltas = pipelineDelta.getMarkerDeltas();
            if( markerDeltas.length > 0 )
            {
                List deltas = new ArrayList();
                for( int i = 0; i < markerDeltas.length; i++ )
                {
                    // Marker types that derive from the beehive element marker type also pass this
                    // test.
                    if( markerDeltas[i].isSubtypeOf("com.dralelor.studio.core.beehive_element_marker") )
                    {
                        BeehiveElement element = BeehiveMarkerManager.getBeehiveElement(markerDeltas[i]);
                        if( element != null )
                        {
                            // only collect if pipelet or element is
                            // in the opened editor.
                            BeehiveElement containerElement = element.getParent(CartridgePipeline.class);
                            // Comparing the enclosing CartridgePipeline with the editor's element
                            // drops markers whose element lies in another pipeline or in no
                            // pipeline at all.
                            if( containerElement != null &&
                            	containerElement.isEqualsTo(this.pipelineEditPart.getBeehiveElement()) )
                            {
                                deltas.add(markerDeltas[i]);
                            }
                        }
                    }
                }
                // Listeners are called once per event with the whole filtered batch, and not at
                // all when nothing passed the filter.
                if( !deltas.isEmpty() ) 
                	{
                		notifyListeners((IMarkerDelta[])deltas.toArray(new IMarkerDelta[deltas.size()]));
                	}
            }
        }
    }

}
