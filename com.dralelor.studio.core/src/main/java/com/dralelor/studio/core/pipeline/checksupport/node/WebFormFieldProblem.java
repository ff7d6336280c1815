/*
 * Reports a web form field problem against the pipelet node that owns the field's form, so the
 * problem appears on that node. The field itself is kept only to put its name in the message.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.extension.WebFormField;

public class WebFormFieldProblem extends CartridgePipelineNodeProblem
{	
	private String problemDescription;
	private WebFormField webFormField;

	public WebFormFieldProblem(WebFormField webFormField, String problemDescription, int severity)
	{
		super(webFormField.getWebForm().getPipeletNode(), severity);
		this.webFormField = webFormField;
		this.problemDescription = problemDescription;
	}

	public String getMessage()
	{
		return "Problem in pipelet web form field '" + this.webFormField.getIdentifyingName() + "': " + this.problemDescription;
	}
}
