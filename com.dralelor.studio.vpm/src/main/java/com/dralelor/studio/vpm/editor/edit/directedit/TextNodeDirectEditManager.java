/*
 * Edits a text node's "Description" localized text in place using TextNodeCellEditor. The
 * constructor installs an inner locator and registers the manager as a viewer selection listener.
 * The first selection change commits, if a cell editor exists, and then unregisters the manager.
 * initCellEditor copies the figure's colors and text into the control and applies a zoom-scaled
 * copy of the figure font, which bringDown later disposes.
 */
package com.dralelor.studio.vpm.editor.edit.directedit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.vpm.editor.edit.TextNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.TextNodeFigure;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TextNodeDirectEditManager extends DirectEditManager implements ISelectionChangedListener
{
	Font scaledFont;
	private EditPartViewer viewer;

	public TextNodeDirectEditManager(TextNodeEditPart source)
	{
    // The locator is passed as null because the inner locator class needs this instance, which is
    // not available until super returns.
    super( source, null, null );
		setLocator( new TextNodeCellEditorLocator() );

		viewer = source.getViewer();
		viewer.addSelectionChangedListener( this );
	}

	@Override
	protected CellEditor createCellEditorOn(Composite parent)
  {
		return new TextNodeCellEditor( parent );
	}

	@Override
	protected void initCellEditor()
	{
		Control cellEditorControl = getCellEditor().getControl();
    cellEditorControl.setBackground( getEditPart().getFigure().getBackgroundColor() );
    cellEditorControl.setForeground( getEditPart().getFigure().getForegroundColor() );

    // The editor starts with the text of the node's "Description" localized string.
    getCellEditor().setValue( getTextNode().getLocalizedString( "Description" ).getText() );
		IFigure figure = getEditPart().getFigure();

    // Scale the figure font to the current zoom
		scaledFont = figure.getFont();
    // Only the first FontData is used, and its height is scaled by the figure's zoom, so a height
    // of 10 becomes 20 at a zoom of 2.
    FontData fontData = scaledFont.getFontData()[0];
		final Dimension fontSize = new Dimension( 0, fontData.getHeight() );
		figure.translateToAbsolute( fontSize );
    fontData.setHeight( fontSize.height );
    scaledFont = new Font( null, fontData );
		cellEditorControl.setFont( scaledFont );
	}

	protected CartridgePipelineTextNode getTextNode()
	{
		// The cast holds because the constructor only accepts a TextNodeEditPart.
		return ((TextNodeEditPart) getEditPart()).getTextNode();
	}


	@Override
  protected GraphicalEditPart getEditPart()
  {
		return super.getEditPart();
	}

	@Override
	protected void bringDown()
	{
		super.bringDown();
		// The font is disposed after the base teardown and then nulled, so a second bringDown does
		// not dispose it again.
		if ( scaledFont != null )
		{
			scaledFont.dispose();
			scaledFont = null;
		}
	}


  class TextNodeCellEditorLocator implements CellEditorLocator
	{
		@Override
    public void relocate(CellEditor celleditor)
    {
			Rectangle figureBounds = getEditPart().getFigure().getBounds().getCopy();
			// This cast requires the edit part's figure to be a TextNodeFigure.
			Dimension parentSize = ((TextNodeFigure) getEditPart().getFigure()).getParent().getPreferredSize().getCopy();
			getEditPart().getFigure().translateToAbsolute( figureBounds );
			getEditPart().getFigure().translateToAbsolute( parentSize );

			// Each dimension takes the larger of the figure and its parent's preferred size. A
			// figure of 80x30 and a parent of 120x25 give 120x30.
			int width = (figureBounds.width < parentSize.width) ? parentSize.width : figureBounds.width;
			int height = (figureBounds.height < parentSize.height) ? parentSize.height : figureBounds.height;

      Control control = celleditor.getControl();
      // Continuing that example, bounds at (10,10) yield (9,9) with a size of 121x50.
      control.setBounds( figureBounds.x - 1, figureBounds.y - 1, width + 1, height + 20 );
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event)
  {
    try
    {
      // commit runs only while a cell editor exists; the listener is removed either way.
      if ( getCellEditor() != null )
      {
			  commit();
		  }

      viewer.removeSelectionChangedListener( this );
    }
    catch (Throwable t)
    {
		}
	}

}
