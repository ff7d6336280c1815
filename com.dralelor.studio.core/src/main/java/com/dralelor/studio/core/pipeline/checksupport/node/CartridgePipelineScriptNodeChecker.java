/*
 * Reports, for each script pipelet node, the parameter bindings that match neither a property of
 * the node's pipelet nor a parameter declared by its script file. Bindings are first mapped by
 * key. Keys matched by pipelet property names are dropped, then keys matched by the script's
 * 'paramName' entries. Whatever is left becomes one CartridgePipelineScriptNodeBindingProblem
 * carrying that map, whose keys its solver later removes. The check ends without a report for a
 * non-script node, an ignored problem, an unresolvable or missing script file, a node with no
 * bindings, or an unreadable parameter list.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeKeyBinding;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;
import com.dralelor.studio.core.pipeline.node.DynamicPropertyUtil;
import com.dralelor.studio.core.script.ScriptUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class CartridgePipelineScriptNodeChecker extends PipelineNodeChecker
{
	private static final String PROBLEM_INVALID_SCRIPT_PARAMETERS_PROBLEM = "Script node contains invalid parameter bindings";

	@Override
	public String[] getProblemDescriptions()
	{
		return new String[]
				{ PROBLEM_INVALID_SCRIPT_PARAMETERS_PROBLEM };
	}

	@Override
	public String getDefaultSeverity(String problemDescription)
	{
		return "warning";
	}

	@Override
	public void checkElement(BeehiveElement element, BeehiveElementCheckContext context) throws CoreException
	{
		// An element that is not a CartridgePipelinePipeletNode fails this cast. Among pipelet
		// nodes, only script nodes go on.
		CartridgePipelinePipeletNode node = (CartridgePipelinePipeletNode) element;
		if (!ScriptUtil.isScriptNode(node))
			return;
		if (this.ignoreProblem(PROBLEM_INVALID_SCRIPT_PARAMETERS_PROBLEM))
			return;

		// get the script file corresponding to the script node.
		IFile scriptFile = null;
		try
		{
			scriptFile = ScriptUtil.getScriptFile(node);
		}
		catch (CoreException e1)
		{
			// Without a script file the valid parameter names are unknown, so no binding is
			// reported.
			return;
		}
		if (scriptFile == null || !scriptFile.exists())
		{
			return;
		}

		// traverse the bindings of the script node
		BeehiveElement[] kbes = node.getKeyBindings();
		int numKbes = kbes == null ? 0 : kbes.length;
		if (numKbes <= 0)
			return;
		// Keyed by binding key. If two bindings share a key, only the last one is kept.
		Map<String, BeehiveElement> nodeKeyMap = new HashMap<String, BeehiveElement>();
		for (int i = 0; i < numKbes; i++)
		{
			nodeKeyMap.put(((CartridgePipelineNodeKeyBinding) kbes[i]).getKey(), kbes[i]);
		}

		// remove all pipelet properties for which a binding exists
		BeehiveElement[] props = node.getPipelet().getAllTypedChildren(CartridgePipeletProperty.class);
		int numProps = props == null ? 0 : props.length;
		for (int i = 0; i < numProps; i++)
		{
			String key = ((CartridgePipeletProperty) props[i]).getNameForSearch();
			Object value = nodeKeyMap.get(key);
			if (value != null)
			{
				nodeKeyMap.remove(key);
			}
		}

		// remove all script parameter names for which a binding exists
		if (nodeKeyMap.size() > 0)
		{
			DynamicPropertyUtil propUtil = DynamicPropertyUtil.getInstance();
			List<?> propNames = null;
			try
			{
				// If reading fails, the parameters are unknown, so nothing is reported.
				propNames = propUtil.getPropertyDescriptorInfo(scriptFile);
			}
			catch (Exception e)
			{
				// FIXME: report error to log.
				return;
			}
			// If the parser returns a null list, this loop is skipped and every remaining key is
			// reported.
			for (int i = 0; propNames != null && i < propNames.size(); i++)
			{
				// Each entry is a map whose 'paramName' value is a script parameter name. For
				// example, bindings A, B and C with pipelet property A and script parameter B
				// leave only C to report.
				String s = (String) ((Map<?, ?>) propNames.get(i)).get("paramName");
				Object value = nodeKeyMap.get(s);
				if (value != null)
				{
					nodeKeyMap.remove(s);
				}
			}
		}

		// now report all remaining bindings as problems
		if (nodeKeyMap.size() > 0)
		{
			// One problem covers all leftover bindings. Its resolution context joins their keys
			// with ':'.
			context.reportProblem(new CartridgePipelineScriptNodeBindingProblem(node, getBeehiveProblemSeverity(PROBLEM_INVALID_SCRIPT_PARAMETERS_PROBLEM),
					PROBLEM_INVALID_SCRIPT_PARAMETERS_PROBLEM, nodeKeyMap));
		}
	}

}
