/*
 * Handles connection requests whose target is a transition edit part. A connection that ends on a
 * transition yields a joining-node create command, and reconnecting a target onto a transition
 * yields a joining-node reconnect command. Starting a connection at a transition or moving a
 * source onto it gives null. Two custom request types produce layout and remove-bendpoints
 * commands for the host transition. Drop locations pass through getDLocation, which converts them
 * to the host figure's relative coordinates and snaps them to the pipeline grid.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.vpm.editor.edit.PipelineEditorRootEditPart;
import com.dralelor.studio.vpm.editor.edit.TransitionEditPart;
import com.dralelor.studio.vpm.editor.edit.commands.CreateTransitionCommand;
import com.dralelor.studio.vpm.editor.edit.commands.CreateTransitionJoiningNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.LayoutTransitionCommand;
import com.dralelor.studio.vpm.editor.edit.commands.ReconnectTransitionCommand;
import com.dralelor.studio.vpm.editor.edit.commands.ReconnectTransitionJoiningNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.RemoveBendPointsTransitionCommand;
import com.dralelor.studio.vpm.editor.edit.layout.GridLayout;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Edit policy for creating and reconnecting transition connections.
 */
public class TransitionGraphicalNodeEditPolicy extends GraphicalNodeEditPolicy
{
   @Override
   protected Command getConnectionCompleteCommand( final CreateConnectionRequest request )
   {
      // Only a host for which isValid is true accepts the connection, and otherwise null blocks
      // it. The request's start command must be a CreateTransitionCommand, or the cast throws
      // ClassCastException.
      return getTransitionEditPart().isValid() ?
         new CreateTransitionJoiningNodeCommand( getTransitionEditPart().getTransition(),
                                                 getDLocation( request.getLocation() ),
                                                 (CreateTransitionCommand)request.getStartCommand() ) :
            null;
   }

   @Override
   protected Command getConnectionCreateCommand( final CreateConnectionRequest request )
   {
      // Returning null stops any new connection from starting at a transition.
      return null;
   }

   @Override
   protected Command getReconnectTargetCommand( final ReconnectRequest request )
   {
      // The inner ReconnectTransitionCommand gets the request, the literal 2 and the root's two
      // join-node settings, and the outer command pairs it with the host transition and the
      // snapped drop location. An invalid host gives null.
      return getTransitionEditPart().isValid() ?
         new ReconnectTransitionJoiningNodeCommand( getTransitionEditPart().getTransition(),
                                                    getDLocation( request.getLocation() ),
                                                    new ReconnectTransitionCommand( request,
                                                                                    2,
                                                                                    getPipelineEditorRootEditPart().enforceJoinNodeUsage(),
                                                                                    getPipelineEditorRootEditPart().useNewStyleJoinNodes() ) ) :
                                                                                       null;
   }

   /**
    * Get the location as a dpoint from a real point
    * @param location the point
    * @return the dpoint
    */
   protected DPoint getDLocation( final Point location )
   {
      //snap the point to the grid
      final Point p = location.getCopy();
      // The grid layout comes from the pipeline edit part that owns this transition.
      final GridLayout g = getTransitionEditPart().getPipelineEditPart().getGridFigure().getGridLayout();
      // The copy is translated into the host figure's relative coordinates before snapping, so the
      // request's point is left unchanged.
      getHostFigure().translateToRelative( p );
      final Point gridLoc = g.getConstraintFor( p );
      final DPoint rv = new DPoint();
      // Only the snapped x and y are kept, and unlike the bendpoint policy no grid direction is
      // computed here.
      rv.setX( gridLoc.x );
      rv.setY( gridLoc.y );
      return rv;
   }

   @Override
   protected Command getReconnectSourceCommand( final ReconnectRequest request )
   {
      //can't change the source on this
      return null;
   }

   @Override
   public Command getCommand( final Request request )
   {
      // Both custom type strings are answered here without consulting the superclass, and
      // understandsRequest must accept the same strings or these commands are never requested.
      if ( "com.dralelor.studio.vpm.command.transition.layout".equals( request.getType() ) )
      {
         return getLayoutTransitionCommand( request );
      }
      else if ( "com.dralelor.studio.vpm.command.transition.removebendpoints".equals( request.getType() ) )
      {
         return getRemoveBendPointsCommand( request );
      }
      else
      {
         return super.getCommand( request );
      }
   }

   @Override
   public boolean understandsRequest( final Request request )
   {
      if ( "com.dralelor.studio.vpm.command.transition.layout".equals( request.getType() ) )
      {
         return true;
      }
      else if ( "com.dralelor.studio.vpm.command.transition.removebendpoints".equals( request.getType() ) )
      {
         return true;
      }
      else
      {
         return super.understandsRequest( request );
      }
   }

   /**
    * Get the layout command.
    * @param request the request
    * @return the command
    */
   protected Command getLayoutTransitionCommand( final Request request )
   {
      // The request contents are ignored, and the command depends only on the host transition.
      return new LayoutTransitionCommand( getTransitionEditPart().getTransition() );
   }

   /**
    * Get the remove bendpoints command
    * @param request the request
    * @return the command
    */
   protected Command getRemoveBendPointsCommand( final Request request )
   {
      // As with layout, only the host transition is used, and the request itself is not read.
      return new RemoveBendPointsTransitionCommand( getTransitionEditPart().getTransition() );
   }

   /**
    * Get the edit part as the proper type.
    * @return the edit part
    */
   protected TransitionEditPart getTransitionEditPart()
   {
      // Every helper casts through here, so this policy works only on TransitionEditPart hosts.
      return (TransitionEditPart)getHost();
   }

   /**
    * Get the root editpart
    * @return the root
    */
   protected PipelineEditorRootEditPart getPipelineEditorRootEditPart()
   {
      // The root must be a PipelineEditorRootEditPart, and it supplies the join-node flags passed
      // to ReconnectTransitionCommand.
      return (PipelineEditorRootEditPart)getHost().getRoot();
   }
}
