package com.dralelor.studio.core.common.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.templates.TemplateContextType;
import org.junit.jupiter.api.Test;

/**
 * The generation templates contributed by the core plug-in give the content of new templates,
 * scripts, script modules and controllers, with the wizard's variables and the global ones filled in;
 * an unknown template id gives empty content.
 */
public class GenerationToolsTest {

	private static String evaluate(String contextId, String templateId, Map<String, String> variables) throws Exception {
		GenerationTools tools = GenerationTools.getInstance();
		TemplateContextType type = tools.getContextTypeRegistry().getContextType(contextId);
		return tools.evaluateTemplate(type, templateId, variables);
	}

	@Test
	public void fillsTheWizardVariables() throws Exception {
		Map<String, String> variables = new HashMap<String, String>();
		variables.put("template_name", "productdetails"); //$NON-NLS-1$ //$NON-NLS-2$
		variables.put("locale", "default"); //$NON-NLS-1$ //$NON-NLS-2$
		variables.put("folder_path", "product"); //$NON-NLS-1$ //$NON-NLS-2$
		String isml = evaluate("template", "com.dralelor.studio.template.new", variables); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(isml.contains("product/productdetails (default)"), isml); //$NON-NLS-1$
		assertTrue(isml.startsWith("<iscontent"), isml); //$NON-NLS-1$

		variables.clear();
		variables.put("module_name", "basket"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(evaluate("dwscriptmodule", "com.dralelor.studio.dwscriptmodule.new", variables).contains("Module basket")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		variables.clear();
		variables.put("controller_name", "Cart"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(evaluate("controller", "com.dralelor.studio.controller.new", variables).contains("Controller Cart")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void resolvesGlobalVariablesAndDropsTheCursor() throws Exception {
		String script = evaluate("dwscript", "com.dralelor.studio.dwscript.new", null); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(script.contains("function execute(args)"), script); //$NON-NLS-1$
		assertTrue(!script.contains("${"), script); //$NON-NLS-1$
		assertTrue(script.contains(" by " + System.getProperty("user.name")), script); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void unknownTemplateGivesEmptyContent() throws Exception {
		assertEquals("", evaluate("template", "com.dralelor.studio.none.new", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
