/*
 * Records one origin of a dictionary access, tied to an owning element that may be null for
 * system-made entries. It adapts to its owner and to a workbench adapter that borrows the owner's
 * label and icon, using the server instance when there is no owner. Equality needs the same
 * concrete class and the identical owner, then defers to a protected hook that subclasses can
 * narrow.
 */
package com.dralelor.studio.core.dictionary;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public abstract class DictionaryAccessHistoryItem extends PlatformObject
{
	private BeehiveElement	owner;
	
	public BeehiveElement getOwner()
	{
		return owner;
	}
	
	public DictionaryAccessHistoryItem(BeehiveElement owner)
	{
		this.owner = owner;
	}

	@Override
	public String toString()
	{
		// A null owner prints as "[System]".
		return owner != null ? owner.getIdentifyingName() : "[System]";
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter)
	{
		if (adapter == BeehiveElement.class)
		{
			return owner;
		}
		
		if (adapter == IWorkbenchAdapter.class)
		{
			return new BeehiveWorkbenchAdapter() {
				
				@Override
				public String getLabel(Object obj)
				{
					IWorkbenchAdapter wa = getDelegateWA();
					if (wa != null)
					{
						// Make sure, that we use the server as owner, if the history item has no specific owner. 
						BeehiveElement whOwner = DictionaryAccessHistoryItem.this.getOwner() != null ? DictionaryAccessHistoryItem.this.getOwner() : BeehiveServer.getInstance();
						// The label is the owner's label joined to the object's own text by " - ".
						// When the owner has no workbench adapter, only the object's text is
						// returned.
						return wa.getLabel(whOwner) + " - " + obj.toString();
					}
					
					return obj.toString();
				}

				@Override
				protected ImageDescriptor getBaseImageDescriptor(Object obj)
				{
					IWorkbenchAdapter wa = getDelegateWA();
					return wa != null ? wa.getImageDescriptor(DictionaryAccessHistoryItem.this.getOwner()) : null;
				}
				
				private IWorkbenchAdapter getDelegateWA()
				{
					// Make sure, that we use the server as owner, if the history item has no specific owner. 
					BeehiveElement whOwner = DictionaryAccessHistoryItem.this.getOwner() != null ? DictionaryAccessHistoryItem.this.getOwner() : BeehiveServer.getInstance();
					return AdapterTool.getWorkbenchAdapter(whOwner);
				}
			};
		}
		
		return super.getAdapter(adapter);
	}
	
	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj) return true;
		
		// Owners are compared by identity, not by equals.
		if (	(obj != null && getClass() == obj.getClass()) &&
				(owner == ((DictionaryAccessHistoryItem)obj).owner) &&
				(equals((DictionaryAccessHistoryItem)obj)))
		{
			return true;
		}
		
		return false;
	}
	
	protected boolean equals(DictionaryAccessHistoryItem obj)
	{
		return true;
	}

	@Override
	public int hashCode()
	{
		// The hash mixes class and owner, matching what equals checks; a null owner adds 17.
		int hash = getClass().hashCode();
		hash += (owner != null) ? owner.hashCode() : 17; 
		
		return hash;
	}
}
