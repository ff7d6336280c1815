package com.dralelor.studio.wizard;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementFilter;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.util.SelectionUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Base for all Beehive Element Wizards
 */
public abstract class BeehiveElementNewResourceWizard extends
        BasicNewResourceWizard {

    /** Used by the framework to init the wizard */
    protected IConfigurationElement fConfigElement;

    protected Cartridge cartridge;

    /** This represents the created element */
    protected BeehiveElement beehiveElement;

    /**
     * True while a cartridge is still to be chosen or element creation failed; canFinish then
     * reports false.
     */
    protected boolean canNeverFinish = false;

    /** The cartridge selection page */
    protected CartridgeChoosePage cartridgeChoosePage = null;

    /**
     * Offers only cartridges passing isValidCartridge; every other element type is hidden.
     */
    private IBeehiveElementFilter validCartridgeFilter = new IBeehiveElementFilter() {
        @Override
        public boolean accept(BeehiveElement element) {
            if (element instanceof Cartridge) {
                if (isValidCartridge((Cartridge) element)) {
                    return true;
                }
            }
            return false;
        }
    };

    public BeehiveElementNewResourceWizard() {
        setNeedsProgressMonitor(true);
    }

    @Override
    public boolean performCancel() {
        return true;
    }

    @Override
    public boolean performFinish() {
        // Returning false keeps the wizard open; subclasses override this to do the actual work.
        return false;
    }

    /**
     * Determines whether the passed in cartridge is a valid candidate for the
     * wizard
     */
    protected boolean isValidCartridge(Cartridge cartridge) {
        // A cartridge needs an open project behind it, so closed or project-less ones are not
        // offered.
        if (cartridge.getDescriptor().hasProject() && cartridge.isOpen()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This basically <b>cannot</b> be overwritten by clients since we use the
     * select cartridge if necessary before continuing
     */
    @Override
    public final void addPages() {
        super.addPages();
        // Without a cartridge from the selection, the user picks one first and the type-specific
        // pages are added on leaving that page.
        if (getCartridge() == null) {
            canNeverFinish = true;
            cartridgeChoosePage = new CartridgeChoosePage(
                    "Select the cartridge in which to create the new item.",
                    validCartridgeFilter) {

                boolean pagesCreated = false;
                InvalidSourceFolderPage invalidSourcePage = null;
                Cartridge invalidSourceCartridge = null;
                // Captured once, so the cartridge suffix is not appended again each time Next is
                // evaluated.
                final String originalTitle = getWindowTitle();

                @Override
                public IWizardPage getNextPage() {
                    // Runs on every Next evaluation, so the element is recreated for the cartridge
                    // currently chosen.
                    cartridge = cartridgeChoosePage.getCartridge();
                    if (cartridge.isOnRightLocation()) {
                        try {
                            beehiveElement = createAndInitElement();
                            if (beehiveElement != null) {
                                setWindowTitle(originalTitle + " in Cartridge "
                                        + AdapterTool.getLabel(cartridge));
                                // Pages are added only once; picking another cartridge later
                                // recreates the element but reuses those pages.
                                if (pagesCreated == false) {
                                    addWizardPages();
                                    pagesCreated = true;
                                }
                                canNeverFinish = false;
                            }
                        } catch (CoreException ce) {
                            BeehivePlugin.log(ce);
                            setErrorMessage(ExceptionHandler.getActualReason(ce)
                                    .getLocalizedMessage());
                            // Keeps Finish disabled after a failed creation.
                            canNeverFinish = true;
                        }
                    } else {
                        if (invalidSourcePage == null
                                || invalidSourceCartridge != cartridge) {
                            invalidSourcePage = new InvalidSourceFolderPage(
                                    "InvalidSourceFolder", cartridge);
                            invalidSourcePage
                                    .setWizard(BeehiveElementNewResourceWizard.this);
                            invalidSourceCartridge = cartridge;
                        }
                        // The error page is not added to the wizard, so it cannot keep Finish
                        // disabled itself.
                        canNeverFinish = true;
                        return invalidSourcePage;
                    }

                    // Returns the page following this one in addition order, so the pages added
                    // above are reached.
                    return super.getNextPage();
                }
            };
            addPage(cartridgeChoosePage);
        } else {
            addWizardPages();
        }
    }

    @Override
    public void init(final IWorkbench workbench,
            final IStructuredSelection currentSelection) {
        super.init(workbench, currentSelection);
        final BeehiveProject cartridgeProject = SelectionUtils
                .getBeehiveProjectFromSelection(currentSelection);
        if (cartridgeProject != null) {
            cartridge = CartridgeManager.getInstance().getCartridge(
                    cartridgeProject.getName());
            // A selected project that is not a valid cartridge is ignored, so addPages falls back
            // to the choose page.
            if (cartridge == null || !isValidCartridge(cartridge)) {
                cartridge = null;
            } else {
                try {
                    // A creation failure is logged here and the cartridge dropped, so addPages
                    // falls back to the choose page.
                    beehiveElement = createAndInitElement();
                } catch (CoreException ce) {
                    BeehivePlugin.log(ce);
                    beehiveElement = null;
                    cartridge = null;
                }
            }
        }
        setNeedsProgressMonitor(true);
    }

    public void setInitializationData(final IConfigurationElement cfig,
            final String propertyName, final Object data) throws CoreException {
        // Only the configuration element is kept; propertyName and data are ignored.
        fConfigElement = cfig;
    }

    /** From BasicNewProjectResourceWizard: */
    protected void switchToConfiguredPerspective() {
        BasicNewProjectResourceWizard.updatePerspective(fConfigElement);
    }

    public Cartridge getCartridge() {
        return cartridge;
    }

    /**
     * This method is overwritten to prevent the wizard from getting finished
     * *before* we create the additional differentiating pages.
     * 
     * @return If this wizard could be finished
     */
    @Override
    public boolean canFinish() {
        // Finish stays disabled until the type-specific pages exist, even if every page added so
        // far is complete.
        return canNeverFinish == false && super.canFinish();
    }

    /* The following methods are to be overwritten by clients */

    /**
     * Has to collect all wizard pages at the end of this method and delegate
     * its logic to the subclasses.
     */
    protected abstract void addWizardPages();

    /**
     * Is called by the framework to create *and* initialize the element the
     * wizard works on.
     * 
     * @return The created element or null
     * @throws CoreException
     *             If an exception has happened while creating the element.
     */
    protected abstract BeehiveElement createAndInitElement()
            throws CoreException;

    public BeehiveElement getBeehiveElement() {
        return beehiveElement;
    }

    public IConfigurationElement getFConfigElement() {
        return fConfigElement;
    }
}
