/*
 * A multi-line, wrapping text cell editor whose control is a two-column composite. The text spans
 * both columns on top, with an apply button and a cancel button below it. The buttons, Escape and
 * Shift+Return fire the cell editor's apply and cancel notifications. All other keys go to the
 * base text editor handling.
 */
package com.dralelor.studio.vpm.editor.edit.directedit;

import com.dralelor.studio.vpm.VPMImages;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TextNodeCellEditor extends TextCellEditor
{
	private Button applyButton;
	private Button cancelButton;

	public TextNodeCellEditor(Composite parent)
	{
    // MULTI, WRAP and V_SCROLL give the text widget several wrapped lines and a vertical scroll
    // bar.
    super( parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL );
	}

	@Override
	protected Control createControl(Composite parent)
	{
    final Composite composite = new Composite( parent, SWT.NONE );
		composite.setBackground( parent.getBackground() );

		GridLayout layout = new GridLayout( 2, false );
		composite.setLayout( layout );

    GridData data = new GridData( GridData.FILL_BOTH );
		composite.setLayoutData( data );

		// The base call creates the inherited text widget inside this composite. Its layout data
		// can only be set after this call.
		super.createControl( composite );
		data = new GridData( GridData.FILL_BOTH );
		// Spanning both columns keeps the text on its own row, which puts the two buttons side by
		// side on the row beneath it.
		data.horizontalSpan = 2;
		data.heightHint = 20;
		text.setLayoutData( data );

    applyButton = new Button( composite, SWT.FLAT );
    applyButton.setImage( VPMImages.get( "misc/icon8/", "apply.gif" ) );
		applyButton.setBackground( parent.getBackground() );
		applyButton.setToolTipText( "Apply Changes" );

    data = new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING );
		applyButton.setLayoutData( data );
    applyButton.setSize( 9, 9 );
		applyButton.addSelectionListener( new SelectionListener()
    {
			@Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

			@Override
      public void widgetSelected(SelectionEvent e)
      {
				// Clicking the button notifies the cell editor's listeners that the value should
				// be applied.
				fireApplyEditorValue();
			}
		} );

    cancelButton = new Button( composite, SWT.FLAT );
    cancelButton.setImage( VPMImages.get( "misc/icon8/", "close.gif" ) );
		cancelButton.setBackground( parent.getBackground() );
		cancelButton.setSize( 9, 9 );
		cancelButton.setToolTipText( "Cancel" );

    data = new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING );
		cancelButton.setLayoutData( data );
		cancelButton.addSelectionListener( new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Clicking the button notifies the cell editor's listeners that editing was
				// cancelled.
				fireCancelEditor();
			}
		} );

    return composite;
	}

	@Override
	protected void fireApplyEditorValue()
	{
		super.fireApplyEditorValue();
	}

	@Override
	protected void fireCancelEditor()
	{
		super.fireCancelEditor();
	}

	@Override
	protected void keyReleaseOccured(KeyEvent keyEvent)
  {
    if ( keyEvent.character == '\u001b' )
    { // Escape
			fireCancelEditor();
    }
    else if ( keyEvent.character == '\r' && (keyEvent.stateMask & SWT.SHIFT) != 0 )
    { // Shift+Return
			fireApplyEditorValue();
    	// The editor is deactivated right after the apply notification.
    	deactivate();
    }
    else
    {
			super.keyReleaseOccured( keyEvent );
    }
	}
}
