/*
 * Base class for the label providers of SwitchableTwoPaneDialog; isMain separates the upper-list
 * provider (true) from the lower-list one.
 */
package com.dralelor.studio.view.dialog;

import com.dralelor.studio.ui.viewsupport.BeehiveLabelProvider;

public abstract class SwitchableLabelProvider extends BeehiveLabelProvider
{
    /**
     * Written by SwitchableTwoPaneDialog's constructor, so the most recently constructed dialog
     * wins; getDialog throws until one has been set.
     */
    static SwitchableTwoPaneDialog dialog = null;
    private boolean isMain = false;

    public SwitchableLabelProvider(boolean isMain)
    {
        super(PLATFORM_DECORATIONS | LOCAL_IMAGE_REGISTRY);
        this.isMain = isMain;
    }

    public static SwitchableTwoPaneDialog getDialog()
    {
        if (dialog == null)
        {
            throw new IllegalStateException("Dialog not set!"); //$NON-NLS-1$
        }
        return dialog;
    }    

    public boolean isMain()
    {
        return isMain;
    }
}
