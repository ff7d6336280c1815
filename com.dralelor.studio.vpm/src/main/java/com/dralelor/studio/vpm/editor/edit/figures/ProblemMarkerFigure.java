/*
 * Shows a problem marker as an icon badge for its severity, with the marker message as its
 * tooltip. Markers with a "connectorName" attribute take their icon from the ovr/icon8/ folder
 * instead of ovr/icon16/.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.VPMImages;

import org.eclipse.core.resources.IMarker;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;

/**
 * Badge that shows a problem marker.
 * 
 */
public class ProblemMarkerFigure extends ImageFigure {

    /**
     * @param problemAttribute the marker to show
     */
    public ProblemMarkerFigure(IMarker problemAttribute) {
        super();
        String iconFolder = "ovr/icon16/";
        if (problemAttribute.getAttribute("connectorName", null) != null) {
            iconFolder = "ovr/icon8/";
        }

        // A missing severity defaults to 0, and any value other than error or warning, 0 included,
        // shows the info icon.
        int severity = problemAttribute.getAttribute("severity", 0);
        if (IMarker.SEVERITY_ERROR == severity) {
            setImage(VPMImages.get(iconFolder, "error.gif"));
        } else if (IMarker.SEVERITY_WARNING == severity) {
            setImage(VPMImages.get(iconFolder, "warning.gif"));
        } else {
            setImage(VPMImages.get(iconFolder, "info.gif"));
        }
        
        String message = problemAttribute.getAttribute(IMarker.MESSAGE, "");
        // An empty or missing message leaves the badge without a tooltip.
        if (message.length() > 0) {
            Label label = new Label();
            label.setText(message);
            setToolTip(label);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.draw2d.Figure#validate()
     */
    public void validate() {
        super.validate();
    }
}
