/*
 * Routes two extra request types to the host text node edit part: a native drop whose data is a
 * String becomes a command that sets the node description, and a size-reset request becomes a
 * resize command. getCommand, getTargetEditPart and understandsRequest all test the same two type
 * strings, so a change to one string must be made in all three methods. Every other request goes
 * to the superclass.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.vpm.editor.edit.TextNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.commands.ResizeTextNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.SetPipelineNodeDescriptionCommand;
import com.dralelor.studio.vpm.editor.edit.requests.NativeDropRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

/**
 * Edit policy for text nodes: handles native text drops and resetting the node size.
 */
public class TextNodeEditPolicy extends PipelineNodeComponentEditPolicy
{
   @Override
   public Command getCommand( final Request request )
   {
      // The cast below assumes that any request of this type is a NativeDropRequest; a request of
      // another class with the same type string would throw ClassCastException.
      if ( "$Native Drop Request".equals( request.getType() ) )
      {
         return getDropTextCommand( (NativeDropRequest)request );
      }
      else if ( "reset_text_node_size".equals( request.getType() ) )
      {
         return getResetTextNodeSizeCommand( request );
      }
      else
      {
         return super.getCommand( request );
      }
   }

   /**
    * Get a command to reset text node size
    * @param request the request
    * @return the command
    */
   protected Command getResetTextNodeSizeCommand( final Request request )
   {
      // The host must be a TextNodeEditPart, or this cast fails.
      final CartridgePipelineTextNode vertex = ( (TextNodeEditPart)getHost() ).getTextNode();

      // The node's current location becomes the centre and the size is set to 0 x 0, and this
      // display is passed to the resize command as the node's new display.
      final DNodeDisplay d = new DNodeDisplay();
      d.setCenter( vertex.getLocation() );
      d.setSize( new DPoint() );
      d.getSize().setX( 0 );
      d.getSize().setY( 0 );

      return new ResizeTextNodeCommand( vertex, d );
   }

   @Override
   public EditPart getTargetEditPart( final Request request)
   {
      // The host claims itself as target for both custom types, so these requests are answered by
      // this policy instead of being targeted by the superclass.
      if ( "$Native Drop Request".equals( request.getType() )
         || "reset_text_node_size".equals( request.getType() ) )
      {
         return getHost();
      }
      else
      {
         return super.getTargetEditPart( request );
      }
   }

   /**
    * Get the text drop command.
    * @param request the request
    * @return the command
    */
   protected Command getDropTextCommand( final NativeDropRequest request )
   {
      // The drop data is used only when it is a String, and it becomes the whole new description
      // of the pipeline node.
      if ( request.getData() instanceof String )
      {
         return new SetPipelineNodeDescriptionCommand( getPipelineNode(), (String)request.getData() );
      }
      else
      {
         // Drop data that is not a String gives no command, which GEF treats as a drop that cannot
         // be executed.
         return null;
      }
   }

   @Override
   public boolean understandsRequest( final Request request )
   {
      if ( "$Native Drop Request".equals( request.getType() )
         || "reset_text_node_size".equals( request.getType() ) )
      {
         return true;
      }
      else
      {
         return super.understandsRequest( request );
      }
   }
}
