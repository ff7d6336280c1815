/*
 * Base for the pipelet wizard pages; it gets the pipelet from the enclosing wizard, which must
 * implement IPipeletWizard, and uses that pipelet as the page input.
 */
package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.wizard.ViewPartWizardPage;

public abstract class PipeletPropertiesPage extends ViewPartWizardPage
{

    public PipeletPropertiesPage( String pageName )
    {
        super( pageName );
    }

    public CartridgePipelet getPipelet()
    {
        return ( (IPipeletWizard) getWizard() ).getPipelet();
    }

    protected Object getInput()
    {
        return getPipelet();
    }
}
