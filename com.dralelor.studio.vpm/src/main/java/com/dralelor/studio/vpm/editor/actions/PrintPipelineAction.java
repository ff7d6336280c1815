/*
 * Prints the active part's pipeline. The user picks a print mode and then a printer. A separate
 * off-screen GraphicalViewer is built on the same pipeline model, and a
 * PrintGraphicalViewerOperation subclass prints it with the grid hidden. The printer and the
 * temporary viewer's control are disposed in a finally block, whether printing succeeds or throws.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.vpm.editor.PipelineEditorEditPartFactory;
import com.dralelor.studio.vpm.editor.dialog.PrintModeDialog;
import com.dralelor.studio.vpm.editor.edit.PipelineEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineEditorRootEditPart;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.print.PrintGraphicalViewerOperation;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

public class PrintPipelineAction extends PrintAction
{
    public PrintPipelineAction(IWorkbenchPart part)
    {
        super(part);
    }
    public void run()
    {
        Shell shell = getWorkbenchPart().getAdapter(GraphicalViewer.class).getControl().getShell();
        CartridgePipeline pipeline = getWorkbenchPart().getAdapter(CartridgePipeline.class);
        PrintModeDialog dialog = new PrintModeDialog(shell);
        int printMode = dialog.open();
        // -1 from the mode dialog means cancel; any other value is passed to the operation as the
        // print mode.
        if( printMode == -1 )
        {
            return;
        }
        PrintDialog printDialog = new PrintDialog(shell, SWT.NONE);
        PrinterData data = printDialog.open();
        // A null PrinterData means the user closed the print dialog without choosing a printer, so
        // nothing is printed.
        if (data != null)
        {
            GraphicalViewer viewer = new ScrollingGraphicalViewer();
            // A fresh viewer is used so that printing does not change the editor's own zoom,
            // scroll position or selection.
            viewer.createControl(shell);
            viewer.setEditDomain(new DefaultEditDomain(null)); // own edit domain, separate from the active editor's command stack
            viewer.setRootEditPart(new PipelineEditorRootEditPart()); // this must be done before EditPart contents is initialized
            viewer.setEditPartFactory(PipelineEditorEditPartFactory.getEditPartFactory());
            viewer.setContents(pipeline);
            viewer.flush(); // processes pending updates before printing
            Printer printer = new Printer(data);
            try {
                PrintPipelineOperation op = new PrintPipelineOperation(printer, viewer, pipeline);
                op.setPrintMode(printMode);
                op.run(getWorkbenchPart().getTitle());
            } finally {
                printer.dispose();
                viewer.getControl().dispose();
            }

        }
       
    }
    private class PrintPipelineOperation extends PrintGraphicalViewerOperation
    {
        /**
         * Holds the grid visibility from before printing so that restorePrintSource can put it
         * back.
         */
        boolean oldDrawGridState;

		public PrintPipelineOperation(Printer p, GraphicalViewer viewer, CartridgePipeline pipeline)
        {
            super(p, viewer);
        }

		@Override
		protected void preparePrintSource() {
			super.preparePrintSource();
			// setDrawGrid returns the previous state, which is saved here while the grid is
			// switched off for the printout.
			oldDrawGridState = ((PipelineEditPart)getViewer().getContents()).getGridFigure().setDrawGrid(false);
		}

		@Override
		protected void restorePrintSource() {
			((PipelineEditPart)getViewer().getContents()).getGridFigure().setDrawGrid(oldDrawGridState);
			// The grid is restored before the superclass restores the rest of the viewer, which
			// reverses the order used in preparePrintSource.
			super.restorePrintSource();
		}

		@Override
		protected void printPages()
		{
			try {
				super.printPages();
			} catch (Exception e) {
				// A failure cancels the printer job and shows an error dialog instead of
				// propagating. Because the exception is caught, restorePrintSource still runs
				// afterwards.
				getPrinter().cancelJob();
				MessageDialog.openError(getViewer().getControl().getShell(), "Print", "Printing failed: " + e.getMessage());
			}
		}
        
    }
}
