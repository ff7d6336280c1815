/*
 * Provides selection feedback for a transition connection. Along with GEF's start and end handles,
 * it adds a polyline that copies the connection's points, drawn in the root edit part's selection
 * colour and wider than the transition line. The polyline is registered as an ancestor listener on
 * the connection figure when handles are added and unregistered before they are removed. Any
 * added, moved or removed ancestor therefore triggers a revalidate that copies the points again.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.studio.vpm.editor.edit.PipelineEditorRootEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.TransitionFigure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AncestorListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.handles.ConnectionEndHandle;
import org.eclipse.gef.handles.ConnectionStartHandle;

/**
 * The edit policy that handles the endpoint.
 */
public class TransitionConnectionEndpointEditPolicy extends ConnectionEndpointEditPolicy
{
   /**
    * The Selection Handles for Connections
    */
   class ConnectionSelectionHandle extends Polyline implements AncestorListener
   {

      /**
       * Default Constructor
       */
      public ConnectionSelectionHandle()
      {
         super();

         setCursor( null );
         setForegroundColor( getPipelineEditorRootEditPart().getSelectionColor() );
         // Widened by 2 over the transition line width; for example, a line width of 1 gives a
         // 3-pixel highlight.
         setLineWidth( TransitionFigure.getTransitionLineWidth() + 2 );
      }

      @Override
      public void validate()
      {
         // The points are copied, made absolute from the connection's coordinates and then
         // relative to this handle, so the polyline lines up with the connection even when the two
         // figures have different parents.
         final PointList points = getConnectionFigure().getPoints().getCopy();
         getConnectionFigure().translateToAbsolute( points );
         translateToRelative( points );
         setPoints( points );
         super.validate();
      }

      public void ancestorAdded( final IFigure ancestor )
      {
         // Each ancestor notification only schedules revalidation, and validate then reads the
         // connection's current points.
         revalidate();
      }

      public void ancestorMoved( final IFigure ancestor )
      {
         revalidate();
      }

      public void ancestorRemoved( final IFigure ancestor )
      {
         revalidate();
      }
   }


   /**
    * Get the connection
    * @return the connection
    */
   protected PolylineConnection getConnectionFigure()
   {
      return (PolylineConnection)( (GraphicalEditPart)getHost() ).getFigure();
   }

   /**
    * Get the root editpart
    * @return the root
    */
   protected PipelineEditorRootEditPart getPipelineEditorRootEditPart()
   {
      return (PipelineEditorRootEditPart)getHost().getRoot();
   }

   @Override
   protected void addSelectionHandles()
   {
      super.addSelectionHandles();
      // Only ConnectionSelectionHandle instances are registered, because the start and end handles
      // do not implement AncestorListener.
      for ( final Object handle : handles )
      {
         if ( handle instanceof ConnectionSelectionHandle )
         {
            getConnectionFigure().addAncestorListener( (ConnectionSelectionHandle)handle );
         }
      }
   }

   @Override
   protected void removeSelectionHandles()
   {
      // The null check covers removal when no handles exist. Listeners must be detached before
      // super.removeSelectionHandles discards the handle list, or they would stay attached to the
      // connection figure.
      if ( handles != null )
      {
         for ( final Object handle : handles )
         {
            if ( handle instanceof ConnectionSelectionHandle )
            {
               getConnectionFigure().removeAncestorListener( (ConnectionSelectionHandle)handle );
            }
         }
      }
      super.removeSelectionHandles();
   }

   /**
    * Creates a selection handle for the connection figure plus endpoint handles for the target
    * and the source.
    * @return a List of SelectionHandles
    */
   @SuppressWarnings( "unchecked" )
protected List createSelectionHandles()
   {
      // The polyline is listed first and the two endpoint handles after it; passing false creates
      // endpoint handles that are not fixed, so they can be dragged to reconnect.
      final List list = new ArrayList();
      list.add( new ConnectionSelectionHandle() );
      list.add( new ConnectionEndHandle( (ConnectionEditPart)getHost(), false ) );
      list.add( new ConnectionStartHandle( (ConnectionEditPart)getHost(), false ) );
      return list;
   }
}
