package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.part.PipeletClassPart;

import org.eclipse.swt.widgets.Composite;

/**
 * wizard page for the pipelet class (including the to invoke method)
 */
public class PipeletClassPage extends PipeletPropertiesPage
{
	/**
	 * Constructor. 
	 *
	 * @param pageName the page name
	 */
	public PipeletClassPage(String pageName)
	{
		super(pageName);

		setTitle(Messages.getString("PipeletClassPage.Title")); //$NON-NLS-1$
		setDescription(Messages.getString("PipeletClassPage.Description"));  //$NON-NLS-1$
	}

	
	/**
	 * 
	 * (non-Javadoc)
	 * @see com.dralelor.studio.wizard.pipelet.PipeletPropertiesPage#createViewPart(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected BeehiveViewPart createViewPart(Composite composite)
	{
		// Like the other pages, this page must already be attached to a wizard before its part is
		// created.
		return new PipeletClassPart(composite, true, getWizard().getContainer());
	}

}
