/*
 * Fixes the problem raised for a script node whose parameter bindings match nothing, by deleting
 * those bindings from the pipelet node. The problem's resolution context holds the binding keys
 * joined with ':'. solveProblem splits that context and removes each key. It then writes the
 * change one of two ways: a plain commit when the pipeline file is not open in an editor, or, when
 * it is open, an element change bracket that fires a property event and saves the working copy.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveDescribableBaseElement;
import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeKeyBinding;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.ui.editorsupport.EditorUtility;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class CartridgePipelineScriptNodeBindingProblemSolver extends BeehiveElementProblemSolver
{

	public void solveProblem() throws InvocationTargetException, CoreException
	{
		CartridgePipelinePipeletNode pipeletNode = (CartridgePipelinePipeletNode) this.getBeehiveElement();
		String contextString = this.getProblemResolutionContextString();
		// A single key has no separator and is removed as it stands. A context of "a:b" removes
		// both a and b.
		if (contextString.contains(":"))
		{
			String[] contextParts = contextString.split(":");
			for (String part : contextParts)
			{
				this.removeBinding(part, pipeletNode);
			}
		}
		else
		{
			this.removeBinding(contextString, pipeletNode);
		}
		// The change is committed or saved only when the pipeline adapts to a file. Otherwise
		// neither happens.
		IResource file = (IResource) pipeletNode.getPipeline().getAdapter(IResource.class);
		if (file instanceof IFile)
		{
			if (EditorUtility.isOpenInEditor(file) == null)
			{
				pipeletNode.commit();
			}
			else
			{
				try
				{
					// The finally block closes this change bracket even if the save throws.
					pipeletNode.startBeehiveElementChange();
					BeehiveDescribableBaseElement elem = pipeletNode.getDescribableBaseElement();
					if (elem != null && elem.isWorkingCopy())
					{
						pipeletNode.fireElementChangeEvent("property");
						elem.save();
					}
				}
				finally
				{
					pipeletNode.finishBeehiveElementChange();
				}
			}
		}
	}

	private void removeBinding(String string, CartridgePipelinePipeletNode pipeletNode) throws CoreException
	{
		// A key that no longer has a binding is skipped, so running the solver a second time does
		// no harm.
		CartridgePipelineNodeKeyBinding kb = pipeletNode.getKeyBinding(string);
		if (kb != null)
		{
			pipeletNode.removeKeyBinding(kb);
		}
	}

	/**
	 * Return the description(s) of the option(s) to fix the problem as a String
	 * array.
	 * 
	 * @return String[], the descriptions of the option(s).
	 */
	public String[] getOptionMessages()
	{

		return new String[]
				{ "Remove invalid Script node parameter bindings" };
	}

}
