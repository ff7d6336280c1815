/*
 * Shows the workbench template editing page, bound to the plugin's preference store. Its templates
 * and context types come from the template store and context type registry held by the
 * GenerationTools singleton.
 */
package com.dralelor.studio.preference;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.text.GenerationTools;

import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

public class GenerationTemplatePreferencePage extends TemplatePreferencePage {

	public GenerationTemplatePreferencePage() {
		setPreferenceStore(BeehivePlugin.getInstance().getPreferenceStore());
		setTemplateStore(GenerationTools.getInstance().getTemplateStore());
		setContextTypeRegistry(GenerationTools.getInstance().getContextTypeRegistry());
	}
}
