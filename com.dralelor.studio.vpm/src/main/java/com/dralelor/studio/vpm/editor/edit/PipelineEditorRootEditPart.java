/*
 * Provides the pipeline editor's root edit part. It reads the selection colour and the join node
 * settings from the VPM preference store once, at construction, and exposes them through getters.
 * It also swaps in the editor's own autoexpose helper and marquee drag tracker.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.vpm.editor.edit.tools.ExtendedViewportAutoexposeHelper;
import com.dralelor.studio.vpm.editor.edit.tools.PipelineEditorMarqueeDragTracker;
import com.dralelor.studio.vpm.preferences.VPMPreferences;

import org.eclipse.gef.AutoexposeHelper;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.PlatformUI;

/**
 * The {@link org.eclipse.gef.RootEditPart} of the pipeline editors.
 */
public class PipelineEditorRootEditPart
    extends ScalableFreeformRootEditPart
{

    /** used for selected editparts */
    private Color selectionColor;
    /** true if the usage of join nodes is enforced */
    private boolean enforceJoinNodeUsage;
    /** true if new style join node handling is active */
    private boolean useNewStyleJoinNodes;

    public PipelineEditorRootEditPart()
    {
        super();
        initializePreferences();
    }

    public boolean enforceJoinNodeUsage()
    {
    		return this.enforceJoinNodeUsage;
    }
    
    public boolean useNewStyleJoinNodes()
    {
    		return this.useNewStyleJoinNodes;
    }
    
    /** reads the selection color and the join node settings from the preferences */
    private void initializePreferences()
    {
        IPreferenceStore store = VPMPreferences.getPreferenceStore();
        // The colour is built from the stored RGB and owned by this part; deactivate disposes it,
        // and getSelectionColor returns null after that.
        selectionColor = new Color(PlatformUI.getWorkbench().getDisplay(), 
    		PreferenceConverter.getColor(store, "com.dralelor.studio.vpm.preferences.selection.color"));
        // Preferences are read only here, so changes made while the editor is open do not reach
        // this part.
        this.enforceJoinNodeUsage = VPMPreferences.getPreferenceStore().getBoolean(
        	"com.dralelor.studio.vpm.preferences.compatibility.forceJoinNodes");
        // Not read from the preference store, so useNewStyleJoinNodes always returns true.
        this.useNewStyleJoinNodes = true;
    }
    
    public Color getSelectionColor()
    {
        return selectionColor;
    }

    public void deactivate()
    {
        if( selectionColor != null )
        {
            selectionColor.dispose();
            selectionColor = null;
        }
        super.deactivate();
    }

    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter)
    {
        if( adapter == AutoexposeHelper.class )
        {
            // A new helper is built on each request for AutoexposeHelper; all other adapter types
            // fall back to the superclass.
            return new ExtendedViewportAutoexposeHelper(this);
        }

        return super.getAdapter(adapter);
    }

    public DragTracker getDragTracker(Request req)
    {
        // The request is ignored: each drag on the root starts a fresh marquee selection tracker.
        return new PipelineEditorMarqueeDragTracker();
    }

	@Override
	public String toString() 
	{
		StringBuffer b = new StringBuffer();
		b.append("PipelineEditorRootEditPart(");
		PipelineEditPart pipEP = (PipelineEditPart)getContents();
		if(pipEP != null && pipEP.getPipeline() != null) 
			b.append(pipEP.getPipeline().toStringElement());
		b.append(")");
		return b.toString();
	}
	
}
