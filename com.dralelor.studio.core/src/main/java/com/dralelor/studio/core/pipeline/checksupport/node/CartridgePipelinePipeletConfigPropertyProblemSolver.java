/*
 * Resolves a config property problem on a pipelet node, with the property key arriving as the
 * resolution context string. If the node holds a config property with that key and it is linked to
 * a pipelet property definition, the property editor opens filtered to that key. Otherwise the
 * property is removed from the node and the node is committed. getOptionMessages tests the same
 * condition, so the label offered to the user matches what solveProblem then does.
 */
package com.dralelor.studio.core.pipeline.checksupport.node;

import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.pipeline.checksupport.EditPropertySupport;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeConfigProperty;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;

/**
 * Solver to remove invalid property configuration values from a pipelet
 * or open the edit property dialog if a valid property is defined 
 */
public class CartridgePipelinePipeletConfigPropertyProblemSolver extends
		BeehiveElementProblemSolver
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#solveProblem()
	 */
	@Override
	public void solveProblem() throws InvocationTargetException, CoreException
	{
		CartridgePipelinePipeletNode node = (CartridgePipelinePipeletNode) getBeehiveElement();
		CartridgePipelineNodeConfigProperty prop = node.getConfigProperty(getProblemResolutionContextString());
		if (prop != null && prop.getPipeletProperty() != null)
		{
			@SuppressWarnings("nls")
			String[] filterScopes = { "_config_"+getProblemResolutionContextString() };
			EditPropertySupport.showFilteredProperties(node.getCartridgePipeline(), prop, filterScopes); 		
		}
		else
		{
			// Covers both a key with no pipelet definition and a key the node does not hold; in
			// either case removal by key is attempted and the node is then committed.
			node.removeConfigProperty(getProblemResolutionContextString());
			node.commit();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#getOptionMessages()
	 */
	@SuppressWarnings("nls")
	@Override
	public String[] getOptionMessages()
	{
		CartridgePipelineNodeConfigProperty prop = ((CartridgePipelinePipeletNode)getBeehiveElement()).getConfigProperty(getProblemResolutionContextString());
		if (prop != null && prop.getPipeletProperty() != null)
		{
			return new String[] { "Edit configuration value '" + getProblemResolutionContextString() + "'" }; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			return new String[] { "Remove configuration value '" + getProblemResolutionContextString() + "'" }; //$NON-NLS-1$ //$NON-NLS-2$			
		}
	}

}
