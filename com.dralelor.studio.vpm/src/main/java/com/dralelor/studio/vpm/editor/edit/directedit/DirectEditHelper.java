/*
 * Opens an in-place editor for a graphical edit part whose model adapts to an
 * IPropertySourceExtension. The one-argument overload works out where the editor should appear and
 * hands that rectangle to the two-argument overload. The two-argument overload builds a
 * PropertySourceDirectEditManager with a locator that places the editor control over that
 * rectangle, converted to absolute coordinates.
 */
package com.dralelor.studio.vpm.editor.edit.directedit;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.IPropertySourceExtension;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.IPropertySource;

public class DirectEditHelper
{
	private DirectEditHelper()
	{
	}
	
	
	/**
	 * The rectangle comes from the first of these that gives a non-null value: the edit part as
	 * IDirectEditBounds, then its figure as IDirectEditBounds, then the figure's bounds.
	 */
	public static void performDirectEdit(final GraphicalEditPart editPart)
  {
    if ( editPart == null )
    {
			return;
		}

		Rectangle viewportRectangle = null;

    if ( editPart instanceof IDirectEditBounds )
    {
			viewportRectangle = ((IDirectEditBounds) editPart).getDirectEditBounds();
		}

    if ( viewportRectangle == null && editPart.getFigure() instanceof IDirectEditBounds )
    {
			viewportRectangle = ((IDirectEditBounds) editPart.getFigure()).getDirectEditBounds();
		}

    if ( viewportRectangle == null )
    {
			viewportRectangle = editPart.getFigure().getBounds();
		}

		performDirectEdit( editPart, viewportRectangle );
  }

	
	/**
	 * showAt is in the figure's coordinates and is converted on each relocate. Nothing is shown
	 * when the model has no property source extension.
	 */
	public static void performDirectEdit(final GraphicalEditPart editPart, final Rectangle showAt)
	{
    if ( editPart == null || showAt == null )
    {
		  return;
    }
    
		IPropertySourceExtension ext = getPropertySourceExtension( editPart.getModel() );
    if ( ext != null )
    {
      new PropertySourceDirectEditManager( editPart, ext,
				new CellEditorLocator()
        {
			  @Override
			  public void relocate(CellEditor celleditor)
        {
          int extraWidth = 0;

			    // Text and dialog editors get 50 extra pixels of width, so a showAt of 100x20
			    // becomes 150x20 before translation.
			    if ( celleditor instanceof DialogCellEditor || celleditor instanceof TextCellEditor )
          {
				    extraWidth = 50;
			    }

          // A new rectangle is built on each relocate, so translating it in place leaves showAt
          // unchanged for later relocates.
          Rectangle rectangle = new Rectangle( showAt.x, showAt.y, showAt.width + extraWidth, showAt.height );
          editPart.getFigure().translateToAbsolute( rectangle );
          Control control = celleditor.getControl();
          control.setBounds( rectangle.x, rectangle.y, rectangle.width, rectangle.height );
			  }
		  } ).show();
	  }
  }

  
	public static IPropertySourceExtension getPropertySourceExtension(Object obj)
	{
		// Yields null when the adapter is null or is not an extension.
		IPropertySource propertySource = AdapterTool.getPropertySourceAdapter( obj );
    if ( propertySource instanceof IPropertySourceExtension )
    {
      return (IPropertySourceExtension) propertySource;
    }

		return null;
	}

}
