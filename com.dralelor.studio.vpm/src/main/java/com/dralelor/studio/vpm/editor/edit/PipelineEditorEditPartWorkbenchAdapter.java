/*
 * Adapts GEF edit parts to the workbench adapter extension: the tree structure comes from the edit
 * part's children and parent, while label, image and description go through AdapterTool on the
 * model.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.IWorkbenchAdapterExtension;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.resource.ImageDescriptor;

// Workbench adapter for edit parts; labels, images and descriptions come from the edit part's model.
public class PipelineEditorEditPartWorkbenchAdapter implements IWorkbenchAdapterExtension
{
  /**
   * One shared instance; the adapter has no state, so it can serve every caller.
   */
  public static IWorkbenchAdapterExtension SINGLETON = new PipelineEditorEditPartWorkbenchAdapter();

  @Override
  public Object[] getChildren( Object o )
  {
    EditPart  editPart  = ( EditPart ) o;

    return editPart.getChildren().toArray();
  }

  @Override
  public ImageDescriptor getImageDescriptor( Object o )
  {
    Object  adapteable  = getModel( o );

    return AdapterTool.getImage( adapteable );
  }

  @Override
  public String getLabel( Object o )
  {
    Object  adapteable  = getModel( o );

    return AdapterTool.getLabel( adapteable );
  }

  @Override
  public Object getParent( Object o )
  {
    EditPart  editPart  = ( EditPart ) o;

    return editPart.getParent();
  }

  @Override
  public String getDescription( Object o )
  {
    Object  adapteable  = getModel( o );

    return AdapterTool.getDescription( adapteable );
  }

  /**
   * Every method casts its argument to EditPart, so an argument of another type throws
   * ClassCastException.
   */
  protected Object getModel( Object o )
  {
    EditPart  editPart  = ( EditPart ) o;

    return editPart.getModel();
  }
}
