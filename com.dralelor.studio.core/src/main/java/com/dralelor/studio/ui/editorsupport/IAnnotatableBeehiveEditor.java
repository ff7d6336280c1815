/*
 * Beehive editors that can show annotations. The type codes are distinct powers of two (error,
 * warning, debug location, element added, removed, modified), so several fit in one int.
 */
package com.dralelor.studio.ui.editorsupport;

import com.dralelor.studio.core.common.BeehiveElement;

public interface IAnnotatableBeehiveEditor  extends IBeehiveEditor{
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int DEBUG_LOCATION = 4;
    public static final int ELEMENT_ADDED = 8;
    public static final int ELEMENT_REMOVED = 16;
    public static final int ELEMENT_MODIFIED = 32;
    
    public boolean addAnnotations(BeehiveElement element, int type);
    public void removeAnnotations();
}
