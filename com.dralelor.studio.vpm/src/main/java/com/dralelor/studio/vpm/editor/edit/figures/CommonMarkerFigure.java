/*
 * Small icon figure for a resource marker whose tooltip shows the marker's message attribute, read
 * again each time the tooltip is requested.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.VPMImages;

import org.eclipse.core.resources.IMarker;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;

public class CommonMarkerFigure extends ImageFigure {
    
    private IMarker marker;
    private Label toolTipLabel = null;

    /**
     * @param markerIconName icon name within the "misc/icon16/" image group
     */
    public CommonMarkerFigure(IMarker marker, String markerIconName) {
        this.marker = marker;
        setImage(VPMImages.get("misc/icon16/", markerIconName));
    }
    
    public IFigure getToolTip() {
        String tipText = marker.getAttribute("message", "");
        if (tipText.length() > 0) {
            // One label is created lazily and then reused with updated text; an empty or absent
            // message yields no tooltip.
            if (toolTipLabel == null) {
                toolTipLabel = new Label(tipText);
            } else {
                toolTipLabel.setText(tipText);
            }
            return toolTipLabel;
        } else {
            return null;
        }
    }
    
}
