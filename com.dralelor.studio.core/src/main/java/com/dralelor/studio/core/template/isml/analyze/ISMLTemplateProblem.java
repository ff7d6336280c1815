/*
 * Adapts a parser problem into a Beehive problem for a template file element. Severity is taken
 * from the wrapped problem (error first, then warning, otherwise info), the message is delegated
 * to it, and the marker attributes add its start, end and line number.
 */
package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.core.common.problems.BeehiveProblem;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;
import com.dralelor.studio.core.template.isml.parser.IProblem;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;

/**
 * The Beehive problem for ISML templates
 */
public class ISMLTemplateProblem extends BeehiveProblem {

	/**
	 * Assigned by the constructor, which already calls isError on it, so a null problem fails
	 * there.
	 */
	IProblem problem = null;

	public ISMLTemplateProblem(CartridgeTemplateFileElement cartridgeTemplateFileElement, IProblem problem, int type) {
		super(cartridgeTemplateFileElement, problem.isError() ? SEVERITY_ERROR : problem.isWarning() ? SEVERITY_WARNING : SEVERITY_INFO);
		this.problem = problem;
	}

	public String getMessage() {
		return problem.getMessage();
	}

	public Map getAttributes() {
		// A new map built from the superclass attributes, so the marker keys added below only go
		// into this copy.
		HashMap attributes = new HashMap(super.getAttributes());
		attributes.put(IMarker.LOCATION, "");
		attributes.put(IMarker.CHAR_START, new Integer(problem.getSourceStart()));
		// The end is start plus length, e.g. start 100 and length 5 give 105.
		attributes.put(IMarker.CHAR_END, new Integer(problem.getSourceStart() + problem.getSourceLength()));
		attributes.put(IMarker.LINE_NUMBER, new Integer(problem.getSourceLineNumber()));
		return attributes;
	}

}
