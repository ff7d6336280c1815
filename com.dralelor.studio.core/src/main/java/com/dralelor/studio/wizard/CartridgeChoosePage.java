/*
 * Wizard page that lets the user pick a cartridge from a CartridgeChoosePart view part. The part's
 * viewer shows only the BeehiveElements that the filter accepts. A double click jumps to the page
 * the wizard returns after this one, and status changes reported by the part drive page completion
 * and the error message. getCartridge reads the first cartridge the part returns, so it depends on
 * createViewPart having run first.
 */
package com.dralelor.studio.wizard;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementFilter;
import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.IViewPartStatusChangedListener;
import com.dralelor.studio.view.part.CartridgeChoosePart;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides page to select a cartridge.
 */
public class CartridgeChoosePage extends ViewPartWizardPage
{

    /**
     * The viewer filter built in createViewPart reads this field. It is never null after
     * construction, because a null argument falls back to the project-element default.
     */
    final IBeehiveElementFilter filter;
    public static final String PAGE_ID = "chooseCartridge";

    public CartridgeChoosePage(String description, IBeehiveElementFilter filter)
    {
        // The page name is always PAGE_ID, which the double-click listener uses to look this page
        // up in the wizard.
        super(PAGE_ID);
        setTitle("Choose Cartridge");
        setDescription(description);
        // The page starts incomplete and changes only when the status listener below reports an OK
        // or null status while a cartridge is available.
        setPageComplete(false);
        this.filter = filter != null ? filter : IBeehiveElementFilter.BEEHIVE_NON_CLOSED_PROJECT_ELEMENTS_ONLY;
    }

    /**
     * @return The selected cartridge or null if no selection was made.
     */
    public Cartridge getCartridge()
    {
        // The cast holds because createViewPart builds a CartridgeChoosePart. A null or empty
        // array yields null instead of throwing.
        Cartridge[] cartridges = ((CartridgeChoosePart) getViewPart()).getCartridges();
        return cartridges != null && cartridges.length >= 1 ? cartridges[0] : null;
    }

    /**
     * Creates the view part.
     */
    protected BeehiveViewPart createViewPart(Composite parent)
    {
        // filter that shows only beehive elements accepted by the input filter
        ViewerFilter viewerFilter = new ViewerFilter()
        {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element)
            {
                // Elements that are not BeehiveElements are hidden before the filter is consulted,
                // since the filter accepts only BeehiveElements.
                if (!(element instanceof BeehiveElement))
                {
                    return false;
                }

                return filter.accept((BeehiveElement) element);
            }
        };

        // define a doubleclick listener that selects the next page if the user double clicks
        final IDoubleClickListener doubleClickListener = new IDoubleClickListener()
        {

            @Override
            public void doubleClick(DoubleClickEvent event)
            {
                IWizard wizard = getWizard();
                if (wizard != null)
                {
                    // Looks this page up by PAGE_ID and asks the wizard for the page that follows
                    // it. When no such page exists, the double click does nothing.
                    IWizardPage nextPage = wizard.getNextPage(wizard.getPage(CartridgeChoosePage.PAGE_ID));
                    if (nextPage != null)
                    {
                        wizard.getContainer().showPage(nextPage);
                    }
                }
            }
        };

        // create the view part
        final CartridgeChoosePart cartridgeChoosePart = new CartridgeChoosePart(parent, false, viewerFilter,
                doubleClickListener, getWizard().getContainer());

        cartridgeChoosePart.addStatusChangedListener(new IViewPartStatusChangedListener()
        {

            @Override
            public void statusChanged(IStatus oldStatus, IStatus newStatus)
            {
                // A null or OK status counts as success, but the page is complete only if
                // getCartridge then returns a cartridge.
                if (newStatus == null || newStatus.isOK())
                {
                    // make sure that we have a cartridge
                    CartridgeChoosePage.this.setPageComplete(CartridgeChoosePage.this.getCartridge() != null);
                }
                else
                {
                    // otherwise show error
                    CartridgeChoosePage.this.setPageComplete(false);
                    // The error message is set only on this branch. The success branch changes
                    // completion only and leaves any earlier message as it was.
                    CartridgeChoosePage.this
                            .setErrorMessage(newStatus != null ? newStatus.getMessage() : "Please select a cartridge.");
                }
            }

        });
        return cartridgeChoosePart;
    }

    /**
     * No initial input for the view part.
     */
    @Override
    protected Object getInput()
    {
        // No input object is handed to the view part from this page.
        return null;
    }

}
