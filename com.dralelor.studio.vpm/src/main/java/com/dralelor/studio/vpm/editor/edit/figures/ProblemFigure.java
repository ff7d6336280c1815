package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.VPMImages;

import org.eclipse.core.resources.IMarker;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.swt.graphics.Image;

/**
 * Badge that shows a problem.
 * 
 */
public class ProblemFigure extends ImageFigure {
    /**
     * -1 matches no severity case, so the badge starts with no image.
     */
    private int severity = -1;
    private boolean isFixed = false;
    private boolean isSmall = false;

    /** 
     * Constructor
     */
    public ProblemFigure() {
        super();
        // Sets the initial image from the default field values.
        prepareImage();
    }

    /** 
     * @return Returns the small.
     */
    public boolean isSmall() {
        return isSmall;
    }

    /** 
     * @param small The small to set.
     */
    public void setSmall(boolean small) {
        // Setters reload the image only on a real change.
        if (isSmall != small) {
            isSmall = small;
            prepareImage();
        }
    }
    
    /** 
     * @return Returns the isFixed.
     */
    public boolean isFixed() {
        return isFixed;
    }

    /** 
     * @param isFixed The isFixed to set.
     */
    public void setFixed(boolean isFixed) {
        if (this.isFixed != isFixed) {
            this.isFixed = isFixed;
            prepareImage();
        }
    }

    /**
     * @return Returns the severity.
     */
    public int getSeverity() {
        return severity;
    }

    /**
     * @param severity The severity to set.
     */
    public void setSeverity(int severity) {
        if (this.severity != severity) {
            this.severity = severity;
            prepareImage();
        }
    }

    /**
     * Prepares the image.
     */
    protected void prepareImage() {
        setImage(getImage(severity, isSmall, isFixed));
    }
    
    /**
     * Returns the image that fits to the specified problem.
     * 
     * @param severity the problem severity
     * @param isSmall <code>true</code> for the small icon.
     * @param isFixed <code>true</code> if the problem is suppressed.
     * @return the image || null
     */
    static Image getImage(int severity, boolean isSmall, boolean isFixed) {
        // Small badges use the icon8 folder and others the icon16 folder. Suppressed problems use
        // the gray variant of the icon.
        String baseDir = isSmall ? "ovr/icon8/" : "ovr/icon16/";
        // Severities other than info, warning and error give null, leaving the badge without an
        // image.
        switch(severity) {
            case IMarker.SEVERITY_INFO: return VPMImages.get(baseDir, isFixed ? "info_gray.gif" : "info.gif");
            case IMarker.SEVERITY_WARNING: return VPMImages.get(baseDir, isFixed ? "warning_gray.gif" : "warning.gif");
            case IMarker.SEVERITY_ERROR: return VPMImages.get(baseDir, isFixed ? "error_gray.gif" : "error.gif");        
        }
        return null;
    }
}
