/*
 * Supplies the web root and the URL for a function node, and parsed template trees by name.
 */
package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.core.template.isml.parser.ASTFunction;
import com.dralelor.studio.core.template.isml.parser.ASTISML;

public interface IResolver {
	String getWebRoot(ASTFunction function);	
	String getURL(ASTFunction function);
	ASTISML getTemplateAST(String template);
}
