package com.dralelor.studio.ui.celleditor;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * <p>
 * A <code>TextDialogCellEditor</code> is a type of
 * <code>CellEditor</code> that allows a cell in a table to be edited in a
 * separate dialog box. The user clicks the button at the end of the cell to
 * activate the dialog box.
 * </p>
 * <p>
 * Clients should subclass and implement the <code>openDialogBox</code>
 * method to open a dialog box on the cell.
 * </p>
 * <p>
 * If the value/object the cell editor deals with is information that has to be
 * edited elsewhere and for which a dialog exists, this should be the editor
 * used in the table of the respective attribute.
 * </p>
 */
public abstract class TextDialogCellEditor extends TextCellEditor
{

    protected Button button;
    protected Control contents;
    protected Object origObject;

    public TextDialogCellEditor(Composite parent) {
        super(parent);
    }

    public TextDialogCellEditor(Composite parent, int style) {
        super(parent, style);
    }

    protected Button createButton(Composite parent)
    {
        // The push button with the "..." label opens the dialog; it takes the editor's style bits.
        Button result = new Button(parent, SWT.PUSH | getStyle());
        result.setText("..."); //$NON-NLS-1$
        return result;
    }

    protected Control createContents(Composite cell)
    {
        // The text field from TextCellEditor becomes the left part of this editor's composite.
        return super.createControl(cell);
    }

    protected Control createControl(Composite parent) {

        Font font = parent.getFont();
        Color bg = parent.getBackground();

        Composite composite = new Composite(parent, getStyle());

        composite.setFont(font);
        composite.setBackground(bg);
        composite.setLayout(new DialogCellLayout());

        contents = createContents(composite);
        // The text starts empty; doSetValue also records "" as origObject.
        updateContents(null);

        button = createButton(composite);
        button.setFont(font);
        button.addKeyListener(new KeyAdapter()
		{
            // The button will only ever trigger a canceled event
            public void keyReleased(KeyEvent e)
			{
                // Escape on the button cancels the edit.
                if(e.character == SWT.ESC)
				{
                    fireCancelEditor();
                }
            }
        });

        button.addSelectionListener(new SelectionAdapter()
		{
            public void widgetSelected(SelectionEvent event)
			{

                // A null result from the dialog means the user cancelled.
                Object newValue = openDialogBox();

                if(newValue != null)
				{
                	boolean newValidState = isCorrect(newValue);
                    if(newValidState)
					{
						markDirty();
						doSetValue(newValue);
						// The valid state before and after is passed. Then the value is applied
						// and the editor closes.
						valueChanged(newValidState, true);
						fireApplyEditorValue();						
                    }
                    else
					{
                        // An invalid result only sets the message, with {0} as the value's text.
                        // The edit is neither applied nor cancelled.
                        setErrorMessage(MessageFormat.format(getErrorMessage(), newValue.toString()));                        
                     }
                }
				else
				{
                    fireCancelEditor();
                }
            }
        });

        setValueValid(true);
        return composite;
    }

    /**
     * Internal class for laying out the dialog.
     */
    private class DialogCellLayout extends Layout
	{

        public void layout(Composite editor, boolean force)
		{
            Rectangle bounds = editor.getClientArea();
            Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
            if(contents != null)
			{
                // The button keeps its preferred width and the text takes the rest. For example, a
                // client width of 200 and a button width of 24 give text at 0–176 and the button
                // at 176–200.
                contents.setBounds(0, 0, bounds.width - size.x, bounds.height);
            }
            button.setBounds(bounds.width - size.x, 0, size.x, bounds.height);
        }

        public Point computeSize(Composite editor, int wHint, int hHint, boolean force)
		{
            // When both hints are given they are returned unchanged.
            if(wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
			{
                return new Point(wHint, hHint);
            }
            Point contentsSize = contents.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
            Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
            // Just return the button width to ensure the button is not clipped
            // if the label is long.
            // The label will just use whatever extra width there is
            return new Point(buttonSize.x, Math.max(contentsSize.y, buttonSize.y));
        }
    }

    protected void updateContents(Object value)
	{
        String text = ""; //$NON-NLS-1$
        if(value != null)
		{
            text = value.toString();
        }
        doSetValue(text);
    }

    /**
     * Override this method to open up a dialog that can provide a value for the field this editor is attached to
     */
    abstract protected Object openDialogBox();

    /**
     * origObject holds the object itself; the text field shows only its label.
     */
    protected void doSetValue(Object value)
	{
        origObject = value;
        super.doSetValue(getValueLabel(origObject));

    }

    protected void focusLost()
	{
        // While the button exists, losing focus does not end the edit, because clicking the button
        // takes focus from the text and must still open the dialog.
        if(button == null || button.isDisposed())
		{
            super.focusLost();
        }
    }

    public Object getValueObject()
	{
        return origObject;
    }
    
    protected String getValueLabel(Object obj)
    {
        // A null object shows as an empty string.
        return (obj != null) ? obj.toString() : ""; //$NON-NLS-1$
    }

}
