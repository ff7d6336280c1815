/*
 * Configures the generic element view for scripts, supplying the script content and label
 * providers, the title, the view and help identifiers, and DWScript as the class whose exact
 * instances the content provider lists.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.script.DWScript;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;

import org.eclipse.jface.viewers.IContentProvider;

/**
 * Beehive View for the Scripts by Type.
 */
public class ScriptView extends BaseElementView implements IHelpAssigned {
	
	public static final String SCRIPT_VIEW_ID = "com.dralelor.studio.ui.views.scriptView";
	
	public static final String HELP_ID = "com.dralelor.studio.core.scriptView";


	@Override
	protected IContentProvider createContentProvider() {
		return new ScriptContentProvider(this);
	}

	@Override
	protected BeehiveTableLabelProvider createLabelProvider() {
		// 20 is the image size given to the label provider.
		return new ScriptTableLabelProvider(20);
	}


	@Override
	protected String getBaseTitle() {
		return "Scripts";
	}

	@Override
	protected Class getDescribableClass() {
		return DWScript.class;
	}


	@Override
	protected String getViewID() {
		return SCRIPT_VIEW_ID;
	}

	public String getHelpID() {
		return HELP_ID;
	}

}
