package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.part.PipeletGeneralPropertiesPart;

import org.eclipse.swt.widgets.Composite;

/**
 * general page (name, script file, description, category, etc.) 
 *
 */
public class GeneralPropertiesPage extends PipeletPropertiesPage  
{
	/**
	 * Constructor. 
	 *
	 * @param pageName the name of the wizard page
	 */
	public GeneralPropertiesPage(String pageName)
	{
		super(pageName);
		
		setTitle(Messages.getString("GeneralPropertiesPage.Title")); //$NON-NLS-1$
		setDescription(Messages.getString("GeneralPropertiesPage.Description"));  //$NON-NLS-1$
	}
	
	
	/**
	 * 
	 *  (non-Javadoc)
	 * @see com.dralelor.studio.wizard.pipelet.PipeletPropertiesPage#createViewPart(org.eclipse.swt.widgets.Composite)
	 */
	protected BeehiveViewPart createViewPart(Composite composite)
	{
		// The page must already belong to a wizard when its control is created, because the part
		// receives the wizard's container.
		return new PipeletGeneralPropertiesPart(composite, getWizard().getContainer());
	}


}
