/*
 * Checks that a cartridge whose project exists has a properties resource, and reports a problem
 * through the check context when it does not. The problem's severity is looked up by its
 * description through the inherited getBeehiveProblemSeverity. Reporting is skipped when
 * ignoreProblem returns true for that description.
 */
package com.dralelor.studio.cartridge.checksupport;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.problems.CartridgeProblem;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;

import org.eclipse.core.runtime.CoreException;

/**
 * Validation logic for the cartridge properties file
 */
@SuppressWarnings("unused")
public class CartridgePropertiesChecker extends CartridgeChecker
{
	private static final String PROBLEM_NO_PROPERTIES_FILE = "The properties file does not exist:";
	private static final String PROBLEM_PROPERTY_NAME_SPACE = "Property is not in the cartridge name space:";
	private static final String PROBLEM_INVALID_CARTRIDGE_CLASS = "Cartridge class is not valid:";
	private static final String PROBLEM_EMPTY_CARTRIDGE_CLASS = "Cartridge class name is empty:";
	private static final String PROBLEM_DEPENDS_ON_INVALID_CARTRIDGE = "Depends on an unknown cartridge:";
	private static final String PROBLEM_NOT_DEPENDS_ON_DEFAULT_CARTRIDGE = "Does not depend on the bc_api cartridge:";
	private static final String PROBLEM_DISPLAY_NAME = "Empty display name:";
	private static final String PROBLEM_COMPILER_SETTINGS = "Incompatible Java compiler settings:";

	/**
	 * Returns the static array declared at the bottom of the class, which lists the one
	 * description this checker reports.
	 */
	@Override
	public String[] getProblemDescriptions()
	{
		return PROBLEM_DESCRIPTIONS;
	}

	@Override
	public String getDefaultSeverity(String problemDescription)
	{
		// Strings are compared by reference, so only the constant instances themselves, such as
		// those from getProblemDescriptions, map to error; any other value gets warning.
		if (PROBLEM_EMPTY_CARTRIDGE_CLASS == problemDescription
				|| PROBLEM_INVALID_CARTRIDGE_CLASS == problemDescription
				|| PROBLEM_DEPENDS_ON_INVALID_CARTRIDGE == problemDescription
				|| PROBLEM_NO_PROPERTIES_FILE == problemDescription)
		{
			return "error"; //$NON-NLS-1$
		}
		return "warning"; //$NON-NLS-1$
	}

	@Override
	public void checkElement(BeehiveElement element, BeehiveElementCheckContext context)
			throws CoreException
	{
		// The cast assumes the caller only passes Cartridge elements; any other type throws
		// ClassCastException.
		Cartridge cartridge = (Cartridge) element;
		// Returns without reporting anything when the underlying project is absent.
		if (!cartridge.getBeehiveProject().getProject().exists())
		{
			return;
		}
		// The null test comes first so exists() is never called on a null resource; both cases
		// count as a missing file.
		if (cartridge.getPropertiesResource() == null
				|| !cartridge.getPropertiesResource().exists())
		{
			if (!ignoreProblem(PROBLEM_NO_PROPERTIES_FILE))
			{
				context.reportProblem(createCartridgeProblem(cartridge, PROBLEM_NO_PROPERTIES_FILE,
						"The cartridge properties file does not exist"));
			}
		}
	}

	private CartridgeProblem createCartridgeProblem(Cartridge cartridge, String problemKey,
			String message)
	{
		return new CartridgeProblem(cartridge, getBeehiveProblemSeverity(problemKey), message);
	}

	/**
	 * Holds only the properties-file description, the sole problem checkElement can report.
	 */
	private static final String[] PROBLEM_DESCRIPTIONS = new String[]
		{ PROBLEM_NO_PROPERTIES_FILE };
}
