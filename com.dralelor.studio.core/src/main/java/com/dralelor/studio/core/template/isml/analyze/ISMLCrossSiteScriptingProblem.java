/*
 * Reports an output expression that is written without HTML encoding and names its dictionary
 * variable in the message. Its only resolution actor is ISMLCrossSiteScriptingProblemSolver. The
 * message reads the text of the first ObjectPath grandchild of the stored node.
 */
package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.template.isml.parser.ASTObjectPath;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;

public class ISMLCrossSiteScriptingProblem extends TemplateASTNodeProblem {
	
	private static final Class[] PROBLEM_SOLVERS = {ISMLCrossSiteScriptingProblemSolver.class};

	public ISMLCrossSiteScriptingProblem(BeehiveElement element, SimpleNode node, int start) {
		// The parent constructor takes start before node, the reverse of this constructor's order.
		super(element, start, node);
	}

	@Override
	public Class[] getProblemResolutionActors() {
		return PROBLEM_SOLVERS;
	}

	@Override
	public String getMessage() {
		SimpleNode objectPath = getNode().getFirstGrandChildOfType(ASTObjectPath.class);
		return "Outer expressions that are not encoded as html." +
				" This could allow cross site scripting atacks if the dictionary variable " + objectPath.getText() +
				" contains form data.";
	}

}
