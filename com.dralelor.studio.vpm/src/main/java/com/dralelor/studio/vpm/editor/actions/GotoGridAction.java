/*
 * Asks the user for a grid cell as "x, y" and smoothly scrolls the pipeline viewer to that cell's
 * centre. The dialog is prefilled with the location of the first selected node, or of the node
 * that owns the first selected element, and otherwise with a lone comma. The validator accepts
 * only two non-negative integers, so the parsing after OK works on checked input.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.IPipelineNodeElement;
import com.dralelor.studio.vpm.editor.PipelineEditor;
import com.dralelor.studio.vpm.editor.PipelineViewer;
import com.dralelor.studio.vpm.editor.edit.PipelineEditPart;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

/**
 * An action to go to a particular cell.
 */
public class GotoGridAction extends Action {

	public static final String ID_GOTO_GRID = "com.dralelor.studio.vpm.command.goto.grid";

	/**
	 * Retarget action instance for the goto grid command.
	 */
	public static GotoGridActionRetargetAction gotoGrid = new GotoGridActionRetargetAction();

	private final PipelineEditor pipelineEditor;

	public GotoGridAction(PipelineEditor pipelineEditor) {
		this.pipelineEditor = pipelineEditor;
		setText("Goto Cell");
		setDescription("Offers a dialog to go to a grid cell.");
		setToolTipText("Offers a dialog to go to a grid cell.");
		setActionDefinitionId(ID_GOTO_GRID);
		setId(ID_GOTO_GRID);
		setEnabled(true);
	}

	@Override
	public void run() {
		final String dialogTitle = "Goto to Cell";
		final String initialValue = ",";
		String editValue = initialValue;

		// Only the first selected element decides the prefill. A CartridgePipelineNode is used
		// directly; another IPipelineNodeElement is used through its pipeline node.
		BeehiveElement[] eles = pipelineEditor.getSelectedBeehiveElements();
		if (eles.length > 0) {
			CartridgePipelineNode node = null;
			if (eles[0] instanceof CartridgePipelineNode) {
				node = (CartridgePipelineNode) eles[0];
			} else if (eles[0] instanceof IPipelineNodeElement) {
				node = ((IPipelineNodeElement) eles[0]).getPipelineNode();
			}
			if (node != null) {
				editValue = node.getLocationString();
			}
		}

		InputDialog dialog = new InputDialog(pipelineEditor.getControl().getShell(), dialogTitle, "Enter grid value (comma separated: x, y):", editValue, new IInputValidator() {

			@Override
			public String isValid(String newText) {
				String exp = "";
				try {
					// Splits at the first comma and trims both halves, so "3, 5" gives x 3 and y
					// 5. With no comma, substring(0, -1) throws. That, a non-number or extra text
					// after a second comma all lead to the message asking for two comma separated
					// coordinates.
					int x = Integer.valueOf(newText.substring(0, newText.indexOf(',')).trim()).intValue();
					int y = Integer.valueOf(newText.substring(newText.indexOf(',') + 1).trim()).intValue();
					// Negative values such as "-1, 2" get the non-negative message instead.
					if (x >= 0 && y >= 0) {
						return null;
					} else {
						exp = "Please enter non negative";
					}
				} catch (Throwable t) {
					exp = "Please enter two comma seperated";
				}
				return exp + " coordinates.";
			}
		});
		if (dialog.open() == Window.OK) {

			String result = dialog.getValue();
			// The validator has already ensured a comma and two integers, so parsing repeats its
			// split.
			if (result.indexOf(',') > 0) {
				int x = Integer.valueOf(result.substring(0, result.indexOf(',')).trim()).intValue();
				int y = Integer.valueOf(result.substring(result.indexOf(',') + 1).trim()).intValue();
				PipelineEditPart pipelinePart = (PipelineEditPart) pipelineEditor.getGraphicalViewer().getEditPartRegistry().get(pipelineEditor.getPipeline());
				Point p = new Point(x, y);
				// The grid layout maps the cell to its pixel rectangle, and the centre of that
				// rectangle is passed to reveal.
				Rectangle r = pipelinePart.getGridFigure().getGridLayout().getGridField(p);
				GraphicalViewer viewer = pipelineEditor.getGraphicalViewer();
				if (viewer instanceof PipelineViewer) {
					((PipelineViewer) viewer).reveal(r.getCenter());
				}
			}
		}
	}
}
