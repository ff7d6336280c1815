/*
 * Turns GEF create, delete and move bendpoint requests on a transition into the matching
 * transition bend-point commands, all three filled in by getPreparedCommand. That method converts
 * the request location into the connection's relative coordinates and snaps it through the
 * pipeline's grid layout. It then stores the result as a DPoint, together with the grid direction
 * of the point and the bendpoint index from the request. Property changes are forwarded only while
 * selection handles exist.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.vpm.editor.edit.TransitionEditPart;
import com.dralelor.studio.vpm.editor.edit.commands.CreateTransitionBendPointCommand;
import com.dralelor.studio.vpm.editor.edit.commands.DeleteTransitionBendPointCommand;
import com.dralelor.studio.vpm.editor.edit.commands.MoveTransitionBendPointCommand;
import com.dralelor.studio.vpm.editor.edit.commands.TransitionBendPointCommand;
import com.dralelor.studio.vpm.editor.edit.layout.GridLayout;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * The edit policy for manipulating transition bend points.
 */
public class TransitionConnectionBendPointEditPolicy extends BendpointEditPolicy
{
   @Override
   protected Command getCreateBendpointCommand( final BendpointRequest request )
   {
      // The create, delete and move factories share getPreparedCommand, so location, direction and
      // index are set the same way for every bendpoint operation.
      return getPreparedCommand( new CreateTransitionBendPointCommand( getTransition() ), request );
   }

   @Override
   protected Command getDeleteBendpointCommand( final BendpointRequest request )
   {
      return getPreparedCommand( new DeleteTransitionBendPointCommand( getTransition() ), request );
   }

   @Override
   protected Command getMoveBendpointCommand( final BendpointRequest request )
   {
      return getPreparedCommand( new MoveTransitionBendPointCommand( getTransition() ), request );
   }

   protected CartridgePipelineTransition getTransition()
   {
      // The host must be a TransitionEditPart, or this cast fails.
      return ( (TransitionEditPart)getHost() ).getTransition();
   }

   /**
    * Get the command prepared (location and index).
    * @param command the command to prepare
    * @param request the request
    * @return the command
    */
   protected TransitionBendPointCommand getPreparedCommand( final TransitionBendPointCommand command,
                                                            final BendpointRequest request )
   {
      //snap the point to the grid
      final Point p = request.getLocation().getCopy();
      // A copy is translated so the request's own point stays unchanged, and the grid constraint
      // is then computed in the connection's relative coordinates.
      getConnection().translateToRelative( p );

      final GridLayout g = ( (TransitionEditPart)getHost() ).getPipelineEditPart().getGridFigure().getGridLayout();
      // getConstraintFor yields the grid-snapped point, and only its x and y are copied into the
      // DPoint that the command stores.
      final Point gridLoc = g.getConstraintFor( p );
      final DPoint d = new DPoint();
      d.setX( gridLoc.x );
      d.setY( gridLoc.y );

      //setup the command
      command.setLocation( d );
      // The direction is computed from the relative point before snapping, not from gridLoc.
      command.setDirection( g.getDirection( p ) );
      // The index is passed on unchanged from the request, so the command acts on the same
      // bendpoint position that GEF reported.
      command.setIndex( request.getIndex() );

      return command;
   }

   @Override
   public void propertyChange( final PropertyChangeEvent event )
   {
      // only pass along property change while handles are present
      if ( handles != null )
      {
         super.propertyChange( event );
      }
   }
}
