/*
 * Checks that each directory name in CartridgeCreator.simpleCartridgeDirs exists as a folder in
 * the cartridge's project, either directly or below staticfiles. It reports one problem for each
 * directory found in neither place. Nothing is checked when the project does not exist or when the
 * structure problem is ignored.
 */
package com.dralelor.studio.cartridge.checksupport;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeCreator;
import com.dralelor.studio.cartridge.problems.CartridgeProblem;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;

import java.util.StringTokenizer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Cartridge structure checker that specifically checks for valid folder structure
 */
public class CartridgeStructureChecker extends CartridgeChecker
{
	private static final String PROBLEM_INVALID_STRUCTURE = "The cartridge folder structure is invalid:"; //$NON-NLS-1$

	@Override
	public void checkElement(BeehiveElement element, BeehiveElementCheckContext context)
			throws CoreException
	{
		Cartridge cartridge = (Cartridge) element;
		if (!cartridge.getBeehiveProject().getProject().exists())
		{
			return;
		}

		// Ignoring is tested once before the loop, so an ignored problem skips every directory
		// lookup.
		if (ignoreProblem(PROBLEM_INVALID_STRUCTURE))
		{
			return;
		}

		IProject project = cartridge.getProject();
		String[] dirs = CartridgeCreator.simpleCartridgeDirs;
		for (String dir : dirs)
		{
			// findMember yields null when nothing is there, and the instanceof test rejects a file
			// that has the directory's name.
			IResource member = project.findMember(getPath(dir).makeRelative());
			if (member != null && member instanceof IFolder)
			{
				continue;
			}
			// the directory may also live below staticfiles
			member = project.findMember(getPath("staticfiles/" + dir).makeRelative());
			if (member != null && member instanceof IFolder)
			{
				continue;
			}
			// Each missing directory produces its own problem, so a cartridge lacking two
			// directories gets two reports.
			context.reportProblem(createCartridgeProblem(cartridge, PROBLEM_INVALID_STRUCTURE,
					"The '" + project.getName() + "' cartridge  is missing the '" + dir + "' directory"));
		}
	}

	/**
	 * Builds a path one segment at a time from the '/'-separated tokens. "staticfiles/x" becomes
	 * Path("staticfiles").append("x"). StringTokenizer drops empty tokens, so "a//b" yields a/b.
	 */
	private IPath getPath(String p)
	{
		IPath base = null;
		StringTokenizer tok = new StringTokenizer(p, "/");
		while (tok.hasMoreTokens())
		{
			if (base == null)
			{
				base = new Path(tok.nextToken());
			}
			else
			{
				base = base.append(tok.nextToken());
			}
		}
		// When p contains only slashes or nothing, no token is produced and base stays null, so
		// the path is made from p as it is.
		if (base == null)
		{
			base = new Path(p);
		}
		return base;
	}

	@Override
	public String[] getProblemDescriptions()
	{
		return PROBLEM_DESCRIPTIONS;
	}

	/**
	 * Every description defaults to warning, whatever argument is passed.
	 */
	@Override
	public String getDefaultSeverity(String problemDescription)
	{
		return "warning"; //$NON-NLS-1$
	}

	private CartridgeProblem createCartridgeProblem(Cartridge cartridge, String problemKey,
			String message)
	{
		return new CartridgeProblem(cartridge, getBeehiveProblemSeverity(problemKey), message);
	}

	private static final String[] PROBLEM_DESCRIPTIONS = new String[]
		{ PROBLEM_INVALID_STRUCTURE, };
}
