/*
 * Runs GEF direct editing of a model's main property, using the cell editor created by that
 * property's descriptor. initCellEditor fills the editor with the main value and hooks a listener
 * that commits on apply and tears down on cancel. It also gives the control a zoom-scaled copy of
 * the figure font, which bringDown disposes. commit first checks the value against the cell
 * editor's validator and clears the dirty flag on rejection, so the base commit closes the editor
 * without applying the value.
 */
package com.dralelor.studio.vpm.editor.edit.directedit;

import com.dralelor.studio.core.common.IPropertySourceExtension;
import com.dralelor.studio.vpm.VPMPlugin;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class PropertySourceDirectEditManager extends DirectEditManager
{
  private IPropertySourceExtension propertySource = null;
  private Font font;

  public PropertySourceDirectEditManager(GraphicalEditPart source, IPropertySourceExtension ext, CellEditorLocator locator)
  {
    super( source, null, locator );
		final EditPartViewer viewer = source.getViewer();
    // The listener removes itself after its first event, so only the first selection change after
    // construction commits or tears down the editor.
    viewer.addSelectionChangedListener( new ISelectionChangedListener()
			{
      @Override
			public void selectionChanged(SelectionChangedEvent event)
      {
        if ( isDirty() )
        {
          commit();
        }
        else
        {
          bringDown();
        }

				try
        {
					if ( viewer != null )
          {
						viewer.removeSelectionChangedListener( this );
					}
        }
        catch (Throwable e)
        {
				}
      }
    });
    
    this.propertySource = ext;
	}

	@Override
  protected GraphicalEditPart getEditPart()
  {
		return super.getEditPart();
	}

	@Override
  protected void bringDown()
  {
    try
    {
      // The field is cleared and the font is disposed only after super.bringDown has removed the
      // control that still uses it.
      Font disposeFont = font;
      font = null;
      super.bringDown();
      if ( disposeFont != null )
      {
          disposeFont.dispose();
      }
    }
    catch (Throwable e)
    {
    }
  }

  private ICellEditorListener dirtyMarkingCellEditorListener = new ICellEditorListener()
  {
    @Override
    public void cancelEditor()
    {
      bringDown();
    }

    @Override
    public void applyEditorValue()
    {
      // Marking the editor dirty first makes the following commit validate and apply the value
      // instead of just closing.
      setDirty( true );
      commit();
    }

    @Override
    public void editorValueChanged(boolean oldValidState, boolean newValidState)
    {
    }
  };


	@Override
  protected CellEditor createCellEditorOn(Composite composite)
  {
    // With no main descriptor no cell editor is created.
    IPropertyDescriptor pd = propertySource.getMainPropertySourceDescriptor();
    if ( pd != null )
    {
      return pd.createPropertyEditor( composite );
    }

    return null;
  }

	@Override
  protected void unhookListeners()
  {
    // The dirty-marking listener is detached before the base unhooking runs.
    if ( getCellEditor() != null )
    {
      getCellEditor().removeListener( dirtyMarkingCellEditorListener );
    }

    super.unhookListeners();
  }

	@Override
  protected void initCellEditor()
  {
    Object mainPropertyValue = propertySource.getMainPropertyValue();
    // A null main value leaves the editor without a value, listener, scaled font or focus.
    if ( mainPropertyValue == null )
    {
		  return;
    }

		CellEditor cellEditor = getCellEditor();
    if ( cellEditor != null )
    {
			cellEditor.addListener( dirtyMarkingCellEditorListener );
			Control cellEditorControl = getCellEditor().getControl();

      // scale the figure font to the current zoom
      font = getEditPart().getFigure().getFont();
      // Only the first FontData entry is scaled. A height of 10 becomes 20 when the figure's
      // ancestors zoom by 2.
      FontData fontData = font.getFontData()[0];
      // The zero width is ignored; the dimension exists only so translateToAbsolute scales the
      // height.
      final Dimension fontSize = new Dimension( 0, fontData.getHeight() );
      getEditPart().getFigure().translateToAbsolute( fontSize );
      fontData.setHeight( fontSize.height );
      font = new Font( null, fontData );
      cellEditorControl.setFont( font );
			cellEditor.setValue( mainPropertyValue );
      if ( cellEditorControl instanceof Text )
      {
				((Text)cellEditorControl).selectAll();
			}

      cellEditorControl.setFocus();
		}
	}

	@Override
  public void show()
  {
		super.show();
		CellEditor cellEditor = getCellEditor();
    if ( cellEditor != null )
    {
			cellEditor.setFocus();
		}
	}

	@Override
  protected void commit()
  {
    try
    {
      if ( getCellEditor() != null && isDirty() )
      {
        // warn if the validator rejects the new value
        String errorMessage = null;
        if ( getCellEditor().getValidator() != null )
        {
          errorMessage = getCellEditor().getValidator().isValid( getCellEditor().getValue() );
        }

        if ( errorMessage != null )
        {
          // don't apply the value
          setDirty( false );
          // The warning shows the validator's own message text.
          MessageDialog.openWarning( VPMPlugin.getActiveWorkbenchShell(), "Editing Problem", errorMessage );
        }
      }

      super.commit();
    }
    catch (Throwable e)
    {
    }
	}

	@Override
	protected boolean isDirty()
	{
		return super.isDirty();
	}


	@Override
	protected void setDirty(boolean dirty)
	{
		super.setDirty( dirty );
	}
}
