/*
 * Lists every problem from a problem model as one label per row, stacked vertically by a
 * ToolbarLayout. Each label shows the problem message with the small severity icon from
 * ProblemFigure; suppressed problems get the gray icon and gray text.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.BeehiveElementProblemModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ToolbarLayout;

/**
 * A tooltip that shows the problems of the figure.
 * 
 */
public class ProblemFigureTooltip extends Figure {
    
    public ProblemFigureTooltip(BeehiveElementProblemModel problemModel) throws CoreException {
        setLayoutManager(new ToolbarLayout(false));
        BeehiveElementProblemModel.Problem[] problems = problemModel.getProblems();
        for (int idx = 0; idx < problems.length; ++idx) {
            // For a severity that ProblemFigure.getImage does not map, the icon is null and the
            // label shows text only.
            Label problemLabel = new Label(problems[idx].getMessage(), ProblemFigure.getImage(problems[idx].getSeverity(), true, problems[idx].isFixed()));
            if (problems[idx].isFixed()) {
                problemLabel.setForegroundColor(FigureColors.getColor(FigureColors.GRAY));
            }
            add(problemLabel);
        }
    }
}
