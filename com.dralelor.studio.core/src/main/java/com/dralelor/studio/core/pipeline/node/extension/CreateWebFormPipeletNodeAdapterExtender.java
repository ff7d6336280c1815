/*
 * Answers whether the CreateWebForm extension applies to an element: true only for a pipelet node
 * from the cartridge named core whose pipelet name is CreateWebForm and whose pipelet definition
 * resolves.
 */
package com.dralelor.studio.core.pipeline.node.extension;

import com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementAdapterExtender;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNode;

public class CreateWebFormPipeletNodeAdapterExtender implements IBeehiveElementAdapterExtender
{
	public boolean adaptsToElement(BeehiveElement element)
	{
		// only filter for pipelet nodes
		CartridgePipelinePipeletNode pipeletNode = (CartridgePipelinePipeletNode)element;
		// detect the cartridge
		DPipeletSetIdentifier id = pipeletNode.getDPipeletNode().getPipeletSetIdentifier();
		// When the node carries a pipelet set identifier, the cartridge is looked up by its id;
		// otherwise the node's own cartridge is used.
		Cartridge cartridge = id != null ? CartridgeManager.getInstance().getCartridge(id.getId()) : pipeletNode.getCartridge();

		if(cartridge != null && "core".equals(cartridge.getIdentifyingName()))
		{
			// handle only the CreateWebForm pipelet and when it is really defined
			if(WebForm.CREATE_WEB_FORM_PIPELET_ID.equals(pipeletNode.getDPipeletNode().getPipeletName()) && pipeletNode.getPipelet() != null)
			{
				return true;
			}
		}
		
		// A missing or other cartridge, another pipelet name or an unresolved definition all end
		// here.
		return false;
	}
}
