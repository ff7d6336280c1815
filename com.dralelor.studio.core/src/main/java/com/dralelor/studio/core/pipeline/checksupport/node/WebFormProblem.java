/*
 * Reports a web form problem against the form's pipelet node, with the given description appended
 * to a fixed message prefix.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.pipeline.analyze.CartridgePipelineNodeProblem;
import com.dralelor.studio.core.pipeline.node.extension.WebForm;

public class WebFormProblem extends CartridgePipelineNodeProblem
{	
	private String problemDescription;

	public WebFormProblem(WebForm webForm, String problemDescription, int severity)
	{
		super(webForm.getPipeletNode(), severity);
		this.problemDescription = problemDescription;
	}

	public String getMessage()
	{
		return "Problem in pipelet web form: " + this.problemDescription;
	}
}
