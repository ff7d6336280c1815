package com.dralelor.studio.vpm.editor.dialog;

import org.eclipse.draw2d.PrintFigureOperation;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks how the pipeline is laid onto the pages before printing.
 */
public class PrintModeDialog extends Dialog {

	/**
	 * Labels and print modes of the choices, in the same order.
	 */
	private static final String[] LABELS = { "&Tile", "Fit &Page", "Fit &Width", "Fit &Height" };
	private static final int[] MODES = { PrintFigureOperation.TILE, PrintFigureOperation.FIT_PAGE,
			PrintFigureOperation.FIT_WIDTH, PrintFigureOperation.FIT_HEIGHT };

	private Button[] buttons;

	/**
	 * Set when OK is pressed.
	 */
	private int printMode = -1;

	public PrintModeDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Print Pipeline");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout());
		buttons = new Button[LABELS.length];
		for (int i = 0; i < LABELS.length; i++) {
			buttons[i] = new Button(composite, SWT.RADIO);
			buttons[i].setText(LABELS[i]);
		}
		// Tiling is the default mode of a print operation.
		buttons[0].setSelection(true);
		return composite;
	}

	@Override
	protected void okPressed() {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getSelection()) {
				printMode = MODES[i];
			}
		}
		super.okPressed();
	}

	/**
	 * Opens the dialog and waits for it to close.
	 * 
	 * @return the chosen print mode (a PrintFigureOperation constant), or -1 when cancelled
	 */
	@Override
	public int open() {
		if (super.open() != OK) {
			return -1;
		}
		return printMode;
	}
}
