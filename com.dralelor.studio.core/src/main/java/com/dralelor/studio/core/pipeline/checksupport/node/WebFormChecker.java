package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipeline.node.extension.WebForm;
import com.dralelor.studio.core.pipeline.node.extension.WebFormField;

/*
 * Checks the two extension objects for a WebForm in a pipeline:
 * 1. The web form itself
 * 2. The fields contained in the webform
 */
public class WebFormChecker extends PipelineNodeChecker
{
	private final static String PROBLEM_INVALID_WEBFORM_FIELD = "Invalid web form field:";
	private final static String PROBLEM_INVALID_WEBFORM = "Invalid web form:";
	
	private static final String[] PROBLEM_DESCRIPTIONS = {
		PROBLEM_INVALID_WEBFORM_FIELD,
		PROBLEM_INVALID_WEBFORM,
	};

	public void checkElement(BeehiveElement element, BeehiveElementCheckContext context) throws BeehiveCoreException
	{
		// Every element passed in must be a WebForm, or this cast throws.
		WebForm webForm = (WebForm) element;
		
		if (!this.ignoreProblem(PROBLEM_INVALID_WEBFORM))
		{
			// must have'id' attribute
			if (webForm.getWebformID().length() == 0)
			{
				context.reportProblem(new WebFormProblem(webForm, "no id assigned.", getBeehiveProblemSeverity(PROBLEM_INVALID_WEBFORM)));
			}
			
			// must contain at lease one field
			if (webForm.getFields().length == 0)
			{
				context.reportProblem(new WebFormProblem(webForm, "no fields are defined.", getBeehiveProblemSeverity(PROBLEM_INVALID_WEBFORM)));
			}
		}
		
		if (!this.ignoreProblem(PROBLEM_INVALID_WEBFORM_FIELD))
		{
			// all fields contained in a web form should have a unique name
			BeehiveElement[] fields = webForm.getFields();
			// Compares every pair by identity. A field reports once for each other field with its
			// name, so three same-named fields give six problems.
			for (int i=0; i < fields.length; i++) 
			{
				WebFormField current = (WebFormField) fields[i];
				// search for all other fields with the same name
				for (int j=0; j < fields.length; j++)
				{
					WebFormField other = (WebFormField) fields[j];
					if (current != other)
					{
						if (current.getIdentifyingName().equals(other.getIdentifyingName()))
						{
							context.reportProblem(new WebFormFieldProblem(current, "not unqique.", getBeehiveProblemSeverity(PROBLEM_INVALID_WEBFORM_FIELD)));
						}
					}
				}				
			}
		}
	}

	public String[] getProblemDescriptions()
	{
		return PROBLEM_DESCRIPTIONS;
	}

	/**
	 * Both web form problems default to "error".
	 */
	public String getDefaultSeverity(String problemDescription)
	{
		return "error";
	}
}
