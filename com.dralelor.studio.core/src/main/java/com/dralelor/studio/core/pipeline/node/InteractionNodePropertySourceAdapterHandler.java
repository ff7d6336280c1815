/*
 * Supplies the template-related properties of an interaction node to a property sheet.
 * getPropertyDescriptorList offers a template chooser only when the template is absent or not
 * dynamic, plus the dynamic and buffered flags. doGetPropertyValue reads those ids from the
 * DTemplate or CartridgeTemplate, and doSetPropertyValue writes them back and commits the node's
 * pipeline. Both accessors act only on ids whose text starts with "template".
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DTemplate;
import com.dralelor.studio.core.common.AbstractPropertySourceAdapter;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.TemplatePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.TemplatePropertyDescriptorValue;

import java.util.ArrayList;
import java.util.List;

public class InteractionNodePropertySourceAdapterHandler {

	/**
	 * Returns a collection of template property descriptors handled by this class.
	 * 
	 * @param model	the model object delivering the property descriptors
	 * 
	 * @return Collection of property descriptors
	 */
	static List getPropertyDescriptorList(CartridgePipelineNode model, DTemplate template) {
		List list = new ArrayList();
		// Hiding the name chooser for a dynamic template matches doSetPropertyValue clearing the
		// name once dynamic is switched on.
		if (template == null || !template.isDynamic()) {
			List extensions = new ArrayList();
			extensions.add(model.getCartridge());
			list.add(new TemplatePropertyDescriptor("templateName", "Template",
				"Template Properties", null, null, false, "Template", "Choose the template for this interaction node.",
				extensions, "Name of the template"));
		}
		list.add(new BooleanPropertyDescriptor("templateDynamic", "Dynamic Template",
			"Template Properties", null, null, false));
		list.add(new BooleanPropertyDescriptor("templateBuffered", "Buffered Output",
			"Template Properties", null, AbstractPropertySourceAdapter.EXPERT_FILTER, false,
			"'true' if the template output is completely generated before being sent to the client"));

		return list;
	}

	public static Object doGetPropertyValue(Object id, DTemplate dtemplate, CartridgeTemplate ctemplate) {
		Object value = null;

		// Ids without the "template" prefix yield null so other handlers can serve them. A null
		// dtemplate is replaced by a fresh DTemplate, so its defaults are read instead of failing.
		if (id.toString().startsWith("template")) {
			if (dtemplate == null) {
				dtemplate = new DTemplate();
			}

			if (id.equals("templateName")) {
				// A resolved CartridgeTemplate takes precedence over the bare stored name.
				if (ctemplate != null) {
					value = new TemplatePropertyDescriptorValue(ctemplate);
				} else {
					value = new TemplatePropertyDescriptorValue(dtemplate.getTemplateName());
				}
			} else if (id.equals("templateBuffered")) {
				value = new Boolean(dtemplate.isBuffered());
			} else if (id.equals("templateDynamic")) {
				value = new Boolean(dtemplate.isDynamic());
			}
		}

		return value;
	}

	public static boolean doSetPropertyValue(Object id, Object value, DTemplate dtemplate, CartridgePipelineNode node) throws Exception {
		boolean handled = false;
		// Any "template" id counts as handled, even an unknown one, and the pipeline is committed
		// for each. A null name leaves the template unchanged.
		if (id.toString().startsWith("template")) {
			handled = true;
			if (id.equals("templateName")) {
				String templateName = (String) value;
				if (templateName != null) {
					templateName = templateName.trim();
					// Example: " /a/b " becomes "a/b" after trimming and dropping one leading
					// slash. Choosing a name also turns dynamic off.
					if (templateName.startsWith("/")) {
						templateName = templateName.substring(1);
					}
					dtemplate.setTemplateName(templateName);
					dtemplate.setDynamic(false);
				}
			}
			if (id.equals("templateBuffered")) {
				dtemplate.setBuffered(((Boolean) value).booleanValue());
			}
			if (id.equals("templateDynamic")) {
				boolean dynamic = ((Boolean) value).booleanValue();
				dtemplate.setDynamic(dynamic);
				if (dynamic)
				{
				    // reset template name in that case.
				    dtemplate.setTemplateName( null );
				}
			}

			node.getPipeline().commit();
		}
		return handled;
	}

}
