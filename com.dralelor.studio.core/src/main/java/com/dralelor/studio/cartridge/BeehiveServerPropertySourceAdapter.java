package com.dralelor.studio.cartridge;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehivePropertySourceAdapter;

import java.util.List;

/**
 * Provides properties for the BeehiveServer model element to the
 * Eclipse Properties view.
 * 
 */
public class BeehiveServerPropertySourceAdapter extends BeehivePropertySourceAdapter
{
	/**
	 * {@inheritDoc}
	 */
    public BeehiveServerPropertySourceAdapter(BeehiveElement element) 
    {
		super(element);
	}

    /**
     * {@inheritDoc}
     */
	protected List getPropertyDescriptorList()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object doGetPropertyValue(Object id)
	{	
		// The cast assumes the adapted element is a BeehiveServer. The id is passed as its string
		// form.
		return ((BeehiveServer)getElement()).getServerProperty(id.toString());
	}
}
